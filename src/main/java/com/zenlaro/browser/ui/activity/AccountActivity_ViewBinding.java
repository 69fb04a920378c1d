/*
 * Connects AccountActivity's annotated fields to views in its layout by id, and sends clicks on
 * the bar to onBarClicked. The constructor throws if a required view is missing or has the wrong
 * type. It keeps the bar view so that unbind can detach the click listener and null every field.
 * unbind may run only once.
 */
package com.zenlaro.browser.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlaro.browser.R;

public class AccountActivity_ViewBinding implements Unbinder {
    private AccountActivity target;

    private View barView;

    public AccountActivity_ViewBinding(final AccountActivity target, View source) {
        this.target = target;

        target.mAccountName = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'mAccountName'", TextView.class);
        target.mAccountEmail = Utils.findRequiredViewAsType(source, R.id.account_email, "field 'mAccountEmail'", TextView.class);
        target.mAccountTime = Utils.findRequiredViewAsType(source, R.id.account_time, "field 'mAccountTime'", TextView.class);
        target.mAccountLogout = Utils.findRequiredViewAsType(source, R.id.account_logout, "field 'mAccountLogout'", TextView.class);
        target.mBarTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'mBarTitle'", TextView.class);
        // The bar is looked up as a plain View because the activity needs it only for the click,
        // not as a typed widget.
        View view = Utils.findRequiredView(source, R.id.bar, "field 'mBar' and method 'onBarClicked'");
        target.mBar = view;
        barView = view;
        // The debouncing listener ignores rapid repeat taps, so a double tap does not call
        // onBackPressed twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBarClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AccountActivity target = this.target;
        // target doubles as the bound flag: it is cleared below, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAccountName = null;
        target.mAccountEmail = null;
        target.mAccountTime = null;
        target.mAccountLogout = null;
        target.mBarTitle = null;
        target.mBar = null;

        // The listener is detached so the view no longer holds a reference back to the activity
        // after unbinding.
        barView.setOnClickListener(null);
        barView = null;
    }
}
