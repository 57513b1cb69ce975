/*
 * Offers two actions for one phone number in a full-screen dialog. Button 0 places the call
 * directly with ACTION_CALL on a tel: URI, and button 1 puts the number on the clipboard through
 * the text ClipboardManager. The dialog closes after any tap.
 */
package com.obritor.coachinfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;

import com.obritor.R;
import com.obritor.dialog.ButtonLayout;
import com.obritor.dialog.FullScreenDialog;

public class PhoneDialog extends FullScreenDialog {
    private String phoneNum = "";

    public PhoneDialog(Context context, String phone) {
        super(context);
        phoneNum = phone;
        // This button order fixes the indices the click listener switches on: the call string
        // comes first, the copy string second.
        buttonLayout.setButtonTxt(new String[]{context.getResources().getString(
                R.string.call_phone), context.getResources().getString(R.string.copy_phone)});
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
                case 1: {
                    // Copies the number string exactly as given to the constructor, without the
                    // tel: prefix.
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(phoneNum);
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
