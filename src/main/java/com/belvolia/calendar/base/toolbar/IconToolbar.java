/*
 * Toolbar variant that inflates a layout with a title and a right-side icon into the shared
 * toolbar. getIconView hands out the icon so the caller can attach its own handling.
 */
package com.belvolia.calendar.base.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolia.calendar.R;

public class IconToolbar extends ToolbarBase {

    private TextView titleView;
    private ImageView iconView;

    public IconToolbar(Activity activity, Toolbar toolbar, String title, int iconRes) {
        this(activity, toolbar, title, iconRes, true);
    }

    public IconToolbar(Activity activity, Toolbar toolbar, String title, int iconRes, boolean showNavigation) {
        super(activity, toolbar);
        // titleView and iconView are already set here because the super constructor calls
        // setupViews. Giving these fields initializers would reset them to null after super
        // returns.
        titleView.setText(title);
        iconView.setImageResource(iconRes);
        // Without navigation, the back icon is removed and the title's right margin is set to 0.
        // The cast requires the title's parent in the inflated layout to be a RelativeLayout.
        if (!showNavigation) {
            this.toolbar.setNavigationIcon(null);
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.rightMargin = 0;
            titleView.setLayoutParams(layoutParams);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    @Override
    protected void setupViews() {
        titleView = findView(R.id.tv_toolbar_right_icon_title);
        iconView = findView(R.id.iv_toolbar_right_icon_menu);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_right_icon;
    }
}
