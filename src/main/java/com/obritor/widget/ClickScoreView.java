/*
 * Extends ScoreView so that lifting a finger sets a whole-star score from the position where it
 * was lifted. The default star size is set to 32dp after the parent constructor has run.
 */
package com.obritor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obritor.util.Util;

/**
 * 可点击打分的五颗星：点第i颗星得i+1分，未点之前为0分。
 */
public class ClickScoreView extends ScoreView {

    public ClickScoreView(Context context) {
        super(context);
        defaultStarSize = Util.instence(context).dip2px(32);
    }

    public ClickScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultStarSize = Util.instence(context).dip2px(32);
    }

    public float getScore() {
        return score;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Subtracting the left padding and dividing by the cell width gives the star index.
            // With 100px cells, padding 10 and x 255 this gives index 2, so the score is 3.
            int index = (int) ((event.getX() - getPaddingLeft()) / getCellWidth());
            // Taps in the padding or past the last star are held to the first or last star.
            index = Math.max(0, Math.min(STAR_COUNT - 1, index));
            setScore(index + 1, false);
            // performClick runs after the score is set, so a click listener sees the new value.
            performClick();
        }
        // Returning true for every event keeps the gesture coming until ACTION_UP.
        return true;
    }
}
