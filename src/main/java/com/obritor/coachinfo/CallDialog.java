/*
 * Shows a full-screen dialog with one button whose label is the name followed by the phone number.
 * Tapping it places the call at once through ACTION_CALL on a tel: URI, and the dialog closes
 * after any tap.
 */
package com.obritor.coachinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obritor.dialog.ButtonLayout;
import com.obritor.dialog.FullScreenDialog;

public class CallDialog extends FullScreenDialog {
    private String phoneNum = "";

    public CallDialog(Context context, String name, String phone) {
        super(context);
        phoneNum = phone;
        // The label is a plain concatenation, so name "A" and phone "123" read "A123".
        buttonLayout.setButtonTxt(new String[]{name + phone});
        buttonLayout.setOnButtonClickListener(phoneClickListener);
    }

    ButtonLayout.OnButtonClickListener phoneClickListener = new ButtonLayout.OnButtonClickListener() {
        @Override
        public void onClick(View view, int index) {
            switch (index) {
                case 0: {
                    // 打电话
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    context.startActivity(intent);
                    break;
                }
                case 2: {
                    dismiss();
                    break;
                }
            }
            dismiss();
        }
    };


}
