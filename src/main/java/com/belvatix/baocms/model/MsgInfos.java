/*
 * Shared payload for several responses: JHRepo carries one, BaoRepo a list, and BaoCmsInfo and
 * UserInfos persist one through Hawk. Scalars are strings except isPush; member and the six lists
 * hold typed entries.
 */
package com.belvatix.baocms.model;

import java.util.List;

public class MsgInfos {
    public String breaks;
    public String city_id;
    public String coupon;
    public String ele_order;
    public String favorites;
    public String goods_order;
    public String huodong;
    public String is_open;
    public String keyword;
    public String lat;
    public String lng;
    public String msg;
    public String name;
    public String order;
    public String orderby;
    public String pinyin;
    public String first_letter;
    public String token;
    public String type;
    public String code;
    public String theme;
    public String cookie;
    public boolean isPush;
    public MemberInfo member;
    public List<TuanInfos> tuan;
    public List<ShopInfos> shop;
    public List<EleInfos> ele;
    public List<CloudInfos> cloud;
    public List<FunctionInfos> function;
    public List<ADInfos> ad;

}
