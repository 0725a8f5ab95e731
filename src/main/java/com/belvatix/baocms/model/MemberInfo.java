/*
 * Member profile nested in MsgInfos.member. Every field, including counters such as money,
 * integral and gold and times such as reg_time, is a string, so numeric or time handling needs
 * explicit parsing.
 */
package com.belvatix.baocms.model;

public class MemberInfo {
    public String user_id;
    public String email;
    public String mobile;
    public String ext0;
    public String account;
    public String money;
    public String reg_ip;
    public String reg_time;
    public String last_time;
    public String last_ip;
    public String rank_id;
    public String integral;
    public String nickname;
    public String face;
    public String closed;
    public String uc_id;
    public String ping_num;
    public String post_num;
    public String prestige;
    public String gold;
    public String token;
    public String invite1;
    public String invite2;
    public String invite3;
    public String invite4;
    public String invite5;
    public String invite6;
}
