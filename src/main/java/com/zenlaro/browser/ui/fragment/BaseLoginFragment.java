package com.zenlaro.browser.ui.fragment;

import com.zenlaro.browser.ui.activity.ILoginActivity;

/**
 * A login screen that asks its host activity to switch screens.
 */
public class BaseLoginFragment extends BaseFragment {

    protected ILoginActivity activity;

    public void setActivity(ILoginActivity activity) {
        this.activity = activity;
    }
}
