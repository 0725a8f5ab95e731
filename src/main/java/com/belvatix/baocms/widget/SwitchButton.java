/*
 * Only makes the button clickable; CompoundButton itself toggles the checked state on each click.
 */
package com.belvatix.baocms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮，点击切换，背景随选中状态变化
 */
public class SwitchButton extends CompoundButton {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
