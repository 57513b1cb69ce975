/*
 * Holds the views of one review row and formats the review's creation time as a relative Chinese
 * label in days, hours or minutes before now.
 */
package com.obritor.coachinfo;

import android.view.View;
import android.widget.TextView;

import com.obritor.R;
import com.obritor.widget.CircleImageView;
import com.obritor.widget.ScoreView;

import java.util.Date;

public class ReviewHolder {
    CircleImageView photo = null;
    TextView name = null;
    ScoreView scoreView = null;
    TextView detail = null;
    TextView time = null;

    private View view = null;

    public ReviewHolder(View view) {
        this.view = view;
        photo = (CircleImageView) view.findViewById(R.id.evaluate_photo);
        name = (TextView) view.findViewById(R.id.evaluate_name);
        scoreView = (ScoreView) view.findViewById(R.id.evaluate_score);
        detail = (TextView) view.findViewById(R.id.evaluate_info);
        time = (TextView) view.findViewById(R.id.review_time);
    }

    public View getView() {
        return view;
    }

    /**
     * Durations in milliseconds: a minute is 60000, an hour 3600000 and a day 86400000.
     */
    private static final long MINUTS = 60 * 1000;
    private static final long HOUR = 60 * MINUTS;
    private static final long DAY = 24 * HOUR;

    public void setCreateAt(Date create) {
        long cur = System.currentTimeMillis();
        long fb = create.getTime();
        long temp = cur - fb;
        // A creation time equal to or after now leaves the time text unchanged, so a reused row
        // keeps its previous label.
        if (temp > 0) {
            // Integer division picks the largest whole unit: 90 minutes is 0 days and 1 hour, so
            // it shows 1 hour. Anything under one minute still shows 1 minute.
            long day = temp / DAY;
            if (day > 0) {
                time.setText(day + "天前");
            } else {
                long hour = temp / HOUR;
                if (hour > 0) {
                    time.setText(hour + "小时前");
                } else {
                    long min = temp / MINUTS;
                    if (min > 0) {
                        time.setText(min + "分钟前");
                    } else {
                        time.setText("1分钟前");
                    }
                }
            }
        }
    }
}
