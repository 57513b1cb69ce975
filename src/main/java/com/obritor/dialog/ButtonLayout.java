/*
 * Builds a vertical stack of full-width white buttons, with an optional cancel button at the end.
 * Every button reports its position to a single listener that can be swapped at any time. The
 * labels can be replaced by calling setButtonTxt again.
 */
package com.obritor.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obritor.util.Util;

import java.util.List;

/**
 * 竖排的一组通栏按钮，可带一个"取消"按钮放在最后。
 * 点击第i个按钮回调onClick(view, i)，取消按钮的序号是文字个数。
 */
public class ButtonLayout extends LinearLayout {
    /**
     * The default color is used for every label when no color ids are given, and always for the
     * cancel button.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    private boolean withCancel;
    private OnButtonClickListener listener = null;

    public ButtonLayout(Context context, boolean withCancel) {
        super(context);
        this.withCancel = withCancel;
        setOrientation(VERTICAL);
        // The grey background shows through the button margins, making 1-pixel lines between
        // buttons and a wider band above cancel.
        setBackgroundColor(0xFFDDDDDD);
    }

    public void setButtonTxt(String[] texts) {
        // Passing no colors gives every label the default color.
        setButtonText(texts, null);
    }

    public void setButtonTxt(List<String> texts) {
        // The list is copied into an array and takes the same path.
        setButtonText(texts.toArray(new String[texts.size()]), null);
    }

    /**
     * colorIds为每个按钮文字的颜色资源id，null时用默认颜色。
     */
    public void setButtonText(String[] texts, int[] colorIds) {
        // Views are cleared first, so a repeated call replaces the buttons instead of appending to
        // them.
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            // When given, colorIds needs at least as many entries as texts, or the lookup runs
            // past its end.
            int color = colorIds == null ? DEFAULT_TEXT_COLOR : getResources().getColor(colorIds[i]);
            // The first button has no top margin and each later one has a raw 1-pixel margin,
            // which draws the divider.
            addButton(texts[i], color, i, i == 0 ? 0 : 1);
        }
        if (withCancel) {
            // The cancel button's index is the number of labels; for example, two labels give
            // indices 0 and 1, and cancel gets 2.
            addButton("取消", DEFAULT_TEXT_COLOR, texts.length, Util.instence(getContext()).dip2px(6));
        }
    }

    private void addButton(String text, int color, final int index, int topMargin) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is read at click time, so a listener set after the buttons are
                    // built still gets the clicks.
                    listener.onClick(v, index);
                }
            }
        });
        // Each button is 50 dp tall, converted to pixels.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Util.instence(getContext()).dip2px(50));
        params.topMargin = topMargin;
        addView(button, params);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onClick(View view, int index);
    }
}
