package com.obritor.coachlist;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.obritor.R;
import com.obritor.data.TrainingField;
import com.obritor.util.Util;

/**
 * A small map popup under a coach's address: the training field's marker at the centre, with its
 * name and complete address below the map.
 */
public class MapDialog extends Dialog {
    private BaiduMap baiduMap;
    private TextView nameView;
    private TextView addressView;

    public MapDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.map_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        baiduMap = ((MapView) findViewById(R.id.map_dialog_map)).getMap();
        nameView = (TextView) findViewById(R.id.map_dialog_name);
        addressView = (TextView) findViewById(R.id.map_dialog_address);
    }

    /**
     * Replaces the previous field's marker, since one dialog is reused for every row.
     */
    public void initMap(TrainingField trainingField) {
        LatLng point = new LatLng(trainingField.latitude, trainingField.longitude);
        baiduMap.clear();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        baiduMap.addOverlay(new MarkerOptions().position(point).title(trainingField.name));
        nameView.setText(trainingField.name);
        addressView.setText(trainingField.getCompleteAddress());
    }

    /**
     * Puts the top of the dialog just under the anchor. The window's y offset is counted below
     * the status bar, so its height is taken off the anchor's screen position.
     */
    public void setDialogPosition(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.y = location[1] + anchor.getHeight()
                - Util.instence(getContext()).getStatusBarHeight(getContext());
        window.setAttributes(params);
    }
}
