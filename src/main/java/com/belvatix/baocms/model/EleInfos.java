/*
 * One entry of the MsgInfos ele list; every field is a string, so flags like is_open and amounts
 * like new_money need parsing.
 */
package com.belvatix.baocms.model;

public class EleInfos {
    public String shop_id;
    public String is_pay;
    public String logo;
    public String shop_name;
    public String is_open;
    public String is_fan;
    public String is_new;
    public String new_money;
    public String full_money;
    public String since_money;
    public String logistics;
    public String month_num;
    public String photo;
}
