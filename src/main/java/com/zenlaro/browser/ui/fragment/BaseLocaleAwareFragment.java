/*
 * A BaseFragment that requires every concrete subclass to implement applyLocale.
 */
package com.zenlaro.browser.ui.fragment;

public abstract class BaseLocaleAwareFragment extends BaseFragment {

    public abstract void applyLocale();
}
