/*
 * Wires SelectTorFragment to its layout: it fills the bar, title, list, progress and read-me
 * fields, and routes clicks on the read-me and back views to the fragment's handlers. unbind
 * clears the fields and listeners and allows only one call.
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
public class SelectTorFragment_ViewBinding implements Unbinder {
    private SelectTorFragment target;

    private View readMeTextView;
    private View backView;

    public SelectTorFragment_ViewBinding(final SelectTorFragment target, View source) {
        this.target= target;

        // The bar and progress layout are kept as plain views, so no type check is applied to
        // them.
        target.mBar = Utils.findRequiredView(source, R.id.bar, "field 'mBar'");
        target.mBarTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mBarTitle'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mListView'", RecyclerView.class);
        target.mProgressLayout = Utils.findRequiredView(source, R.id.progress_layout, "field 'mProgressLayout'");
        // One lookup serves both the mReadMe field and the click handler. castView then checks
        // that the view is a TextView, and its text names the field if that check fails.
        View view = Utils.findRequiredView(source, R.id.read_me_text_view, "field 'mReadMe' and method 'onReadmeClicked'");
        target.mReadMe = Utils.castView(view, R.id.read_me_text_view, "field 'mReadMe'", TextView.class);
        readMeTextView = view;
        readMeTextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onReadmeClicked();
            }
        });
        // The local variable is reused for the back view, which only gets a click handler and is
        // not stored in a fragment field.
        view = Utils.findRequiredView(source, R.id.back,  "method 'onBackClicked'");
        backView = view;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SelectTorFragment target = this.target;
        // Calling unbind again after the first call throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target= null;

        target.mBar = null;
        target.mBarTitle = null;
        target.mListView = null;
        target.mProgressLayout = null;
        target.mReadMe = null;

        // Clearing the listeners removes the views' references to the fragment through the click
        // handlers.
        readMeTextView.setOnClickListener(null);
        readMeTextView = null;
        backView.setOnClickListener(null);
        backView = null;

    }
}
