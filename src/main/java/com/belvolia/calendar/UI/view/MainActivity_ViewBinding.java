/*
 * Binds MainActivity's views from a source view. The constructor looks up each required view by id
 * and stores it in the activity's fields. It also wires the two menu views' clicks to the
 * activity's onClick. The menu views are kept in fields so that unbind, callable once after
 * construction, can detach their listeners; unbind also nulls every activity field it set.
 */
package com.belvolia.calendar.UI.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvolia.calendar.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View menuCalendarView;

  private View menuSettingView;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the id is missing from source or
    // has the wrong type.
    target.tvSloganCN = Utils.findRequiredViewAsType(source, R.id.tv_slogan_cn, "field 'tvSloganCN'", TextView.class);
    target.tvSloganEN = Utils.findRequiredViewAsType(source, R.id.tv_slogan_en, "field 'tvSloganEN'", TextView.class);
    target.tvAnimDay = Utils.findRequiredViewAsType(source, R.id.tv_anim_day, "field 'tvAnimDay'", TextView.class);
    target.tvAvoid = Utils.findRequiredViewAsType(source, R.id.tv_avoid, "field 'tvAvoid'", TextView.class);
    target.tvSuit = Utils.findRequiredViewAsType(source, R.id.tv_suit, "field 'tvSuit'", TextView.class);
    // This lookup has no type check because the field holds a plain View.
    target.viewAnimBreathe = Utils.findRequiredView(source, R.id.view_anim_breathe, "field 'viewAnimBreathe'");
    target.tvLunar = Utils.findRequiredViewAsType(source, R.id.tv_lunar, "field 'tvLunar'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tvDetail'", TextView.class);
    target.tvTypeDes = Utils.findRequiredViewAsType(source, R.id.tv_type_des, "field 'tvTypeDes'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_calendar, "method 'onClick'");
    menuCalendarView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks. Both menus forward the clicked
    // view, so onClick tells them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_setting, "method 'onClick'");
    menuSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSloganCN = null;
    target.tvSloganEN = null;
    target.tvAnimDay = null;
    target.tvAvoid = null;
    target.tvSuit = null;
    target.viewAnimBreathe = null;
    target.tvLunar = null;
    target.tvDetail = null;
    target.tvTypeDes = null;

    // Clearing the listeners stops the anonymous classes, which capture target, from keeping the
    // activity reachable.
    menuCalendarView.setOnClickListener(null);
    menuCalendarView = null;
    menuSettingView.setOnClickListener(null);
    menuSettingView = null;
  }
}
