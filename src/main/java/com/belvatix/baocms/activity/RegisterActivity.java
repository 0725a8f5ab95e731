/*
 * Registers an account from a phone number, SMS code and password. The code button starts a
 * TimeCount on itself and asks the API to text a code to the entered number. The register button
 * checks all four boxes and that the passwords match. It then sends phone, code and the MD5.getMD5
 * form of the password. Both requests set BaoCMSApplication.cookieStore from their reply only when
 * none is stored yet. A successful registration closes the screen.
 */
package com.belvatix.baocms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.R;
import com.belvatix.baocms.model.LoginRepo;
import com.belvatix.baocms.utils.ApiModule;
import com.belvatix.baocms.utils.MD5;
import com.belvatix.baocms.utils.TimeCount;
import com.belvatix.baocms.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageView mBackIv;// 返回
	private TextView mTitleTv;// title
	private TextView mRegisterBtnTv;// 注册
	Button mVerificationBtn;// 获取验证码
	EditText mUsernameEt;// 用户名
	EditText mPasswordEt;// 密码
	EditText mVerificationEt;// 验证码
	EditText mPasswordAgainEt;// 密码确认
	/**
	 * Refilled from the boxes on each tap; the register tap reads all four, the code tap only the
	 * phone.
	 */
	String username;// 用户名
	String code;// 验证码
	String pwd;// 密码确认
	String password;// 密码
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mUsernameEt = (EditText) findViewById(R.id.register_username);
		mPasswordEt = (EditText) findViewById(R.id.register_password);
		mPasswordAgainEt = (EditText) findViewById(R.id.register_password_again);
		mVerificationEt = (EditText) findViewById(R.id.register_verification);
		mVerificationBtn = (Button) findViewById(R.id.register_verification_btn);
		mRegisterBtnTv = (TextView) findViewById(R.id.register_registerbtn);

		mTitleTv.setText("注册");

		// 60000 ms total and 1000 ms steps, bound to the code button. The one instance is reused
		// for every code request.
		time = new TimeCount(60000L, 1000L,mVerificationBtn,this);

		mBackIv.setOnClickListener(this);
		mVerificationBtn.setOnClickListener(this);
		mRegisterBtnTv.setOnClickListener(this);
	}

	/**
	 * 请求注册
	 */
	private void requestRegister(String tel, String code, String pwd) {
		MD5 md5 = new MD5();
		ApiModule.apiService().requestRegister("index", "register", "appv2",
				tel, code, md5.getMD5(pwd), new Callback<LoginRepo>() {

					@Override
					public void success(LoginRepo jhRepo, Response response) {
						// 获取cookie值
						if (BaoCMSApplication.cookieStore == null) {
							BaoCMSApplication.cookieStore = Utils
									.getCookieString(response);
						}
						// Both outcomes show the server's msg text. Only ret 0 closes the screen.
						if (jhRepo.ret == 0) {
							Toast.makeText(RegisterActivity.this,
									"" + jhRepo.msg, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(RegisterActivity.this,
									"" + jhRepo.msg, Toast.LENGTH_SHORT).show();
						}
					}

					// A failed request shows nothing and leaves the form as it was.
					@Override
					public void failure(RetrofitError error) {

					}
				});
	}
	
	/**
	 * 请求获取验证码
	 */
	private void requestSms(String mobile) {
		ApiModule.apiService().requestSms("index", "sendsms", "appv2", mobile,
				new Callback<LoginRepo>() {
					@Override
					public void success(LoginRepo jhRepo, Response response) {
						// 获取cookie值
						if (BaoCMSApplication.cookieStore == null) {
							BaoCMSApplication.cookieStore = Utils
									.getCookieString(response);
						}
						if (jhRepo.ret == 0) {
							Toast.makeText(RegisterActivity.this,
									"" + jhRepo.msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterActivity.this,
									"" + jhRepo.msg, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.register_verification_btn:
			username = mUsernameEt.getText().toString();
			if (Utils.isEmpty(username)) {
				Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the SMS request is sent and runs whatever the reply.
				time.start();
				requestSms(username);
			}
			break;
		case R.id.register_registerbtn:
			username = mUsernameEt.getText().toString();
			code = mVerificationEt.getText().toString();
			password = mPasswordEt.getText().toString();
			pwd = mPasswordAgainEt.getText().toString();
			// Checks stop at the first problem, in box order; both empty password boxes give the
			// same message.
			if (Utils.isEmpty(username)) {
				Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(code)) {
				Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(password)) {
				Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(pwd)) {
				Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
			} else if (!password.equals(pwd)) {
				Toast.makeText(this, "前后输入密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				// password and pwd are equal here, so only one is sent.
				requestRegister(username, code, password);
			}
			break;
		}
	}
}
