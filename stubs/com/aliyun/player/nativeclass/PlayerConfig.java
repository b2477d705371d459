/*
 * Stand-in for the Aliyun player SDK (a renderer, not served): the buffer settings AliDKPlayer sets,
 * in milliseconds; the stand-in buffers nothing.
 */
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mMaxBufferDuration;
    public int mHighBufferDuration;
    public int mStartBufferDuration;
}
