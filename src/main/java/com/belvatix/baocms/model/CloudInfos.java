/*
 * One cloud goods entry; every field, including the id, is held as a string.
 */
package com.belvatix.baocms.model;

public class CloudInfos {
    public String goods_id;
    public String title;
    public String photo;
    public String join;
}
