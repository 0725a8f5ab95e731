/*
 * Shows one page of the site in a MyWebView, loading the site host plus the "url" extra it was
 * started with, and lets that page open further screens. onCreate sets up the header, choosing
 * either a publish button that opens CommonSecondActivity or a share button. It then calls
 * showWebView, which configures the WebView, syncs a cookie picked from the stored account or from
 * Global, and loads the page. Page scripts call back through the jsObj bridge to open deeper
 * pages, supply share text or go to login. File uploads the page asks for go out through
 * startActivityForResult and come back in onActivityResult, which hands the chosen Uri to the
 * pending callback that matches the request code.
 */
package com.belvatix.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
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

import java.io.File;

/**
 * 通用页面，继承Activity
 *
 */
public class CommonFirstActivity extends Activity implements View.OnClickListener {
    ImageView mBackIv, mShareIv;
    LinearLayout mRightLl;
    TextView mTitleTv, mFabuTv;
    private MyWebView mWebView = null;
    /**
     * before_url is the site-relative path this screen shows. community_id and ele hold the last
     * matching cookie entries seen in onPageFinished. web_title and web_content feed the share
     * screen.
     */
    String before_url, community_id, ele, web_title, web_content;
    JavaScriptInterface myJavaScriptInterface;
    /**
     * The two request codes tell onActivityResult which upload flow a result belongs to.
     * mUploadMessageForAndroid5 holds the multi-Uri callback from onShowFileChooser until that
     * result arrives.
     */
    private static final int REQUEST_FILE_PICKER = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Single-Uri callback stored by the openFileChooser overloads and set back to null once a
     * value has been delivered.
     */
    private ValueCallback<Uri> mFilePathCallback4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        Log.e("++++First+++", "++++First+++");
        ProgressHUD.showLoadingMessage(CommonFirstActivity.this, "正在加载...", false);
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        mFabuTv = (TextView) findViewById(R.id.web_fabu);
        mRightLl = (LinearLayout) findViewById(R.id.web_right);
        myJavaScriptInterface = new JavaScriptInterface(this);
        Intent i = getIntent();
        // getExtras() is used directly, so the activity must be started with extras. If the "url"
        // key is missing, before_url is null and the equals call just below throws.
        before_url = i.getExtras().getString("url");
        Log.e("+++before_url+++", "before_url=" + before_url);

