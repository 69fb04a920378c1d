/*
 * Connects the fields of LocationsAdapter.ViewHolder to the views of one inflated row and later
 * clears them, following the ButterKnife Unbinder pattern. The constructor looks up four views by
 * id and stores them in the holder, and unbind nulls the same four, so each instance can be
 * unbound only once.
 */
package com.zenlaro.browser.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

public  class LocationsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocationsAdapter.ViewHolder target;

  public LocationsAdapter$ViewHolder_ViewBinding(LocationsAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row or the view has another type;
    // the quoted text names the field in that error.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", ViewGroup.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.imageViewFlag, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.textViewLocationTitle, "field 'text'", TextView.class);
    target.chose = Utils.findRequiredViewAsType(source, R.id.imageViewChose, "field 'chose'", ImageView.class);
  }

  @Override
  public void unbind() {
    LocationsAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of doing nothing, and target is cleared before the fields so
    // this object keeps no reference to the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.image = null;
    target.text = null;
    target.chose = null;
  }
}
