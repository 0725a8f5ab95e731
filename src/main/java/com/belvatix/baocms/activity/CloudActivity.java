/*
 * Shows the detail page for one cloud goods item in a JavaScript-enabled WebView and lets that
 * page drive native navigation. onCreate reads goods_id and builds the page URL from it. The
 * WebView clients route tel: links to the dialer and every other link through Utils.loadSiteUrl.
 * The JavaScript bridge opens CommonFirstActivity or closes this screen. The chrome client and the
 * bridge fill web_title and web_content, which the share button later forwards to ShareActivity.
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

public class CloudActivity extends Activity implements View.OnClickListener {

    ImageView mBackIv;
    ImageView mShareIv;
    TextView mTitleTv;
    private MyWebView mWebView = null;
    JavaScriptInterface myJavaScriptInterface;

    /**
     * Read once in onCreate and used for both the loaded page URL and the shared URL, so both
     * always point at the same item.
     */
    String goods_id;

    /**
     * Either field may still be null when share is tapped, since the title arrives from the chrome
     * client and the content only when the page calls getContent.
     */
    String web_title;
    String web_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) this.findViewById(R.id.first_web);
        ProgressHUD.showLoadingMessage(this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(CloudActivity.this);
        Intent i = getIntent();
        // The launching Intent must carry extras, because getExtras() returns null when there are
        // none and this line would then throw.
        goods_id = i.getExtras().getString("goods_id");
        showWebView();
        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            mWebView.requestFocus();
            String ua = mWebView.getSettings().getUserAgentString();

            // The marker is appended with no separator, so a default agent ending in
            // "Safari/537.36" becomes "...Safari/537.36BaoCmsAppAndroid".
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back first steps through WebView history. Returning false when there is no
                    // history lets the Activity handle back and close.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
                            && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;

                }
            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // For "tel:12345", substring(4) yields "12345", which opens the dialer rather
                    // than placing a call. Both branches return true, so the WebView never loads
                    // the URL itself.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else {
                        Utils.loadSiteUrl(CloudActivity.this, view, url, "www.mall-site.example");
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    Utils.delay(1000);
                    super.onPageFinished(view, url);

                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The title is kept as well as shown so the share button can send it.
                    mTitleTv.setText(title);
                    web_title = title;

                }
            });
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // The bridge is registered before loadUrl so it already exists for the first page.
            // Only methods marked @JavascriptInterface are reachable as jsObj.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            mWebView.loadUrl("http://www.mall-site.example/mobile/cloud/detail/goods_id/"+goods_id+".html");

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
        public void HtmlcallJava(String url,String url1) {
            // The page passes the literal "undefined" for an unset argument. ("/p", "undefined")
            // only opens CommonFirstActivity, ("undefined", "x") only closes, and two real values
            // do both. A null argument would throw here.
            if (!url.equals("undefined")) {
                Intent i = new Intent();
                i.setClass(CloudActivity.this, CommonFirstActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
            if (!url1.equals("undefined")) {
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            // Stored only for the share intent built in onClick.
            web_content = content;

        }
    }

    @Override
    public void onClick(View v) {
        // Share sends the same goods_id detail URL that showWebView loaded.
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(this, ShareActivity.class);
                i.putExtra("title", web_title);
                i.putExtra("content", web_content);
                i.putExtra("url",
                        "http://www.mall-site.example/mobile/cloud/detail/goods_id/"+goods_id+".html");
                startActivity(i);
                break;
            default:
                break;
        }

    }

}
