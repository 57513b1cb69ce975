/*
 * Shows a full-screen dialog with a camera button and a gallery button. Each button starts an
 * outside activity for a result from the host Activity, and then the dialog closes.
 */
package com.obritor.coachlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.obritor.dialog.ButtonLayout;
import com.obritor.dialog.FullScreenDialog;
import com.obritor.util.PhotoUtil;

import java.io.File;

/**
 * 设置头像：拍照（请求码10）或从相册选择（请求码50），结果由Activity的onActivityResult处理。
 */
public class RegistInfoPhotoDialog extends FullScreenDialog {
    // 头像大小，单位dp
    public static int output_X = 80;
    public static int output_Y = 80;

    public RegistInfoPhotoDialog(Context context) {
        super(context);
        // The order of these labels sets the indices 0 and 1 that the switch below handles.
        buttonLayout.setButtonTxt(new String[]{"拍照", "从相册选择"});
        buttonLayout.setOnButtonClickListener(photoClickListener);
    }

    ButtonLayout.OnButtonClickListener photoClickListener = new ButtonLayout.OnButtonClickListener() {
        @Override
        public void onClick(View view, int index) {
            switch (index) {
                // Both cases cast the context to Activity, so the dialog must be built with an
                // Activity context.
                case 0: {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera save the photo to this file instead of
                    // returning it in the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PhotoUtil.IMGPATH, "faceImage.jpeg")));
                    ((Activity) context).startActivityForResult(intent, 10);
                    break;
                }
                case 1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    ((Activity) context).startActivityForResult(intent, 50);
                    break;
                }
            }
            // Every click closes the dialog, including an index that no case matches.
            dismiss();
        }
    };
}
