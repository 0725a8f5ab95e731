/*
 * Counts down on a verification-code button: each tick shows the whole seconds left and keeps the
 * button disabled with the pressed background and wider padding, and finishing restores the normal
 * background and re-enables it. The timer runs only after the caller invokes start().
 */
package com.belvatix.baocms.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.belvatix.baocms.R;

/**
 * 验证码按钮的倒计时
 */
public class TimeCount extends CountDownTimer {

    Button getValidate;
    Context context;
    public TimeCount(long millisInFuture, long countDownInterval,Button getValidate, Context context) {
        super(millisInFuture, countDownInterval);
        this.getValidate=getValidate;
        this.context=context;
    }
    @Override
    public void onFinish() {//计时完毕时触发
        getValidate.setText("重新获取");
        getValidate.setTextSize(14);
        getValidate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_verificationbtn));
        getValidate.setPadding(30,23,30,23);
        getValidate.setEnabled(true);

    }
    @Override
    public void onTick(long millisUntilFinished){//计时过程显示
        // Integer division drops the fraction, e.g. 59,400 ms shows "59秒".
        getValidate.setText(millisUntilFinished /1000+"秒");
        getValidate.setTextSize(14);
        getValidate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_verificationbtn_press));
        getValidate.setPadding(60,23,60,23);
        getValidate.setEnabled(false);
    }
}
