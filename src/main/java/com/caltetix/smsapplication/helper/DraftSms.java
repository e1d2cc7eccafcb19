package com.caltetix.smsapplication.helper;

/**
 * A stored draft of a thread; id -1 means there is none.
 */
public class DraftSms {
    private int id;
    private String body;

    public DraftSms(int id, String body) {
        this.id = id;
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }
}
