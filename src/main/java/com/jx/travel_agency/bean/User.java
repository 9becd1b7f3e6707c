/*
 * Serializable user record with an int id, account, user name, token and secret key, read and
 * written through plain getters and setters.
 */
package com.jx.travel_agency.bean;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * An unset userid reads as 0.
     */
    private  int userid;
    private String account;
    private String username;
    /**
     * Neither token nor secretKey is transient, so serializing a User writes both along with the
     * other fields.
     */
    private String token;
    private  String secretKey;

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {

        return secretKey;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserid() {
        return userid;
    }

    public String getAccount() {
        return account;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
