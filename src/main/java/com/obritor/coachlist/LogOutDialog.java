/*
 * A logout confirmation dialog that reuses the reservation-cancel layout and fills it with logout
 * texts. The constructor inflates the layout and binds the buttons, and onCreate sets it as
 * content. The OK button sets logout to true and calls onLogout without closing the dialog. The
 * back button sets logout to false, calls onBack and dismisses. When no listener is set, OK does
 * nothing and back only dismisses.
 */
package com.obritor.coachlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obritor.R;

public class LogOutDialog extends AlertDialog implements View.OnClickListener{
	private Context mContext;
	private LayoutInflater inflater;
	private View contentLayout;  
	private TextView dialog_titleView,dialog_TimeView,dialog_tipView;
	private Button dialog_okBtn, dialog_back;
	/**
	 * Public result flag for callers: true after OK, false after back.
	 */
	public boolean logout = false;
	
	public LogOutDialog(Context context) 
	{ 
		super(context,R.style.my_dialog);
		logout = false;
		mContext = context;
		// The context is cast to Activity to get its inflater, so any other context type throws
		// ClassCastException.
		inflater = ((Activity)mContext).getLayoutInflater();
		init();
	}
	
	public static interface OnLogOutBtnListener{  
	    void onLogout();  
	    void onBack();  
	  
	}

	private OnLogOutBtnListener mListener;
	
	public void setOnLogOutBtnListener(OnLogOutBtnListener mListener){
		this.mListener = mListener;  
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Touching outside closes the dialog without any listener call and without changing
		// logout.
		this.setCanceledOnTouchOutside(true);
		setContentView(contentLayout);
		
	}
	
	@SuppressLint("InflateParams")
	private void init(){
		contentLayout = inflater.inflate(R.layout.cancel_reservation_dialog_layout, null);
		dialog_titleView = (TextView)contentLayout.findViewById(R.id.id_reservation_title);
		dialog_titleView.setText(R.string.user_logout);
		// Opaque ARGB colour for the title text.
		dialog_titleView.setTextColor(0xFFE17B20);
		dialog_TimeView = (TextView)contentLayout.findViewById(R.id.id_reservation_time);
		dialog_TimeView.setText(R.string.user_logout_tip_1);
		dialog_tipView = (TextView)contentLayout.findViewById(R.id.id_reservation_cancel_tip);
		dialog_tipView.setText(R.string.user_logout_tip_2);
		dialog_okBtn = (Button)contentLayout.findViewById(R.id.id_reservation_btn_ok);
		dialog_okBtn.setText(R.string.log_out_btn);
		dialog_back = (Button)contentLayout.findViewById(R.id.id_reservation_btn_back);
		
		dialog_okBtn.setOnClickListener(this);
		dialog_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_reservation_btn_ok:
			// The dialog stays open here; closing it after logout is left to the listener.
			if(mListener != null){  
				logout = true;
	            mListener.onLogout();  
	        }  
			break;
			
		case R.id.id_reservation_btn_back:
			if(mListener != null){  
				logout = false;
	            mListener.onBack();    
	        } 
			// Dismissal happens even without a listener.
			dismiss();
			break;
			
		default:
			break;
		}
		
	}
	
	

}