        // Only the express index page gets the publish action. Its right-hand area opens
        // CommonSecondActivity on the create page and passes this page's path as before_url.
        if (before_url.equals("/mcenter/express/index.html")) {
            mFabuTv.setVisibility(View.VISIBLE);
            mShareIv.setImageResource(R.mipmap.icon_fabu);
            mRightLl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(CommonFirstActivity.this, CommonSecondActivity.class);
                    i.putExtra("before_url", before_url);
                    i.putExtra("url", "/mcenter/express/create.html");
                    startActivity(i);
                }
            });
        } else {
            // Every other page shows the share icon, and its clicks go to onClick.
            mFabuTv.setVisibility(View.GONE);
            mShareIv.setOnClickListener(this);
            mShareIv.setImageResource(R.mipmap.icon_share);

        }
        // Must run after before_url is set, because showWebView builds both the cookie URL and the
        // load URL from it.
        showWebView();
        mBackIv.setOnClickListener(this);
    }

    /**
     * Configures the WebView, then loads the page. Any exception during setup is caught and
     * printed, which leaves the page unloaded.
     */
    @SuppressLint("SetJavaScriptEnabled") private void showWebView() {
        try {
            mWebView.requestFocus();
            String ua = mWebView.getSettings().getUserAgentString();
            WebSettings webSettings = mWebView.getSettings();
            // LOAD_NO_CACHE makes each visit fetch the page from the network instead of reusing
            // cached copies.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // The platform user agent is read first and kept as the prefix, with the fixed marker
            // appended to it.
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            mWebView.setOnKeyListener(new View.OnKeyListener() { // webview
                // can
                // go
                // back
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back is consumed only on key down and only while the WebView has history.
                    // Otherwise false is returned, so the activity handles back and closes.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    Log.e("+++url+++", "url=" + url);
                    // A tel: link opens the dialer with the number already filled in: "tel:123"
                    // becomes a dial intent for "tel:123". Any other URL goes to Utils.loadSiteUrl
                    // along with the site host. Returning true means the WebView never navigates
                    // on its own.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else {
                        Utils.loadSiteUrl(CommonFirstActivity.this, view, url, "www.shop.example");
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    if (!Utils.isEmpty(CookieStr)) {
                        // The cookie string is split on ';' and each entry is trimmed. An entry
                        // starting with community_id or ele is kept whole as name=value and passed
                        // to Utils.setBaocmsCookis together with the other last-known value. For
                        // "a=1; community_id=5; ele=x", the call is made twice: first with
                        // ("community_id=5", previous ele), then with ("community_id=5", "ele=x").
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
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page's title fills the header and is kept as the share title.
                    mTitleTv.setText(title);
                    web_title = title;
                }

                // These three overloads are not overrides. Older platform WebViews call them by
                // name. Each one stores the single-Uri callback and opens an ACTION_PICK chooser
                // for any file type under REQUEST_FILE_PICKER.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mFilePathCallback4 = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"),
                            REQUEST_FILE_PICKER);
                }

                public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                    mFilePathCallback4 = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"),
                            REQUEST_FILE_PICKER);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    mFilePathCallback4 = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"),
                            REQUEST_FILE_PICKER);
                }

                // Returning true tells the WebView that the callback will be answered later, from
                // onActivityResult.
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    openFileChooserImplForAndroid5(filePathCallback);
                    return true;
                }
            });
            // Registered before loadUrl so page scripts can reach the bridge as jsObj from the
            // first load.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
            // Cookie choice works as follows. A logged-in user with a stored cookie gets that
            // cookie. A logged-in user without one gets Global.Dingwei_Cookie. A logged-out user
            // gets Global.Dingwei_Cookie when Global.Cookie is null, and Global.Cookie otherwise.
            // The sync runs before loadUrl so the first request carries the cookie.
            if (UserInfos.getInstance().isExist()) { //判断用户是否登陆
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Log.e("userInfos.cookie", "1");
                    Utils.synCookies(this, "http://www.shop.example" + before_url, Global.Dingwei_Cookie);//引入定位城市和小区信息的cookie
                } else {
                    //同步cookie
                    Log.e("userInfos.cookie", "2");
                    Utils.synCookies(this, "http://www.shop.example" + before_url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else if (Global.Cookie == null) { //判断用户是否登陆
                Log.e("userInfos.cookie", "Global.Dingwei_Cookie=" + Global.Dingwei_Cookie);
                Utils.synCookies(this, "http://www.shop.example" + before_url, Global.Dingwei_Cookie);//引入定位城市和小区信息的cookie
            } else {
                Log.e("userInfos.cookie", "Global.Cookie=" + Global.Cookie);
                Utils.synCookies(this, "http://www.shop.example" + before_url, Global.Cookie);
            }
            mWebView.loadUrl("http://www.shop.example" + before_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the callback, then wraps an image-only ACTION_GET_CONTENT request in an
     * ACTION_CHOOSER, with the result coming back under FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Builds a timestamped .jpg path under DCIM/browser-photos and creates that directory for
        // every result, before checking the request code.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        if (requestCode == REQUEST_FILE_PICKER) {
            if (mFilePathCallback4 != null) {
                // A Uri is taken only when the result is OK and an intent came back. A cancel
                // yields null.
                Uri result = (intent != null && resultCode == Activity.RESULT_OK)
                        ? intent.getData() : null;

                // When the result is OK but no intent came back, the file at the path built above
                // is used if it exists, and the media scanner is told about it.
                if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }

                // The callback is answered even with null on cancel, then cleared so a later
                // result cannot reach a callback that has already been answered.
                mFilePathCallback4.onReceiveValue(result);
                mFilePathCallback4 = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (mUploadMessageForAndroid5 == null)
                return;

            // A cancel, or a result with no data, is answered with an empty array rather than
            // null. A single picked Uri is wrapped in a one-element array.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    /**
     * Reloads only when Global.SHOPCART_REFRESH has been set elsewhere. The flag is cleared first,
     * so the next resume does not reload again. When the user is logged out and Global.Cookie is
     * non-null, no sync happens, and the page reloads with the cookies CookieManager already
     * holds.
     */
    @Override protected void onResume() {
        super.onResume();
        if (Global.SHOPCART_REFRESH) {
            Global.SHOPCART_REFRESH = false;
            if (UserInfos.getInstance().isExist()) {  //判断用户是否登陆
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Utils.synCookies(this, "http://www.shop.example" + before_url, Global.Dingwei_Cookie);
                } else {
                    Utils.synCookies(this, "http://www.shop.example" + before_url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else if (Global.Cookie == null) { //判断用户是否登陆
                Utils.synCookies(this, "http://www.shop.example" + before_url, Global.Dingwei_Cookie);
            }
            mWebView.loadUrl("http://www.shop.example" + before_url);
        }
    }


    /**
     * Back finishes only this screen. Share passes the title, the text from getContent (null if
     * the page never sent it) and the full page URL to ShareActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(CommonFirstActivity.this, ShareActivity.class);
                i.putExtra("title", web_title);//必填参数
                i.putExtra("content", web_content);//必填参数
                i.putExtra("url", "http://www.shop.example" + before_url);//必填参数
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
         * If url1 is not the history-back script, it either finishes this screen or opens
         * CommonSecondActivity. It finishes when url1 equals this page's path or the post index;
         * otherwise it opens CommonSecondActivity with url1 and before_url. Separately, if url2 is
         * the history-back script, the screen finishes. For url1 "/a.html" and url2
         * "javascript:history.back(-1);", the second screen opens and then this one finishes. A
         * null argument throws on equals.
         */
        @JavascriptInterface
        public void HtmlcallJava(String url1, String url2) {
            Log.e("+++url1111+++", "url=" + url1);
            //在js中调用本函数时，需要将参数以字符串的形式传递
            if (!url1.equals("javascript:history.back(-1);")) {
                if (url1.equals(before_url) || url1.equals("/mobile/post/index.html")) {
                    finish();
                } else {
                    Intent i = new Intent();
                    i.setClass(CommonFirstActivity.this, CommonSecondActivity.class);
                    i.putExtra("before_url", before_url);
                    i.putExtra("url", url1);
                    startActivity(i);
                }
            }
            if (url2.equals("javascript:history.back(-1);")) {
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            web_content = content;
        }

        @JavascriptInterface
        public void goLogin() {
            Intent i = new Intent();
            i.setClass(CommonFirstActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }

    }

}
