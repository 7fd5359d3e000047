/*
 * Assigns HistoryDetailActivity's toolbar, swipe-refresh layout, header image and content text
 * fields from a source view hierarchy, and clears them again on unbind. Each lookup is required,
 * so a missing id or a view of the wrong type fails in the constructor instead of leaving a null
 * field. unbind nulls its own target first, so calling it twice throws IllegalStateException.
 */
package com.belvolia.calendar.UI.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvolia.calendar.R;

public class HistoryDetailActivity_ViewBinding implements Unbinder {
  private HistoryDetailActivity target;

  @UiThread
  public HistoryDetailActivity_ViewBinding(HistoryDetailActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar_collapse, "field 'mToolBar'", Toolbar.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.sr_history_detail, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mHeaderImage = Utils.findRequiredViewAsType(source, R.id.ImageView_header, "field 'mHeaderImage'", ImageView.class);
    target.mTextViewContent = Utils.findRequiredViewAsType(source, R.id.tv_history_detail, "field 'mTextViewContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated call stops at the check above instead of
    // touching the activity again.
    this.target = null;

    target.mToolBar = null;
    target.mSwipeRefresh = null;
    target.mHeaderImage = null;
    target.mTextViewContent = null;
  }
}
