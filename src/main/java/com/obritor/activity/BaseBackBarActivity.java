/*
 * A screen base class that finds a back button, a done button, a title and a toolbar layout, and
 * sends clicks on both buttons through one shared listener to hooks subclasses can override: back
 * runs beforeBack, then finish and afterBack, while done runs done.
 */
package com.obritor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obritor.R;
import com.obritor.util.Util;

public class BaseBackBarActivity extends BaseActivity  {
    private ImageButton back = null;
    private Button done = null;
    private TextView title = null;
    protected RelativeLayout backLayout = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		back = (ImageButton)Util.instence(this).$(this, R.id.cancel);
		done = (Button) Util.instence(this).$(this, R.id.done);
		title = (TextView)Util.instence(this).$(this, R.id.title);
		backLayout  = (RelativeLayout) Util.instence(this).$(this, R.id.toolbar);
		
		done.setOnClickListener(btnClickListener);
		back.setOnClickListener(btnClickListener);
	}
    
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.equals(back)){
				// Returning false from beforeBack keeps the screen open; afterBack runs after
				// finish, and its result is ignored.
				if(beforeBack()){
					finish();
					afterBack();
				}
			}else if(v.equals(done)){
				// The boolean that done returns is not used here.
				done();
			}
		}
	};
	
	 protected boolean beforeBack(){
		 return true;
	 }
	
	 protected boolean afterBack(){
		 return true;
	 }
	 
	 protected boolean done(){
		 return true;
	 }
	 
	 protected void updateTitle(String txt){
		 title.setText(txt);
	 }
	 
	 protected void updateDoneTxt(String txt){
		 done.setText(txt);
	 }
}
