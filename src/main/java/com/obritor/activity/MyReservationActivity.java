/*
 * Shows the current student's upcoming reserved schedules in a pull-to-refresh list with sticky
 * date headers, fetched 20 at a time from the cloud "Schedule" class. onCreate builds the list and
 * makes the first getSchedule call, and onRefresh and onLoadMore call it again. Each page is
 * appended to curSchedules, whose size becomes the skip of the next query. Each callback regroups
 * everything fetched so far into per-date lists and hands the whole set to the adapter.
 */
package com.obritor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.data.Schedule;
import com.obritor.data.Student;
import com.obritor.my_reservation.MyReservationStickListAdapter;
import com.obritor.widget.Loading;
import com.obritor.widget.refreshlist.XListView;
import com.obritor.widget.stickylist.StickyListHeadersListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyReservationActivity extends BaseToolBarActivity implements
		SideMenuListAdapter.OnSideMenuClickListener, XListView.IXListViewListener {
	private MyReservationStickListAdapter mAdapter = null;
	/**
	 * Holds every page fetched since the last refresh. Only onRefresh empties it.
	 */
	private List<Schedule> curSchedules = new ArrayList<Schedule>();
	private StickyListHeadersListView mListView;
	private boolean isLoading = false;
	/**
	 * Number of reservation IDs when the last request started. onLoadMore compares the fetched
	 * count against it.
	 */
	private int total = 0;
	private Loading loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		floatBtn.setVisibility(View.GONE);
		setSideMenuValue();
		setToolbarEvent(R.string.side_student_menu_reservation);
		// Marks side-menu entry 3 as selected. onSideItemClickEvent applies the same index again.
		listAdapter.refreshSelectItem(3);
		listAdapter.setOnSideMenuClickListener(this);

		mListView = new StickyListHeadersListView(this);
		mAdapter = new MyReservationStickListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.getListView().setXListViewListener(this);
		RelativeLayout.LayoutParams c_p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		c_p.addRule(RelativeLayout.BELOW, R.id.id_toolbar);
		contentLayout.addView(mListView, c_p);

		loading = new Loading(this);
		// The spinner stays up until the empty branch of getSchedule or the query callback hides
		// it.
		loading.showLoading();
		getSchedule();
	}

	/**
	 * Does nothing when no student is set. With no reservation IDs it empties the list, ends any
	 * pending refresh or load-more and hides the spinner.
	 */
	protected void getSchedule() {
		Student curStudent = MyApplication.getInstance().getCurStudent();
		if (curStudent != null) {
			List<String> myReservation = curStudent.getMyReservation();
			if (myReservation == null || myReservation.size() == 0) {
				total = 0;
				mAdapter.refreshUI(new ArrayList<List<Schedule>>());
				loading.hideLoading();
				this.mListView.getListView().stopRefresh();
				this.mListView.getListView().stopLoadMore();
				this.mListView.getListView().setRefreshTime(
						new SimpleDateFormat("HH:mm:ss")
								.format(new Date()));
				return;
			} else {
				// While a request is in flight, further calls are ignored. isLoading is set here
				// when a request starts, and the callback clears it.
				if (!isLoading) {
					isLoading = true;
					total = myReservation.size();
					AVQuery<AVObject> query = new AVQuery<AVObject>(
							"Schedule");
					// Keeps only the student's reserved IDs that start after now, oldest first.
					// Skip equals the rows already held, so after two full pages the next query
					// skips 40.
					query.whereContainedIn("objectId", myReservation);
					query.orderByAscending("startDateTime");
					query.whereGreaterThan("startDateTime",
							new Date(System.currentTimeMillis()));
					query.setLimit(20);
					query.setSkip(curSchedules.size());
					query.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(final List<AVObject> avObjects,
								AVException e) {
							if (e == null) {
								// The page is appended, not replaced, so a refresh depends on
								// onRefresh clearing the list first.
								for (AVObject avObject : avObjects) {
									Schedule schedule = new Schedule(avObject);
									curSchedules.add(schedule);
								}
								// Every schedule goes under one key, so the outer loop below runs
								// exactly once.
								LinkedHashMap<String, List<Schedule>> tempCourseMap = new LinkedHashMap<String, List<Schedule>>();
								String all = "全部课程";
								tempCourseMap.put(all, new ArrayList<Schedule>());
								for (Schedule sch : curSchedules) {
									tempCourseMap.get(all).add(sch);
								}

								Iterator<Map.Entry<String, List<Schedule>>> iter = tempCourseMap
										.entrySet().iterator();
								List<List<Schedule>> scheduleLists = new ArrayList<List<Schedule>>();
								LinkedHashMap<String, List<Schedule>> dateMap;
								while (iter.hasNext()) {
									// Groups by the date string, in the order each date first
									// appears. For example, A and B on one date and C on a later
									// one become [[A, B], [C]].
									dateMap = new LinkedHashMap<String, List<Schedule>>();
									Map.Entry<String, List<Schedule>> entry = iter
											.next();
									List<Schedule> tempList = entry.getValue();
									for (Schedule schedule : tempList) {
										String date = schedule
												.getDate(MyReservationActivity.this);
										Log.v("lgx", "date == " + date);
										if (dateMap.get(date) == null) {
											dateMap.put(date,
													new ArrayList<Schedule>());
										}
										dateMap.get(date).add(schedule);
									}
									Iterator<Map.Entry<String, List<Schedule>>> iter1 = dateMap
											.entrySet().iterator();
									while (iter1.hasNext()) {
										Map.Entry<String, List<Schedule>> entry1 = iter1
												.next();
										Log.v("lgx", "entry1 == " + entry1);
										scheduleLists.add(entry1.getValue());
									}
								}
								Log.v("lgx", "scheduleLists == "
										+ scheduleLists);
								// The indicators are stopped for both pull-to-refresh and
								// load-more, since either gesture may have started this request.
								mListView.getListView().stopRefresh();
								mListView.getListView().stopLoadMore();
								mListView.getListView().setRefreshTime(
										new SimpleDateFormat("HH:mm:ss")
												.format(new Date()));
								// The adapter receives the full regrouped list, not just the new
								// page.
								mAdapter.refreshUI(scheduleLists);
							} else {
								// On failure the indicators stop, but the list and curSchedules
								// keep their previous contents.
								mListView.getListView().stopRefresh();
								mListView.getListView().stopLoadMore();
							}
							loading.hideLoading();
							// This is cleared for success and failure alike, so the next
							// getSchedule call is not ignored.
							isLoading = false;
						}
					});
				}

			}
		}
	}

	@Override
	public void onSideItemClickEvent(boolean logout) {
		// Closes the drawer and restores the highlight on entry 3. On logout the screen is
		// finished.
		if (listAdapter != null) {
			if (mDrawerLayout != null) {
				mDrawerLayout.closeDrawers();
			}
			listAdapter.refreshSelectItem(3);
			if (logout) {
				finish();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Clearing first resets the query skip to 0. While a load is in flight nothing is cleared,
		// as its page would be added to the emptied list; its callback ends the refresh.
		if (isLoading) {
			return;
		}
		curSchedules.clear();
		getSchedule();
	}

	@Override
	public boolean onLoadMore() {
		// Fetches only while fewer rows are held than reservation IDs. For example, with total 45,
		// 40 held triggers a fetch and 45 returns false. It returns true even if getSchedule
		// ignores the call because a load is in flight.
		if (curSchedules.size() < total) {
			getSchedule();
			return true;
		} else {
			return false;
		}
	}
}
