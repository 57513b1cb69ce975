/*
 * A coach adds a bookable time slot on this screen. Date, start time, end time and course are
 * picked on wheel dialogs, and each confirm listener stores its choice in a field. done() checks
 * those fields and shows a confirmation dialog. Pressing its button runs judgement(), which loads
 * this coach's existing schedules for that day and rejects any overlap. Otherwise commit() saves a
 * Schedule and sends ADD_TIME_ACTION as a local broadcast. The date wheel reshapes its own month
 * and day columns through dateChange as the year or month changes.
 */
package com.obritor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obritor.R;
import com.obritor.data.Schedule;
import com.obritor.dialog.AddTimeDialog;
import com.obritor.dialog.ButtonLayout;
import com.obritor.util.Util;
import com.obritor.widget.CustomWheelDialog;
import com.obritor.widget.CustomWheelDialog.OnConfirmListener;
import com.obritor.widget.CustomWheelDialog.OnWheelChangeListener;
import com.obritor.widget.Loading;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddTimeActivity extends BaseBackBarActivity implements OnClickListener
{
	/**
	 * Sent through LocalBroadcastManager only after a successful save, so listeners can reload
	 * their schedule lists.
	 */
	public static final String ADD_TIME_ACTION = "add_time_action"; // intent
																	// action
																	// 添加参数
	private static final String[][] COURSE = { { "科目二", "科目三" } }; // 教练的科目
	private FrameLayout selectDate = null; // 选择预约日期
	private FrameLayout selectStartTime = null; // 选择开始时间
	private FrameLayout selectEndTime = null; // 选择结束时间
	private FrameLayout selectCourse = null; // 选择预约科目
	/**
	 * Holds year, month and day strings taken from the wheel. The month is 1-based, so every
	 * Calendar use subtracts 1.
	 */
	private String[] date = null; // 选择日期
	/**
	 * Holds hour and minute strings. Minutes are zero-padded (for example "05"), and
	 * Integer.valueOf still parses them as 5. endTime has the same form.
	 */
	private String[] startTime = null; // 选择开始时间
	private String[] endTime = null; // 选择结束时间
	private String course = ""; // 选择科目
	private CustomWheelDialog dateWheelDialog = null; // 滚轮
	private String coachId = ""; // 教练id
	private Loading loading = null; // 对话框
	private TextView selectedDate = null; // 日期
	private TextView selectedStartTime = null; // 开始时间
	private TextView selectedEndTime = null; // 结束时间
	private TextView selectedCourse = null; // 科目

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_add_time);
		super.onCreate(savedInstanceState);
		// Taken from the launching intent. If it is empty after recreation, the value saved in
		// onSaveInstanceState is used instead.
		coachId = getIntent().getStringExtra("coachId");
		// 这个是为了做screen orientation change时候的数据恢复.
		if (TextUtils.isEmpty(coachId) && savedInstanceState != null && savedInstanceState.getString("add_coachId") != null)
		{
			coachId = savedInstanceState.getString("add_coachId");
		}
		updateDoneTxt(getResources().getString(R.string.add_time_next_step));
		selectDate = (FrameLayout) Util.instence(this).$(this, R.id.select_date);
		selectStartTime = (FrameLayout) Util.instence(this).$(this, R.id.select_start_time);
		selectEndTime = (FrameLayout) Util.instence(this).$(this, R.id.select_end_time);
		selectCourse = (FrameLayout) Util.instence(this).$(this, R.id.select_course);
		selectedDate = (TextView) Util.instence(this).$(this, R.id.selected_date);
		selectedStartTime = (TextView) Util.instence(this).$(this, R.id.selected_start_time);
		selectedEndTime = (TextView) Util.instence(this).$(this, R.id.selected_end_time);
		selectedCourse = (TextView) Util.instence(this).$(this, R.id.selected_course);
		selectDate.setOnClickListener(this);
		selectStartTime.setOnClickListener(this);
		selectEndTime.setOnClickListener(this);
		selectCourse.setOnClickListener(this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// 这个是为了做screen orientation change时候的数据保存.
		outState.putString("add_coachId", coachId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(selectDate))
		{
			// The date dialog is created once and reused because dateChange reaches it through
			// dateWheelDialog to refresh its columns. The time and course dialogs are built fresh
			// on each click.
			if (dateWheelDialog == null)
			{
				dateWheelDialog = new CustomWheelDialog(AddTimeActivity.this, dateConfirm, getDate());
			}
			dateWheelDialog.setOnWheelChangedListener(dateChange); // 注意这个要在show()前面.
			dateWheelDialog.show();
		}
		else if (v.equals(selectStartTime))
		{
			CustomWheelDialog dialog = new CustomWheelDialog(AddTimeActivity.this, startConfirm, getTime());
			dialog.show();
		}
		else if (v.equals(selectEndTime))
		{
			CustomWheelDialog dialog = new CustomWheelDialog(AddTimeActivity.this, endConfirm, getTime());
			dialog.show();
		}
		else if (v.equals(selectCourse))
		{
			CustomWheelDialog dialog = new CustomWheelDialog(AddTimeActivity.this, courseConfirm, COURSE);
			dialog.show();
		}
	}

	/**
	 * Always returns true, so callers can show a message and return in one statement.
	 */
	private boolean showToast(int id)
	{
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected boolean done()
	{
		// The fields are checked in order: date, start, end, course. The first missing one shows
		// its message and stops validation.
		if (date == null)
		{
			// please select date
			return showToast(R.string.add_time_please_select_date);
		}
		if (startTime == null)
		{
			return showToast(R.string.add_time_please_select_start_time);
		}
		if (endTime == null)
		{
			return showToast(R.string.add_time_please_select_end_time);
		}
		if (course == null || course.equals(""))
		{
			return showToast(R.string.add_time_please_select_course);
		}

		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(System.currentTimeMillis());

		Calendar startcalendar = Calendar.getInstance();
		// The calendar is not cleared, so it keeps the current seconds. For example, if today
		// 09:00 is chosen at 10:15, current is after start and the slot is refused.
		startcalendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), Integer.valueOf(startTime[0]), Integer.valueOf(startTime[1]));
		if (current.after(startcalendar))
		{
			Toast.makeText(this, "开始时间小于当前时间", Toast.LENGTH_SHORT).show();
			return false;
		}

		Calendar endcalendar = Calendar.getInstance();
		endcalendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), Integer.valueOf(endTime[0]), Integer.valueOf(endTime[1]));
		// An end equal to the start passes this check, but the one-hour rule below rejects it.
		if (startcalendar.after(endcalendar))
		{
			Toast.makeText(this, "结束时间小于开始时间", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Times are converted to minutes since midnight. For example, start 9:30 gives 570 and end
		// 10:15 gives 615. The difference is 45, which is below 60, so the slot is rejected.
		int startmin = Integer.valueOf(startTime[0]) * 60 + (Integer.valueOf(startTime[1]));
		int endmin = Integer.valueOf(endTime[0]) * 60 + (Integer.valueOf(endTime[1]));
		int min = endmin - startmin;
		if (min < 60)
		{
			// study time is at least 1 hour
			return showToast(R.string.add_time_study_time_error);
		}


		// The resource string is a format with one placeholder. It is filled with the date and
		// times, then a newline, then the course.
		String content = getResources().getString(R.string.add_time_your_add);
		String d = String.format(getResources().getString(R.string.reservation_date), date[0], date[1], date[2]);
		StringBuilder builder = new StringBuilder();
		builder.append(d).append("  ").append(startTime[0]).append(":").append(startTime[1]).append(" 到 ").append(endTime[0]).append(":").append(endTime[1]).append("\n").append(course);
		content = String.format(content, builder.toString());
		// getBaseInfo colours the text from the first newline onward, so the course line appears
		// in the theme colour.
		SpannableString string = getBaseInfo(content, getResources().getColor(R.color.app_theme_color), "\n");
		AddTimeDialog dialog = new AddTimeDialog(AddTimeActivity.this, string);
		dialog.setOnButtonClickListener(commitListener);
		dialog.show();
		return true;
	}

	OnWheelChangeListener dateChange = new OnWheelChangeListener()
	{ // 一开始是默认的两年两个月的数据，如果选择的是本年，则不能显示上月了。如果选了本月，则不显示上月。如果选了非本年，则开始月按照全月显示处理。

		// changePos is the index of the wheel column that moved (0 year, 1 month), and current
		// holds the selected text of each column.
		@Override
		public void onChange(int changePos, String[] current)
		{
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTimeInMillis(System.currentTimeMillis());
			int y = currentCalendar.get(Calendar.YEAR);
			int m = currentCalendar.get(Calendar.MONTH);
			m += 1; // 当前月是多少
			int d = currentCalendar.get(Calendar.DAY_OF_MONTH); // 当前日是多少。

			if (changePos == 0)
			{
				// Returning to the current year restores the default month and day columns from
				// getDate(), leaving out its year column.
				if (y == Integer.valueOf(current[0]))
				{
					String[][] temp = getDate(); // 取回默认的
					String[][] data = new String[][] { temp[1], temp[2] };
					// 不需要年了...
					dateWheelDialog.refreshUI(new int[] { 1, 2 }, data);
					return;
				}
				// Another year can only be offered in December, per getDate(), and then only
				// January is listed, with January's day count.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, Integer.valueOf(current[0]));
				calendar.set(Calendar.MONTH, Calendar.JANUARY);
				String[] month = null;
				if (m == 12)
				{
					month = new String[] { "1" };
				}
				int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				String[] day = new String[max];
				for (int i = 0; i < max; i++)
				{
					day[i] = String.valueOf(i + 1);
				}
				// 需要刷新月份和日期
				dateWheelDialog.refreshUI(new int[] { 1, 2 }, new String[][] { month, day });
			}
			else if (changePos == 1)
			{
				Calendar calendar = Calendar.getInstance();
				// 先设为1日，避免当前日超出所选月份的天数而滚到下个月
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.YEAR, Integer.valueOf(current[0]));
				calendar.set(Calendar.MONTH, Integer.valueOf(current[1]) - 1);
				String[] day = null;
				int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 取本月总共有几天
				// Only the month number is compared, not the year. For example, if today is the
				// 28th of a 30-day month, len is 3 and the days are 28, 29, 30.
				if (Integer.valueOf(current[1]) == m)
				{
					int len = max - d + 1;
					day = new String[len];
					// 从今天开始加到最后一天
					for (int i = 0; i < len; i++)
					{
						day[i] = String.valueOf(d + i);
					}
				}
				else
				{
					day = new String[max];
					for (int i = 0; i < max; i++)
					{
						day[i] = String.valueOf(i + 1);
					}
				}
				// 需要刷新日期
				dateWheelDialog.refreshUI(new int[] { 2 }, new String[][] { day });
			}
		}
	};

	/**
	 * Builds the initial three columns. On the 20th of a 31-day month other than December, it
	 * gives the current year, months m and m+1, and days 20 to 31 (12 entries). In December, it
	 * gives this year and next, month 12 only, and days from today to the end of the month.
	 */
	private String[][] getDate()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis()); // 先拿到当前时间...
		int m = calendar.get(Calendar.MONTH); // 当前月是多少
		m += 1; // 月份要 + 1;
		String[][] datas = new String[3][];

		// 要有2年的
		int y = calendar.get(Calendar.YEAR); // 当前年
		String[] year;
		String[] month;
		if (m == 12)
		{
			year = new String[] { String.valueOf(y), String.valueOf(y + 1) };
			month = new String[] { String.valueOf(m) };
		}
		else
		{
			year = new String[] { String.valueOf(y) };
			month = new String[] { String.valueOf(m), String.valueOf(m + 1) };
		}
		datas[0] = year;
		datas[1] = month;

		// 拼出来 天 的数组。
		int cd = calendar.get(Calendar.DAY_OF_MONTH); // 当前日是多少。
		int d = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); // 这个月总共有多少天
		String[] day = new String[d - cd + 1];
		for (int i = 0, len = d - cd + 1; i < len; i++)
		{
			day[i] = String.valueOf(cd + i);
		}
		datas[2] = day;

		return datas;
	}

	/**
	 * Returns 24 unpadded hours, "0" to "23", and 60 two-digit minutes, "00" to "59".
	 */
	private String[][] getTime()
	{
		String[][] times = new String[2][];

		String[] hour = new String[24];
		for (int i = 0; i < 24; i++)
		{
			hour[i] = String.valueOf(i);
		}
		times[0] = hour;

		String[] minute = new String[60];
		for (int i = 0; i < 60; i++)
		{
			if (i < 10)
			{
				minute[i] = "0".concat(String.valueOf(i));
			}
			else
			{
				minute[i] = String.valueOf(i);
			}
		}
		times[1] = minute;

		return times;
	}

	/**
	 * Keeps the array from the dialog as is and shows it as year/month/day text.
	 */
	OnConfirmListener dateConfirm = new OnConfirmListener()
	{
		@Override
		public boolean onConfirm(String[] data)
		{
			date = data;
			selectedDate.setText(data[0] + "年" + data[1] + "月" + data[2] + "日");
			return true;
		}
	};

	OnConfirmListener startConfirm = new OnConfirmListener()
	{
		@Override
		public boolean onConfirm(String[] data)
		{
			startTime = data;
			selectedStartTime.setText(data[0] + "时" + data[1] + "分");
			return true;
		}
	};

	OnConfirmListener endConfirm = new OnConfirmListener()
	{
		@Override
		public boolean onConfirm(String[] data)
		{
			endTime = data;
			selectedEndTime.setText(data[0] + "时" + data[1] + "分");
			return true;
		}
	};

	OnConfirmListener courseConfirm = new OnConfirmListener()
	{
		@Override
		public boolean onConfirm(String[] data)
		{
			course = data[0];
			selectedCourse.setText(data[0]);
			return true;
		}
	};

	/**
	 * The loading dialog is created once and reused. Each path through judgement() and commit()
	 * hides it again.
	 */
	ButtonLayout.OnButtonClickListener commitListener = new ButtonLayout.OnButtonClickListener()
	{
		@Override
		public void onClick(View v, int index)
		{
			if (loading == null)
			{
				loading = new Loading(AddTimeActivity.this);
			}
			AddTimeActivity.this.loading.showLoading();
			judgement();
		}
	};

	/**
	 * If divide does not occur, the text comes back unstyled. For example, with "A\nB" the colour
	 * spans from index 1 to 3, covering the newline and "B".
	 */
	private SpannableString getBaseInfo(String s, int color, String divide)
	{
		SpannableString spannableString = new SpannableString(s);
		if (s.contains(divide))
		{
			int start = s.indexOf(divide);
			spannableString.setSpan(new ForegroundColorSpan(color), start, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	private void commit()
	{
		// Saved keys: coachId, course, startDateTime and endDateTime. The judgement() query and
		// Schedule rely on the same names.
		AVObject post = new AVObject("Schedule");

		post.put("coachId", coachId);
		post.put("course", course);
		Calendar startcalendar = Calendar.getInstance();
		startcalendar.clear();
		startcalendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), Integer.valueOf(startTime[0]), Integer.valueOf(startTime[1]));
		// Times are built as in done() but on whole minutes (cleared first), so judgement() compares
		// saved slots by their minutes alone.
		post.put("startDateTime", startcalendar.getTime());
		Calendar endcalendar = Calendar.getInstance();
		endcalendar.clear();
		endcalendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), Integer.valueOf(endTime[0]), Integer.valueOf(endTime[1]));
		post.put("endDateTime", endcalendar.getTime());
		post.saveInBackground(new SaveCallback()
		{
			@Override
			public void done(AVException e)
			{
				// The loading dialog is hidden before the result is shown, on both success and
				// failure.
				AddTimeActivity.this.loading.hideLoading();
				if (e == null)
				{
					showToast(R.string.add_time_commit_success);
					LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AddTimeActivity.this);
					manager.sendBroadcast(new Intent(ADD_TIME_ACTION));
				}
				else
				{
					showToast(R.string.add_time_commit_failed);
				}
			}
		});
	}

	
	/**
	 * Searches for this coach's slots that start after 00:00 and before 23:59 on the chosen date,
	 * sorted by start. They are then tested for overlap with the chosen times.
	 */
	private void judgement()
	{
		AVQuery<AVObject> query = new AVQuery<AVObject>("Schedule");
		query.whereEqualTo("coachId", coachId);
		query.orderByAscending("startDateTime");
		// At most 24 existing slots for the day are fetched and checked.
		query.limit(24);
		final Calendar startcalendar = Calendar.getInstance();
		startcalendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), 0, 0);
		query.whereGreaterThan("startDateTime", startcalendar.getTime());
		final Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), 23, 59);
		query.whereLessThan("startDateTime", endCalendar.getTime());
		query.findInBackground(new FindCallback<AVObject>()
		{

			@Override
			public void done(List<AVObject> list, AVException e)
			{
				if (e == null)
				{
					// With no slots that day there is nothing to overlap, so the new slot is saved
					// directly.
					if (list == null || list.size() == 0)
					{
						commit();
						return;
					}
					ArrayList<Schedule> schedules = new ArrayList<Schedule>();
					for (AVObject object : list)
					{
						schedules.add(new Schedule(object));
					}
					// The same calendars are reused, now set to the chosen start and end on whole
					// minutes, as commit() saves them.
					startcalendar.clear();
					endCalendar.clear();
					startcalendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), Integer.valueOf(startTime[0]), Integer.valueOf(startTime[1]));
					endCalendar.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), Integer.valueOf(endTime[0]), Integer.valueOf(endTime[1]));
					
					// Example with an existing slot of 9:00–11:00. A new slot of 10:00–12:00 fails
					// the first check, because 9:00≤10:00 and 11:00>10:00. A new slot of
					// 11:00–12:00 fails none of the checks.
					for (Schedule schedule : schedules)
					{
						// The four checks are: an existing slot covers the new start, covers the
						// new end, lies inside the new slot, or covers all of it. A slot that only
						// touches the new one (ends at its start or starts at its end) does not count.
						if ((schedule.startDateTime.getTime() <= startcalendar.getTimeInMillis()) && (schedule.endDateTime.getTime() > startcalendar.getTimeInMillis()))
						{
							Toast.makeText(AddTimeActivity.this, R.string.add_time_commit_conflict, Toast.LENGTH_LONG).show();
							AddTimeActivity.this.loading.hideLoading();
							return;
						}
						if ((schedule.startDateTime.getTime() < endCalendar.getTimeInMillis()) && (schedule.endDateTime.getTime() >= endCalendar.getTimeInMillis()))
						{
							Toast.makeText(AddTimeActivity.this, R.string.add_time_commit_conflict, Toast.LENGTH_LONG).show();
							AddTimeActivity.this.loading.hideLoading();
							return;
						}
						
						if ((schedule.startDateTime.getTime() >= startcalendar.getTimeInMillis()) && (schedule.endDateTime.getTime() <= endCalendar.getTimeInMillis()))
						{
							Toast.makeText(AddTimeActivity.this, R.string.add_time_commit_conflict, Toast.LENGTH_LONG).show();
							AddTimeActivity.this.loading.hideLoading();
							return;
						}
						if ((schedule.startDateTime.getTime() <= startcalendar.getTimeInMillis()) && (schedule.endDateTime.getTime() >= endCalendar.getTimeInMillis()))
						{
							Toast.makeText(AddTimeActivity.this, R.string.add_time_commit_conflict, Toast.LENGTH_LONG).show();
							AddTimeActivity.this.loading.hideLoading();
							return;
						}
						
					}
					// No overlap was found. The loading dialog stays up until commit()'s save
					// callback hides it.
					commit();
				}
				else
				{
					// A failed lookup saves nothing, as the overlap check could not run.
					AddTimeActivity.this.loading.hideLoading();
					showToast(R.string.add_time_commit_failed);
				}
			}
		});
	}
	
}
