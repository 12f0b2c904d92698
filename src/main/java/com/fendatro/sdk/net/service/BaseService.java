package com.fendatro.sdk.net.service;

public class BaseService {
    /** The SDK's API; the action goes in the "do" parameter. */
    public static final String BASE_URL = "https://gateway.example/api/sdk.php";
    /** Crash reports. */
    public static final String BUGLY = "https://gateway.example/api/bugly.php";
}
