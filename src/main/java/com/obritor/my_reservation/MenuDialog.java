/*
 * Shows a small pop-up menu anchored to a row's more button, offering cancel and back. The owner
 * calls showMune with the button and schedule. showMune stores both, places the window below the
 * button (or above it when below would run off the display) and then shows it. show and dismiss
 * swap the stored button's background between pushed and normal. A cancel tap goes to the
 * registered listener with the stored schedule, and a back tap closes the dialog.
 */
package com.obritor.my_reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.obritor.R;
import com.obritor.data.Schedule;
import com.obritor.util.Util;

public  class MenuDialog extends AlertDialog implements View.OnClickListener{
	private Button cancelSchedule;
	private Button back;
	private Context mContext;
	private Display display;
	private ImageButton curMenuBtn;
	private Schedule curSchedule;
	/**
	 * Receives cancel taps. When it is null, a cancel tap does nothing and the dialog stays open.
	 */
	private OnMenuDialogOnClickListener mListener;
	private int itemW;
	private int itemH;
	private LayoutInflater inflater;
	private View contentLayout;
	
	public void setOnMenuDialogOnClickListener(OnMenuDialogOnClickListener listener){
		mListener = listener;
	}
	
	public interface OnMenuDialogOnClickListener{
		public void onCancelSchedule(Schedule curSchedule);
	}
	
	/**
	 * Both constructors cast the context to Activity to get its inflater and window manager, so
	 * the context must be an Activity. init builds the whole view tree here, before onCreate runs.
	 */
	public MenuDialog(Context context) {
		super(context);
		mContext = context;
		inflater = ((Activity)mContext).getLayoutInflater();
		init();
	}
	
	public MenuDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		inflater = ((Activity)mContext).getLayoutInflater();
		setCanceledOnTouchOutside(true);
		init();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        // contentLayout was inflated once in init and is restyled by each showMune, so the same
        // view is reused on every show.
        setContentView(contentLayout);
    }
	
	private void init(){
		contentLayout = inflater.inflate(R.layout.my_reservation_menu_dialog_layout, null);
		itemW = Util.instence(mContext).dip2px(97);
		itemH = Util.instence(mContext).dip2px(93);
		
		cancelSchedule = (Button) contentLayout.findViewById(R.id.id_my_reservation_dialog_cancel);
		cancelSchedule.setTag("cancel");
		cancelSchedule.setOnClickListener(this);
		
		back = (Button) contentLayout.findViewById(R.id.id_my_reservation_dialog_back);
		back.setTag("back");
		back.setOnClickListener(this);
		
		WindowManager m = ((Activity)mContext).getWindowManager();
		display = m.getDefaultDisplay();
	}
	
	@Override
	public void onClick(View v) {
		// Each button carries the string tag set in init, and that tag picks the action. A cancel
		// tap does not dismiss the dialog here; the listener decides when to close it.
		String tag = v.getTag().toString();
		if(tag.equals("cancel")){
			if(mListener != null){
				mListener.onCancelSchedule(curSchedule);
			}
		}else if(tag.equals("back")){
			dismiss();
		}
	}
	
	public void showMune(ImageButton btn, Schedule schedule){
		curMenuBtn = btn;
		curSchedule = schedule;
		
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.TOP|Gravity.LEFT);
		
		int[] location = new int[2];  
		btn.getLocationOnScreen(location); 
		
		int magin = Util.instence(mContext).dip2px(6);
		int stateBarH = Util.instence(mContext).getStatusBarHeight(mContext);
		// x centres on the button and then shifts left by a fixed dip2px(83). y starts just under
		// the button, less the status bar height, plus the margin.
		int x = location[0] + btn.getWidth()/2 - Util.instence(mContext).dip2px(83);
		int y = location[1] + btn.getHeight() - stateBarH + magin;
		
		Rect rect = new Rect();
		display.getRectSize(rect);
		// The bottom edge, with itemH and the status bar added back, is checked against the
		// display height. Example: with location y 1800, button height 80, status bar 50, margin
		// 12 and itemH 186, y is 1842. On a 1920 px display, 1842 + 186 + 50 > 1920, so the menu
		// flips above: y = 1800 - 186 - 50 - 12 = 1552.
		if(y + itemH + stateBarH > rect.height()){
			y = location[1] - itemH - stateBarH - magin;
			// Above the button, the bottom padding is set and the top padding is zero. Below the
			// button it is the reverse.
			contentLayout.setBackgroundResource(R.drawable.ic_my_reservation_pop_up_bg);
			contentLayout.setPadding(Util.instence(mContext).dip2px(7), 0, Util.instence(mContext).dip2px(7), Util.instence(mContext).dip2px(7));
		}else{
			contentLayout.setBackgroundResource(R.drawable.ic_my_reservation_pop_down_bg);
			contentLayout.setPadding(Util.instence(mContext).dip2px(7), Util.instence(mContext).dip2px(7), Util.instence(mContext).dip2px(7), 0);
		}
		
		// With gravity TOP|LEFT, these are offsets from the window's top-left corner.
		lp.x = x;
		lp.y = y;
		
		win.setAttributes(lp);
		
		show();
	}
	
	@Override
	public void show() {
		super.show();
		// curMenuBtn stays null if show runs before any showMune call, and then no background
		// changes.
		if(curMenuBtn != null){
			curMenuBtn.setBackgroundResource(R.drawable.ic_more_push);
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(curMenuBtn != null){
			curMenuBtn.setBackgroundResource(R.drawable.ic_more_normal);
		}
	}
}
