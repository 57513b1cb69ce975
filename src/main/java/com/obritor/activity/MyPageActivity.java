/*
 * Shows a student's staged payment plan with their linked coach or, when the launching intent sets
 * "isStudentInfo", a coach's view of one student's payments. onCreate picks the mode, builds the
 * views, then checkTransaction starts a chain of LeanCloud background queries: Transaction, then
 * Transfer, then PaymentStatus, ending in five PayInfoItem rows, while checkMyCoachInfo fills the
 * header in parallel. With no linked coach, a QR scan screen runs CaptureActivity, saves the
 * scanned coach id on the student and raises that coach's student count. currentStage, amounts and
 * infoItems are written by addPayInfoItem and read by refreshUIAfterPay, and the shared loading
 * overlay is hidden at the end of the query branches.
 */
package com.obritor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachinfo.CallDialog;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.data.Coach;
import com.obritor.data.PaymentStatus;
import com.obritor.data.Student;
import com.obritor.data.Transfer;
import com.obritor.dialog.ZoomImgDialog;
import com.obritor.myPage.MyPageMenuDialog;
import com.obritor.myPage.PayInfoItem;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;
import com.obritor.widget.Loading;
import com.obritor.zxing.activity.CaptureActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * floatBtn, listAdapter, contentLayout, mainLayout, mDrawerLayout and mToolbar are not declared
 * here, so they are inherited from BaseToolBarActivity.
 */
