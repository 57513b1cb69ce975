/*
 * Serves a fixed String array to a wheel and reuses any TextView handed back as convertView.
 * WheelView's slot array therefore stops creating views once it is filled. The observable only
 * stores observers; nothing in this class calls them.
 */
package com.obritor.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 字符串数组的滚轮适配器. Each item is a centred TextView showing one string of the array.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {
    private Context context;
    private String[] items;
    private DataSetObservable observable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // An empty array gives 0, and the wheel then shows only empty rows.
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        // WheelView asks for index-based items only within 0 to count-1 and uses getEmptyItem
        // elsewhere.
        view.setText(items[index]);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        // The reused view may still show an earlier item's string, so the text is cleared.
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    // 复用旧的 TextView, 没有就新建一个
    private TextView getTextView(View convertView) {
        // null or a view of another type gets a fresh TextView with the shared style.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // A single line keeps long strings within the fixed item height.
        view.setMaxLines(1);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(0xFF333333);
        return view;
    }
}
