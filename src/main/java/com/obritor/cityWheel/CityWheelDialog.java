package com.obritor.cityWheel;

import android.content.Context;

import com.obritor.R;
import com.obritor.widget.CustomWheelDialog;

/**
 * 省市选择对话框. A province wheel and a city wheel; the city wheel shows the cities of the current
 * province. The data is the string-array province_cities, entries "省:市1,市2"; its first
 * province and that province's first city (湖北省, 武汉市) are selected at first.
 */
public class CityWheelDialog extends CustomWheelDialog {

    public interface OnBtnClickListener {
        void onCitySelected(String province, String city);
    }

    public CityWheelDialog(final Context context, final OnBtnClickListener listener) {
        super(context, new OnConfirmListener() {
            @Override
            public boolean onConfirm(String[] selected) {
                listener.onCitySelected(selected[0], selected[1]);
                return true;
            }
        }, new String[][] { getProvinces(context), getCities(context, getProvinces(context)[0]) });
        // 省份改变时, 城市滚轮换成该省的城市
        setOnWheelChangedListener(new OnWheelChangeListener() {
            @Override
            public void onChange(int column, String[] current) {
                if (column == 0) {
                    refreshUI(new int[] { 1 }, new String[][] { getCities(context, current[0]) });
                }
            }
        });
    }

    private static String[] getProvinces(Context context) {
        String[] entries = context.getResources().getStringArray(R.array.province_cities);
        String[] provinces = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            provinces[i] = entries[i].split(":")[0];
        }
        return provinces;
    }

    // 没有这个省份时返回 null (refreshUI 不改城市列)
    private static String[] getCities(Context context, String province) {
        for (String entry : context.getResources().getStringArray(R.array.province_cities)) {
            String[] parts = entry.split(":");
            if (parts[0].equals(province)) {
                return parts[1].split(",");
            }
        }
        return null;
    }
}
