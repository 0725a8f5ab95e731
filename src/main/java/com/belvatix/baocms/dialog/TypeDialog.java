/*
 * Offers four search types as buttons. A click passes a display label and a short code to the
 * listener, then closes the dialog. For example, the tuan button reports ("团购", "tuan").
 */
package com.belvatix.baocms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvatix.baocms.R;

/**
 * 选择搜索类型
 */
public class TypeDialog extends Dialog implements View.OnClickListener {

    /**
     * Called on every recognized click without a null check, so callers must supply one.
     */
    private OnTypeDialogListener listener;

    public interface OnTypeDialogListener {
        /**
         * Receives the label to show first and the code second.
         */
        void Type(String type, String url);
    }

    public TypeDialog(Context context, int theme, OnTypeDialogListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type);
        findViewById(R.id.type_shop).setOnClickListener(this);
        findViewById(R.id.type_tuan).setOnClickListener(this);
        findViewById(R.id.type_life).setOnClickListener(this);
        findViewById(R.id.type_mall).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_shop:
                listener.Type("商家", "shop");
                break;
            case R.id.type_tuan:
                listener.Type("团购", "tuan");
                break;
            case R.id.type_life:
                listener.Type("生活", "life");
                break;
            case R.id.type_mall:
                listener.Type("商城", "mall");
                break;
        }
        // Dismisses after any click, including an id that matched no case.
        dismiss();
    }
}
