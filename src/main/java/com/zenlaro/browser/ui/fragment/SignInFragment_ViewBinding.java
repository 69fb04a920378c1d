/*
 * Each required view is looked up inside source, cast and stored on the fragment. For the four
 * clickable views, a reference is also kept here and a debouncing listener is installed that
 * forwards to a fragment method. unbind nulls the fragment's fields and detaches every listener,
 * and calling it a second time throws.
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

/**
 * Binds SignInFragment's fields and click handlers to views inside source. unbind undoes every
 * assignment made here.
 */
public class SignInFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind and serves as the marker that the bindings are already cleared.
   */
  private SignInFragment target;

  /**
   * The clickable views are held here because unbind still needs them to remove listeners after
   * the fragment's fields are nulled. The back view has no field on the fragment at all.
   */
  private View viewButtonLogin;

  private View viewSignUp;

  private View viewForgotPassword;

  private View viewBack;

  @UiThread
  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error quoting this description when the layout lacks the id,
    // so a renamed view shows up at bind time.
    view = Utils.findRequiredView(source, R.id.buttonLogin, "field 'buttonLogin' and method 'onStartLoginAction'");
    target.buttonLogin = Utils.castView(view, R.id.buttonLogin, "field 'buttonLogin'", Button.class);
    viewButtonLogin = view;
    // The debouncing listener drops clicks arriving before the previous one has been handled, so a
    // double tap starts only one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only the login handler receives the clicked view; the other handlers take no arguments.
        target.onStartLoginAction(p0);
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.textViewSignUp, "field 'textViewSignUp' and method 'onStartSignUp'");
    target.textViewSignUp = Utils.castView(view, R.id.textViewSignUp, "field 'textViewSignUp'", TextView.class);
    viewSignUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewForgotPassword, "field 'textViewForgotPassword' and method 'onStartForgetPassword'");
    target.textViewForgotPassword = Utils.castView(view, R.id.textViewForgotPassword, "field 'textViewForgotPassword'", TextView.class);
    viewForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartForgetPassword();
      }
    });
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
    target.mBarTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mBarTitle'", TextView.class);
    // Back is bound only for its click, so just the method is named.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClicked'");
    viewBack = view;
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
    SignInFragment target = this.target;
    // A second unbind hits this check because target is cleared first, just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonLogin = null;
    target.progress = null;
    target.textViewSignUp = null;
    target.textViewForgotPassword = null;
    target.editTextEmail = null;
    target.editTextPassword = null;
    target.mBarTitle = null;

    // Each listener is an anonymous class capturing target, so removing it stops the views from
    // keeping the fragment reachable.
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;
    viewSignUp.setOnClickListener(null);
    viewSignUp = null;
    viewForgotPassword.setOnClickListener(null);
    viewForgotPassword = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
