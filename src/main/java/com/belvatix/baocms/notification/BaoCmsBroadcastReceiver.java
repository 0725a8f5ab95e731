/*
 * Polls the remind endpoint with the global token on each broadcast and, when the reply reports
 * something pending, rebroadcasts MESSAGE_RECEIVED_ACTION. onReceive saves the context and calls
 * goAsync so the receiver stays alive until the Retrofit callback runs, which then finishes the
 * pending result on success and on failure alike.
 */
package com.belvatix.baocms.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvatix.baocms.BaoCMSApplication;
import com.belvatix.baocms.model.LoginRepo;
import com.belvatix.baocms.utils.ApiModule;
import com.belvatix.baocms.utils.Global;
import com.belvatix.baocms.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaoCmsBroadcastReceiver extends BroadcastReceiver {


    String dataline;
    boolean isFirst = true;
    Context context;
    String cui_order;
    String new_order;
    PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        pendingResult = goAsync(); // 请求回来之后广播才算处理完

        requestRemind();


    }

    private void requestRemind() {
        ApiModule.apiService().requestRemind(
                "index",
                "msg",
                "appv2",
                Global.token,
                new Callback<LoginRepo>() {
                    @Override
                    public void success(LoginRepo jhRepo, Response response) {
                        // The cookie store is replaced with the value derived from this response
                        // only if it was already set; a null store stays null.
                        if (BaoCMSApplication.cookieStore != null) {
                            BaoCMSApplication.cookieStore=Utils.getLoginCookieString(response);
                        }
                        // Only ret 0 with msg exactly "1" triggers the rebroadcast; other replies
                        // end quietly.
                        if (jhRepo.ret == 0) {
                            if(jhRepo.msg.equals("1")){

                                sendMessage(context);

                            }
                        }
                        pendingResult.finish();
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        pendingResult.finish();
                    }
                });
    }

    private void sendMessage(Context context) {
        // The intent carries only the action and no extras, so receivers learn just that a message
        // arrived.
        Intent mIntent = new Intent(BaoCmsService.MESSAGE_RECEIVED_ACTION);
        context.sendBroadcast(mIntent);
    }

}
