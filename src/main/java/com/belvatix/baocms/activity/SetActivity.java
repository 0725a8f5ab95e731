/*
 * Settings screen with a push switch, a clear-cache row and a logout row. msg holds the account
 * object that the switch writes back through UserInfos.saveAccount. It is loaded from the stored
 * account on create. It is replaced with a blank MsgInfos after clearing or a successful logout,
 * so a later toggle saves a blank account with only isPush set. Turning push on starts
 * BaoCmsService; turning it off or logging out stops it.
 */
package com.belvatix.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.baocms.R;
import com.belvatix.baocms.model.BaoCmsInfo;
import com.belvatix.baocms.model.LoginRepo;
import com.belvatix.baocms.model.MsgInfos;
import com.belvatix.baocms.model.UserInfos;
import com.belvatix.baocms.notification.BaoCmsService;
import com.belvatix.baocms.utils.ApiModule;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.widget.ProgressHUD;
import com.belvatix.baocms.widget.SwitchButton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetActivity extends Activity implements View.OnClickListener {

    private ImageView mBackIv;

    private TextView mTitleTv;

    SwitchButton mPushSb;

    private TextView mUnLoginTv;

    RelativeLayout mCleanRl;

    RelativeLayout mServiceRl;

    /**
     * Starts as a blank MsgInfos and stays that way when no account is stored.
     */
    MsgInfos msg = new MsgInfos();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mPushSb = (SwitchButton) findViewById(R.id.set_push);
        mCleanRl = (RelativeLayout) findViewById(R.id.set_clean_rl);
        mServiceRl = (RelativeLayout) findViewById(R.id.set_service_rl);
        mUnLoginTv = (TextView) findViewById(R.id.set_unlogin);
        mTitleTv.setText("我的设置");

        mBackIv.setOnClickListener(this);
        mCleanRl.setOnClickListener(this);
        mServiceRl.setOnClickListener(this);
        mUnLoginTv.setOnClickListener(this);

        // The service row is hidden on every create.
        mServiceRl.setVisibility(View.GONE);

        // The logout row is shown only when a stored account exists and has a non-null token.
        if (UserInfos.getInstance().isExist()) {
            mPushSb.setChecked(UserInfos.getInstance().loadAccount().isPush);
            Log.e("!11111111", "" + UserInfos.getInstance().loadAccount().isPush);
            msg = UserInfos.getInstance().loadAccount();
            if (UserInfos.getInstance().loadAccount().token != null) {
                mUnLoginTv.setVisibility(View.VISIBLE);
            } else {
                mUnLoginTv.setVisibility(View.GONE);
            }
        } else {
            // With no stored account the switch starts off and msg stays blank.
            mPushSb.setChecked(false);
            mUnLoginTv.setVisibility(View.GONE);
        }

        // The listener is attached after the initial setChecked calls, so restoring the saved
        // state does not start or stop the service.
        mPushSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // The choice is saved before the service is started, so the stored flag
                    // already matches the switch.
                    msg.isPush = true;
                    UserInfos.getInstance().saveAccount(msg);
                    Intent i = new Intent();
                    i.setClass(SetActivity.this, BaoCmsService.class);
                    SetActivity.this.startService(i);
                } else {
                    msg.isPush = false;
                    UserInfos.getInstance().saveAccount(msg);
                    Intent i = new Intent();
                    i.setClass(SetActivity.this, BaoCmsService.class);
                    SetActivity.this.stopService(i);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_clean_rl:
                // Clears both account stores and the global token and resets msg; the logout row
                // and the push service are left as they are.
                BaoCmsInfo.getInstance().clearAccount();
                UserInfos.getInstance().clearAccount();
                msg = new MsgInfos();
                Global.token = null;
                Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.set_unlogin:
                requestLogout();
                break;
        }
    }

    private void requestLogout() {
        // Shown before the request; the success path and the failure path both dismiss it.
        ProgressHUD.showLoadingMessage(this, "正在退出...", false);
        ApiModule.apiService().requestLogout("index", "logout", "appv2", new Callback<LoginRepo>() {
            @Override
            public void success(LoginRepo jhRepo, Response response) {
                // Only a ret of 0 clears the token, cookie and account, hides the logout row and
                // stops the service; otherwise the server's message is shown and the login state
                // is kept.
                if (jhRepo.ret == 0) {
                    Global.token = null;
                    Global.Cookie = null;
                    UserInfos.getInstance().clearAccount();
                    msg = new MsgInfos();
                    mUnLoginTv.setVisibility(View.GONE);
                    Intent i = new Intent();
                    i.setClass(SetActivity.this, BaoCmsService.class);
                    SetActivity.this.stopService(i);
                    Toast.makeText(SetActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SetActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
                }
                ProgressHUD.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure just removes the loading indicator, with no message and the
                // login state unchanged.
                ProgressHUD.dismiss();
            }
        });
    }


}
