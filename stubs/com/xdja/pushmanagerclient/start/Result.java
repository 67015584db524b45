package com.xdja.pushmanagerclient.start;

/**
 * Stand-in for the push manager client library's result, which cannot be had: carries the code
 * the push server answered.
 */
public class Result<T> {

    private final int errcode;

    public Result(int errcode) {
        this.errcode = errcode;
    }

    public int getErrcode() {
        return errcode;
    }
}
