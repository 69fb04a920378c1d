/*
 * Wires ForgotPasswordFragment to its layout. The constructor looks up each required view, stores
 * it in the fragment's fields and attaches debounced click listeners that call the fragment's
 * reset and back handlers. unbind reverses all of this. The binding holds the target until unbind,
 * which may run only once.
 */
package com.zenlaro.browser.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private ForgotPasswordFragment target;

  private View resetButtonView;

  private View backView;

  @UiThread
  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitleBar'", TextView.class);
    // One lookup serves both the buttonReset field and the onStartLoginAction click. The view is
    // also kept in resetButtonView so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.buttonResetPassword, "field 'buttonReset' and method 'onStartLoginAction'");
    target.buttonReset = Utils.castView(view, R.id.buttonResetPassword, "field 'buttonReset'", Button.class);
    resetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartLoginAction(p0);
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // The back control has no field in the fragment, so backView is the only reference unbind can
    // use to detach its listener.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    // A second unbind fails fast because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextEmail = null;
    target.mTitleBar = null;
    target.buttonReset = null;
    target.progress = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reach the fragment.
    resetButtonView.setOnClickListener(null);
    resetButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
