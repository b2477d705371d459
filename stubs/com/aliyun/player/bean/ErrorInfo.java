/*
 * Stand-in for the Aliyun player SDK (a renderer, not served): why a source failed.
 */
package com.aliyun.player.bean;

public class ErrorInfo {

    private final String msg;

    public ErrorInfo(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
