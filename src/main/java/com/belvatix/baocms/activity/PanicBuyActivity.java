/*
 * Shows a site page in a WebView for the path passed as the "url" extra, prefixed with the site
 * address. It always loads from the network, and links and phone numbers are routed through the
 * activity. Before loading, it picks a WebView cookie from the saved account,
 * Global.Dingwei_Cookie or Global.Cookie, or clears cookies. Page scripts use the "jsObj" bridge
 * to open another page, close this one or hand over share text, and the share button sends these
 * with the page title. After a login raises Global.SHOPCART_REFRESH, onResume resyncs the cookie
 * and reloads.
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
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.MyWebView;
import com.belvatix.baocms.widget.ProgressHUD;

/**
 * Html页面
 * 
 */
public class PanicBuyActivity extends Activity implements View.OnClickListener {

	private MyWebView mWebView = null;// 组件声明
	ImageView mBackIv;// 返回首页
	ImageView mShareIv;// 分享
	TextView mTitleTv;// title
	String web_title;// 标题
	String web_content;// 内容
	String url;// 链接
	JavaScriptInterface myJavaScriptInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		// 获取组件资源
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);

		myJavaScriptInterface = new JavaScriptInterface(this);

		Intent intent = getIntent();
		url = intent.getExtras().getString("url");
		ProgressHUD.showLoadingMessage(PanicBuyActivity.this, "正在加载...", false); // 显示线程条
		// 显示WEB页面
		showWebView();

		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();
			String ua = mWebView.getSettings().getUserAgentString();
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			// Never uses cached copies, so every load and reload goes to the network.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 获取标题
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitleTv.setText(title);
					// 传递该值给分享
					web_title = title;
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// "tel:" links open the dialer with the number after the prefix, so
					// "tel:12345" fills in 12345 without calling.
					if (url.startsWith("tel:")) {// 处理拨打电话
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						intent.setData(Uri.parse("tel:"
								+ url.substring(4, url.length())));
						startActivity(intent);
					} else {
						Utils.loadSiteUrl(PanicBuyActivity.this, view, url, "www.shop.example");
					}
					// Returning true means the WebView never navigates on its own; every other
					// link goes to Utils.loadSiteUrl.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
			});
			// 点击回退
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back walks the page history first and returns false once there is none, so
					// the activity then closes.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						// 返回上一页面
						mWebView.goBack();
						return true;
					}
					return false;
				}
			});

			// 设置WebView属性，能够执行Javascript脚本
			WebSettings webSettings = mWebView.getSettings();
			// These settings are applied after the clients but before the bridge and loadUrl, so
			// the first page already runs with JavaScript on.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");

			// 加载JavaScript接口
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

			// Unlike MessageActivity, a logged-in user also gets Global.Dingwei_Cookie when
			// Global.Cookie is null, even if the account has its own cookie.
			if (UserInfos.getInstance().isExist()) { // 登陆了
				if (UserInfos.getInstance().loadAccount().cookie == null
						|| Global.Cookie == null) {
					Utils.synCookies(this, "http://www.shop.example" + url,
							Global.Dingwei_Cookie);
				} else {
					Utils.synCookies(this, "http://www.shop.example" + url,
							UserInfos.getInstance().loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) { // 未登录且cookie为空
					// Logged out with no cookie: all WebView cookies are cleared, so the page
					// loads anonymously.
					Utils.removeCookies(this);
				} else {
					Utils.synCookies(this, "http://www.shop.example" + url,
							Global.Cookie);
				}
			}

			mWebView.loadUrl("http://www.shop.example" + url);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.web_share:
			Intent intent = new Intent();
			intent.setClass(this, ShareActivity.class);
			intent.putExtra("title", web_title);
			intent.putExtra("content", web_content);
			intent.putExtra("url", "http://www.shop.example" + url);
			startActivity(intent);
			break;
		}
	}

	// 更新cookie
	@Override
	protected void onResume() {
		super.onResume();
		if (Global.SHOPCART_REFRESH) {
			// Cleared before reloading, so one login causes a single reload in whichever of these
			// screens resumes first.
			Global.SHOPCART_REFRESH = false;
			// After a login, the saved account's cookie is used, with Global.Cookie only when no
			// account is saved.
			if (UserInfos.getInstance().isExist()) {
				Utils.synCookies(this, "http://www.shop.example" + url,
						UserInfos.getInstance().loadAccount().cookie);
			} else {
				Utils.synCookies(this, "http://www.shop.example" + url,
						Global.Cookie);
			}
			mWebView.loadUrl("http://www.shop.example" + url);
		}
	}

	private class JavaScriptInterface {

		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void HtmlcallJava(String gotoUrl, String backUrl) { // 跳转链接，后退跳转
			// The text "undefined" means no target. Both checks run, so one call can open
			// CommonFirstActivity and then close this screen.
			if (!gotoUrl.equals("undefined")) { // 指定跳转
				Intent intent = new Intent();
				intent.setClass(PanicBuyActivity.this,
						CommonFirstActivity.class);
				intent.putExtra("url", gotoUrl);
				startActivity(intent);
			}

			if (!backUrl.equals("undefined")) {
				finish();
			}

		}

		@JavascriptInterface
		public void getContent(String content) {
			// Kept for the share button. It stays null until the page calls this.
			web_content = content;
		}

	}

}
