/*
 * Process-wide mutable state held in static fields, such as the token the receiver sends as
 * BAOCMS_TOKEN; nothing here is persisted, so all values reset when the process restarts.
 */
package com.belvatix.baocms.utils;

import com.belvatix.baocms.model.FunctionInfos;
import com.belvatix.baocms.model.MsgInfos;

import java.util.List;

public class Global {

    public static String city_id;

    public static boolean IS_NETWORK_CONTECT = false;

    public static boolean SHOPCART_REFRESH = false;

    public static boolean LOCATION_REFRESH = false;
    public static boolean LOGIN_FIRST = false;

    public static String Cookie;

    public static String Dingwei_Cookie;

    public static String token;

    public static String city_name;


    public static List<FunctionInfos> function;
    public static MsgInfos msg;
}
