/*
 * Holds a notices answer: nums, and a list of DataBean entries, each with an id, title, date, URL
 * and read flag. After parsing, only read can be changed, through setRead.
 */
package com.fendatro.sdk.model;

import java.util.List;

/**
 * The server's notices (get_gg) for the logged-in user: the unread count and each notice.
 */
public class NoticeBean extends BaseData {
    private int nums;
    private List<DataBean> data;

    public int getNums() {
        return nums;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String notice_id;
        private String title;
        private String tdate;
        private String URL;
        private int read;

        public String getNotice_id() {
            return notice_id;
        }

        public String getTitle() {
            return title;
        }

        public String getTdate() {
            return tdate;
        }

        public String getURL() {
            return URL;
        }

        public int getRead() {
            return read;
        }

        /**
         * Changes only this object; nothing here sends the change to the server.
         */
        public void setRead(int read) {
            this.read = read;
        }
    }
}
