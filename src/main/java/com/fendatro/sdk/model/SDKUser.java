package com.fendatro.sdk.model;

/**
 * The logged-in user as the server answers it.
 */
public class SDKUser {
    private String userID;
    private String username;
    private String token;

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
