/*
 * Activity base that by default wraps the layout a subclass sets in a FrameLayout with a toolbar
 * laid over its top. It installs that toolbar as the support action bar with the up arrow on, then
 * hands it to setupToolbar for subclass changes. Every setContentView overload ends in the
 * three-argument one. Overriding isToolbarEnabled to return false passes the view straight to the
 * framework.
 */
package com.belvolia.calendar.base.toolbar;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvolia.calendar.R;

/**
 * Toolbar基Activity
 *
 */
public class ToolbarActivity extends AppCompatActivity {

    private LayoutInflater layoutInflater;
    private FrameLayout contentFrame;
    private Toolbar toolbar;

    /**
     * 是否用Toolbar包裹内容布局
     */
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with a null root drops the layout root's own layout params. The view later
        // receives match-parent params with a top margin instead.
        setContentView(getLayoutInflater().inflate(layoutResID, null), null);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        // initContentView must run first, because initToolbar installs contentFrame, which exists
        // only after initContentView has built it.
        if (isToolbarEnabled()) {
            initContentView(view);
            initToolbar();
        } else if (layoutParams == null) {
            super.setContentView(view);
        } else {
            super.setContentView(view, layoutParams);
        }
    }

    private void initView(View view) {
        contentFrame = new FrameLayout(this);
        contentFrame.setBackgroundResource(R.color.colorPrimary);
        contentFrame.setFitsSystemWindows(true);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentFrame.setLayoutParams(layoutParams);
        if (view.getBackground() == null) {
            view.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        contentFrame.addView(view);
    }

    private void initToolbar() {
        // The toolbar layout is inflated into contentFrame after the content, so it is drawn above
        // it. inflate returns contentFrame itself, hence the findViewById.
        super.setContentView(contentFrame);
        layoutInflater = LayoutInflater.from(this);
        toolbar = layoutInflater.inflate(R.layout.toolbar_layout, contentFrame).findViewById(R.id.id_tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setupToolbar(toolbar, actionBar);
    }

    /**
     * Hook called after the toolbar has become the action bar. actionBar may be null here.
     */
    protected void setupToolbar(Toolbar toolbar, ActionBar actionBar) {
    }

    private void initContentView(View contentView) {
        // A view that already has a parent cannot be added to another, so it is detached first.
        // contentView must not be null, because its background is read below.
        if (contentView != null && contentView.getParent() != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        contentFrame = new FrameLayout(this);
        contentFrame.setBackgroundResource(R.color.colorPrimary);
        contentFrame.setFitsSystemWindows(true);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentFrame.setLayoutParams(layoutParams);
        int toolbarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
        FrameLayout.LayoutParams contentParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The top margin equals the toolbar height. For example, a 56dp dimension pushes the
        // content 56dp down so the overlaid toolbar does not cover it.
        contentParams.topMargin = toolbarHeight;
        if (contentView.getBackground() == null) {
            contentView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }
        contentFrame.addView(contentView, contentParams);
    }
}
