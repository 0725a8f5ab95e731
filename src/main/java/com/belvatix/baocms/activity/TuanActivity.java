/*
 * Shows a group-buy detail page in a WebView, loaded from a URL built from the "tuan_id" extra.
 * tel: links open the dialer, and every other link is passed to Utils.loadSiteUrl with the site
 * host instead of being loaded in place. Page script reaches Java through "jsObj": HtmlcallJava
 * can open CommonFirstActivity or close this screen, and getContent stores text for sharing. The
 * share button sends the page title, that text and the page URL rebuilt from tuan_id to
 * ShareActivity.
 */
package com.belvatix.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.MyWebView;
import com.belvatix.baocms.widget.ProgressHUD;

public class TuanActivity extends Activity implements View.OnClickListener{

    private WebView mWebView = null;

    ImageView mBackIv;

    TextView mTitleTv;

    ImageView mShareIv;

    String web_title;
    /**
     * Read from the intent in onCreate; it is used both in the loaded URL and in the URL passed to
     * share.
     */
    String tuan_id;
    String web_content;

    JavaScriptInterface myJavaScriptInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);

        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        ProgressHUD.showLoadingMessage(this, "正在加载...", false);

        // Must exist before showWebView, because addJavascriptInterface there registers this
        // instance.
        myJavaScriptInterface = new JavaScriptInterface(this);
        Intent i = getIntent();
        tuan_id = i.getExtras().getString("tuan_id");
        showWebView();

        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {

        // Setup failures are only printed, leaving the WebView partly configured.
        try {
            mWebView.requestFocus();

            final String ua = mWebView.getSettings().getUserAgentString();
            // Adds the marker right after the WebView's default user agent, with no separator.
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            // Every load bypasses the cache, so revisiting a page fetches it again.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The header shows the page's own title, and the same value is kept for
                    // sharing.
                    mTitleTv.setText(title);
                    web_title = title;
                }

            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 如果是拨号
                    if (url.startsWith("tel:")) {
                        // substring(4) removes "tel:" before it is added back, so tel:10086 dials
                        // 10086.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else {
                        Utils.loadSiteUrl(TuanActivity.this, view, url, "www.portal.example");
                    }
                    // Always consumed, so the WebView itself never navigates; non-tel links depend
                    // entirely on Utils.loadSiteUrl.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Utils.delay(1 * 1000);
                    super.onPageFinished(view, url);
                }

            });
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                // 设置监听
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only a key-down of Back with history goes back in the page; otherwise
                    // returning false lets the activity handle Back.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        // 返回上一页面
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });
            final WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8"); // 设置字符编码
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            // Example: a tuan_id of 42 loads /mobile/tuan/detail/tuan_id/42.html on the site host.
            mWebView.loadUrl("http://www.portal.example/mobile/tuan/detail/tuan_id/"+tuan_id+".html");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void HtmlcallJava(String url, String url1) {

            // "undefined" is the string the page sends for a missing argument. A real url opens
            // CommonFirstActivity, and a real url1 closes this screen, so both can happen in one
            // call.
            if (!url.equals("undefined")) {
                Intent i = new Intent();
                i.setClass(TuanActivity.this, CommonFirstActivity.class);
                i.putExtra("url", url);
                TuanActivity.this.startActivity(i);
            }
            if (!url1.equals("undefined")) {
                TuanActivity.this.finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            // Called from the WebView's background bridge thread; the value is read later when
            // Share is tapped.
            web_content = content;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                TuanActivity.this.finish();
                break;
            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(TuanActivity.this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content);
                // Unlike title and content, the URL is always present, because it is rebuilt from
                // tuan_id rather than waiting for the page.
                i.putExtra("url", "http://www.portal.example/mobile/tuan/detail/tuan_id/" + tuan_id + ".html");
                startActivity(i);
                break;
        }
    }

}
