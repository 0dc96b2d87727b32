/*
 * Holds the token returned by a successful passport flow.
 */
package com.syvitia.sdk.account.iggpassport.bean;

public class PassportLoginResult {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
