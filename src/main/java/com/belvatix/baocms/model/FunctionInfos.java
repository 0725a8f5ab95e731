/*
 * One function item: title, image path and url, as held in MsgInfos.function.
 */
package com.belvatix.baocms.model;

public class FunctionInfos {
    public String title;
    public String photo;
    public String url;
}
