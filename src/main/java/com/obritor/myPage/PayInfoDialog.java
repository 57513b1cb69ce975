/*
 * Shows a small popup beside a tapped view that describes one payment stage: its ordinal, a tip
 * formatted with the amount, an optional time, and a paid or unpaid icon and label. The layout is
 * inflated in the constructor so showInfo can fill its views before the dialog is first shown;
 * onCreate then attaches that same layout. showInfo fills the values and places the window to the
 * left of the anchor, vertically centered on it. It applies that position again once the content
 * has been posted. A tap on its button closes it.
 */
package com.obritor.myPage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.R;
import com.obritor.util.Util;

public class PayInfoDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater inflater;
	private Button btn;
	private ImageView iconView;
	private TextView timeView;
	private TextView stateView;
	private TextView infoView;
	private LinearLayout contentLayout;

	/**
	 * Indexed by the 0-based stage passed to setValue, so only 0 to 4 are valid. tipIds and tips
	 * must keep the same length.
	 */
	private String[] stageNumerals = { "一", "二", "三", "四", "五" };
    private int[] tipIds = {R.string.my_page_pay_info_index_1,R.string.my_page_pay_info_index_2,
            R.string.my_page_pay_info_index_3,R.string.my_page_pay_info_index_4,R.string.my_page_pay_info_index_5};
    private String[] tips = new String[5];

    /**
     * Item size in pixels, converted from dp in init and used only to line the popup up against
     * the anchor.
     */
    private int itemW;
    private int itemH;

	/**
	 * The context is cast to Activity for its inflater, so it must be one.
	 */
	public PayInfoDialog(Context context) {
		super(context, R.style.my_dialog);
		mContext = context;
		initAtribut();
		inflater = ((Activity) mContext).getLayoutInflater();
		init();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
        setContentView(contentLayout);
	}

	private void init() {
		contentLayout = (LinearLayout) inflater.inflate(R.layout.my_page_pay_info_dialog, null);
		itemW = Util.instence(mContext).dip2px(226);
		itemH = Util.instence(mContext).dip2px(135);
        iconView = (ImageView) contentLayout.findViewById(R.id.id_pay_dialog_icon);
        timeView = (TextView) contentLayout.findViewById(R.id.id_pay_dialog_time);
        stateView = (TextView) contentLayout.findViewById(R.id.id_pay_dialog_state);
        infoView = (TextView) contentLayout.findViewById(R.id.id_pay_dialog_tips);
        btn = (Button) contentLayout.findViewById(R.id.id_pay_dialog_btn);
        btn.getPaint().setFakeBoldText(true);
        btn.setOnClickListener(this);
	}

	private void initAtribut() {

	}

	/**
	 * Position example at a density where 1dp is 2px, with the anchor at (800, 1000), 100px tall,
	 * and a 50px status bar: x = 800 - 452 - 60 = 288 and y = 1000 + 50 - 135 - 16 - 50 = 849.
	 */
	public void showInfo(final View view, String time, int index, float payCount, PayInfoItem.PayState state,boolean isStudentInfo) {

        setValue(time, index, payCount, state,isStudentInfo);

        final Window win = getWindow();
		final WindowManager.LayoutParams lp = win.getAttributes();
		// With TOP|LEFT gravity, lp.x and lp.y are offsets measured from the top-left corner.
		win.setGravity(Gravity.TOP | Gravity.LEFT);
		final int[] location = new int[2];
		view.getLocationOnScreen(location);
		final int magin = Util.instence(mContext).dip2px(30);
		final int shadowH = Util.instence(mContext).dip2px(8);

		int x = location[0] - itemW - magin;
		int y = location[1] + view.getHeight() / 2 - itemH / 2 - shadowH - Util.instence(mContext).getStatusBarHeight(mContext);
		lp.x = x;
		lp.y = y;
		win.setAttributes(lp);
		show();
		// Sets the same position again after show() has attached the window and queued the content
		// for layout.
		contentLayout.post(new Runnable() {

			@Override
			public void run() {
				int x = location[0] - itemW - magin;
				int y = location[1] + view.getHeight() / 2 - itemH / 2 - shadowH - Util.instence(mContext).getStatusBarHeight(mContext);
				lp.x = x;
				lp.y = y;
				win.setAttributes(lp);
			}
		});
	}

	/**
	 * The tip set is chosen on each call, so one dialog can serve both views; each tip is later
	 * formatted with payCount.
	 */
	private void setValue(String time, int index, float payCount, PayInfoItem.PayState state, boolean isStudentInfo) {


        if(isStudentInfo){
            tipIds = new int[]{
                    R.string.student_info_pay_info_index_1, R.string.student_info_pay_info_index_2,
                    R.string.student_info_pay_info_index_3, R.string.student_info_pay_info_index_4,
                    R.string.student_info_pay_info_index_5};
        }else{
            tipIds = new int[]{R.string.my_page_pay_info_index_1, R.string.my_page_pay_info_index_2,
                    R.string.my_page_pay_info_index_3, R.string.my_page_pay_info_index_4,
                    R.string.my_page_pay_info_index_5};
        }
        for (int i = 0; i < tipIds.length; i++) {
            tips[i] = mContext.getResources().getString(tipIds[i]);
        }

        if (!TextUtils.isEmpty(time)) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }

        // For index 2, the third numeral goes into the index template, followed by that stage's
        // tip with the amount filled in.
        String indexStr = String.format(mContext.getResources().getString(R.string.my_page_pay_info_index), stageNumerals[index]);
        String curTip = indexStr + String.format(tips[index], payCount);
        infoView.setText(curTip);

        // state must not be null here. UNPAID and PAYING share the unpaid icon and text.
        switch (state) {

            case UNPAID:
            case PAYING:
                iconView.setImageResource(R.drawable.ic_havenotpay);
                if(isStudentInfo)
                    stateView.setText(R.string.student_info_pay_state_unpaid);
                else
                    stateView.setText(R.string.my_page_pay_state_unpaid);
                stateView.setTextColor(-10395295);
                break;
            case PAID:
                iconView.setImageResource(R.drawable.ic_alreadypay);
                if(isStudentInfo)
                    stateView.setText(R.string.student_info_pay_state_paid);
                else
                    stateView.setText(R.string.my_page_pay_state_paid);
                stateView.setTextColor(-10043904);
                break;

        }
    }

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
