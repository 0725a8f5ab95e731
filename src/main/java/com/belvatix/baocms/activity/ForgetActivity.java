/*
 * Lets the user reset a password by phone number. The verification button checks that a phone
 * number is entered, calls start() on the TimeCount and requests an SMS code. The submit button
 * checks that all four inputs are filled and that the two passwords match, then sends the phone,
 * code and hashed password through ApiModule. Both requests use Retrofit callbacks that show the
 * server's msg as a toast and record a cookie in BaoCMSApplication.cookieStore only if none is
 * stored yet.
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

public class ForgetActivity extends Activity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView mTitleTv;
    EditText mPhoneEt;
    EditText mPasswordEt;
    EditText mPasswordAgainEt;
    EditText mVerificationEt;
    Button mVerificationBtn;
    private TextView mNewPasswordTv;
    /**
     * These four fields are refilled from the text boxes on every click, so they always hold the
     * values from the most recent attempt; pwd holds the repeated password.
     */
    String username;
    String code;
    String password;
    String pwd;
    /**
     * Built in onCreate with 60000 and 1000 and the verification button, and started each time a
     * code is requested.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mPhoneEt = (EditText) findViewById(R.id.forget_phone);
        mPasswordEt = (EditText) findViewById(R.id.forget_password);
        mPasswordAgainEt = (EditText) findViewById(R.id.forget_password_again);
        mVerificationEt = (EditText) findViewById(R.id.forget_verification);
        mVerificationBtn = (Button) findViewById(R.id.forget_verification_btn);
        mNewPasswordTv = (TextView) findViewById(R.id.forget_new_password);
        mTitleTv.setText("忘记密码");
        time = new TimeCount(60000, 1000, mVerificationBtn, this);
        mBackIv.setOnClickListener(this);
        mVerificationBtn.setOnClickListener(this);
        mNewPasswordTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.forget_new_password:
                // All four inputs are read before any check, so a later empty field is still
                // overwritten into its field even when an earlier check fails.
                username = mPhoneEt.getText().toString();
                code = mVerificationEt.getText().toString();
                password = mPasswordEt.getText().toString();
                pwd = mPasswordAgainEt.getText().toString();
                // The checks run in a fixed order and only the first failing one shows a toast,
                // e.g. an empty phone and an empty code produce only the phone message.
                if (Utils.isEmpty(username)) {
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (Utils.isEmpty(code)) {
                    Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (Utils.isEmpty(password)) {
                    Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (Utils.isEmpty(pwd)) {
                    Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!password.equals(pwd)) {
                    Toast.makeText(this, "前后输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestNewPassword(username, code, password);
                break;
            case R.id.forget_verification_btn:
                username = mPhoneEt.getText().toString();
                if (Utils.isEmpty(username)) {
                    Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timer starts before the SMS request is sent and whatever the outcome, since
                // the callbacks never reset it.
                time.start();
                requestSms(username);
                break;
        }
    }

    private void requestNewPassword(String username, String code, String password) {
        MD5 md5 = new MD5();
        // The three leading string arguments are passed unchanged to the service method; the
        // password goes out as the value returned by MD5.getMD5, not as typed.
        ApiModule.apiService().requestNewPassword("index", "updatepwd", "appv2", username, code, md5.getMD5(password), new Callback<LoginRepo>() {
            @Override
            public void success(LoginRepo jhRepo, Response response) {
                // A cookie is captured only when the shared store is still null, so an existing
                // cookie is never replaced by this response.
                if (BaoCMSApplication.cookieStore == null) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                // Both branches show the same toast; appending "" turns a null msg into the text
                // "null" instead of passing null to makeText.
                if (jhRepo.ret == 0) {
                    Toast.makeText(ForgetActivity.this, jhRepo.msg + "", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetActivity.this, jhRepo.msg + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void requestSms(String username) {
        ApiModule.apiService().requestSms("index", "sendsms", "appv2", username, new Callback<LoginRepo>() {
            @Override
            public void success(LoginRepo jhRepo, Response response) {
                // As with the password request, only the first cookie seen app-wide is kept.
                if (BaoCMSApplication.cookieStore == null) {
                    BaoCMSApplication.cookieStore = Utils.getCookieString(response);
                }
                if (jhRepo.ret == 0) {
                    Toast.makeText(ForgetActivity.this, jhRepo.msg + "", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetActivity.this, jhRepo.msg + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
