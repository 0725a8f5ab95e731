/*
 * Shows the portal member center in a WebView. It is set up once in onCreateView and reloaded on
 * every resume with the account cookie, or the location cookie when no account is saved. Every
 * link goes through Utils.loadSiteUrl. Page scripts can open CommonFirstActivity for a URL or open
 * LoginActivity. The settings button opens SetActivity.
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
import com.belvatix.baocms.activity.CommonFirstActivity;
import com.belvatix.baocms.activity.LoginActivity;
import com.belvatix.baocms.activity.SetActivity;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.MyWebView;

/**
 * 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {

	MyWebView mWebView;
	TextView mTitleTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		mTitleTv = (TextView) view.findViewById(R.id.web_name);
		mWebView = (MyWebView) view.findViewById(R.id.webview);
		view.findViewById(R.id.web_back).setOnClickListener(this);
		view.findViewById(R.id.mine_set).setOnClickListener(this);
		// Setup runs before the view is returned, so the first onResume load already has its
		// clients and jsObj.
		initWebView();
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		String ua = mWebView.getSettings().getUserAgentString();
		// Adds the same agent suffix as the other web screens, with no separator.
		mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitleTv.setText(title);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// All navigation is routed through loadSiteUrl with the portal host; returning
				// true stops the WebView's default load.
				Utils.loadSiteUrl(getActivity(), view, url, "www.portal.example");
				return true;
			}
		});
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void HtmlcallJava(String url, String url1) {
				// The literal "undefined" is ignored; any other url opens the first web level. The
				// second argument is unused.
				if (!url.equals("undefined")) {
					Intent i = new Intent();
					i.setClass(getActivity(), CommonFirstActivity.class);
					i.putExtra("url", url);
					startActivity(i);
				}
			}

			@JavascriptInterface
			public void goLogin() {
				Intent i = new Intent();
				i.setClass(getActivity(), LoginActivity.class);
				startActivity(i);
			}
		}, "jsObj");
	}

	// 每次回到这一页都按当前登录状态重新加载，未登录时页面会调用goLogin
	@Override
	public void onResume() {
		super.onResume();
		// The account cookie is used when an account exists, otherwise Dingwei_Cookie; it is
		// synced for the same address before the load.
		Utils.synCookies(getActivity(), "http://www.portal.example/mcenter/index.html",
				UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
		mWebView.loadUrl("http://www.portal.example/mcenter/index.html");
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.web_back:
			// Back finishes the host activity rather than stepping back through web history.
			getActivity().finish();
			break;
		case R.id.mine_set:
			i.setClass(getActivity(), SetActivity.class);
			startActivity(i);
			break;
		}
	}
}
