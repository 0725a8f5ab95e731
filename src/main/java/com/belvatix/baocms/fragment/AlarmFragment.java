/*
 * Shows the portal's message page in a WebView, loaded lazily on the first resume that finds a
 * logged-in account with a token. isFirst keeps it from loading again for the life of the
 * fragment. Every link goes through Utils.loadSiteUrl. Page scripts can open MessageActivity for a
 * URL or supply share text. The share button sends the title and text with no link.
 */
package com.belvatix.baocms.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvatix.baocms.R;
import com.belvatix.baocms.activity.MessageActivity;
import com.belvatix.baocms.activity.ShareActivity;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.MyWebView;

/**
 * 提醒
 */
public class AlarmFragment extends Fragment implements View.OnClickListener {

	MyWebView mWebView;
	String web_title, web_content;
	TextView mTitleTv;
	/**
	 * Becomes true after the first showWebView call and blocks any later setup.
	 */
	boolean isFirst = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout params from the XML are not applied.
		View view = inflater.inflate(R.layout.fragment_love, null);
		mTitleTv = (TextView) view.findViewById(R.id.web_name);
		mWebView = (MyWebView) view.findViewById(R.id.webview);
		view.findViewById(R.id.web_back).setOnClickListener(this);
		view.findViewById(R.id.web_share).setOnClickListener(this);
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		String ua = mWebView.getSettings().getUserAgentString();
		mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitleTv.setText(title);
				web_title = title;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is handed to Utils.loadSiteUrl with the portal host; returning
				// true stops the WebView's own handling.
				Utils.loadSiteUrl(getActivity(), view, url, "www.portal.example");
				return true;
			}
		});
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void HtmlcallJava(String url, String url1) {
				// The literal "undefined" opens nothing; any other value opens MessageActivity
				// with it. The second argument is ignored.
				if (!url.equals("undefined")) {
					Intent i = new Intent();
					i.setClass(getActivity(), MessageActivity.class);
					i.putExtra("url", url);
					startActivity(i);
				}
			}

			@JavascriptInterface
			public void getContent(String content) {
				web_content = content;
			}
		}, "jsObj");
		// Reached only after onResume has checked that an account exists, so the account cookie is
		// read from a saved account.
		Utils.synCookies(getActivity(), "http://www.portal.example/mcenter/message/index.html",
				UserInfos.getInstance().loadAccount().cookie);
		mWebView.loadUrl("http://www.portal.example/mcenter/message/index.html");
	}

	@Override
	public void onResume() {
		super.onResume();
		// For example, a first resume while logged out does nothing; after login, the next resume
		// loads the page once.
		if (UserInfos.getInstance().isExist() && !isFirst
				&& UserInfos.getInstance().loadAccount().token != null) {
			showWebView();
			isFirst = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			// Back closes the whole host activity, not the web history.
			getActivity().finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(getActivity(), ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			// No url extra is passed, so ShareActivity shares the page text, or the title, alone.
			startActivity(i);
			break;
		}
	}
}
