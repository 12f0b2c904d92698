package com.fendatro.sdk.model;

/**
 * The server's answer to a login: the user in info.
 */
public class ExtLoginResult extends BaseData {
    private SDKUser info;

    public SDKUser getInfo() {
        return info;
    }
}
