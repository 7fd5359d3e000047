/*
 * Base for toolbar helpers. The constructor fills a given Toolbar with the subclass's layout and
 * makes its navigation button finish the activity, then lets the subclass look up its views
 * through findView. Clicks passed to onClick go to an optional OnToolbarClickListener.
 */
package com.belvolia.calendar.base.toolbar;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Toolbar基类
 *
 */
public abstract class ToolbarBase implements View.OnClickListener {

    protected Activity activity;
    protected Toolbar toolbar;
    private OnToolbarClickListener clickListener;

    public ToolbarBase(Activity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.toolbar.showOverflowMenu();
        toolbar.setContentInsetsRelative(0, 0);
        // getLayoutId and setupViews are called from this constructor, before any subclass
        // constructor body runs, so they may use only what this constructor has already set.
        View.inflate(this.activity, getLayoutId(), this.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolbarBase.this.activity != null) {
                    ToolbarBase.this.activity.finish();
                }
            }
        });
        setupViews();
    }

    public <T extends View> T findView(int id) {
        return (T) toolbar.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    protected abstract void setupViews();

    protected abstract int getLayoutId();

    public interface OnToolbarClickListener {
        void onClick(View v);
    }
}
