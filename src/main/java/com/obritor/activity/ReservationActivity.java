/*
 * Hosts the practice-reservation screen in the toolbar base layout, driven by a
 * SelectReservationController given the coach's id. The coach comes from a serialized extra, or
 * else from a backend query by the coachId extra. A round coach avatar pinned to the toolbar's
 * right opens the coach's detail screen once the coach is known. The reservation layout is added
 * only when the current student's isFinished value is 0.
 */
package com.obritor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.data.Coach;
import com.obritor.reservation.SelectReservationController;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Class: ReservationActivity
 * Description：预约练车的主界面
 */
public class ReservationActivity extends BaseToolBarActivity implements SideMenuListAdapter.OnSideMenuClickListener{
	private SelectReservationController controller = null;
	private MenuItem menuItem = null;

	private Coach coach = null;
	private String coachId = "";
	private ImageView coachView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.reservation_layout,null);
		// The controller gets the inflated layout whether or not that layout is added to the
		// screen.
		controller = new SelectReservationController(this);
		controller.setReservationLayout(layout);
		MyApplication.getInstance().addActivity(this);
		// When isFinished is not 0, the inflated layout is not added, and the area below the
		// toolbar keeps only the base content.
		if(MyApplication.getInstance().getCurStudent().getIsFinished() == 0){
			//没有正式开始学车,显示预约选择的界面.
			RelativeLayout.LayoutParams reservationParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Placed below the toolbar so it fills the remaining space without overlapping it.
			reservationParams.addRule(RelativeLayout.BELOW,R.id.id_toolbar);
			contentLayout.addView(layout,reservationParams);
		}
		setSideMenuValue();
		setToolbarEvent(R.string.reservation_practice);
		floatBtn.setVisibility(View.GONE);
		listAdapter.setOnSideMenuClickListener(this);

		coachView = new CircleImageView(this);
		coachView.setClickable(true);
		coachView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored until a coach has been read from the extra or the query
				// result.
				if(coach!=null){
					Intent intent = new Intent(ReservationActivity.this,CoachInfoActivity.class);
					intent.putExtra("coach",coach);
					startActivity(intent);
				}
			}
		});
		// Avatar is 42dp square, aligned to the right of mainLayout with a 13dp right margin and
		// an 8dp top margin.
		FrameLayout.LayoutParams coachParams = new FrameLayout.LayoutParams(Util.instence(this).dip2px(42f),Util.instence(this).dip2px(42f),Gravity.RIGHT);
		coachParams.rightMargin = Util.instence(this).dip2px(13f);
		coachParams.topMargin = Util.instence(this).dip2px(8f);
		mainLayout.addView(coachView,coachParams);
		// Marks side menu entry 2 as selected for this screen; onSideItemClickEvent selects it
		// again after the drawer closes.
		listAdapter.refreshSelectItem(2);

		coach = (Coach) getIntent().getSerializableExtra("coach");
		// Without a serialized coach, the controller gets the coachId extra at once and the coach
		// is loaded asynchronously.
		if(coach==null){
			coachId = getIntent().getStringExtra("coachId");
			controller.setCoachId(coachId);
			getCoachData(coachId);
		}else{
			controller.setCoachId(coach.getCoachId());
			Picasso.with(this)
					.load(coach.getAvatarURL())
					.resize(Util.instence(this).dip2px(42f),Util.instence(this).dip2px(42f))
					.into(coachView);
		}
	}

	private void getCoachData(String innerCoachId) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
		query.whereEqualTo("coachId", innerCoachId);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> objectList, AVException e) {
				if(e == null){
					// The first matching Coach is used; an empty result or an error leaves coach
					// null and the avatar empty.
					if(objectList.size() > 0){
						coach = new Coach(objectList.get(0));
						Picasso.with(ReservationActivity.this)
								.load(coach.getAvatarURL())
								.resize(Util.instence(ReservationActivity.this).dip2px(42f),Util.instence(ReservationActivity.this).dip2px(42f))
								.into(coachView);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onSideItemClickEvent(boolean toLogin) {
		if(listAdapter!=null){
			if(mDrawerLayout != null){
				mDrawerLayout.closeDrawers();
			}
			listAdapter.refreshSelectItem(2);
			if(toLogin){//退出
				finish();
			}
		}
	}
}
