package com.fendatro.sdk.model;

/**
 * The ad-notify server's answer to an order or retention check, with the order's money.
 */
public class GuangDianTongGetOrderResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private int report;
        private double money;

        public int getReport() {
            return report;
        }

        public double getMoney() {
            return money;
        }
    }
}
