/*
 * One entry of the MsgInfos shop list; score, score_num and the rest are strings.
 */
package com.belvatix.baocms.model;

public class ShopInfos {
    public String shop_id;
    public String shop_name;
    public String logo;
    public String photo;
    public String score;
    public String addr;
    public String score_num;
    public String tags;
}