public class MyPageActivity extends BaseToolBarActivity implements
		SideMenuListAdapter.OnSideMenuClickListener, View.OnClickListener, PayInfoItem.OnPayInfoPayCallBack {
	private CircleImageView coachIcon;
	private TextView payCount, orderTime, orderNum, payMethod;
	private TextView coachName, qrCoachName,qrCoachTips,qrCoachNameTag, timeView, stateView, infoView;
	private TextView nameSubTitleView;
	private Button btn;
	private ImageView  infoBg;
	private ImageView iconView;
	private LinearLayout payInfoLayout, infoLayout,qrLayout,coachLayout;
	private LinearLayout infoMainLayout;
	private FrameLayout qrMainLayout;
	private ScrollView mScrollView;
	private View mContentView;
	private Loading loadView;
	private CallDialog callDialog;
	/**
	 * Rows in stage order, so stage n sits at index n-1, which refreshUIAfterPay relies on;
	 * addPayInfoItem only appends and never clears the list.
	 */
	private List<PayInfoItem> infoItems = new ArrayList<PayInfoItem>();
	private MyPageMenuDialog menuDialog;
	/**
	 * Assigned only by checkMyCoachInfo in the student's own mode, so it stays null in
	 * student-info mode and until that query returns; the photo and name clicks check for null.
	 */
	private Coach myCoach;
	/**
	 * Used only in student-info mode, where it supplies the coach id for the Transaction query and
	 * the price shown in the header.
	 */
	private Coach curCoach;
	private ZoomImgDialog zoomDialog;
	private CircleImageView qrCoachIcon;
	private ImageButton qrBtn;
	private LinearLayout coachBtn;
	private FrameLayout studentInfoToolbar;
	private LinearLayout studentInfoToolbarBack;
	private TextView subTileLayout;
	private TextView studentPhoneView;
	private ImageButton studentInfoToolbarMenu;
	/**
	 * The student being viewed in student-info mode; it must be non-null there, because initView
	 * reads its phone directly.
	 */
	private Student coachStudent;
	private boolean isStudentInfo = false;
	/**
	 * One-based stage taken from PaymentStatus: stages below it are shown as paid and the stage
	 * equal to it as paying.
	 */
	private int currentStage;
	/**
	 * Five stage amounts, where amounts[n-1] belongs to stage n.
	 */
	private float[] amounts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// The intent gives the first values, and a saved state below overrides them so the mode
		// and student survive recreation.
		isStudentInfo = intent.getBooleanExtra("isStudentInfo", false);
		coachStudent = (Student) intent.getSerializableExtra("student");
		if(savedInstanceState != null) {
			isStudentInfo = savedInstanceState.getBoolean("isStudentInfo");
			if(savedInstanceState.getSerializable("coachStudent") != null){
				coachStudent = (Student) savedInstanceState.getSerializable("coachStudent");
			}
		}
		// Student-info mode uses the layout as the whole content with no side menu; the other mode
		// inflates it under the inherited toolbar and adds the menu button.
		if(isStudentInfo) {
			curCoach = MyApplication.getInstance().getCurCoach();
			setContentView(R.layout.activity_my_page);
		} else {
			MyApplication.getInstance().addActivity(this);
			floatBtn.setVisibility(View.GONE);
			setSideMenuValue();
			setToolbarEvent(R.string.my_page_title);
			// Index 4 highlights this page in the side menu; onSideItemClickEvent restores the
			// same index after a menu click.
			listAdapter.refreshSelectItem(4);
			listAdapter.setOnSideMenuClickListener(this);
			mContentView = View.inflate(this, R.layout.activity_my_page, null);
			RelativeLayout.LayoutParams c_p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			c_p.addRule(RelativeLayout.BELOW, R.id.id_toolbar);
			contentLayout.addView(mContentView, c_p);
			addMoreBtn();
		}
		// initView must run before checkTransaction, because the query callbacks write into the
		// views and the loading overlay that it creates.
		initView();

		checkTransaction();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores both values under the keys that onCreate reads back.
		outState.putBoolean("isStudentInfo", isStudentInfo);
		outState.putSerializable("coachStudent", coachStudent);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		mScrollView = (ScrollView) Util.instence(this).$(this,
				R.id.id_my_page_scroll);
		payInfoLayout = (LinearLayout) Util.instence(this).$(this,
				R.id.id_pay_list_content);
		coachIcon = (CircleImageView) Util.instence(this).$(this,
				R.id.id_my_page_coach_photo);
		coachName = (TextView) Util.instence(this).$(this,
				R.id.id_my_page_coach_name);
		orderTime = (TextView) Util.instence(this).$(this,
				R.id.id_order_time);
		orderNum = (TextView) Util.instence(this).$(this,
				R.id.id_order_num);
		payMethod = (TextView) Util.instence(this).$(this,
				R.id.id_pay_method);
		payCount = (TextView) Util.instence(this).$(this,
				R.id.id_pay_count);

		// Student-info mode adds a 16dp top margin, shows its own toolbar with back and menu,
		// hides the subtitle and header text, and makes the phone number tappable; the other mode
		// makes the coach name open the coach page.
		if (isStudentInfo) {
			LinearLayout.LayoutParams s_p = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
			s_p.topMargin = Util.instence(this).dip2px(16);
			mScrollView.setLayoutParams(s_p);

			studentInfoToolbar = (FrameLayout) Util.instence(MyPageActivity.this).$(
					MyPageActivity.this, R.id.student_info_toolbar);
			studentInfoToolbar.setVisibility(View.VISIBLE);

			studentInfoToolbarBack = (LinearLayout) Util.instence(this).$(this,
					R.id.student_info_toolbar_back);
			studentInfoToolbarMenu = (ImageButton) Util.instence(this).$(this,
					R.id.student_info_toolbar_menu);

			studentPhoneView = (TextView) Util
					.instence(MyPageActivity.this).$(
					MyPageActivity.this, R.id.student_info_phone);

			nameSubTitleView = (TextView) Util
					.instence(MyPageActivity.this).$(
					MyPageActivity.this, R.id.id_my_page_coach_name_subtitle);
			nameSubTitleView.setVisibility(View.GONE);
			
			subTileLayout = (TextView) Util
					.instence(MyPageActivity.this).$(
					MyPageActivity.this, R.id.reservation_header_txt);
			subTileLayout.setVisibility(View.GONE);
			
			coachName.setTextColor(0xff616161);
			
			studentPhoneView.setText(coachStudent.getPhone());


			studentInfoToolbarBack.setOnClickListener(this);
			studentInfoToolbarMenu.setOnClickListener(this);

			studentPhoneView.setOnClickListener(this);
		} else {
			coachName.setOnClickListener(this);
		}
		coachIcon.setOnClickListener(this);

		// Shown here and hidden by whichever query callback ends the chain.
		loadView = new Loading(this);
		loadView.showLoading();
		initInfoView();
		initQRView();
	}

	/**
	 * infoLayout is the stage detail popup and infoBg its backdrop; onInfoBtnClick shows both, and
	 * the popup button, the back key or a backdrop touch hides them.
	 */
	private void initInfoView() {
		infoLayout = (LinearLayout) Util.instence(this).$(this,
				R.id.id_pay_info);
		infoBg = (ImageView) Util.instence(this).$(this,
				R.id.my_page_pay_info_bg);
		iconView = (ImageView) Util.instence(this).$(this,
				R.id.id_pay_dialog_icon);
		timeView = (TextView) Util.instence(this).$(this,
				R.id.id_pay_dialog_time);
		stateView = (TextView) Util.instence(this).$(this,
				R.id.id_pay_dialog_state);
		infoView = (TextView) Util.instence(this).$(this,
				R.id.id_pay_dialog_tips);
		btn = (Button) Util.instence(this).$(this, R.id.id_pay_dialog_btn);
		btn.getPaint().setFakeBoldText(true);
		btn.setOnClickListener(this);
		infoBg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				infoLayout.setVisibility(View.INVISIBLE);
				infoBg.setVisibility(View.INVISIBLE);
				// Returning true consumes the touch so it does not reach the rows behind the
				// backdrop.
				return true;
			}
		});
	}
	private void initQRView() {
		infoMainLayout = (LinearLayout) Util.instence(this).$(this,R.id.id_my_page_info_layout);
		qrMainLayout = (FrameLayout) Util.instence(this).$(this,R.id.id_my_page_qr);
		qrLayout = (LinearLayout) Util.instence(this).$(this,R.id.id_my_page_qr_layout);
		coachLayout = (LinearLayout) Util.instence(this).$(this,R.id.id_my_page_coach_layout);
		qrBtn = (ImageButton) Util.instence(this).$(this,R.id.id_my_page_qr_btn);
		coachBtn = (LinearLayout) Util.instence(this).$(this,R.id.id_my_page_qr_coach_btn);
		qrCoachIcon = (CircleImageView) Util.instence(this).$(this,R.id.id_my_page_qr_coach_icon);
		qrCoachName = (TextView) Util.instence(this).$(this, R.id.id_my_page_qr_coach);
		qrCoachNameTag = (TextView) Util.instence(this).$(this, R.id.id_my_page_qr_coach_tag);
		qrCoachTips = (TextView) Util.instence(this).$(this, R.id.id_my_page_qr_coach_tips);
		// Starts the scanner for a result under StudentQRActivity.REQUEST_CODE, which
		// onActivityResult checks before using the scanned text.
		qrBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPageActivity.this,
						CaptureActivity.class);
				intent.putExtra("is_update", true);
				startActivityForResult(intent,
						StudentQRActivity.REQUEST_CODE);
			}
		});
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("lgx", "requestCode == "+requestCode);
		Log.v("lgx", "resultCode == "+resultCode);
		// A cancelled scan with no result intent ends here.
		if (data == null) {
			return;
		}
		// The scanned text is used as the coach id in the Coach query below.
		String coachId = data.getExtras().getString("result");
		Log.v("lgx", "coachId == "+coachId);
		// Only a successful scanner result is acted on; the first Coach with a matching coachId is
		// bound through qrEvent, and an empty match or error does nothing.
		if (resultCode == StudentQRActivity.RESULT_OK
				&& requestCode == StudentQRActivity.REQUEST_CODE) {
			AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
			query.whereEqualTo("coachId", coachId);
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(final List<AVObject> list, AVException e) {
					if (e == null) {
						if (list != null && list.size() > 0) {
							final Coach coach = new Coach(list.get(0));
							qrEvent(coach);
						}
					}

				}

			});
		} 
	}
	
	/**
	 * Writes myCoachId onto the current student's record by object id without fetching it; only
	 * after that save succeeds does it raise the coach's count, update the cached student and
	 * switch to the "coach but no transaction" view with the coach card filled in.
	 */
	private void qrEvent(final Coach coach){
		

		// 存入myCoachId
		AVObject myStudent = AVObject.createWithoutData("Student",
				MyApplication.getInstance().getCurStudent().getObjectId());
		myStudent.put("myCoachId", coach.getCoachId());
		myStudent.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(AVException e) {
				if (e == null) {
					upDataCoach(coach);
					// 把myCoachId放到MyApplication
					Student student = MyApplication.getInstance().getCurStudent();
					student.setMyCoachId(coach.getCoachId());
					MyApplication.getInstance().setCurStudent(student);
					// 改变我的tab
					setContentVisible(false, true);

					Picasso.with(MyPageActivity.this)
					.load(coach.getAvatarURL())
					.resize(
							Util.instence(
									MyPageActivity.this)
									.dip2px(86),
									Util.instence(
											MyPageActivity.this)
											.dip2px(86))
											.into(qrCoachIcon);
					qrCoachName.setText(coach.getFullName());
					qrCoachName.setTextColor(0xff1784fe);
					qrCoachNameTag.setVisibility(View.VISIBLE);
					qrCoachTips.setVisibility(View.GONE);
					coachBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							StartApi.startCoachInfo(MyPageActivity.this,
									coach);
						}
					});

				}
			}});
		
	}
	/**
	 * Saves a count one higher than the value held in the loaded Coach object, for example 7
	 * becomes 8, rather than reading the current server value first; the save callback takes no
	 * action on either outcome.
	 */
	private void upDataCoach(final Coach coach){
		AVObject myCoach = AVObject
				.createWithoutData("Coach", coach.getObjectId());
		myCoach.put("currentStudentAmount", coach.getCurrentStudentAmount() + 1);
		myCoach.saveInBackground(new SaveCallback() {
			

			@Override
			public void done(AVException e) {
				
			}
		});
	}
	/**
	 * Adds a 30dp square button at the top right of mainLayout, 15dp from the top and 6dp from the
	 * right edge; the menu dialog is created on first tap and reused, and the toolbar menu case in
	 * onClick uses the same field.
	 */
	private void addMoreBtn() {
		Button moreBtn = new Button(this);
		moreBtn.setBackgroundResource(R.drawable.ic_more_push);
		FrameLayout.LayoutParams btn_p = new FrameLayout.LayoutParams(
				Util.instence(this).dip2px(30),
				Util.instence(this).dip2px(30), Gravity.RIGHT);
		btn_p.topMargin = Util.instence(this).dip2px(15);
		btn_p.rightMargin = Util.instence(this).dip2px(6);

		mainLayout.addView(moreBtn, btn_p);

		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuDialog == null) {
					menuDialog = new MyPageMenuDialog(MyPageActivity.this,
							isStudentInfo);
				}
				menuDialog.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isChecked = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// While the popup is open, back closes it and consumes the key instead of leaving the
			// page.
			if (infoLayout.getVisibility() == View.VISIBLE) {
				infoLayout.setVisibility(View.INVISIBLE);
				infoBg.setVisibility(View.INVISIBLE);
				isChecked = true;
			} else {
				isChecked = super.onKeyDown(keyCode, event);
			}
		} else {
			isChecked = super.onKeyDown(keyCode, event);
		}
		return isChecked;
	}

	/*
	 * 查找我的私教
	 */
	private void checkMyCoachInfo() {
		// In the student's own mode this loads the coach by the cached myCoachId into myCoach and
		// the header, hiding the overlay on failure; if the id is empty no query starts.
		if(!isStudentInfo) {
			Student student = MyApplication.getInstance().getCurStudent();
			if (student != null) {
				String myCoachId = student.getMyCoachId();
				if (!TextUtils.isEmpty(myCoachId)) {
					AVQuery<AVObject> query = new AVQuery<AVObject>(
							"Coach");
					query.whereEqualTo("coachId", myCoachId);
					query.findInBackground(new FindCallback<AVObject>() {

						@Override
						public void done(List<AVObject> avObjects,
								AVException e) {
							if (e == null && avObjects != null && avObjects.size() > 0) {
								myCoach = new Coach(avObjects.get(0));
								refreshUI(myCoach);
							} else {
								loadView.hideLoading();
							}
						}
					});

				}
			}
		} else {
			// Student-info mode shows the viewed student's name and avatar in the header, with the
			// current coach's price.
			coachName.setText(coachStudent.getFullName());
			payCount.setText("￥" + curCoach.getActualPrice());
			Picasso.with(this)
					.load(Uri.parse(coachStudent.getAvatarURL()))
					.resize(Util.instence(this).dip2px(31),
							Util.instence(this).dip2px(31)).into(coachIcon);
		}

	}

	/*
	 * 根据student的信息来区分是否有我的私教
	 */
	private void setContentVisible(boolean hasTransaction, boolean hasCoach) {
		// hasCoach false shows the QR scan prompt whatever hasTransaction is; with a coach, a
		// transaction shows the payment list and no transaction shows the coach card instead.
		if (hasCoach) {
			if (hasTransaction) {
				//有交易信息，且有我的私教
				mScrollView.setVisibility(View.VISIBLE);
				qrMainLayout.setVisibility(View.GONE);
				qrLayout.setVisibility(View.GONE);
				coachLayout.setVisibility(View.GONE);
			} else {
				//没有交易信息，但有我的私教
				mScrollView.setVisibility(View.GONE);
				qrMainLayout.setVisibility(View.VISIBLE);
				qrLayout.setVisibility(View.GONE);
				coachLayout.setVisibility(View.VISIBLE);
			}
		}else{
			//即无交易信息，又无我的私教
			mScrollView.setVisibility(View.GONE);
			qrMainLayout.setVisibility(View.VISIBLE);
			qrLayout.setVisibility(View.VISIBLE);
			coachLayout.setVisibility(View.GONE);
		}

	}

	/*
	 * 检查是否有交易信息
	 */
	private void checkTransaction() {
		// Own mode reads the cached student, which must be non-null here; with no coach id no
		// query runs and the scan prompt is shown at once.
		if(!isStudentInfo) {
			final Student student = MyApplication.getInstance().getCurStudent();
			String coachId = student.getMyCoachId();
			if (TextUtils.isEmpty(coachId)) {
				loadView.hideLoading();
				setContentVisible(false, false);
			} else {
				// 有我的私教
				AVQuery<AVObject> query = new AVQuery<AVObject>(
						"Transaction");
				// A transaction counts only if both the student id and the current coach id match,
				// so one made with an earlier coach is not found.
				query.whereEqualTo("studentId", student.getStudentId());// 我就用我的student检查Transaction的StudentId
				query.whereEqualTo("coachId", student.getMyCoachId());// 用我的私教去检查Transaction的CoachId
				query.findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> list, AVException e) {
						if (e == null) {
							if (list != null && list.size() > 0) {
								// 有交易信息
								checkPayInfo(student);
								setContentVisible(true, true);
							} else {
								// 有我的私教，没有交易信息
								setContentVisible(false,true);
								// Loads the coach again for the card; the overlay is hidden after
								// this query whether or not it found the coach.
								AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
								query.whereEqualTo("coachId", student.getMyCoachId());
								query.findInBackground(new FindCallback<AVObject>() {

									@Override
									public void done(
											List<AVObject> avObjects,
											AVException e) {
										if(e ==null && avObjects != null && avObjects.size() > 0){
											final Coach coach = new Coach(avObjects.get(0));
											Picasso.with(MyPageActivity.this)
											.load(coach.getAvatarURL())
											.resize(
													Util.instence(
															MyPageActivity.this)
															.dip2px(86),
															Util.instence(
																	MyPageActivity.this)
																	.dip2px(86))
																	.into(qrCoachIcon);
											qrCoachName.setText(coach.getFullName());
											qrCoachName.setTextColor(0xff1784fe);
											qrCoachNameTag.setVisibility(View.VISIBLE);
											qrCoachTips.setVisibility(View.GONE);
											coachBtn.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													StartApi.startCoachInfo(MyPageActivity.this,
															coach);
												}
											});
										}
										
										loadView.hideLoading();
									}});
							}
						} else {
							loadView.hideLoading();
						}
					}
				});
			}
		} else {
			// Student-info mode matches the viewed student with the current coach; an error and an
			// empty result are both treated as no transaction, and the card then shows the student
			// in grey with the tip text instead of the coach tag.
			AVQuery<AVObject> query = new AVQuery<AVObject>(
					"Transaction");
			query.whereEqualTo("studentId", coachStudent.getStudentId());
			query.whereEqualTo("coachId", curCoach.getCoachId());
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> list, AVException e) {
					if (e == null && (list != null && list.size() > 0)) {
						checkPayInfo(coachStudent);
						setContentVisible(true,true);
					} else {
						//没有交易信息
						setContentVisible(false,true);
						loadView.hideLoading();
						Picasso.with(MyPageActivity.this)
						.load(coachStudent.getAvatarURL())
						.resize(
								Util.instence(
										MyPageActivity.this)
										.dip2px(86),
										Util.instence(
												MyPageActivity.this)
												.dip2px(86))
												.into(qrCoachIcon);
						qrCoachName.setText(coachStudent.getFullName());
						qrCoachName.setTextColor(0xff616161);
						qrCoachNameTag.setVisibility(View.GONE);
						qrCoachTips.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	


	/**
	 * Matches the Transfer by the student's own myCoachId and takes the first one; on success it
	 * also starts checkMyCoachInfo for the header, fills method and order number, and continues to
	 * findPaymentStatus.
	 */
	private void checkPayInfo(final Student student) {
		if (student != null) {
			AVQuery<AVObject> query = new AVQuery<AVObject>(
					"Transfer");
			query.whereEqualTo("coachId", student.getMyCoachId());
			query.whereEqualTo("studentId", student.getStudentId());
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> list, AVException e) {
					if (e == null && list != null && list.size() > 0) {
						checkMyCoachInfo();
						Transfer transfer = new Transfer(list.get(0));
						payMethod.setText(transfer.payeeAccountType);
						orderNum.setText(transfer.transactionId);
						findPaymentStatus(transfer);
					} else {
						loadView.hideLoading();
					}
				}
			});
		}
	}

	/**
	 * Takes the first PaymentStatus with the transfer's transaction id; its creation date becomes
	 * the order time before the rows are built.
	 */
	private void findPaymentStatus(final Transfer transfer) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("PaymentStatus");
		query.whereEqualTo("transactionId", transfer.transactionId);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null && list != null && list.size() > 0) {
					Date creatTime = list.get(0).getCreatedAt();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(creatTime);
					int year = calendar.get(Calendar.YEAR);// 获取年份
					// Calendar.MONTH counts from 0, so adding 1 gives the usual month number; the
					// date parts are printed without zero padding, so day 5 shows as 5.
					int month = calendar.get(Calendar.MONTH) + 1;// 获取月份
					int day = calendar.get(Calendar.DATE);// 获取日

					orderTime.setText(year + "-" + month + "-" + day);
					PaymentStatus paymentStatus = new PaymentStatus(list
							.get(0));
					addPayInfoItem(paymentStatus, transfer);
				} else {
					loadView.hideLoading();
				}
			}
		});

	}

	/**
	 * Builds one row per stage, 1 to 5, each with a 13dp top margin; with currentStage 3, stages 1
	 * and 2 are paid, 3 is paying and 4 and 5 are unpaid, while a stage of 0 leaves all unpaid and
	 * 6 or more marks all paid.
	 */
	private void addPayInfoItem(PaymentStatus paymentStatus, Transfer transfer) {
		LinearLayout.LayoutParams item_p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		item_p.topMargin = Util.instence(this).dip2px(13);
		currentStage = paymentStatus.currentStage;
		amounts = new float[] { paymentStatus.stageOneAmount,
				paymentStatus.stageTwoAmount, paymentStatus.stageThreeAmount,
				paymentStatus.stageFourAmount, paymentStatus.StageFiveAmount };
		for (int i = 1; i < 6; i++) {
			PayInfoItem item = new PayInfoItem(this, i);
			// This activity receives each row's info and pay callbacks, which are onInfoBtnClick
			// and refreshUIAfterPay.
			item.setOnPayInfoPayCallBack(this);
			infoItems.add(item);
			if (i < currentStage) {
				// 已经支付完成的页面
				item.setItemValue(amounts[i - 1], transfer, paymentStatus,
						PayInfoItem.PayState.PAID, myCoach,isStudentInfo);

			} else if (i == currentStage) {
				// 正在支付，没有支付完成
				item.setItemValue(amounts[i - 1], transfer, paymentStatus,
						PayInfoItem.PayState.PAYING, myCoach,isStudentInfo);
			} else {
				// 没有支付的item
				item.setItemValue(amounts[i - 1], transfer, paymentStatus,
						PayInfoItem.PayState.UNPAID, myCoach,isStudentInfo);
			}
			payInfoLayout.addView(item.getLayout(), item_p);

		}
		// End of the payment chain, so the overlay is hidden here.
		loadView.hideLoading();
	}

	private void refreshUI(final Coach coach) {
		// Runs the view updates on the main thread whichever thread delivers the query callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				coachName.setText(coach.getFullName());
				// The int cast drops any fraction, so a price of 299.9 shows as ￥299.
				payCount.setText("￥" + (int)coach.getActualPrice());
				Picasso.with(MyPageActivity.this)
						.load(Uri.parse(coach.getAvatarURL()))
						.resize(Util.instence(MyPageActivity.this).dip2px(31),
								Util.instence(MyPageActivity.this).dip2px(31))
						.into(coachIcon);
			}
		});
	}

	@Override
	public void onSideItemClickEvent(boolean logout) {
		if (listAdapter != null) {
			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawers();
			}
			listAdapter.refreshSelectItem(4);
			if (logout) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.student_info_toolbar_back:
			finish();
			break;
			
		case R.id.student_info_toolbar_menu:
			if (menuDialog == null) {
				menuDialog = new MyPageMenuDialog(MyPageActivity.this, isStudentInfo);
			}
			menuDialog.show();
			break;
			
		// The zoom dialog is created once and reused; because myCoach is only set in own mode,
		// this tap does nothing in student-info mode.
		case R.id.id_my_page_coach_photo:
			if (myCoach != null) {
				if (zoomDialog == null) {
					zoomDialog = new ZoomImgDialog(MyPageActivity.this,
							R.style.zoom_dialog);
				}
				zoomDialog.setZoomImgeRes(myCoach.getAvatarURL(),
						myCoach.getFullName());
			}
			break;
		case R.id.id_my_page_coach_name:
			if (myCoach != null) {
				StartApi.startCoachInfo(MyPageActivity.this, myCoach);
			}
			break;
			// The call dialog is built once with the viewed student's phone and reused after that.
			case R.id.student_info_phone:
			if (callDialog == null) {
				callDialog = new CallDialog(MyPageActivity.this, "拨打学员：",
						coachStudent.getPhone());
			}
			callDialog.show();
			break;
		case R.id.id_pay_dialog_btn:
			infoLayout.setVisibility(View.INVISIBLE);
			infoBg.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Default resource ids; setInfoValue replaces this array on every call to match the mode.
	 */
	private  int[] tipIds = { R.string.my_page_pay_info_index_1,
			R.string.my_page_pay_info_index_2, R.string.my_page_pay_info_index_3,
			R.string.my_page_pay_info_index_4, R.string.my_page_pay_info_index_5 };
	/**
	 * Chinese numerals for stages one to five, indexed from zero.
	 */
	private String[] stageNumerals = { "一", "二", "三", "四", "五" };
	/**
	 * Filled from tipIds on every setInfoValue call before one entry is formatted.
	 */
	private String[] tips = new String[5];

	/**
	 * Fills the popup for one stage: it resolves the mode's tip strings, shows the time only when
	 * it is non-empty, builds the text from a stage heading plus that stage's tip formatted with
	 * the amount, then sets the icon and state text.
	 */
	private void setInfoValue(String timeStr, int currentStage, float amounts,
			PayInfoItem.PayState state,boolean isStudentInfo) {
		if(isStudentInfo) {
			tipIds = new int[] { R.string.student_info_pay_info_index_1,
					R.string.student_info_pay_info_index_2, R.string.student_info_pay_info_index_3,
					R.string.student_info_pay_info_index_4, R.string.student_info_pay_info_index_5 };
		} else {
			tipIds = new int[] { R.string.my_page_pay_info_index_1,
					R.string.my_page_pay_info_index_2, R.string.my_page_pay_info_index_3,
					R.string.my_page_pay_info_index_4, R.string.my_page_pay_info_index_5 };
		}
		for(int i = 0; i < tipIds.length; i++) {
			tips[i] = getResources().getString(tipIds[i]);
		}
		if (!TextUtils.isEmpty(timeStr)) {
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(timeStr);
		} else {
			timeView.setVisibility(View.GONE);
		}
		// Here currentStage is used as a zero-based index into stageNumerals and tips, so it must be 0 to
		// 4.
		String indexStr = String.format(getResources().getString(
				R.string.my_page_pay_info_index), stageNumerals[currentStage]);
		String curTip = indexStr
				+ String.format(tips[currentStage], amounts);
		infoView.setText(curTip);
		switch (state) {
		// Paying and unpaid stages share the not-paid icon, text and grey color; only paid stages
		// get the green paid text.
		case PAYING:
		case UNPAID:
			iconView.setImageResource(R.drawable.ic_havenotpay);
			if(isStudentInfo) {
				stateView.setText(R.string.student_info_pay_state_unpaid);
			} else {
				stateView.setText(R.string.my_page_pay_state_unpaid);
			}
			stateView.setTextColor(0xff616161);
			break;
		case PAID:
			iconView.setImageResource(R.drawable.ic_alreadypay);
			if(isStudentInfo) {
				stateView.setText(R.string.student_info_pay_state_paid);
			} else {
				stateView.setText(R.string.my_page_pay_state_paid);
			}
			stateView.setTextColor(0xff66be00);
			break;
		}
		infoLayout.invalidate();
	}

	@Override
	public void onInfoBtnClick(final View view, final String timeStr,
			final int currentStage, final float amounts, final PayInfoItem.PayState state,final boolean isStudentInfo) {
		// The popup text is set first so that the posted code measures the popup at its final
		// size.
		setInfoValue(timeStr, currentStage, amounts, state,isStudentInfo);
		// The double post waits until both the clicked view and the popup have been laid out, so
		// their sizes and window position are non-zero.
		view.post(new Runnable() {

			@Override
			public void run() {
				infoLayout.post(new Runnable() {

					@Override
					public void run() {
						int[] location = new int[2];
						view.getLocationInWindow(location);
						// Aligns the popup's right edge with the clicked view's left edge, for
						// example a view at x 600 and a popup 400 wide give leftMargin 200.
						int x = location[0] - infoLayout.getWidth();
						// Centers the popup on the view and converts window coordinates to
						// scrolled content coordinates: with view top 900, view height 100, popup
						// height 300, status bar 60, toolbar 150 and scroll 0, topMargin is
						// 900+50-150-60-150 = 590.
						int y = location[1] + view.getHeight() / 2
								- infoLayout.getHeight() / 2
								- Util.instence(MyPageActivity.this).getStatusBarHeight(MyPageActivity.this) - mToolbar.getHeight() + mScrollView.getScrollY();
						// Student-info mode does not subtract the toolbar height.
						if(isStudentInfo) {
							y = location[1] + view.getHeight() / 2
									- infoLayout.getHeight() / 2
									- Util.instence(MyPageActivity.this).getStatusBarHeight(MyPageActivity.this) + mScrollView.getScrollY();
									
						}
						FrameLayout.LayoutParams con_p = (FrameLayout.LayoutParams) infoLayout
								.getLayoutParams();
						con_p.leftMargin = x;
						con_p.topMargin = y;
						infoLayout.setLayoutParams(con_p);
						infoLayout.setVisibility(View.VISIBLE);
						infoBg.setVisibility(View.VISIBLE);
						btn.requestFocus();
					}
				});
			}
		});

	}

	@Override
	public void refreshUIAfterPay() {
		// Marks the current stage paid and moves the paying state to the next row; with
		// currentStage 2, row 1 becomes paid and row 2 paying with currentStage set to 3, while at
		// stage 5 the stage stays 5; currentStage must be 1 to 5 and the rows must exist.
		infoItems.get(currentStage - 1).setItemState(PayInfoItem.PayState.PAID);
		if (currentStage != 5) {
			currentStage++;
			infoItems.get(currentStage - 1).setItemState(PayInfoItem.PayState.PAYING);
		} else {
			infoItems.get(currentStage - 1).setItemState(PayInfoItem.PayState.PAID);
		}
	}
}
