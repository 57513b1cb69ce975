package com.obritor.coachlist;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

/**
 * A single-tab pager. The adapter keeps a reference to the fragment the pager shows, created or
 * restored.
 */
public class TabAdapter extends FragmentPagerAdapter {
	public static final String[] TITLES = {"全程包干"};
	private Context mContext;
	private CoachFragment fragment;

	public TabAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
	}

	/**
	 * These forwarders require the pager to have instantiated its page first, since fragment is
	 * null until then.
	 */
	public void upSearchData(String str) {
		fragment.updataSearchData(str);
	}

	public void setListLoadType(CoachFragment.LoadType type) {
		fragment.setCurLoadType(type);
	}

	public void setTrainingFieldID(String[] ids) {
		fragment.refreshTrainingField(ids);
	}

	@Override
	public CoachFragment getItem(int position) {
		Log.d("lgx", TITLES[position]);
		// A new fragment is built, and loads its data, on every getItem call.
		fragment = new CoachFragment(mContext, TITLES[position]);
		fragment.refreshPageData();
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		fragment = (CoachFragment) super.instantiateItem(container, position);
		return fragment;
	}

	// Primary item tracking is deliberately skipped
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any non-negative position inside TITLES.
		return TITLES[position % TITLES.length];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}
}
