package com.fendatro.sdk.model;

/**
 * The ad-notify server's answer to a register check: report 0 means not reported yet.
 */
public class GDTCheckIsNewRegister extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private int report;

        public int getReport() {
            return report;
        }
    }
}
