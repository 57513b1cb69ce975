/*
 * Offers actions for one training field's address in a full-screen dialog: copy the address, or
 * open it in either of two map apps when that app is installed. Buttons are built in a fixed order
 * with uninstalled map entries left out. The click handler maps the tapped index back to an
 * action, then builds a map intent from the field's name, address and coordinates.
 */
package com.obritor.coachinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;

import com.obritor.R;
import com.obritor.data.TrainingField;
import com.obritor.dialog.ButtonLayout;
import com.obritor.dialog.FullScreenDialog;
import com.obritor.util.Util;

import java.util.ArrayList;

public class TrainingFieldDialog extends FullScreenDialog {
    private static final String BAIDU_MAP_PKG = "com.baidu.BaiduMap";
    private static final String GAODE_MAP_PKG = "com.autonavi.minimap";
    private TrainingField trainingField = null;

    public TrainingFieldDialog(Context context, TrainingField training) {
        super(context);
        trainingField = training;
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(context.getResources().getString(
                R.string.copy_address));
        // The button list is copy, then the BAIDU_MAP_PKG entry, then the GAODE_MAP_PKG entry,
        // each map entry present only if its app is installed, giving one to three buttons.
        if (Util.instence(context).isApkInstall(context, BAIDU_MAP_PKG)) {
            temp.add(context.getResources().getString(
                    R.string.open_in_baidu_map));
        }
        if (Util.instence(context).isApkInstall(context, GAODE_MAP_PKG)) {
            temp.add(context.getResources().getString(
                    R.string.open_in_gaode_map));
        }
        buttonLayout.setButtonTxt(temp);
        buttonLayout.setOnButtonClickListener(buttonClickListener);
    }

    ButtonLayout.OnButtonClickListener buttonClickListener = new ButtonLayout.OnButtonClickListener() {

        @Override
        public void onClick(View view, int index) {
            // Without the Baidu map, the Gaode entry is button 1.
            if (index == 1 && !Util.instence(context).isApkInstall(context, BAIDU_MAP_PKG)) index = 2;
            // With both apps installed, indices 1 and 2 map straight through. With only the
            // GAODE_MAP_PKG app installed, its button 1 becomes case 2. The install check is
            // repeated at click time.
            switch (index) {
                case 0: {
                    ClipboardManager cmb = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(trainingField.getCompleteAddress());
                    break;
                }

                case 1: {
                    // Parsing the URI or starting the activity can throw; the error is only
                    // printed, and the dialog still closes below.
                    try {
                        Intent intent = Intent.getIntent(getBaiduUrl());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    try {
                        Intent intent = getGaodeIntent();
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            dismiss();
        }
    };

    private String getBaiduUrl() {
        StringBuilder sb = new StringBuilder();
        // The location is written as latitude, longitude. Name and address are URI-encoded.
        sb.append("intent://map/marker?location=").append(trainingField.latitude)
                .append(",").append(trainingField.longitude).append("&title=")
                .append(Uri.encode(trainingField.name)).append("&content=")
                .append(Uri.encode(trainingField.address))
                .append("&src=obritor").append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        // Logs the full URI under the tag map at info level.
        Log.i("map", sb.toString());
        return sb.toString();
    }

    private Intent getGaodeIntent() {
        StringBuilder sb = new StringBuilder();
        // This URI gives lat and lon as separate parameters and encodes only the name.
        sb.append("androidamap://viewMap?sourceApplication=").
                append("obritor").append("&poiname=").
                append(Uri.encode(trainingField.name)).append("&lat=").append(trainingField.latitude).
                append("&lon=").append(trainingField.longitude).append("&dev=0");
        // The VIEW intent is pinned to the GAODE_MAP_PKG package, so no other app handles it.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(sb.toString()));
        return intent;
    }
}
