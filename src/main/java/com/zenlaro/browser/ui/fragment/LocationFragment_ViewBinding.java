/*
 * Binds LocationFragment's bar, title, list and progress views and routes debounced back clicks to
 * onBackClicked. unbind clears all of them and may be called only once.
 */
package com.zenlaro.browser.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

public class LocationFragment_ViewBinding implements Unbinder {
  private LocationFragment target;

  private View backView;

  @UiThread
  public LocationFragment_ViewBinding(final LocationFragment target, View source) {
    this.target = target;

    View view;
    // mBar and mProgressLayout are used as plain Views, so they are found without a type cast.
    target.mBar = Utils.findRequiredView(source, R.id.bar, "field 'mBar'");
    target.mBarTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mBarTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.recycleViewLocations, "field 'mListView'", RecyclerView.class);
    target.mProgressLayout = Utils.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
    // Only the back click is bound here. The back control has no field, so backView keeps it for
    // unbind.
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
    LocationFragment target = this.target;
    // Throws on a second unbind because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBar = null;
    target.mBarTitle = null;
    target.mListView = null;
    target.mProgressLayout = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
