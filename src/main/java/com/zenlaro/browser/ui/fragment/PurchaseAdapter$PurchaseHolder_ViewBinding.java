/*
 * Binds the purchase button inside each PurchaseAdapter row holder and clears it on unbind.
 */
package com.zenlaro.browser.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

public class PurchaseAdapter$PurchaseHolder_ViewBinding implements Unbinder {
  private PurchaseAdapter.PurchaseHolder target;

  @UiThread
  public PurchaseAdapter$PurchaseHolder_ViewBinding(PurchaseAdapter.PurchaseHolder target,
      View source) {
    this.target = target;

    // This is a required lookup. A row layout without buttonPurchase, or with another view type
    // under that id, fails here rather than at first use.
    target.button = Utils.findRequiredViewAsType(source, R.id.buttonPurchase, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseAdapter.PurchaseHolder target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;
  }
}
