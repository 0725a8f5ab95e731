/*
 * Shows one page of the site's mobile section in a WebView, chosen by the "url" string extra,
 * which is a bare path such as "post/index". Before loading, it adds a marker to the user agent,
 * turns off caching, enables JavaScript, registers a bridge named "jsObj" and syncs a session
 * cookie for that page. The WebViewClient keeps same-site links inside the view and hands tel: and
 * other links to outside apps. The page title and the text the page passes to getContent are
 * stored and later sent to ShareActivity. onResume reloads the page once whenever
 * Global.SHOPCART_REFRESH has been set.
 */
package com.belvatix.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.MyWebView;
import com.belvatix.baocms.widget.ProgressHUD;

public class FunctionActivity extends Activity implements View.OnClickListener {
    ImageView mBackIv;
    ImageView mShareIv;
    TextView mTitleTv;
    LinearLayout mFatieLl;
    String url;
    /**
     * The view is found as MyWebView but kept as a plain WebView, and only WebView methods are
     * used on it.
     */
    private WebView mWebView = null;
    /**
     * Set by the WebChromeClient when the page reports its title; web_content is set only when
     * page script calls jsObj.getContent, so either can still be null if Share is tapped early.
     */
    String web_title;
    String web_content;
    JavaScriptInterface myJavaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        Log.e("++++Function+++", "++++Function+++");
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        mFatieLl = (LinearLayout) findViewById(R.id.web_fatie);
        ProgressHUD.showLoadingMessage(FunctionActivity.this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(this);

        //页面初始化
        Intent i = getIntent();
        // The launching intent must carry extras with a "url" string, otherwise getExtras() or
        // equals throws here; the value is placed between the site's mobile prefix and ".html"
        // everywhere in this class.
        url = i.getExtras().getString("url");
        // Only the exact path "post/index" shows the posting button and hides sharing; every other
        // path keeps the default layout.
        if (url.equals("post/index")) {
            mFatieLl.setVisibility(View.VISIBLE);
            mShareIv.setVisibility(View.GONE);
        }

        showWebView();

        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mFatieLl.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            mWebView.requestFocus();
            String userAgent = mWebView.getSettings().getUserAgentString();
            // The marker is appended with no separating space, so site pages can detect that they
            // are running inside the app.
            mWebView.getSettings().setUserAgentString(userAgent + "BaoCmsAppAndroid");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    mTitleTv.setText(title);
                    web_title = title;
                }
            });

            //设置Web视图
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // For "tel:123" the dial intent's data is rebuilt as "tel:" plus substring(4),
                    // which gives "tel:123" again.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse(url));
                        intent.setData(Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else if (isSiteUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning true in every branch means the WebView never loads a URL by
                    // itself; every navigation goes through the branches above.
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    Utils.delay(1000);
                    super.onPageFinished(view, url);
                }
            });
            //监听back
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back first steps through the WebView history; once canGoBack is false the
                    // key is not consumed, so the activity handles it and closes.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });
            //设置支持JavaScript和解析编码
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // Page script reaches the JavaScriptInterface methods below as jsObj.HtmlcallJava and
            // jsObj.getContent.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            // Cookie choice: with a saved account, its cookie is used; without one, Global.Cookie
            // is used. In both cases Global.Dingwei_Cookie is the fallback when the chosen cookie
            // is null. The cookie is synced for the same URL that is loaded next.
            if (UserInfos.getInstance().isExist()) {
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Utils.synCookies(this,
                            "http://www.citymall.example/mobile/" + url + ".html", Global.Dingwei_Cookie);
                } else {
                    Utils.synCookies(this,
                            "http://www.citymall.example/mobile/" + url + ".html", UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Utils.synCookies(this,
                            "http://www.citymall.example/mobile/" + url + ".html", Global.Dingwei_Cookie);
                } else {
                    Utils.synCookies(this,
                            "http://www.citymall.example/mobile/" + url + ".html", Global.Cookie);
                }
            }
            mWebView.loadUrl("http://www.citymall.example/mobile/" + url + ".html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for http or https links whose host equals the site host, ignoring case: an
     * uppercase host on https matches, but a subdomain, another host or a link with no scheme does
     * not.
     */
    private static boolean isSiteUrl(String link) {
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.citymall.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(FunctionActivity.this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content);
                // The shared link is rebuilt from the path the same way as the loaded page.
                i.putExtra("url", "http://www.citymall.example/mobile/" + url + ".html");
                startActivity(i);
                break;
            case R.id.web_fatie:
                Intent i1 = new Intent();
                i1.setClass(FunctionActivity.this, CommonFirstActivity.class);
                // This passes a path that already starts with "/mobile/", a different form from
                // the bare path this screen receives as its own extra.
                i1.putExtra("url", "/mobile/post/fabu");
                startActivity(i1);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one change to it causes a single reload. Unlike
        // setup, this sync always uses Global.Cookie, with no fallback.
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            Utils.synCookies(this,
                    "http://www.citymall.example/mobile/" + url + ".html", Global.Cookie);
            mWebView.loadUrl("http://www.citymall.example/mobile/" + url + ".html");
        }
    }

    /**
     * Inner class, so its methods can call startActivity and finish on the enclosing activity and
     * write its web_content field.
     */
    private class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Opens the given page unless it is "undefined"; closes this screen
         * unless the second argument is "undefined".
         */
        @JavascriptInterface
        public void HtmlcallJava(String url, String url1) {
            Log.e("++++url+++", "url=" + url);
            Log.e("++++url1+++", "url1=" + url1);
            // The two checks are independent: with both arguments set, the new page opens and this
            // screen also closes.
            if (!url.equals("undefined")) {
                Intent i = new Intent();
                i.setClass(FunctionActivity.this, CommonFirstActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
            if (!url1.equals("undefined")) {
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            // Stored only for the Share action; nothing on screen changes.
            web_content = content;
        }
    }
}
