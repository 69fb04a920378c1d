/*
 * Connects a SignUpFragment's views to its fields. The constructor assigns the required title
 * TextView and gives the back view a debounced click listener that calls onBackClicked. unbind
 * later clears that field and that listener, so it must come after the constructor and may run
 * only once.
 */
package com.zenlaro.browser.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

public class SignUpFragment_ViewBinding implements Unbinder {
  private SignUpFragment target;

  private View backView;

  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitleBar'", TextView.class);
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
  public void unbind() {
    SignUpFragment target = this.target;
    // The first unbind sets target to null, so a second call finds null here and throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
