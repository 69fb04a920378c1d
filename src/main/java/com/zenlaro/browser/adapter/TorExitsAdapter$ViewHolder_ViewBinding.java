/*
 * Connects the fields of TorExitsAdapter.ViewHolder to the views of one inflated node row and
 * later clears them, following the ButterKnife Unbinder pattern. The constructor looks up the row
 * views plus the five bandwidth icons by id and stores them in the holder, and unbind nulls every
 * one of them, so each instance can be unbound only once.
 */
package com.zenlaro.browser.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

public  class TorExitsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TorExitsAdapter.ViewHolder target;

  public TorExitsAdapter$ViewHolder_ViewBinding(TorExitsAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent from the row or the view has another type;
    // the quoted text names the field in that error.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", ViewGroup.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.imageViewFlag, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.textViewLocationTitle, "field 'text'", TextView.class);
    target.chose = Utils.findRequiredViewAsType(source, R.id.imageViewChose, "field 'chose'", ImageView.class);
    // All five bandwidth icons are required, so a row layout lacking any of these ids fails here
    // at bind time rather than later in initZip.
    target.zipper1 = Utils.findRequiredViewAsType(source, R.id.imageViewZipper1, "field 'zipper1'", ImageView.class);
    target.zipper2 = Utils.findRequiredViewAsType(source, R.id.imageViewZipper2, "field 'zipper2'", ImageView.class);
    target.zipper3 = Utils.findRequiredViewAsType(source, R.id.imageViewZipper3, "field 'zipper3'", ImageView.class);
    target.zipper4 = Utils.findRequiredViewAsType(source, R.id.imageViewZipper4, "field 'zipper4'", ImageView.class);
    target.zipper5 = Utils.findRequiredViewAsType(source, R.id.imageViewZipper5, "field 'zipper5'", ImageView.class);
  }

  @Override
  public void unbind() {
    TorExitsAdapter.ViewHolder target = this.target;
    // A second unbind throws, and target is cleared before the fields so this object keeps no
    // reference to the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.image = null;
    target.text = null;
    target.chose = null;
    // After these are nulled, a call to initZip on this holder would throw NullPointerException.
    target.zipper1 = null;
    target.zipper2 = null;
    target.zipper3 = null;
    target.zipper4 = null;
    target.zipper5 = null;
  }
}
