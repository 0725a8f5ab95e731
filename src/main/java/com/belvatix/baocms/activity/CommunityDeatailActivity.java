/*
 * Shows a community detail page in a WebView, with its path taken from the "url" extra and the
 * site host put in front. Before loading, showWebView syncs a cookie string chosen from the login
 * state in UserInfos and the statics in Global, then loads the page. Each finished page has its
 * community_id and ele cookies read back into Utils.setBaocmsCookis. The page uses the "jsObj"
 * bridge to open CommonFirstActivity, supply share text or open login. The change link hands
 * control back to CommunityActivity on the change page, and onResume reloads once whenever
 * Global.SHOPCART_REFRESH is set.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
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

public class CommunityDeatailActivity extends Activity implements OnClickListener {
	private MyWebView mWebView = null;
	ImageView mBackIv, mShareIv;
	TextView mTitleTv, mChangeTv;
	JavaScriptInterface myJavaScriptInterface;
	String ele, community_id, community;
	/**
	 * isCommunity and community are set only in showWebView, from a community_id entry in the
	 * account cookie.
	 */
	boolean isCommunity;
	/**
	 * url is a site path relative to the host; web_title and web_content feed the share screen.
	 */
	String web_title, web_content, url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		Log.e("++++Deatail+++", "++++Deatail+++");
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		mChangeTv = (TextView) findViewById(R.id.web_change);
		ProgressHUD.showLoadingMessage(this, "正在加载...", false);
		// Must exist before showWebView, which registers it on the WebView.
		myJavaScriptInterface = new JavaScriptInterface(this);
		Intent i = getIntent();
		// Fails unless the intent carries extras; the path comes from a caller such as
		// CommunityActivity's bridge.
		url = i.getExtras().getString("url");
		showWebView();
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
		mChangeTv.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();
			// user-Agent
			String ua = mWebView.getSettings().getUserAgentString();
			WebSettings webSettings = mWebView.getSettings();
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDefaultZoom(ZoomDensity.FAR);
			// 设置默认字符集
			webSettings.setDefaultTextEncodingName("utf-8");
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back moves through WebView history first; returning false lets the activity
					// handle the key and close.
					if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
							&& mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					} else {
						return false;
					}
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// tel: links go to the dialer with the 4-character prefix removed; other links
					// go to Utils.loadSiteUrl. Returning true keeps the WebView from loading
					// either one itself.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
						startActivity(intent);
					} else {
						Utils.loadSiteUrl(CommunityDeatailActivity.this, view, url, "www.citymall.example");
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					CookieManager cookieManager = CookieManager.getInstance();
					String CookieStr = cookieManager.getCookie(url);
					// Entries are split on ';' and trimmed. A "community_id" or "ele" entry is
					// kept whole, for example "ele=3", and passed on together with the other
					// value, which may still be null.
					if (!Utils.isEmpty(CookieStr)) {
						String[] split = CookieStr.split(";");
						for (int i = 0; i < split.length; i++) {
							if (split[i].trim().startsWith("community_id")) {
								community_id = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false,
										false);
							} else if (split[i].trim().startsWith("ele")) {
								ele = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false,
										false);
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
					mTitleTv.setText(title);
					web_title = title;
					// Unlike CommunityActivity, the change link is shown on every page once a
					// title arrives.
					mChangeTv.setVisibility(View.VISIBLE);
				}
			});
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
			// Cookie choice: logged in with no account cookie uses Global.Dingwei_Cookie; logged
			// in with one uses the account cookie; logged out either clears cookies or syncs
			// Global.Cookie.
			if (UserInfos.getInstance().isExist()) {
				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Utils.synCookies(this, "http://www.citymall.example"
							+ url, Global.Dingwei_Cookie);
				} else {
					String[] split = UserInfos.getInstance().loadAccount().cookie.split(";");
					for (int i = 0; i < split.length; i++) {
						if (split[i].trim().startsWith("community_id")) {
							isCommunity = true;
							community = split[i].trim();
						}
					}
					// Even when a community_id is found, the cookie is synced for the current
					// path, not for a community detail URL.
					Utils.synCookies(this, "http://www.citymall.example" + url, UserInfos.getInstance().loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) {
					Utils.removeCookies(this);
				} else {
					Utils.synCookies(this, "http://www.citymall.example" + url, Global.Cookie);
				}
			}
			// Loads only after the cookies are synced, so the first request carries them.
			mWebView.loadUrl("http://www.citymall.example" + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared static flag is cleared before reloading, so one set gives one reload. When
		// logged out with no Global.Cookie, this path syncs Global.Dingwei_Cookie instead of
		// clearing cookies.
		if (Global.SHOPCART_REFRESH) {
			Global.SHOPCART_REFRESH = false;
			if (UserInfos.getInstance().isExist()) {
				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Utils.synCookies(this, "http://www.citymall.example"
							+ url, Global.Dingwei_Cookie);
				} else {
					Utils.synCookies(this, "http://www.citymall.example"
							+ url, UserInfos.getInstance()
							.loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) {
					Utils.synCookies(this, "http://www.citymall.example"
							+ url, Global.Dingwei_Cookie);
				} else {
					Utils.synCookies(this, "http://www.citymall.example"
							+ url, Global.Cookie);
				}
			}
			mWebView.loadUrl("http://www.citymall.example" + url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.web_change:
			Intent intent = new Intent();
			intent.setClass(this, CommunityActivity.class);
			// Opens CommunityActivity on the change page and finishes this screen, so Back from
			// there does not return here.
			intent.putExtra("url", "/mobile/community/index/change/1.html");
			startActivity(intent);
			finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			// Shares the page this screen was opened with, not the page it shows now.
			i.putExtra("url", "http://www.citymall.example" + url);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Exposed to page scripts as jsObj; WebView calls these methods on a background thread.
	 */
	private class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

		@JavascriptInterface
        public void HtmlcallJava(String url,String url1) {
			// The literal "undefined" means the script had no value. A real url opens
			// CommonFirstActivity, and a real url1 finishes this screen; one call may do both.
			if (!url.equals("undefined")) {
				Intent i = new Intent();
				i.setClass(CommunityDeatailActivity.this, CommonFirstActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
			if (!url1.equals("undefined")) {
				finish();
			}
        }
		
		@JavascriptInterface
        public void getContent(String content) {
			// Kept for the share button; it stays null until the page calls this.
			web_content = content;
        }
		
		@JavascriptInterface
		public void goLogin() {
			Intent i = new Intent();
			i.setClass(CommunityDeatailActivity.this, LoginActivity.class);
			startActivity(i);
		}
    }
}
