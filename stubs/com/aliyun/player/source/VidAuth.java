/*
 * Stand-in for the Aliyun player SDK (a renderer, not served): a source played by video id and
 * play auth.
 */
package com.aliyun.player.source;

public class VidAuth {

    private String vid;
    private String playAuth;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }
}
