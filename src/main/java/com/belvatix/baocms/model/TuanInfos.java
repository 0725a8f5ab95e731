/*
 * One entry of the MsgInfos tuan list; prices, counts and end_date are all strings.
 */
package com.belvatix.baocms.model;

public class TuanInfos {
    public String tuan_id;
    public String title;
    public String photo;
    public String price;
    public String tuan_price;
    public String sold_num;
    public String end_date;
    public String num;
}
