/*
 * Shows one page of the shop site in a MyWebView and lets the page drive navigation through a
 * JavaScript bridge named jsObj. onCreate reads the "url" and "before_url" extras, and showWebView
 * then sets up the view, syncs the login cookie and loads the site host plus that url path. The
 * bridge either closes this screen when the page asks for before_url or opens CommonFiveActivity
 * with the new path. It can also raise Global.SHOPCART_REFRESH, which onResume checks to reload
 * the page with fresh cookies. Titles and content that the page reports back feed the share
 * screen.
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

public class CommonFourActivity extends Activity implements View.OnClickListener{

    private MyWebView mWebView = null;
    ImageView mBackIv,mShareIv;
    TextView mTitleTv;
    String intent_url,web_title,web_content,before_url;
    String community_id,ele;
    JavaScriptInterface myJavaScriptInterface;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		Log.e("++++Four+++","++++Four+++");
		
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		myJavaScriptInterface = new JavaScriptInterface(CommonFourActivity.this);
        ProgressHUD.showLoadingMessage(this, "正在加载...", false);

	    Intent i = getIntent();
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
			//在UA末尾加上BaoCmsAppAndroid标识
			String ua = mWebView.getSettings().getUserAgentString();
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			//不使用缓存
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitleTv.setText(title);
					web_title = title;
				}
				
			});
			mWebView.setWebViewClient(new WebViewClient() {

				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// A dial link is rebuilt from the text after the four-character prefix, so
					// "tel:123" becomes "123" and then "tel:123" again, and it opens the dialer
					// without placing a call.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ url.substring(4, url.length())));
						startActivity(intent);
					} else {
						// Every other link goes to Utils.loadSiteUrl with the site host, and
						// returning true means the WebView never loads an intercepted URL by
						// itself.
						Utils.loadSiteUrl(CommonFourActivity.this, view, url, "www.shop-portal.example");
					}
					return true;
				}
				
				public void onPageFinished(WebView view, String url){    
	                CookieManager cookieManager = CookieManager.getInstance();    
	                String CookieStr = cookieManager.getCookie(url);    
	                if(!Utils.isEmpty(CookieStr)){    
	                    // With a cookie string like "a=1; community_id=5; ele=x", the trimmed
	                    // pieces "community_id=5" and "ele=x" are stored whole, name included.
	                    // Each match calls setBaocmsCookis with both current values, so the first
	                    // call can carry a null for the one not seen yet.
	                    String[] split = CookieStr.split(";");  
	                    for (int i = 0; i < split.length; i++) {  
	                        if(split[i].trim().startsWith("community_id")){  
	                        	community_id = split[i].trim();
	                        	Utils.setBaocmsCookis(community_id,ele,false,false);  
	                        }else if(split[i].trim().startsWith("ele")){  
	                        	ele = split[i].trim();
	                        	Utils.setBaocmsCookis(community_id,ele,false,false);  
	                        }
	                    }  
	                }
	                Utils.delay(1000);
	                super.onPageFinished(view, url);  
	            }

			});
			mWebView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back goes back through the page history while there is any; returning false
					// otherwise leaves the key to the activity, which closes the screen.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
							&& mWebView.canGoBack()) {// 表示按返回键
						mWebView.goBack(); // 后退
						return true; // 已处理
					}
					return false;
				}
			});
			WebSettings webSettings = mWebView.getSettings();
		
			webSettings.setJavaScriptEnabled(true);
		
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			// 与js交互
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");			


			// The cookie is synced before loadUrl so the first request already carries it. It is
			// the stored account cookie when a user exists, and Global.Dingwei_Cookie when none
			// does.
			Utils.synCookies(CommonFourActivity.this,"http://www.shop-portal.example"+intent_url,
					UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
			mWebView.loadUrl("http://www.shop-portal.example"+intent_url);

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
		public void HtmlcallJava(String url,String url1){
			// Asking for before_url closes this screen; any other url opens CommonFiveActivity
			// with that path, and before_url is passed along unchanged.
			if(url.equals(before_url)){
				finish();
			}
			else {
				Intent i = new Intent();
				i.setClass(CommonFourActivity.this, CommonFiveActivity.class);
				i.putExtra("before_url", before_url);
				i.putExtra("url", url);
				startActivity(i);
			}
			
			// When the page passes any second value but the literal text "undefined", the refresh
			// flag is raised and this screen closes as well, even after it has opened the next
			// one.
			if(!url1.equals("undefined")){
				Global.SHOPCART_REFRESH = true;
				finish();
			}
		}
		
		@JavascriptInterface
		public void getContent(String content){
			web_content = content;
		}
		
		@JavascriptInterface
		public void goLogin(){
			Intent i = new Intent();
			i.setClass(CommonFourActivity.this, LoginActivity.class);
			startActivity(i);
		}

	}
	
	/**
	 * Reloads only when a bridge call has raised the shared flag. Clearing it first means a single
	 * raise leads to a single reload, with cookies synced again in case the login changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(Global.SHOPCART_REFRESH){
			Global.SHOPCART_REFRESH = false;
			Utils.synCookies(CommonFourActivity.this,"http://www.shop-portal.example"+intent_url,
					UserInfos.getInstance().isExist() ? UserInfos.getInstance().loadAccount().cookie : Global.Dingwei_Cookie);
			mWebView.loadUrl("http://www.shop-portal.example"+intent_url);
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.web_back:
			finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(CommonFourActivity.this, ShareActivity.class);
			// Title and content are whatever onReceivedTitle and getContent last stored, and
			// either may be null if the page has not reported it yet.
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			i.putExtra("url", "http://www.shop-portal.example"+intent_url);
			startActivity(i);
			break;
		default:break;
		}
	}
}
