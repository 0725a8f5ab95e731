/*
 * Holds one advertisement entry: a title, an image path and a link.
 */
package com.belvatix.baocms.model;

public class ADInfos {
public String title;
public String photo;
public String link_url;

}
