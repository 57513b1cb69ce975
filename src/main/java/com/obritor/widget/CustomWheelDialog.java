/*
 * Each column's strings feed an ArrayWheelAdapter on its own WheelView. items keeps the arrays so
 * that getCurrent can turn each wheel's index back into text. Any wheel's change calls the
 * optional OnWheelChangeListener with that column and the whole current selection, and a caller
 * can answer with refreshUI to change other columns. Cancel dismisses without asking anyone.
 */
package com.obritor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obritor.R;
import com.obritor.wheel.widget.OnWheelChangedListener;
import com.obritor.wheel.widget.WheelView;
import com.obritor.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 滚轮选择对话框. A bottom dialog with one WheelView per column, side by side, under a
 * "取消"/"确定" bar. Confirm hands the current text of every column to the OnConfirmListener and
 * dismisses the dialog when it returns true.
 */
public class CustomWheelDialog extends Dialog implements View.OnClickListener {
    /**
     * Parallel to wheels: items[i] holds the strings shown by wheels[i], and refreshUI updates
     * both together.
     */
    private String[][] items;
    private WheelView[] wheels;
    private Button cancel;
    private Button confirm;
    private OnConfirmListener confirmListener;
    /**
     * May stay null; it is checked on every wheel change.
     */
    private OnWheelChangeListener changeListener = null;

    public interface OnConfirmListener {
        boolean onConfirm(String[] selected);
    }

    public interface OnWheelChangeListener {
        void onChange(int column, String[] current);
    }

    public CustomWheelDialog(Context context, OnConfirmListener listener, String[][] columns) {
        super(context, R.style.my_dialog);
        confirmListener = listener;
        // Only the outer array is copied, so the column arrays inside are still the caller's.
        items = columns.clone(); // refreshUI 只改自己的副本

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(this);
        confirm = new Button(getContext());
        confirm.setText("确定");
        confirm.setOnClickListener(this);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheelLayout = new LinearLayout(getContext());
        wheels = new WheelView[items.length];
        for (int i = 0; i < items.length; i++) {
            // A final copy of i, so each listener reports its own column.
            final int column = i;
            wheels[i] = new WheelView(getContext());
            wheels[i].setViewAdapter(new ArrayWheelAdapter(getContext(), items[i]));
            wheels[i].addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // This also fires during drags, so one gesture can produce several calls.
                    if (changeListener != null) {
                        changeListener.onChange(column, getCurrent());
                    }
                }
            });
            // Zero width with weight 1 splits the row equally among the columns.
            wheelLayout.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // 贴底, 宽度铺满屏幕
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnWheelChangedListener(OnWheelChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Replaces the items of the given columns (data[i] goes to columns[i]; a null array leaves
     * that column). A refreshed column starts again at its first item.
     */
    public void refreshUI(int[] columns, String[][] data) {
        // columns and data are read in pairs, so data needs at least as many entries as columns.
        for (int i = 0; i < columns.length; i++) {
            if (data[i] != null) {
                items[columns[i]] = data[i];
                // A new adapter resets the wheel to item 0 without calling its listeners, so
                // changeListener hears nothing of a refresh.
                wheels[columns[i]].setViewAdapter(new ArrayWheelAdapter(getContext(), data[i]));
            }
        }
    }

    // 每一列当前选中的文字
    private String[] getCurrent() {
        String[] current = new String[wheels.length];
        for (int i = 0; i < wheels.length; i++) {
            // Every column is read, not only the changed one: wheels at 2 and 0 over
            // {{a,b,c},{x,y}} give [c, x].
            current[i] = items[i][wheels[i].getCurrentItem()];
        }
        return current;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirm)) {
            // The dialog is dismissed only on true, so the listener can reject a selection and
            // keep the dialog open.
            if (confirmListener.onConfirm(getCurrent())) {
                dismiss();
            }
        } else if (v.equals(cancel)) {
            dismiss();
        }
    }
}
