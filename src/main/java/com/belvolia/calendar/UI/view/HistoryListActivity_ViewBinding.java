/*
 * Assigns HistoryListActivity's swipe-refresh layout and recycler fields from a source view
 * hierarchy and clears them on unbind; a second unbind throws IllegalStateException because target
 * is already null.
 */
package com.belvolia.calendar.UI.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvolia.calendar.R;

public class HistoryListActivity_ViewBinding implements Unbinder {
  private HistoryListActivity target;

  @UiThread
  public HistoryListActivity_ViewBinding(HistoryListActivity target, View source) {
    this.target = target;

    // Both lookups throw if the id is absent or the view has another type, so once binding
    // succeeds the activity sees neither field as null.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.SwipeRefresh_History, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_hitorylist, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.mRecycler = null;
  }
}
