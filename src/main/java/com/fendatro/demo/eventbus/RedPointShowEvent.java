package com.fendatro.demo.eventbus;

/**
 * Posted on EventBus after a notice is read; "0" has the user centre count the unread notices.
 */
public class RedPointShowEvent {
    private String read;

    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        return read;
    }
}
