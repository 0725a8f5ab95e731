/*
 * Shows the user's favorites page from the site in a web view, with a title bar, a back button and
 * a share button. The web view is set up and loaded only on the first resume that finds a stored
 * user with a non-null token. A JavaScript bridge named "jsObj" lets the page open further pages,
 * close the host activity and hand over text. The share button forwards that text, together with
 * the page title caught by the chrome client.
 */
package com.belvatix.baocms.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.activity.CommonFirstActivity;
import com.belvatix.baocms.activity.ShareActivity;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.MyWebView;

/**
 * 收藏
 */
public class LoveFragment extends Fragment implements View.OnClickListener {

	
	MyWebView mWebView;
	String web_title,web_content;
	/**
	 * Created in initView but attached to the web view only when showWebView runs.
	 */
	JavaScriptInterface myJavaScriptInterface;
	ImageView mBackIv,mShareIv;
	TextView mTitleTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_love, null);
		initView(view);
		return view;
	}
	@SuppressLint("JavascriptInterface")
	private void initView(View view) {
		
		mBackIv=(ImageView)view.findViewById(R.id.web_back);
		mShareIv=(ImageView)view.findViewById(R.id.web_share);
		mTitleTv=(TextView)view.findViewById(R.id.web_name);
		mWebView = (MyWebView) view.findViewById(R.id.webview);
		myJavaScriptInterface = new JavaScriptInterface(getActivity());
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);

	}
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		// Any exception during setup is printed and swallowed, which leaves the page not loaded.
		try {
			mWebView.requestFocus();

			String ua = mWebView.getSettings().getUserAgentString();
			// Adds a marker to the default user agent so the site can recognise requests from the
			// app.
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.setWebChromeClient(new WebChromeClient() {

				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitleTv.setText(title);
					web_title=title;
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 本站的链接还是在当前的webview里跳转，别的网站跳到浏览器那边
					Utils.loadSiteUrl(getActivity(), view, url, "www.portal.example");
					// Returning true stops the web view from loading the URL itself; the Utils
					// call does all the handling.
					return true;
				}
			});
			
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Back steps through the web view's history while there is any; returning
					// false lets the activity handle the key.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
							&& mWebView.canGoBack()) {
						mWebView.goBack(); // goBack()表示返回WebView的上一页面
						return true;
					}
					return false;
				}
			});
			
			WebSettings webSettings = mWebView.getSettings();
			// Uses cached content when there is any, even if it has expired, and falls back to the
			// network otherwise.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			/* 设置支持Javascript */
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

			// Called before loadUrl so that whatever it sets up for this URL from the stored user
			// cookie is ready for the first request.
			Utils.synCookies(getActivity(), "http://www.portal.example/mobile/favorites/index.html",
					UserInfos.getInstance().loadAccount().cookie);
			mWebView.loadUrl("http://www.portal.example/mobile/favorites/index.html");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	private class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void HtmlcallJava(String url, String url1) {
			// The page passes the string "undefined" for an argument it did not set. Both actions
			// can run in one call: open the given path, then finish the host activity.
			if (!url.equals("undefined")) {
				Intent i = new Intent();
				i.setClass(getActivity(), CommonFirstActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
			if (!url1.equals("undefined")) {
				getActivity().finish();
			}
		}

		@JavascriptInterface
		public void getContent(String content) {
			// Kept only for the share button, which sends null until the page reports content.
			web_content = content;
		}

	}

/**
 * Here it means "already loaded". It starts false and is set after the first load, so later
 * resumes do not reload the page.
 */
boolean isFirst=false;	
	@Override
	public void onResume() {
		super.onResume();
		if (UserInfos.getInstance().isExist() && !isFirst
				&& UserInfos.getInstance().loadAccount().token != null) {
			showWebView();
			isFirst=true;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.web_back:
			// Closes the host activity instead of going back in the web view history.
			getActivity().finish();
			break;
		case R.id.web_share:
			i.setClass(getActivity(),ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			startActivity(i);
			break;
		
		}
	}

}
