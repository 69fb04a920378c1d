/*
 * Wires PurchaseFragment to its inflated layout: it fills the title and list fields and routes
 * taps on the back view to onBackClicked. unbind reverses each step so the fragment and views are
 * released.
 */
package com.zenlaro.browser.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

@SuppressWarnings("WeakerAccess")
public class PurchaseFragment_ViewBinding implements Unbinder {
    private PurchaseFragment target;
    private View backView;

    public PurchaseFragment_ViewBinding(final PurchaseFragment target, View source) {
        this.target= target;

        // The required-view lookups throw if the ID is absent from the layout or the view is not
        // of the expected type; the text names the field for that error.
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mTitleBar'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listPurchases, "field 'mRecyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.back,  "method 'onBackClicked'");
        backView = view;
        // Debouncing drops a second click that arrives before the first one has been handled.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PurchaseFragment target = this.target;
        // A second unbind call fails here, because target has already been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target= null;

        target.mTitleBar = null;
        target.mRecyclerView = null;

        backView.setOnClickListener(null);
        backView = null;

    }
}
