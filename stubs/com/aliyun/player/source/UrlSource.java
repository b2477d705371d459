/*
 * Stand-in for the Aliyun player SDK (a renderer, not served): a source played by URL.
 */
package com.aliyun.player.source;

public class UrlSource {

    private String title;
    private String uri;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
