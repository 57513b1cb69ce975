/*
 * Shows a coach's reviews in a pull-to-refresh, load-more list, fetched in pages from the cloud
 * "Review" class by coach id. Opening the screen or refreshing first counts the coach's reviews
 * and shows that total, then loads a page; load-more asks for further pages only while fewer
 * reviews are held than were counted. The shared reviews list is both the adapter's data and the
 * skip offset for the next page, so refresh clears it before querying again. An in-flight flag
 * keeps page requests from overlapping, and the full-screen loading overlay is shown only until
 * the first page succeeds.
 */
package com.obritor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.obritor.R;
import com.obritor.coachinfo.ReviewAdapter;
import com.obritor.data.Coach;
import com.obritor.data.Review;
import com.obritor.util.Util;
import com.obritor.widget.Loading;
import com.obritor.widget.refreshlist.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReviewActivity extends BaseActivity implements XListView.IXListViewListener
{
    private TextView totalReview = null;
    private XListView reviewContent = null;
    private ReviewAdapter reviewAdapter = null;
    private ImageButton back = null;
    /**
     * Review count from the last successful count query; onLoadMore compares the held list against
     * it, and a failed count leaves the previous value in place.
     */
    private int total = 0;
    private Coach coach = null;
    /**
     * All pages loaded so far, newest first; its size is the skip offset for the next page query.
     */
    List<Review> reviews = new ArrayList<Review>();
    /**
     * Stays true until a page arrives without error, so a failed first load shows the loading
     * overlay again on the next attempt.
     */
    private boolean first = true;
    private Loading loading = null;
    /**
     * Set while a page query is outstanding; loadData does nothing while it is true.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        // The coach comes from the launching intent, or from saved state when the activity is
        // recreated without it; one of the two must supply it, because the first query below calls
        // getCoachId on it.
        coach = (Coach) getIntent().getSerializableExtra("coach");
        if (coach == null && savedInstanceState != null)
        {
            if (savedInstanceState.getSerializable("reviewCoach") != null)
            {
                coach = (Coach) savedInstanceState.getSerializable("reviewCoach");
            }
        }
        totalReview = (TextView) Util.instence(this).$(this, R.id.total_review);
        reviewContent = (XListView) Util.instence(this).$(this, R.id.review_content);
        back = (ImageButton) Util.instence(this).$(this, R.id.review_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        reviewAdapter = new ReviewAdapter(this);
        reviewContent.setAdapter(reviewAdapter);
        reviewContent.setXListViewListener(this);
        reviewContent.setLoadColor(Color.parseColor("#ffffff"));
        loading = new Loading(this);
        getReviewList(coach.getCoachId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Keeps the coach so a recreated activity can restore it under the same key read in
        // onCreate.
        outState.putSerializable("reviewCoach", coach);
        super.onSaveInstanceState(outState);
    }

    private void getReviewList(final String id)
    {
        if (first) loading.showLoading();
        // Counts all of this coach's reviews before paging, so onLoadMore knows when the list is
        // complete.
        AVQuery<AVObject> count = new AVQuery<AVObject>("Review");
        count.whereEqualTo("coachId", id);
        count.countInBackground(new CountCallback()
        {
            @Override
            public void done(int count, AVException e)
            {
                if (e == null)
                {
                    total = count;
                    totalReview.setText(String.format(getResources().getString(R.string.total_rewview), total));
                }
                // Runs whether or not the count succeeded, so a failed count still loads a page
                // and keeps the older total.
                loadData(id);

            }
        });
    }

    /**
     * Requests the next page of up to 20 reviews after those already held and appends it; a call
     * made while another page request is outstanding is ignored.
     */
    private void loadData(final String id)
    {
        if (!isLoading)
        {
            isLoading = true;
            AVQuery<AVObject> query = new AVQuery<AVObject>("Review");
            query.whereEqualTo("coachId", id);
            query.setLimit(20);
            // With 40 reviews held, the query skips 40 and returns reviews 41 to 60 in
            // newest-first order.
            query.setSkip(reviews.size());
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<AVObject>()
            {
                @Override
                public void done(List<AVObject> avObjects, AVException e)
                {
                    if (e == null)
                    {
                        for (AVObject item : avObjects)
                        {
                            reviews.add(new Review(item));
                        }
                        // Both indicators are stopped because either a pull-down or a load-more
                        // gesture may have started this query.
                        reviewContent.stopRefresh();
                        reviewContent.stopLoadMore();
                        reviewContent.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                        // The adapter always receives the whole accumulated list, not just the new
                        // page.
                        reviewAdapter.refreshUI(reviews);

                        if (first)
                        {
                            first = false;
                            loading.hideLoading();
                        }
                        Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
                    }
                    else
                    {
                        reviewContent.stopRefresh();
                        reviewContent.stopLoadMore();
                        loading.hideLoading();
                        Log.d("失败", "查询错误: " + e.getMessage());
                    }
                    // Cleared on both success and failure so the next refresh or load-more can
                    // send a query.
                    isLoading = false;
                }
            });
        }
    }

    @Override
    public void onRefresh()
    {
        // Clearing first resets the skip offset to 0, so the refreshed list starts again from the
        // newest review.
        reviews.clear();
        getReviewList(coach.getCoachId());

    }

    @Override
    public boolean onLoadMore()
    {
        // Returns whether another page was requested: with total 45 and 40 held it loads more and
        // returns true; with 45 held it returns false.
        boolean f = false;
        if (reviews.size() < total)
        {
            f = true;
            loadData(coach.getCoachId());
        }
        return f;
    }
}
