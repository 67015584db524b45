package com.xdja.pushmanagerclient.start;

/**
 * Stand-in for the push manager client library's message, which cannot be had: holds the content,
 * expiry, sender id and send time that XPushServiceImpl builds.
 */
public class Message {

    private final String con;
    private final long exp;
    private final String sid;
    private final long st;

    public Message(Builder builder) {
        this.con = builder.con;
        this.exp = builder.exp;
        this.sid = builder.sid;
        this.st = builder.st;
    }

    public String getCon() {
        return con;
    }

    public long getExp() {
        return exp;
    }

    public String getSid() {
        return sid;
    }

    public long getSt() {
        return st;
    }

    public static class Builder {

        private String con;
        private long exp;
        private String sid;
        private long st;

        public Builder con(String con) {
            this.con = con;
            return this;
        }

        public Builder exp(long exp) {
            this.exp = exp;
            return this;
        }

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder st(long st) {
            this.st = st;
            return this;
        }
    }
}
