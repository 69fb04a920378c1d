/*
 * Callbacks that start either the login flow or the sign-up flow.
 */
package com.zenlaro.browser.ui.activity;

public interface IStartActivity {
    void startLogin();

    void startSignUp();
}
