/*
 * Signs a user in with a username and password, then fetches and saves that user's profile. The
 * login call sends the name and the MD5.getMD5 form of the password. A successful login stores the
 * reply cookie in BaoCMSApplication.cookieStore and Global.Cookie, raises Global.SHOPCART_REFRESH,
 * starts BaoCmsService and then calls requestInfo with Global.token. requestInfo stamps token,
 * cookie and push flag onto the returned record, saves it through UserInfos and closes the screen.
 * The loading overlay stays up across both requests until a failure or the profile reply removes
 * it.
 */
package com.belvatix.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.R;
import com.belvatix.baocms.model.JHRepo;
import com.belvatix.baocms.model.LoginRepo;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.notification.BaoCmsService;
import com.belvatix.baocms.utils.ApiModule;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.MD5;
import com.belvatix.baocms.utils.Utils;
import com.belvatix.baocms.widget.ProgressHUD;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener{

	private ImageView mBackIv;// 后退图标
	private TextView mTitleTv;// title
	private TextView mLoginTv;// 登录
	private TextView mRegisterTv;// 注册
	private TextView mForgetpwdTv;// 忘记密码
	EditText mUsernameEt;// 用户名输入框
	EditText mPasswordEt;// 密码输入框
	/**
	 * Refilled from the input boxes on every login tap, so these hold the last submitted values.
	 */
	String username;// 用户名
	String password;// 密码
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	/*
	 * init
	 */
	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mLoginTv = (TextView) findViewById(R.id.login_login);
		mRegisterTv = (TextView) findViewById(R.id.login_register);
		mForgetpwdTv = (TextView) findViewById(R.id.login_forget_password);
		mUsernameEt = (EditText) findViewById(R.id.login_username);
		mPasswordEt = (EditText) findViewById(R.id.login_password);
		mTitleTv.setText("登录");

		mBackIv.setOnClickListener(this);
		mForgetpwdTv.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mLoginTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.login_forget_password:
			intent.setClass(getApplicationContext(), ForgetActivity.class);
			startActivity(intent);
			break;
		case R.id.login_register:
			intent.setClass(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_login:
			username = mUsernameEt.getText().toString();
			password = mPasswordEt.getText().toString();
			// Checks run in order, so with both boxes empty only the username message shows and no
			// request is sent.
			if (Utils.isEmpty(username)) {
				Toast.makeText(this, "用户名为空", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(password)) {
				Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
			} else {
				try {
					MD5 md5 = new MD5();
					// Only the MD5.getMD5 result is sent. Any exception from hashing or from
					// starting the request is printed, and the tap does nothing more.
					requestLogin(username, md5.getMD5(password));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 请求登陆
	 */
	private void requestLogin(String username, String pwd) {
		// 显示线程条
		ProgressHUD.showLoadingMessage(LoginActivity.this, "正在登录...", false);
		ApiModule.apiService().requestLogin("index", "login", "appv2",
				username, pwd, new Callback<LoginRepo>() {

					@Override
					public void success(LoginRepo jhRepo, Response response) {
						// 获取cookie值
						BaoCMSApplication.cookieStore = null;
						// The cookie is taken from every login reply, even a rejected one, and
						// replaces the stored value. Global.Cookie must be set before requestInfo,
						// which copies it into the saved account.
						BaoCMSApplication.cookieStore = Utils
								.getLoginCookieString(response);
						Global.Cookie = BaoCMSApplication.cookieStore;
						Global.LOGIN_FIRST = true;
						// ret 0 means success. The overlay is left showing here and is dismissed
						// by requestInfo.
						if (jhRepo.ret == 0) {
							Toast.makeText(LoginActivity.this,
									"" + jhRepo.msg, Toast.LENGTH_SHORT).show();
							// MessageActivity and PanicBuyActivity check this flag in onResume to
							// resync cookies and reload their page.
							Global.SHOPCART_REFRESH = true; // 登录了刷新购物车
							// 开启消息推送实时服务
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this,
									BaoCmsService.class);
							startService(intent);
							
							// 获取用户个人信息
							requestInfo(Global.token);
						} else {
							Toast.makeText(LoginActivity.this,
									"" + jhRepo.msg,
									Toast.LENGTH_SHORT).show();
							ProgressHUD.dismiss();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.dismiss();
					}
				});
	}
	
	/**
	 * 获取用户信息
	 */
	private void requestInfo(String token) {
		ApiModule.apiService().requestInfo("index", "info", "appv2", token,
				new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {
						// The reply's cookie replaces the stored one only when login already
						// stored one, so a null cookieStore stays null.
						if(BaoCMSApplication.cookieStore!=null){
						       BaoCMSApplication.cookieStore = Utils.getLoginCookieString(response);
						  }
						ProgressHUD.dismiss();
						// Before saving, the record is given the login token, the login cookie and
						// push turned on, so the stored account carries them.
						if (jhRepo.ret == 0) {
							Global.msg = jhRepo.msg;
							jhRepo.msg.token = Global.token;
							jhRepo.msg.cookie = Global.Cookie;
							jhRepo.msg.isPush = true; 
							UserInfos.getInstance().saveAccount(jhRepo.msg);
							// Closing returns to whichever screen opened login, for example a web
							// page whose bridge called goLogin.
							finish();
						} else {
							ProgressHUD.dismiss();
							Toast.makeText(LoginActivity.this, ""+jhRepo.msg, Toast.LENGTH_SHORT).show();	
						}
					}
					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.dismiss();
					}
				});
	}
}
