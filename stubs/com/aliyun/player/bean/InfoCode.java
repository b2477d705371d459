/*
 * Stand-in for the Aliyun player SDK (a renderer, not served): the info codes AliDKPlayer reads.
 */
package com.aliyun.player.bean;

public enum InfoCode { BufferedPosition, CurrentPosition }
