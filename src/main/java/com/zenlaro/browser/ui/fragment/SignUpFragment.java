package com.zenlaro.browser.ui.fragment;

import android.widget.TextView;

/**
 * The fields and click that SignUpFragment_ViewBinding binds.
 */
public class SignUpFragment extends BaseLoginFragment {

    TextView mTitleBar;

    protected void onBackClicked() {
        getActivity().onBackPressed();
    }
}
