/*
 * showLoadingMessage builds a dialog from the progress_hud layout with the given text and cancel
 * flag, after first closing any earlier one. dismiss closes it if it is showing and then drops the
 * static reference.
 */
package com.belvatix.baocms.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belvatix.baocms.R;

/**
 * 加载框，同一时间只显示一个
 */
public class ProgressHUD {

    private static Dialog dialog;

    public static void showLoadingMessage(Context context, String message, boolean cancelable) {
        dismiss();
        dialog = new Dialog(context, R.style.ProgressHUD);
        dialog.setContentView(R.layout.progress_hud);
        ((TextView) dialog.findViewById(R.id.progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace(); // 页面已经关闭
            }
        }
        // Cleared even when the dialog is not showing, so a dialog the user cancelled is not held
        // on to, along with its Context.
        dialog = null;
    }
}
