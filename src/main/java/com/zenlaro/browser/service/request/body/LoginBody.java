package com.zenlaro.browser.service.request.body;

public class LoginBody {

    /**
     * The field names are the serialized keys, so renaming them changes the payload.
     */
    private String email;
    private String password;

    public LoginBody(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
