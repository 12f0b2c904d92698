package com.fendatro.sdk.model;

/**
 * Extra data that the SDK may hand the game; this SDK sends none.
 */
public class ExtensionBean {
}
