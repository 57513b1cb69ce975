/*
 * Runs phone-number sign-in and sign-up. The user picks register or login, enters an 11-digit
 * mobile number, receives an SMS code through SMSSDK and submits it; the account is then looked up
 * in AVOS Cloud. SMSSDK results reach eventHandler and are re-posted as messages to mHandler,
 * which also drives the resend countdown. curAction, phoneNum and existAVUser are set in the click
 * listener and read by later asynchronous callbacks, so the send-code step must come before a code
 * is submitted. A login is routed by the account's type field to the coach or student screens, and
 * a registration goes to RegistInfoActivity.
 */
package com.obritor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.obritor.widget.Loading;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoginActivity extends Activity {

	private Loading loading = null;
	private ImageView logoView;
	private LinearLayout registerLayout;
	private FrameLayout loginLayout;
	private Button loginBtn,registerBtn,sendBtn,sureBtn;
	private EditText phoneEdit,identifyEdit;
	/**
	 * True once the register or login button has opened the phone-entry panel, and reset by the
	 * back key; onKeyDown uses it to decide between closing the panel and exiting.
	 */
	private boolean clickBtn = false;
	/**
	 * Captured when the send-code button is pressed and reused for submitting the code, logging in
	 * and the extras passed on, so edits to the field after sending have no effect on those steps.
	 */
	private String phoneNum;
	private Action curAction;
	/**
	 * Seconds left in the resend countdown; it is decremented after each display, so the shown
	 * number runs from 60 down to 1.
	 */
	private int sendTime = 60;
	private Dialog betaUserDialog;
	private EventHandler eventHandler;
	/**
	 * Set only by the LOGIN branch of the send-code lookup; checkStudent reads it, so that lookup
	 * must have found the user first.
	 */
	private AVUser existAVUser;
	/**
	 * 是否是登录操作
	 * */
	public enum Action {
		/**登录*/
		LOGIN,
		/**注册*/
		REGISTE;
	}

	// 测试手机号码
	private String testUser = "18888888888";

	/**
	 * Created in a field initializer while the activity is constructed, so it is bound to the main
	 * thread and handles SDK results and countdown ticks there.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * Static and holding only a WeakReference to the activity, so queued delayed messages do not
	 * keep a destroyed activity reachable. what 0 carries an SMSSDK result (arg1 event, arg2
	 * result, obj data), what 1 is a countdown tick and what 2 ends the countdown.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<LoginActivity> mActivity;

		public MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity loginActivity = mActivity.get();
			if (loginActivity != null) {
				if (msg.what == 0) {
					loginActivity.loading.hideLoading();
					int event = msg.arg1;
					int result = msg.arg2;
					Object data = msg.obj;
					Log.i("lgx", "result=" + result);
					loginActivity.loading.hideLoading();
					// Only a completed verification-code submission moves the flow on, via
					// smssdCheckSuccess; a completed code request just shows a toast.
					if (result == SMSSDK.RESULT_COMPLETE) {
						Log.i("lgx", "event=" + event);
						// 判断馈信息是不是在操作成功
						if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
							// 提交验证码成功
							loginActivity.smssdCheckSuccess();
						} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
							// 请求验证码成功
							Toast.makeText(loginActivity, loginActivity.getResources().getText(R.string.identify_tips_code_isSended), Toast.LENGTH_SHORT).show();
						} else {
							((Throwable) data).printStackTrace();
							Log.i("lgx", "event=" + event);
						}
					} else if (result == SMSSDK.RESULT_ERROR) {
						Toast.makeText(loginActivity, "验证码错误，请确认后重新输入", Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 1) {
					// Each tick shows the current count and then decrements it. Example:
					// sendCodeBtnState shows (60) and leaves 59, the first tick shows (59) and
					// leaves 58, and the tick that shows (1) leaves 0, which ends the loop with
					// message 2.
					loginActivity.sendBtn.setClickable(false);
					loginActivity.sendBtn.setText("重新发送(" + loginActivity.sendTime-- + ")");
					if (loginActivity.sendTime > 0) {
						loginActivity.mHandler.sendEmptyMessageDelayed(1, 1000);
					} else {
						loginActivity.mHandler.sendEmptyMessage(2);
					}
				} else if (msg.what == 2) {
					// Restores the send button after the countdown reaches zero, so a new code can
					// be requested.
					loginActivity.sendBtn.setClickable(true);
					loginActivity.sendBtn.setText(R.string.send_identify_code);
				}
			}
		}
	}


	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				// Both entry buttons run the same panel transition and differ only in curAction,
				// which decides how the send-code lookup result is interpreted.
				case R.id.id_new_user:
					//新用户注册
					curAction = Action.REGISTE;
					clickBtn = true;
					animEvent(loginLayout, View.GONE);
					animEvent(registerLayout, View.VISIBLE);
					// Focus and the soft keyboard are requested 100 ms later, after the register
					// panel has just been made visible.
					phoneEdit.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!phoneEdit.hasFocus()){
								phoneEdit.requestFocus();
							}
							showInputView(phoneEdit);
						}
					}, 100);
					break;
				case R.id.id_user_login:
					// 已有账号进行登录
					curAction = Action.LOGIN;
					clickBtn = true;
					animEvent(loginLayout, View.GONE);
					animEvent(registerLayout, View.VISIBLE);
					phoneEdit.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!phoneEdit.hasFocus()){
								phoneEdit.requestFocus();
							}
							showInputView(phoneEdit);
						}
					}, 100);
					break;
				case R.id.id_send_code_btn:
					// 发送验证码
					loading.showLoading();
					// The number is read from the field without re-validating it here; the button
					// only becomes visible after judgePhoneNums passes.
					phoneNum = phoneEdit.getText().toString();
					AVQuery<AVUser> query = AVUser.getQuery();
					// Looks up an existing account whose username is the phone number; LOGIN needs
					// a match, while REGISTE needs none.
					query.whereEqualTo("username", phoneNum);
					query.findInBackground(new FindCallback<AVUser>() {
						@Override
						public void done(List<AVUser> avObjects, AVException e) {
							if (curAction.equals(Action.LOGIN)){
								if (e == null) {
									if (avObjects != null && avObjects.size() > 0){
										existAVUser = avObjects.get(0);
										Log.d("lgx", "seach success: " + avObjects.size()
												+ " items  " + String.valueOf(curAction));
										// 登录 , 验证用户存在，发送验证码
										if (testUser.equals(phoneNum)){
											checkStudent();
										}else {
											// Requests a code for country code 86 and starts the
											// 60-second resend countdown; the SDK's answer arrives
											// later through eventHandler.
											SMSSDK.getVerificationCode("86",phoneNum);
											sendCodeBtnState();
										}
									}else {
										loading.hideLoading();
										Toast.makeText(LoginActivity.this, getResources().getText(R.string.user_does_exist_tips), Toast.LENGTH_SHORT).show();
									}
								} else {
									Log.d("lgx", "seach fail: " + e.getMessage()
											+ String.valueOf(curAction));
									loading.hideLoading();
									Toast.makeText(LoginActivity.this, getResources().getText(R.string.user_does_exist_tips), Toast.LENGTH_SHORT).show();
								}
							} else if (curAction.equals(Action.REGISTE)) {
								if (e == null) {
									Log.d("lgx", "seach success: " + avObjects.size()
											+ " items  " + String.valueOf(curAction));
									if (avObjects != null && avObjects.size() != 0) {
										loading.hideLoading();
										Toast.makeText(LoginActivity.this, getResources().getText(R.string.user_already_exist_tips), Toast.LENGTH_SHORT).show();
									} else {
										// 注册，用户不存在(非内测用户不可注册)，发送验证码
										checkBetaUser(phoneNum);
									}
								} else {
									loading.hideLoading();
									Log.d("lgx", "seach fail: " + e.getMessage()
											+ String.valueOf(curAction));
								}

							}
						}
					});
					break;
				case R.id.id_sure_code_btn:
					// 确定验证码
					String identify_code = identifyEdit.getText().toString();
					loading.showLoading();
					// An empty code or no earlier send-code step sends nothing and only dismisses
					// the loading indicator.
					if (!identify_code.isEmpty() && phoneNum != null){
						// The outcome comes back asynchronously through eventHandler and mHandler,
						// not from this call.
						SMSSDK.submitVerificationCode( "86", phoneNum, identify_code);
					} else {
						loading.hideLoading();
					}
					break;
			}
		}
	};

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()){
				case R.id.id_identifyCode_edit:
					// The confirm button fades in while the code field has focus and fades out
					// when it loses focus, and becomes INVISIBLE only after the fade ends so it
					// stays drawn during the animation.
					if (hasFocus){
						sureBtn.setVisibility(View.VISIBLE);
						AlphaAnimation animation = new AlphaAnimation(0f,1f);
						animation.setDuration(300);
						animation.setInterpolator(new AccelerateDecelerateInterpolator());
						sureBtn.startAnimation(animation);
					} else {
						if (sureBtn.getVisibility() == View.VISIBLE){
							sureBtn.clearAnimation();
							AlphaAnimation animation = new AlphaAnimation(1f,0f);
							animation.setDuration(300);
							animation.setInterpolator(new AccelerateDecelerateInterpolator());
							sureBtn.startAnimation(animation);
							animation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									sureBtn.setVisibility(View.INVISIBLE);
									sureBtn.clearAnimation();
								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}
							});
						}
					}
					break;
				case R.id.id_phone_edit:
					// Regaining focus re-shows the send button if the field already holds a valid
					// number, for example after returning to the field.
					String phone = phoneEdit.getText().toString();
					if (phone != null){
						if (judgePhoneNums(phone)) {
							sendBtn.setVisibility(View.VISIBLE);
						}
					}
					break;
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The send button is shown only at exactly 11 characters that also pass isMobileNO;
			// any other length, or an 11-character string that fails the pattern, fades it out if
			// it is visible.
			if (s.length() == 11) {
				if (judgePhoneNums(s.toString())) {
					sendBtn.setVisibility(View.VISIBLE);
					AlphaAnimation animation = new AlphaAnimation(0f, 1f);
					animation.setDuration(300);
					animation.setInterpolator(new AccelerateDecelerateInterpolator());
					sendBtn.startAnimation(animation);
				} else {
					if (s.length() != 0){
						// Shown only when 11 characters fail the pattern, such as 12345678901,
						// whose second digit is 2.
						Toast.makeText(LoginActivity.this, R.string.edit_phone_sure_tips, Toast.LENGTH_SHORT).show();
					}
					if (sendBtn.getVisibility() == View.VISIBLE) {
						sendBtn.clearAnimation();
						AlphaAnimation animation = new AlphaAnimation(1f, 0f);
						animation.setDuration(300);
						animation.setInterpolator(new AccelerateDecelerateInterpolator());
						sendBtn.startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The button is hidden only when the fade-out ends, so it stays
								// drawn while fading.
								sendBtn.setVisibility(View.INVISIBLE);
								sendBtn.clearAnimation();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
					}
				}

			} else {
				if (sendBtn.getVisibility() == View.VISIBLE) {
					sendBtn.clearAnimation();
					AlphaAnimation animation = new AlphaAnimation(1f, 0f);
					animation.setDuration(300);
					animation.setInterpolator(new AccelerateDecelerateInterpolator());
					sendBtn.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							sendBtn.setVisibility(View.INVISIBLE);
							sendBtn.clearAnimation();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before inieVent, which attaches listeners to the views it finds, and
		// initSMSSDK registers the handler before any code can be requested.
		setContentView(R.layout.activity_login);
		initView();
		initSMSSDK();
		inieVent();
	}

	private void initSMSSDK() {
		// 初始化mob短信验证SDK
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY","YOUR_SMSSDK_APP_SECRET",false);
		// 创建EventHandler对象
		eventHandler = new EventHandler() {
			// Forwards every SDK event to mHandler as a what 0 message, so the result is handled
			// on the main thread.
			public void afterEvent(int event, int result, Object data) {
				Message msg = mHandler.obtainMessage(0);
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		};
		// 注册监听器
		SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  // umeng 账户统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity's handler and then every handler registered with SMSSDK.
		SMSSDK.unregisterEventHandler(eventHandler);
		SMSSDK.unregisterAllEventHandler();
	}

	private void initView() {
		loginLayout = (FrameLayout) Util.instence(this).$(LoginActivity.this, R.id.id_loginLayout);
		registerLayout = (LinearLayout) Util.instence(this).$(LoginActivity.this, R.id.id_registerLayout);
		logoView = (ImageView) Util.instence(this).$(LoginActivity.this, R.id.id_logo);
		registerBtn = (Button) Util.instence(this).$(LoginActivity.this, R.id.id_new_user);
		registerBtn.getPaint().setFakeBoldText(true);
		loginBtn = (Button) Util.instence(this).$(LoginActivity.this, R.id.id_user_login);
		loginBtn.getPaint().setFakeBoldText(true);
		phoneEdit = (EditText) Util.instence(this).$(LoginActivity.this, R.id.id_phone_edit);
		phoneEdit.getPaint().setFakeBoldText(true);
		identifyEdit = (EditText) Util.instence(this).$(LoginActivity.this, R.id.id_identifyCode_edit);
		identifyEdit.getPaint().setFakeBoldText(true);
		sendBtn = (Button) Util.instence(this).$(LoginActivity.this, R.id.id_send_code_btn);
		sureBtn = (Button) Util.instence(this).$(LoginActivity.this, R.id.id_sure_code_btn);
		// The shared loading indicator is shown at the start of each network step and hidden on
		// each failure path.
		loading = new Loading(this);
	}

	private void inieVent() {
		registerBtn.setOnClickListener(mClickListener);
		loginBtn.setOnClickListener(mClickListener);
		sendBtn.setOnClickListener(mClickListener);
		sureBtn.setOnClickListener(mClickListener);
		phoneEdit.addTextChangedListener(textWatcher);
		phoneEdit.setOnFocusChangeListener(focusChangeListener);
		identifyEdit.setOnFocusChangeListener(focusChangeListener);
	}

	public void smssdCheckSuccess() {
		// In the LOGIN case this reuses existAVUser from the send-code lookup, so the code must
		// have been requested in this session.
		identifyEdit.requestFocus();
		// 注册或登录成功，需要根据用户类型，跳转到相应的页面
		if (curAction.equals(Action.LOGIN)) {
			checkStudent();
		} else if (curAction.equals(Action.REGISTE)) {
			// need_sign true marks a fresh registration; checkStudent passes false for a student
			// account that exists but has no Student record.
			Intent it = new Intent(this, RegistInfoActivity.class);
			it.putExtra("phone", phoneNum);
			it.putExtra("need_sign", true);
			this.startActivity(it);
			finish();
			// Unregistered after finish so no further SDK results reach this activity.
			SMSSDK.unregisterEventHandler(eventHandler);
		}
	}

	// 从内测库中查询，是否有该用户
	private void checkBetaUser(String phone){
		// A lookup error is treated like a missing entry and shows the not-allowed dialog.
		AVQuery<AVObject> query = new AVQuery<AVObject>("BetaUser");
		query.whereEqualTo("phoneNumber",phone);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null){
					// 内测用户
					if (avObjects !=null && avObjects.size() > 0){
						// 发送验证码
						SMSSDK.getVerificationCode("86", phoneNum);
						sendCodeBtnState();
					}else {
						loading.hideLoading();
						// 非内测用户
						if (betaUserDialog == null){
							initBetaUserDialog();
						}
						betaUserDialog.show();
					}
				}else {
					loading.hideLoading();
					// 非内测用户
					if (betaUserDialog == null){
						initBetaUserDialog();
					}
					betaUserDialog.show();
				}
			}
		});
	}

	private void initBetaUserDialog(){
		betaUserDialog = new Dialog(LoginActivity.this, R.style.my_dialog);
		View view = View.inflate(LoginActivity.this, R.layout.beta_user_dialog, null);
		TextView btn = (TextView) view.findViewById(R.id.beta_user_dialog_btn);
		betaUserDialog.setContentView(view);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing only closes the dialog; the user stays on the phone-entry panel.
				if (betaUserDialog != null){
					betaUserDialog.dismiss();
				}
			}
		});
	}

	private void checkStudent() {
		// The account's type is stored in the application object before the profile lookup, and
		// selects the Coach or Student table keyed by the account's objectId; any other type
		// leaves query null, so no lookup runs.
		final String type = existAVUser.getString("type");
		// 把用户类型写入本地
		MyApplication.getInstance().setUserType(type);
		MyApplication.getInstance().setCurPhone(existAVUser.getUsername());
		// 根据用户类型，去相应的库里面查询数据
		AVQuery<AVObject> query = null;
		if (type.equals(MyApplication.USER_TYPE_COACH)) {
			query = new AVQuery<AVObject>("Coach");
			query.whereEqualTo("coachId", existAVUser.getObjectId());
		} else if (type.equals(MyApplication.USER_TYPE_STUDENT)) {
			query = new AVQuery<AVObject>("Student");
			query.whereEqualTo("studentId", existAVUser.getObjectId());
		}
		if (query != null) {
			query.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(final List<AVObject> avObjects, AVException e) {
					if (e == null) {
						if (avObjects != null && avObjects.size() > 0) {
							// The phone number is passed as both username and password to log in.
							AVUser.logInInBackground(phoneNum, phoneNum, new LogInCallback<AVUser>() {
								public void done(AVUser user, AVException e) {
									if (user != null) {
										// 登录成功 去相关的页面
										if (type.equals(MyApplication.USER_TYPE_COACH)) {
											// The first matching profile row becomes the current
											// coach or student before the matching screen starts.
											MyApplication.getInstance().setCurCoach(new Coach(avObjects.get(0)));
											StartApi.startPracticeTimeActivity(LoginActivity.this);
										} else if (type.equals(MyApplication.USER_TYPE_STUDENT)) {
											MobclickAgent.onProfileSignIn(avObjects.get(0).getString("studentId")); // umeng 账户统计
											MyApplication.getInstance().setCurStudent(new Student(avObjects.get(0)));
											StartApi.startHahaStudent(LoginActivity.this,user.getUsername(),user.getObjectId());
										}
										finish();
										SMSSDK.unregisterEventHandler(eventHandler);
									} else {
										loading.hideLoading();
										Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
									}
								}
							});
						} else {
							// A coach with no Coach record cannot continue, while a student with
							// no Student record is sent to fill in registration info with
							// need_sign false.
							if (type.equals(MyApplication.USER_TYPE_COACH)) {
								loading.hideLoading();
								Toast.makeText(LoginActivity.this, "登录失败...", Toast.LENGTH_SHORT).show();
							} else {
								Intent it = new Intent(LoginActivity.this, RegistInfoActivity.class);
								it.putExtra("phone", phoneNum);
								it.putExtra("need_sign", false);
								LoginActivity.this.startActivity(it);
								finish();
								SMSSDK.unregisterEventHandler(eventHandler);
							}
						}
					} else {
						loading.hideLoading();
						Toast.makeText(LoginActivity.this, "登录失败...", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void showInputView(EditText editText){
		InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	private void sendCodeBtnState() {
		sendTime = 60;
		sendBtn.setClickable(false);
		// Shows 60 right away and leaves 59; message 1 is sent immediately, so the first tick
		// follows without a delay.
		sendBtn.setText("重新发送(" + sendTime-- + ")");
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pending countdown messages are cancelled on back before the panel check, so the
		// countdown does not resume after the panel closes.
		if (clickBtn) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				mHandler.removeMessages(1);
				mHandler.removeMessages(2);
				// When the phone panel is open, back reverses the transition, clears both fields
				// and resets the send button, and returns true so the key is consumed.
				if (loginLayout.getVisibility() != View.VISIBLE) {
					animEvent(registerLayout, View.GONE);
					animEvent(loginLayout, View.VISIBLE);
					clickBtn = false;
					phoneEdit.setText("");
					identifyEdit.setText("");
					sendBtn.setClickable(true);
					sendBtn.setText(R.string.send_identify_code);
					return true;
				} else {
					// With the entry buttons showing, back asks the application to exit and the
					// key still goes on to the default handling.
					MyApplication.getInstance().exit();
				}
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				MyApplication.getInstance().exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
/**
	 * 执行属性动画
	 * @param view  目标视图
	 * @param visible 是隐藏动画还是显示动画(View.GONE或View.VISIBLE)
	 */
	private void animEvent(final View view, final int visible){
		// The show path slides the view up from an offset derived from Util.px2dip(100) to its
		// place, while fading from 0.1 to full opacity.
		if (visible == View.VISIBLE){
			view.setVisibility(View.VISIBLE);
			AnimationSet animSet = new AnimationSet(false);
			animSet.setDuration(300);
			animSet.setInterpolator(new AccelerateDecelerateInterpolator());
			final TranslateAnimation transAnim=new TranslateAnimation(0,0, Util.instence(LoginActivity.this).px2dip(100),0);
			AlphaAnimation alphaAnim = new AlphaAnimation(0.1f,1.0f);
			animSet.addAnimation(transAnim);
			animSet.addAnimation(alphaAnim);
			view.startAnimation(animSet);
		}else {
			// The hide path keeps the view VISIBLE so the slide-up and fade to 0 can be seen, then
			// applies the requested visibility, such as GONE, when the animation ends.
			view.setVisibility(View.VISIBLE);
			AnimationSet animSet = new AnimationSet(false);
			animSet.setDuration(300);
			animSet.setInterpolator(new AccelerateDecelerateInterpolator());
			final TranslateAnimation transAnim=new TranslateAnimation(0,0,0,-Util.instence(LoginActivity.this).px2dip(100));
			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f,0.0f);
			animSet.addAnimation(transAnim);
			animSet.addAnimation(alphaAnim);
			view.startAnimation(animSet);
			animSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(visible);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	/**
	 * 验证手机号码
	 * @param phoneNums
	 * @return
	 */
	private boolean judgePhoneNums(String phoneNums) {
		// Both checks are needed only for a clear result on empty input, since the pattern alone
		// already requires 11 characters.
		return isMatchLength(phoneNums, 11) && isMobileNO(phoneNums);
	}

	/**
	 * 判断手机号码是否合理
	 *
	 * @param mobileNums
	 */
	public static boolean isMobileNO(String mobileNums) {
		/*
         * 第一位必定为1，第二位为3至9，其他位置的可以为0-9
         */
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3至9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// Empty or null input returns false before matching. Example: 13912345678 passes, while
		// 12912345678 fails at the second digit.
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			return mobileNums.matches(telRegex);
	}

	/**
	 * 判断一个字符串的位数
	 *
	 * @param str
	 * @param length
	 * @return
	 */
	public static boolean isMatchLength(String str, int length) {
		// An empty string is rejected outright; otherwise only the exact length passes, so
		// 1391234567 with 10 characters fails for length 11.
		if (str.isEmpty()) {
			return false;
		} else {
			return str.length() == length ? true : false;
		}
	}
}
