/*
 * Single-object response: a ret status code plus one MsgInfos payload.
 */
package com.belvatix.baocms.model;

public class JHRepo {
    public int ret;
    public MsgInfos msg;
}
