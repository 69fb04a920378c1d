/*
 * Callbacks for moving a login flow on to password recovery or to sign-up.
 */
package com.zenlaro.browser.ui.activity;

public interface ILoginActivity {
    void startForgotPassword();

    void startSignUp();
}
