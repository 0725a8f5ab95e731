/*
 * Static helpers shared across the app. They check the network, load images, and handle cookies:
 * reading Set-Cookie headers into a "name=value;name=value" string, pulling the login token into
 * Global.token, and copying pairs into the WebView CookieManager. Single pairs are merged into the
 * cookie strings held in Global, in the saved account and in BaoCMSApplication.cookieStore;
 * putCookie is the merge rule used by both setBaocmsCookis and ChangeCity. Other helpers open
 * in-site links in the WebView, send other links to an external activity, and close the shared
 * ProgressHUD after a delay on the main thread.
 */
package com.belvatix.baocms.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.model.MsgInfos;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.widget.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.client.Header;
import retrofit.client.Response;

public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    // 是否有网络
    public static boolean isHasNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo gives null, which counts as
        // offline.
        return info != null && info.isConnected();
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    // 返回头里的cookie，"name=value"用";"连接
    public static String getCookieString(Response response) {
        StringBuilder cookies = new StringBuilder();
        for (Header header : response.getHeaders()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue() != null) {
                if (cookies.length() > 0) {
                    cookies.append(";");
                }
                // Keeps only the part before the first ';', dropping attributes. For example,
                // "a=1; Path=/" becomes "a=1".
                cookies.append(header.getValue().split(";")[0].trim());
            }
        }
        // Returns null rather than an empty string when no Set-Cookie header came back.
        return cookies.length() == 0 ? null : cookies.toString();
    }

    // 登录后的cookie，同时取出BAOCMS_TOKEN
    public static String getLoginCookieString(Response response) {
        String cookies = getCookieString(response);
        if (cookies != null) {
            for (String pair : cookies.split(";")) {
                if (pair.startsWith("BAOCMS_TOKEN=")) {
                    // If several BAOCMS_TOKEN pairs appear, the last one wins; when there is none,
                    // Global.token is left unchanged.
                    Global.token = pair.substring("BAOCMS_TOKEN=".length());
                }
            }
        }
        return cookies;
    }

    // 把cookie同步给WebView
    public static void synCookies(Context context, String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                if (pair.trim().length() > 0) {
                    // setCookie takes one pair per call, so the joined string is split back apart.
                    // Empty pieces, such as those from ";;", are skipped.
                    cookieManager.setCookie(url, pair.trim());
                }
            }
        }
        // flush writes the cookies out to persistent storage right away.
        cookieManager.flush();
    }

    // 本站的链接在当前的webview里打开，别的网站跳到浏览器那边
    public static void loadSiteUrl(Context context, WebView view, String url, String host) {
        // A URL with no host gives null from getHost, which never equals the host, so it takes the
        // external branch.
        if (host.equalsIgnoreCase(Uri.parse(url).getHost())) {
            view.loadUrl(url);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // When no app can handle the link, the error is only logged and nothing opens.
                e.printStackTrace();
            }
        }
    }

    public static void removeCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }

    // 延时关闭加载框
    public static void delay(int ms) {
        // Posting to the main looper lets any thread call this, because the dialog has to be
        // closed on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressHUD.dismiss();
            }
        }, ms);
    }

    // 保存小区和外卖的cookie（两个标志在调用处都是false）
    public static void setBaocmsCookis(String community_id, String ele, boolean isCommunity, boolean isEle) {
        // Each argument must be a whole "name=value" pair, and null arguments are skipped. The two
        // boolean flags are never read.
        String[] pairs = {community_id, ele};
        for (String pair : pairs) {
            if (pair == null) {
                continue;
            }
            Global.Dingwei_Cookie = putCookie(Global.Dingwei_Cookie, pair);
            // The saved account gets the same pair only when an account exists; otherwise only
            // Global.Dingwei_Cookie changes.
            if (UserInfos.getInstance().isExist()) {
                MsgInfos user = UserInfos.getInstance().loadAccount();
                user.cookie = putCookie(user.cookie, pair);
                UserInfos.getInstance().saveAccount(user);
            }
        }
    }

    // 切换城市后的cookie
    public static String ChangeCity(String city_id) {
        // Returns the merged string without storing it. For example, "a=1;city_id=2" with id 3
        // gives "a=1;city_id=3".
        return putCookie(BaoCMSApplication.cookieStore, "city_id=" + city_id);
    }

    // 替换同名的cookie，没有就加在后面
    private static String putCookie(String cookies, String pair) {
        String name = pair.split("=")[0];
        StringBuilder sb = new StringBuilder();
        if (cookies != null) {
            for (String old : cookies.split(";")) {
                // Drops every old pair whose name matches exactly (case-sensitive) and appends the
                // new pair last. For example, "a=1; b=2" with "b=5" gives "a=1;b=5".
                if (old.trim().length() > 0 && !old.trim().split("=")[0].equals(name)) {
                    sb.append(old.trim()).append(";");
                }
            }
        }
        return sb.append(pair).toString();
    }
}
