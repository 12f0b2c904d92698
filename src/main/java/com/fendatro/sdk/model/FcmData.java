package com.fendatro.sdk.model;

/**
 * The server's answer to a real-name check (anti-addiction data).
 */
public class FcmData extends BaseData {
    private FcmDataInfo info;

    public FcmDataInfo getInfo() {
        return info;
    }

    public static class FcmDataInfo {
        private String realname;
        /** Whole years, from the ID number's birth date. */
        private int age;
        /** 1 when 18 or over, else 0. */
        private int adult;
    }
}
