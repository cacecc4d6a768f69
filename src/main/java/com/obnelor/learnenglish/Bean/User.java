/*
 * Holds the user id and token that Gson fills from the login reply; both are only read, through
 * getters.
 */
package com.obnelor.learnenglish.Bean;

/**
 * A logged-in user as the server sends it: {"userid":"..","token":".."}.
 */
public class User {
    private String userid;
    private String token;

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }
}
