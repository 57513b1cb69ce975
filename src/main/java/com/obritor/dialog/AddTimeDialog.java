/*
 * Shows a dialog as wide as the screen that displays a given styled text and offers commit and
 * back buttons. Commit reports to an optional ButtonLayout listener and then closes; back only
 * closes.
 */
package com.obritor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obritor.R;

public class AddTimeDialog extends Dialog implements View.OnClickListener{
    private TextView select = null;
    private Button commit = null;
    private Button back = null;
    private SpannableString content = null;
    /**
     * The context must be an Activity because it is cast both for the owner and for the window
     * manager. The layout is set here so that show() can find its views.
     */
    public AddTimeDialog(Context context, SpannableString content) {
        super(context, R.style.my_dialog);

        setOwnerActivity((Activity) context);
        setContentView(R.layout.add_time_dialog);
        this.content = content;


        Window dialogWindow = getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度

        dialogWindow.setAttributes(p);
    }

    /**
     * Receives only commit taps, always with index 0.
     */
    private ButtonLayout.OnButtonClickListener clickListener = null;

    public void setOnButtonClickListener(ButtonLayout.OnButtonClickListener listener){
        clickListener = listener;
    }

    @Override
    public void show() {
        // Views are looked up and the text is set on each show, so the content passed to the
        // constructor is what appears.
        select = (TextView) findViewById(R.id.add_time_selected);
        commit = (Button) findViewById(R.id.add_time_commit);
        back = (Button) findViewById(R.id.add_time_back);
        commit.setOnClickListener(this);
        back.setOnClickListener(this);
        select.setText(content);
        super.show();
    }

    @Override
    public void onClick(View v) {
        if(v.equals(commit)){
            if(clickListener != null){
                clickListener.onClick(commit, 0);
            }
            dismiss();
        }
        else if(v.equals(back)){
            dismiss();
        }
    }
}
