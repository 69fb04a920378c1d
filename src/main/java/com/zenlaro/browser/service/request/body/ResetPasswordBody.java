/*
 * Request body holding only the email address for a password reset.
 */
package com.zenlaro.browser.service.request.body;

public class ResetPasswordBody {

    private String email;

    public ResetPasswordBody(String email) {
        this.email = email;
    }

}
