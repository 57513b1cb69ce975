/*
 * Sets up the cloud backend and the map SDK when the process starts, and exposes the running
 * object as a static singleton. It holds the session state that activities share: user type,
 * phone, and the current student or coach record. Screens read and write this state through the
 * getters and setters. It also keeps a list of registered activities so exit() can finish them all
 * at once. The two restart helpers fill the session from the logged-in backend user, and their
 * record is only set once an asynchronous query returns.
 */
package com.obritor;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.SDKInitializer;
import com.obritor.data.Coach;
import com.obritor.data.Student;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application
{

	private static String APP_ID = "YOUR_APP_ID";
	private static String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Stays null until onCreate runs, so getInstance() returns null before then.
	 */
	private static MyApplication instance; // 唯一实例
	public static String USER_TYPE_STUDENT = "student";
	public static String USER_TYPE_COACH = "coach";
	/**
	 * Compared against USER_TYPE_STUDENT or USER_TYPE_COACH; it may also be null before login or
	 * restore.
	 */
	private String userType = null; // 用户类型coach或student
	private Student curStudent; // 学生账号
	private Coach curCoach; // 教练账号
	private String curPhone; // 当前使用的电话号码，登录或注册时
	private List<Activity> mList = new LinkedList<Activity>();
	public void onCreate()
	{
		super.onCreate();
		Log.v("lgx", "MyApplication  is  onCreate!!!! ");
		AVOSCloud.initialize(this, APP_ID, APP_KEY);
		
		SDKInitializer.initialize(this);

		// This is assigned only after both SDKs are initialized, so any code that reaches
		// getInstance() sees an initialized backend.
		instance = this;
	}

	public static synchronized MyApplication getInstance()
	{
		return instance;
	}

	public void setCurStudent(Student curStudent)
	{
		this.curStudent = curStudent;
	}

	public Student getCurStudent()
	{
		return curStudent;
	}

	public void setCurCoach(Coach curCoach)
	{
		this.curCoach = curCoach;
	}

	public Coach getCurCoach()
	{
		return curCoach;
	}

	public void setUserType(String userType)
	{
		this.userType = userType;
	}

	public String getUserType()
	{
		return userType;
	}

	public void setCurPhone(String curPhone)
	{
		this.curPhone = curPhone;
	}

	public String getCurPhone()
	{
		return curPhone;
	}

	/**
	 * Sets the type and phone straight away, but curStudent is set later on a background callback,
	 * so a caller reading it right after this returns sees the old value.
	 */
	private void getRestartStudentData()
	{
		AVUser existAVUser = AVUser.getCurrentUser();
		if (existAVUser != null)
		{
			String type = existAVUser.getString("type");
			setUserType(type);
			setCurPhone(existAVUser.getUsername());
			AVQuery<AVObject> studentQ = new AVQuery<AVObject>("Student");
			studentQ.whereEqualTo("studentId", existAVUser.getObjectId());
			if (studentQ != null)
			{
				studentQ.findInBackground(new FindCallback<AVObject>()
				{
					@Override
					public void done(List<AVObject> list, AVException e)
					{
						// If several Student rows match, the first is used. On an error or no
						// match, curStudent keeps its previous value.
						if (e == null && list != null && list.size() > 0)
						{
							curStudent = new Student(list.get(0));
						}

					}
				});
			}
		}
	}

	/**
	 * Same flow as the student version, but it queries the Coach class by coachId and fills
	 * curCoach asynchronously.
	 */
	private void getRestartCoachData()
	{
		AVUser existAVUser = AVUser.getCurrentUser();
		if (existAVUser != null)
		{
			String type = existAVUser.getString("type");
			setUserType(type);
			setCurPhone(existAVUser.getUsername());
			AVQuery<AVObject> coachQ = new AVQuery<AVObject>("Coach");
			coachQ.whereEqualTo("coachId", existAVUser.getObjectId());
			if (coachQ != null)
			{
				coachQ.findInBackground(new FindCallback<AVObject>()
				{
					@Override
					public void done(List<AVObject> list, AVException e)
					{
						if (e == null && list != null && list.size() > 0)
						{
							curCoach = new Coach(list.get(0));
						}

					}
				});
			}
		}
	}

	/**
	 * Activities stay referenced here until they are destroyed, or exit() or clearMList() runs.
	 */
	public void addActivity(Activity activity)
	{
		mList.add(activity);
	}

	public void removeActivity(Activity activity)
	{
		mList.remove(activity);
	}

	/**
	 * Each non-null activity is finished and then the list is cleared. If an exception occurs
	 * partway, it is printed and the list is not cleared.
	 */
	public void exit()
	{
		if (mList != null && mList.size() > 0)
		{
			try
			{
				for (Activity activity : mList)
				{
					if (activity != null)
					{
						activity.finish();
					}
				}
				mList.clear();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Drops the references without finishing any activity.
	 */
	public void clearMList()
	{
		if(mList!=null)
		{
			mList.clear();
		}
	}
	@Override
    public void onLowMemory()
	{
        super.onLowMemory();
        System.gc();
    }
}
