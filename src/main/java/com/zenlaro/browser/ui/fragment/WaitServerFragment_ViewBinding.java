/*
 * Connects a WaitServerFragment's views to its fields. The constructor looks up the status,
 * percent, progress, both layouts, the why-wait text and the logo by id, and each lookup fails
 * when its view is missing. It also sends debounced clicks on the why-wait view to onWhyClicked.
 * unbind clears the same fields and that listener, so it must follow the constructor and runs only
 * once.
 */
package com.zenlaro.browser.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

public class WaitServerFragment_ViewBinding implements Unbinder {
  private WaitServerFragment target;

  private View whyWaitView;

  public WaitServerFragment_ViewBinding(final WaitServerFragment target, View source) {
    this.target = target;

    View view;
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mTextView'", TextView.class);
    target.mTextViewPercent = Utils.findRequiredViewAsType(source, R.id.percent, "field 'mTextViewPercent'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", CircleProgressbar.class);
    target.mFirstLayout = Utils.findRequiredView(source, R.id.first_layout, "field 'mFirstLayout'");
    target.mProgressLayout = Utils.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    // A single lookup serves both the mWhyIWait field and the click handler, so the view is also
    // kept in whyWaitView for unbind to detach.
    view = Utils.findRequiredView(source, R.id.textview_why_wait, "field 'mWhyIWait' and method 'onWhyClicked'");
    target.mWhyIWait = Utils.castView(view, R.id.textview_why_wait, "field 'mWhyIWait'", TextView.class);
    whyWaitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhyClicked();
      }
    });
    target.mLogo = Utils.findRequiredView(source, R.id.logo, "field 'mLogo'");
  }

  @Override
  public void unbind() {
    WaitServerFragment target = this.target;
    // target is cleared before the fields, so a second unbind throws here instead of clearing them
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mTextViewPercent = null;
    target.mProgressBar = null;
    target.mFirstLayout = null;
    target.mProgressLayout = null;
    target.mWhyIWait = null;
    target.mLogo = null;

    whyWaitView.setOnClickListener(null);
    whyWaitView = null;
  }
}
