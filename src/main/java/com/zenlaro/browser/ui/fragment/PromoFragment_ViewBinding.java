/*
 * Attaches PromoFragment's pager and its two button clicks, and detaches them again in unbind.
 * Each click goes through a debounced listener to loginAction or signUpAction.
 */
package com.zenlaro.browser.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

/**
 * Binds viewPager and the login and sign-up clicks. The buttons have no fields, so they are kept
 * in loginButtonView and signUpButtonView for unbinding.
 */
public class PromoFragment_ViewBinding implements Unbinder {
  private PromoFragment target;

  private View loginButtonView;

  private View signUpButtonView;

  @UiThread
  public PromoFragment_ViewBinding(final PromoFragment target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.buttonLogin, "method 'loginAction'");
    loginButtonView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after a previous one, so a
    // quick double tap calls loginAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonSignUp, "method 'signUpAction'");
    signUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUpAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoFragment target = this.target;
    // target doubles as the bound flag. It is null after the first unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;

    // Listeners are cleared before the view references are dropped, since afterwards nothing could
    // reach those views.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    signUpButtonView.setOnClickListener(null);
    signUpButtonView = null;
  }
}
