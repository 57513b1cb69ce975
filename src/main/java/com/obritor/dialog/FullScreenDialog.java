/*
 * Builds a bottom-anchored dialog whose whole content is one ButtonLayout; subclasses reach that
 * layout and the context through the protected fields. Taps outside the content close the dialog.
 */
package com.obritor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.obritor.R;

/**
 * 从屏幕底部弹出的通栏按钮对话框，内容是一个带"取消"的ButtonLayout。
 * 子类设置按钮文字和点击事件。
 */
public class FullScreenDialog extends Dialog {
    protected Context context;
    protected ButtonLayout buttonLayout;

    public FullScreenDialog(Context context) {
        super(context, R.style.my_dialog);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buttonLayout = new ButtonLayout(context, true);
        setContentView(buttonLayout);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // A transparent window background means only the ButtonLayout itself is painted.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // The window stretches across the screen, and its height follows the ButtonLayout.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
