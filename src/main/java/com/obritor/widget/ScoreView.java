/*
 * Draws a row of five stars that shows a score from 0 to 5, optionally followed by the score as
 * text. A grey star is drawn in each cell, and a gold copy is clipped to the part of the score
 * that covers that star. Star size is the content height: onMeasure works out the width from it,
 * and onDraw uses the laid-out height. Both use a cell 5/4 of the star size. setScore clamps the
 * score and asks for a new layout, since the text changes the width.
 */
package com.obritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obritor.util.Util;

/**
 * 五颗星的评分显示：整星、部分星和空星，可在右边显示分数。
 */
public class ScoreView extends View {
    protected static final int STAR_COUNT = 5;
    private static final int GOLD = 0xFFFFB400;
    private static final int GREY = 0xFFDDDDDD;

    /**
     * Kept within 0..5 by setScore.
     */
    protected float score = 0;
    private boolean showNumber = false;
    protected int defaultStarSize;
    private Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path starPath = new Path();

    public ScoreView(Context context) {
        super(context);
        defaultStarSize = Util.instence(context).dip2px(14);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultStarSize = Util.instence(context).dip2px(14);
    }

    public void setScore(float score, boolean showNumber) {
        // For example, 7 becomes 5 and -1 becomes 0.
        this.score = Math.max(0, Math.min(STAR_COUNT, score));
        this.showNumber = showNumber;
        // The text width is part of the measured width, so a new score or showNumber value needs a
        // new measure.
        requestLayout();
        invalidate();
    }

    /**
     * 每颗星占一格，格宽为星的大小（控件内容高度）加上四分之一的间隔。
     */
    protected int getCellWidth() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) * 5 / 4;
    }

    private String getNumberText() {
        // One decimal, such as 4 giving "4.0". It uses the default locale, so the separator may be
        // a comma.
        return String.format("%.1f", score);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = defaultStarSize;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // Only an exact height sets the star size; otherwise the 14dp default is used, and
            // resolveSize then fits it into the spec.
            starSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        }
        // Integer math. For example, starSize 28 gives a 35px cell, so 175px for the stars plus
        // padding.
        int width = starSize * 5 / 4 * STAR_COUNT + getPaddingLeft() + getPaddingRight();
        if (showNumber) {
            textPaint.setTextSize(starSize);
            width += (int) textPaint.measureText(getNumberText());
        }
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getHeight() - getPaddingTop() - getPaddingBottom();
        int cell = getCellWidth();
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * cell;
            buildStar(left, top, size);
            starPaint.setColor(GREY);
            canvas.drawPath(starPath, starPaint);
            // With score 3.5: stars 0 to 2 get fill 1, star 3 gets 0.5 (left half gold), and star
            // 4 gets -0.5 and stays grey.
            float fill = Math.min(1, score - i);
            if (fill > 0) {
                // Save and restore keep the clip from limiting later stars and the text.
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                starPaint.setColor(GOLD);
                canvas.drawPath(starPath, starPaint);
                canvas.restore();
            }
        }
        if (showNumber) {
            textPaint.setTextSize(size);
            textPaint.setColor(GOLD);
            // ascent is negative, so subtracting half of (descent + ascent) puts the text's
            // vertical middle at the middle of the star.
            float baseline = top + size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            // The text starts right after the fifth cell.
            canvas.drawText(getNumberText(), getPaddingLeft() + STAR_COUNT * cell, baseline, textPaint);
        }
    }

    /**
     * 五角星路径，外接正方形左上角为(left, top)，边长size。
     */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        // The top tip lies a full outer radius above cy, but the lower tips only about 0.81 of it
        // below. Moving the centre down evens out the space above and below.
        float cy = top + size / 2f + size * 0.05f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points, 36 degrees apart, start at -90 degrees, which is straight up since y
            // grows downward. Even points are outer tips and odd points inner notches.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
