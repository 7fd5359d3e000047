/*
 * Toolbar variant that inflates a title-only layout into the shared toolbar, sets its text and can
 * hide the back arrow.
 */
package com.belvolia.calendar.base.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolia.calendar.R;

public class TitleToolbar extends ToolbarBase {

    private TextView titleView;

    public TitleToolbar(Activity activity, Toolbar toolbar, String title) {
        this(activity, toolbar, title, true);
    }

    public TitleToolbar(Activity activity, Toolbar toolbar, String title, boolean showNavigation) {
        super(activity, toolbar);
        // titleView was found by setupViews during the super constructor, so the field must stay
        // without an initializer.
        titleView.setText(title);
        if (!showNavigation) {
            this.toolbar.setNavigationIcon(null);
            // The cast assumes the title sits in a RelativeLayout, and the title's right margin is
            // set to 0 once the navigation icon is gone.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.rightMargin = 0;
            titleView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void setupViews() {
        titleView = findView(R.id.tv_toolbar_common_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_common;
    }
}
