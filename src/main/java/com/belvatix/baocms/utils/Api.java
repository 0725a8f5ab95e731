/*
 * Base addresses of the site: API_URL, PIC_URL and the detail URLs end with a slash, WEB_URL does
 * not. Detail links are built by appending an id, e.g. TUAN_URL + "15" ends in ".../tuan_id/15".
 */
package com.belvatix.baocms.utils;

public class Api {
    public final static String WEB_URL = "http://www.shop-portal.example";
    public final static String API_URL = "http://www.shop-portal.example/";
    public final static String PIC_URL = "http://www.shop-portal.example/attachs/";
    public final static String API_MOBILE_URL = "http://www.shop-portal.example/mobile/";
    public final static String TUAN_URL = "http://www.shop-portal.example/mobile/tuan/detail/tuan_id/";
    public final static String ELE_URL = "http://www.shop-portal.example/mobile/ele/shop/shop_id/";
    public final static String CLOUD_URL = "http://www.shop-portal.example/mobile/cloud/detail/goods_id/";
    public final static String SHOP_URL = "http://www.shop-portal.example/mobile/shop/detail/shop_id/";
}
