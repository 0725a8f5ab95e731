/*
 * Shows the site host plus its "url" extra in a MyWebView and also keeps the "before_url" extra it
 * was given, passing it on unchanged. onCreate reads both extras and calls showWebView, which sets
 * up the clients, syncs one cookie and loads the page. onResume reloads the page when
 * Global.SHOPCART_REFRESH is set. Page scripts call the jsObj bridge to open CommonSixActivity,
 * supply share text or open login.
 */
package com.belvatix.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.MyWebView;
import com.belvatix.baocms.widget.ProgressHUD;

/**
 * 通用页面（第五层），继承Activity
 */
public class CommonFiveActivity extends Activity implements View.OnClickListener {
    ImageView mBackIv, mShareIv;
    TextView mTitleTv;
    private MyWebView mWebView = null;
    /**
     * intent_url is the path loaded here. before_url is the path handed down from earlier screens,
     * and the bridge compares against it.
     */
    String before_url, intent_url, community_id, ele, web_title, web_content;
    JavaScriptInterface myJavaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout of CommonFirstActivity, so the same view ids are looked up.
        setContentView(R.layout.activity_common_first);
        Log.e("++++Five+++", "++++Five+++");
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        ProgressHUD.showLoadingMessage(CommonFiveActivity.this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(this);
        Intent i = getIntent();
        // getExtras() is used directly, so starting this screen without extras throws here.
        intent_url = i.getExtras().getString("url");
        before_url = i.getExtras().getString("before_url");

        showWebView();
        mBackIv.setOnClickListener(this);
        // The share button is always active here. No page gets the publish action.
        mShareIv.setOnClickListener(this);
    }

    /**
     * Sets up the clients, JavaScript, the bridge and the cookie, in that order, before loading
     * intent_url. Any exception during setup is caught and printed, which leaves the page
     * unloaded.
     */
    @SuppressLint("SetJavaScriptEnabled") private void showWebView() {
        try {
            mWebView.requestFocus();
            String ua = mWebView.getSettings().getUserAgentString();
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    mTitleTv.setText(title);
                    web_title = title;
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // tel: links open the dialer with the number filled in, and every other URL
                    // goes to Utils.loadSiteUrl. Returning true keeps the WebView from navigating
                    // itself.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else {
                        Utils.loadSiteUrl(CommonFiveActivity.this, view, url, "www.shop.example");
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    if (!Utils.isEmpty(CookieStr)) {
                        // Same cookie scan as the first screen: community_id and ele entries are
                        // kept whole as name=value and passed to Utils.setBaocmsCookis each time
                        // one is seen.
                        String[] temp = CookieStr.split(";");
                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i].trim().startsWith("community_id")) {
                                community_id = temp[i].trim();
                                Utils.setBaocmsCookis(community_id, ele, false, false);
                            } else if (temp[i].trim().startsWith("ele")) {
                                ele = temp[i].trim();
                                Utils.setBaocmsCookis(community_id, ele, false, false);
                            }
                        }
                    }
                    Utils.delay(1000);
                    super.onPageFinished(view, url);
                }
            });
            mWebView.setOnKeyListener(new View.OnKeyListener() { // webview可以返回
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back steps through page history while there is any. Returning false
                    // otherwise lets the activity close.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            // A logged-in user gets the stored account cookie, even when it is null. Anyone else
            // gets Global.Dingwei_Cookie. The sync runs before loadUrl so the first request
            // carries the cookie.
            Utils.synCookies(this, "http://www.shop.example" + intent_url, UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
            mWebView.loadUrl("http://www.shop.example" + intent_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so only the first resume after it is set refreshes
        // the page. Cookies are synced with the same rule used in showWebView.
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            Utils.synCookies(this, "http://www.shop.example" + intent_url, UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
            mWebView.loadUrl("http://www.shop.example" + intent_url);
        }
    }

    /**
     * Share sends the page title, the bridge-supplied text and the full intent_url address to
     * ShareActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(CommonFiveActivity.this, ShareActivity.class);
                i.putExtra("title", web_title);//必填参数
                i.putExtra("content", web_content);//必填参数
                i.putExtra("url", "http://www.shop.example" + intent_url);//必填参数
                startActivity(i);
                break;
        }
    }

    /**
     * 与js交互时用到的方法，在js里直接调用的
     */
    private class JavaScriptInterface {

        Context mContext;


        JavaScriptInterface(Context c) {
            mContext = c;
        }


        /**
         * If url1 equals before_url, the screen finishes. Otherwise CommonSixActivity opens on
         * url1 and carries the same before_url, so deeper screens keep the same origin path. Any
         * url2 other than the literal "undefined" also finishes this screen. For url1 "/x.html"
         * and url2 "undefined", the sixth screen opens and this one stays.
         */
        @JavascriptInterface
        public void HtmlcallJava(String url1, String url2) {
            //在js中调用本函数时，需要将参数以字符串的形式传递
            if (url1.equals(before_url)) {
                finish();
            } else {
                Intent i = new Intent();
                i.setClass(CommonFiveActivity.this, CommonSixActivity.class);
                i.putExtra("before_url", before_url);
                i.putExtra("url", url1);
                startActivity(i);
            }
            if (!url2.equals("undefined")) {
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            web_content = content;
        }

        /**
         * Opens login but leaves this screen open, so it is still there when the user returns from
         * login.
         */
        @JavascriptInterface
        public void goLogin() {
            Intent i = new Intent();
            i.setClass(CommonFiveActivity.this, LoginActivity.class);
            startActivity(i);
        }

    }

}
