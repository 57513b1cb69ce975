/*
 * Base screen that copies the shared session (student, coach, phone, user type) from MyApplication
 * into the saved-state bundle and puts it back on recreation. It also reports each resume and
 * pause to the Umeng analytics agent.
 */
package com.obritor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obritor.MyApplication;
import com.obritor.data.Coach;
import com.obritor.data.Student;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// The restore runs before super.onCreate. Each value is applied only if it was saved as
		// non-null, so missing entries leave the application's current values in place.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.getSerializable("curStudent") != null)
			{
				MyApplication.getInstance().setCurStudent(
						(Student) savedInstanceState.getSerializable("curStudent"));
			}
			if (savedInstanceState.getSerializable("curCoach") != null)
			{
				MyApplication.getInstance().setCurCoach(
						(Coach) savedInstanceState.getSerializable("curCoach"));
			}
			if (savedInstanceState.getString("curPhone") != null)
			{
				MyApplication.getInstance().setCurPhone(savedInstanceState.getString("curPhone"));
			}
			if (savedInstanceState.getString("userType") != null)
			{
				MyApplication.getInstance().setUserType(savedInstanceState.getString("userType"));
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.v("lgx", "BaseActivity  onSaveInstanceState!!!");
		Log.v("lgx", "getCurStudent  " + MyApplication.getInstance().getCurStudent());
		Log.v("lgx", "getCurCoach  " + MyApplication.getInstance().getCurCoach());
		Log.v("lgx", "getCurPhone  " + MyApplication.getInstance().getCurPhone());
		Log.v("lgx", "getUserType  " + MyApplication.getInstance().getUserType());

		// 这个是为了做screen orientation change时候的数据保存.很重要啊
		outState.putSerializable("curStudent", MyApplication.getInstance().getCurStudent());
		outState.putSerializable("curCoach", MyApplication.getInstance().getCurCoach());
		outState.putString("curPhone", MyApplication.getInstance().getCurPhone());
		outState.putString("userType", MyApplication.getInstance().getUserType());
		super.onSaveInstanceState(outState);
	}
}
