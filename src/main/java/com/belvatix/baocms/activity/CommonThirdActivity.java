/*
 * Third layer of a web-screen chain: shows a portal page named by the url extra in a web view with
 * back, share and a page-driven title. showWebView prepares the view, picks one of three cookies
 * depending on whether a user account exists and whether its cookie or Global.Cookie is null,
 * syncs it and loads the portal base plus the path. Page script calls HtmlcallJava through jsObj
 * to open CommonFourActivity or close this screen, and getContent to supply share text. The static
 * Global.SHOPCART_REFRESH flag links layers: HtmlcallJava can set it on closing, and onResume
 * consumes it to re-sync and reload.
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
 * 第三层
 * 
 */
public class CommonThirdActivity extends Activity implements View.OnClickListener {
	JavaScriptInterface myJavaScriptInterface;
	String web_title;
	String web_content;
	ImageView mBackIv;
	ImageView mShareIv;
	TextView mTitleTv;

	/**
	 * Last whole community_id and ele cookie entries seen, kept across loads and passed as a pair
	 * on each match.
	 */
	String community_id;
	String ele;

	String before_url;
	String intent_url;
	/**
	 * The device's default user agent, read before the app marker is appended to it.
	 */
	String ua;
	private MyWebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);

		Log.e("++++Third+++", "++++Third+++");

		mWebView = (MyWebView) findViewById(R.id.first_web);
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		ProgressHUD.showLoadingMessage(CommonThirdActivity.this, "正在加载...",
				false);

		myJavaScriptInterface = new JavaScriptInterface(this);
		Intent i = getIntent();
		// intent_url is a path joined to the portal base for loading and sharing; before_url is
		// forwarded and used to detect a return to the earlier page.
		intent_url = i.getExtras().getString("url");
		before_url = i.getExtras().getString("before_url");

		showWebView();
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();
			ua = mWebView.getSettings().getUserAgentString();
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			// 设置WebView属性，能够执行Javascript脚本
			mWebView.getSettings().setJavaScriptEnabled(true);
			// 设置Web视图

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					web_title = title;
					mTitleTv.setText(title);
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// All branches return true, so every navigation is handled here. "tel:" links
					// go to the dialer with the number after the four-character prefix;
					// portal-host links reload this view; anything else, including hostless URLs
					// whose host is null, goes to an external app.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ url.substring(4, url.length())));
						startActivity(intent);
					} else if ("www.portal.example".equalsIgnoreCase(Uri.parse(url)
							.getHost())) {
						view.loadUrl(url);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(url)));
						} catch (ActivityNotFoundException e) {
							// With no handler for the link, the failure is logged and the view
							// stays on its page.
							e.printStackTrace();
						}
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// 获取cookie

					CookieManager cookieManager = CookieManager.getInstance();

					String CookieStr = cookieManager.getCookie(url);

					if (!Utils.isEmpty(CookieStr)) {
						String[] split = CookieStr.split(";");
						for (int i = 0; i < split.length; i++) {
							// Entries are trimmed after splitting on ";", and matching is by name
							// prefix, so "community_id=9" is stored whole, not just its value.
							if (split[i].trim().startsWith(
									"community_id")) {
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
					// The constant 1000 is passed to Utils.delay after harvesting, before the base
					// callback.
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
			});

			// A key-down Back goes back in web history; without history it returns false and the
			// activity handles Back.
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
							&& mWebView.canGoBack()) {
						mWebView.goBack(); // goBack()表示返回WebView的上一页面
						return true;
					}
					return false;
				}
			});

			// The bridge is added before the first loadUrl so the first page can call jsObj.
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
			// Cookie choice: with an account, its cookie unless null, then Global.Dingwei_Cookie;
			// without one, Global.Cookie unless null, then Global.Dingwei_Cookie. E.g. no account
			// and Global.Cookie null gives Global.Dingwei_Cookie.
			if (UserInfos.getInstance().isExist()) {
				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Log.e("userInfos.cookie", "1");
					Utils.synCookies(this, "http://www.portal.example" + intent_url,
							Global.Dingwei_Cookie);
				} else {
					Log.e("userInfos.cookie", "2");
					Utils.synCookies(this, "http://www.portal.example" + intent_url,
							UserInfos.getInstance().loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) {
					Log.e("userInfos.cookie", "Global.Dingwei_Cookie");
					Utils.synCookies(this, "http://www.portal.example" + intent_url,
							Global.Dingwei_Cookie);
				} else {
					Log.e("userInfos.cookie", "Global.Cookie");
					Utils.synCookies(this, "http://www.portal.example" + intent_url,
							Global.Cookie);
				}
			}
			mWebView.loadUrl("http://www.portal.example" + intent_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 刷新WEB页面
	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the shared flag before reloading, so only one resuming activity reloads per
		// set; the cookie choice matches showWebView.
		if (Global.SHOPCART_REFRESH) {
			Global.SHOPCART_REFRESH = false;
			if (UserInfos.getInstance().isExist()) {
				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Utils.synCookies(this, "http://www.portal.example" + intent_url,
							Global.Dingwei_Cookie);
				} else {
					Utils.synCookies(this, "http://www.portal.example" + intent_url,
							UserInfos.getInstance().loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) {
					Utils.synCookies(this, "http://www.portal.example" + intent_url,
							Global.Dingwei_Cookie);
				} else {
					Utils.synCookies(this, "http://www.portal.example" + intent_url,
							Global.Cookie);
				}
			}
			mWebView.loadUrl("http://www.portal.example" + intent_url);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			i.putExtra("url", "http://www.portal.example" + intent_url);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	/** 与JS交互时用到的方法 */
	private class JavaScriptInterface {

		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Called from script as jsObj.HtmlcallJava. A url equal to before_url closes this layer;
		 * any other opens CommonFourActivity on it with before_url passed on. A title other than
		 * the text "undefined" also sets Global.SHOPCART_REFRESH and closes this layer, so
		 * whichever flag-checking activity resumes next reloads its page.
		 */
		@JavascriptInterface
		public void HtmlcallJava(String url, String title) {
			if (url.equals(before_url)) {
				finish();
			} else {
				Intent i = new Intent();
				i.setClass(CommonThirdActivity.this, CommonFourActivity.class);
				i.putExtra("before_url", before_url);
				i.putExtra("url", url);
				startActivity(i);
			}
			if (!title.equals("undefined")) {
				Global.SHOPCART_REFRESH = true;
				finish();
			}
		}

		/**
		 * Keeps the page-sent text used as share content; it stays null until script calls this.
		 */
		@JavascriptInterface
		public void getContent(String content) {
			web_content = content;
		}
	}

}
