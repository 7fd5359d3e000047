/*
 * Wires AboutActivity's annotated fields and long-click handler to views in a source hierarchy,
 * and undoes that wiring on unbind. The constructor fills mImageView and mTextViewVersion and
 * forwards long presses on the QR image to target.onLongClick. unbind clears both fields and
 * removes the listener, and it can succeed only once.
 */
package com.belvolia.calendar.UI.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvolia.calendar.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View qrcodeView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_qrcode, "field 'mImageView' and method 'onLongClick'");
    target.mImageView = Utils.castView(view, R.id.iv_qrcode, "field 'mImageView'", ImageView.class);
    // The view is kept so that unbind can remove the listener installed on it.
    qrcodeView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClick(v);
      }
    });
    target.mTextViewVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTextViewVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTextViewVersion = null;

    qrcodeView.setOnLongClickListener(null);
    qrcodeView = null;
  }
}
