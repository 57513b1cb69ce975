/*
 * Shows a paged list of coach records read from the "Coach" table of the AVOS cloud SDK, with
 * pull-to-refresh and automatic loading at the list's end. Three loaders fetch a first page of
 * curLimit rows: the default page, a fullName search and a training-field filter. Each fills its
 * own list, hands it to the adapter and resets curSkip to the rows it added. loadMoreData then
 * appends further pages from curSkip, using the same field filter, search key and curLoadType
 * order. onRefresh and setCurLoadType rerun the search or the default load, depending on
 * isSeachType, and every callback expects onCreateView to have set up mListView.
 */
package com.obritor.coachlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obritor.R;
import com.obritor.coachlist.autoLoadListView.AutoLoadListView;
import com.obritor.coachlist.autoLoadListView.LoadingFooter;
import com.obritor.coachlist.autoLoadListView.MyListViewAdapter;
import com.obritor.data.Coach;
import com.obritor.util.StartApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lint check is suppressed because a constructor takes arguments; a fragment rebuilt by the
 * system goes through the no-argument constructor, which sets no context or adapter, so
 * onCreateView supplies both.
 */
@SuppressLint("ValidFragment")
public class CoachFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	private AutoLoadListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private MyListViewAdapter myListViewAdapter;
	private Context mContext;

	private ProgressDialog progerssDialog;
	/**
	 * Page size used by every query in this class.
	 */
	private int curLimit = 20;
	/**
	 * Offset for the next page, counting the rows already loaded in the current mode; after a
	 * first page of 20 and one more page of 20 it is 40, so the next query skips 40 rows.
	 */
	private int curSkip = 0;
	/**
	 * When true, refresh, reorder and paging all filter on CurKey instead of loading the default
	 * list.
	 */
	private boolean isSeachType = false;
	private String CurKey;
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	public CoachFragment(){
		mTitle = "全程包干";
		
		searchCoachs = new ArrayList<Coach>();
		curCoachs = new ArrayList<Coach>();
		fieldCoachs = new ArrayList<Coach>();
	}
	public CoachFragment(Context context,String title){
		mTitle = title;
		mContext = context;
		searchCoachs = new ArrayList<Coach>();
		curCoachs = new ArrayList<Coach>();
		fieldCoachs = new ArrayList<Coach>();
		myListViewAdapter = new MyListViewAdapter(mContext);
	}
	
	public enum LoadType{
		NONE,GOOD,HOT,PRICE
	}
	
	private LoadType curLoadType = LoadType.NONE;
	
	private String mTitle;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflater's context replaces any context given to the constructor, and later code
		// such as the progress dialog and click handling uses it.
		mContext = inflater.getContext();
		View rootView = inflater.inflate(R.layout.coach_listview, container,
				false);
		
		mSwipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		// The spinner stays on until the first query's callback turns it off.
		mSwipeLayout.setRefreshing(true);

		mListView = (AutoLoadListView)rootView.findViewById(R.id.listview);
		// A fresh adapter is made each time the view is built, so the constructor's adapter is
		// replaced.
		myListViewAdapter = new MyListViewAdapter(mContext);
		mListView.setAdapter(myListViewAdapter);
		initProgressBar();
		refreshPageData();
		setListener();
		Log.v("lgx","onCreateView + setAdapter");
		
		return rootView;
	}
	
	
	
	private void initProgressBar()
	{
		// The dialog is built once and shown again on later calls; only refreshPageData's callback
		// dismisses it.
		if(progerssDialog == null)
		{
			progerssDialog = new ProgressDialog(mContext); 			   
			progerssDialog.setTitle(getResources().getString(R.string.load_tips));
		}
		progerssDialog.show();
	}

	@Override
	public void onRefresh() {
		if(isSeachType){
			updataSearchData(CurKey);
		}else{
			refreshPageData();
		}
	}

	private void setListener(){
		mListView.setOnLoadNextListener(new AutoLoadListView.OnLoadNextListener() {
			
			@Override
			public void onLoadNext() {
				loadMoreData();
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("lgx","onClick--> position = "+position);
				// The item is read back from the adapter at the clicked position and cast to
				// Coach, so the adapter must hold Coach items.
				Coach mCoach = (Coach) mListView.getAdapter().getItem(position);
				StartApi.startCoachInfo(mContext,mCoach);
			}
		});
	}

	private Coach getCoachData(AVObject avObject){
		Coach mCoach = new Coach(avObject);
		return mCoach;
	}
	
	public void setCurLoadType(LoadType mType){
		// Picking the order already in use does nothing; a new order reloads the first page of the
		// current mode, since the loaded rows were sorted differently.
		if(!mType.equals(curLoadType)){
			curLoadType = mType;
			if(isSeachType){
				updataSearchData(CurKey);
			}else{
				refreshPageData();
			}
		}
	}
	
	/** Orders the query by curLoadType: rating and passed students high first, price low first. */
	private void setOrder(AVQuery<AVObject> query){
		if(curLoadType.equals(LoadType.GOOD)){
			query.orderByDescending("averageRating");
		}else if(curLoadType.equals(LoadType.HOT)){
			query.orderByDescending("passedStudentAmount");
		}else if(curLoadType.equals(LoadType.PRICE)){
			query.orderByAscending("actualPrice");
		}
	}

	private List<Coach> curCoachs;
	public void refreshPageData(){
		
		Log.v("lgx","refreshPageData");
		if (mSwipeLayout!=null) {
			mSwipeLayout.setRefreshing(true);
		}
		AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
		// The field filter is added only when the array is non-empty; it can be null after
		// refreshTrainingField receives an empty argument.
		if(trainingFieldID != null && trainingFieldID.length > 0){
			query.whereContainedIn("trainingFieldId", Arrays.asList(trainingFieldID));
		}
		query.setLimit(curLimit);
		setOrder(query);
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> avObjects, AVException avException) {

				// The list is cleared inside the callback, so the old rows stay visible until the
				// reply arrives; curSkip then counts the rows added, for example 20 for a full
				// page.
				curCoachs.clear();
				curSkip = 0;
				if (mSwipeLayout!=null) {
					mSwipeLayout.setRefreshing(false);
				}
				
				mListView.setState(LoadingFooter.State.Idle);
				// On an error or an empty result the adapter keeps its previous data, but the
				// spinner and dialog are still cleared below.
				if(avException == null && avObjects!=null && avObjects.size() > 0){
					
					int totalNum = avObjects.size();
					for(int i = 0; i<totalNum;i++){
						AVObject avObject = avObjects.get(i);
						curCoachs.add(getCoachData(avObject));
						curSkip += 1;
					}
					myListViewAdapter.setData(curCoachs);

				}
				
				if(progerssDialog != null && progerssDialog.isShowing()){
					progerssDialog.dismiss();
				}
			}
		});
		
	}

	private List<Coach> searchCoachs;
	/**
	 * An empty or null key leaves search mode and shows the default list again. curSkip is set to
	 * that list's size so paging resumes after its rows. Any other key matches fullName by
	 * substring and uses the order for curLoadType.
	 */
	public void updataSearchData(String key) {
		// curSkip is rebuilt from zero as the search results arrive, so paging continues after the
		// search page.
		searchCoachs.clear();
		curSkip = 0;
		if(TextUtils.isEmpty(key)){
			CurKey = "";
			curSkip = 0;
			isSeachType = false;
			curSkip = curCoachs.size();
			mListView.setState(LoadingFooter.State.Idle);
			myListViewAdapter.setData(curCoachs);
		}else{
			if (mSwipeLayout!=null) {
				mSwipeLayout.setRefreshing(true);
			}
			isSeachType = true;
			CurKey = key;
			AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
			query.whereContains("fullName", key);
			if(trainingFieldID != null && trainingFieldID.length > 0){
				query.whereContainedIn("trainingFieldId", Arrays.asList(trainingFieldID));
			}
			query.setLimit(curLimit);
			setOrder(query);
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> avObjects, AVException avException) {

					if (mSwipeLayout!=null) {
						mSwipeLayout.setRefreshing(false);
					}
					mListView.setState(LoadingFooter.State.Idle);
					// Unlike the default load, an empty result is accepted and passes an empty
					// list to the adapter, so a search with no matches shows no rows.
					if(avException == null && avObjects!=null){

						int totalNum = avObjects.size();
						for(int i = 0; i<totalNum;i++){
							AVObject avObject = avObjects.get(i);
							searchCoachs.add(getCoachData(avObject));
							curSkip += 1;
						}
						myListViewAdapter.setData(searchCoachs);
					}

				}
			});
		}
	}
	private String[] trainingFieldID = {};
	private List<Coach> fieldCoachs;
	/**
	 * A null or empty argument only clears the filter; nothing is reloaded and no list changes.
	 * Otherwise the filter is replaced and its first page loaded, with the search key and order in
	 * use.
	 */
	public void refreshTrainingField(String[] trainFieldId){
		if(trainFieldId == null || trainFieldId.length == 0){
			trainingFieldID = null;
		}else{
			Log.v("lgx","trainFieldId == "+trainFieldId.toString());
			// The filtered list starts over; curSkip then counts only rows from this filter's
			// first page.
			fieldCoachs.clear();
			curSkip = 0;
			if (mSwipeLayout!=null) {
				mSwipeLayout.setRefreshing(true);
			}
			trainingFieldID = trainFieldId;
			AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
			query.whereContainedIn("trainingFieldId", Arrays.asList(trainingFieldID));
			if(isSeachType && !TextUtils.isEmpty(CurKey)){
				query.whereContains("fullName", CurKey);
			}
			query.setLimit(curLimit);
			setOrder(query);
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> avObjects, AVException avException) {

					if (mSwipeLayout!=null) {
						mSwipeLayout.setRefreshing(false);
					}
					mListView.setState(LoadingFooter.State.Idle);
					// Results go to fieldCoachs, not to curCoachs or searchCoachs, so clearing the
					// search later shows the default list loaded before the filter.
					if(avException == null && avObjects!=null && avObjects.size() > 0){

						int totalNum = avObjects.size();
						for(int i = 0; i<totalNum;i++){
							AVObject avObject = avObjects.get(i);
							fieldCoachs.add(getCoachData(avObject));
							curSkip += 1;
						}
						myListViewAdapter.setData(fieldCoachs);
					}
				}
			});
		}
	}

	// Loads the next page, skipping the coaches already shown
	private void loadMoreData(){
		Log.v("lgx","loadMoreData"+curSkip);
		// Each page gets a new list, which goes to updataValue rather than setData.
		final List<Coach> datas = new ArrayList<Coach>();
		AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
		if(trainingFieldID != null && trainingFieldID.length > 0){
			query.whereContainedIn("trainingFieldId", Arrays.asList(trainingFieldID));
		}
		if(isSeachType && !TextUtils.isEmpty(CurKey)){
			query.whereContains("fullName", CurKey);
		}
		setOrder(query);
		query.setLimit(curLimit);
		// The skip comes from the mode's first load plus all pages added since, so a page is not
		// fetched twice as long as nothing else reset curSkip meanwhile.
		query.setSkip(curSkip); 
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException avException) {
				// On an error the footer keeps its current state and nothing is added.
				if(avException == null){
					if(avObjects!=null && avObjects.size() > 0){
					
						mListView.setState(LoadingFooter.State.Idle);
						int totalNum = avObjects.size();
						for(int i = 0; i<totalNum;i++){
							AVObject avObject = avObjects.get(i);
							datas.add(getCoachData(avObject));
							curSkip += 1;
						}
						myListViewAdapter.updataValue(datas);
						
					}else{
						// An empty page marks the end of the list.
						mListView.setState(LoadingFooter.State.TheEnd);
					}
				}
			}
		}); 
	}
}
