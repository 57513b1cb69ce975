/*
 * Shows a set of images as horizontal pages in a ViewPager that fills the frame, and draws one dot
 * per page over them after the children are drawn. Each updateImages variant ends in setUrls,
 * which stores a private copy of the list, installs a new adapter and repaints. The inner adapter
 * reads urls and resIds from the outer object, so the page count and the dot count both come from
 * urls. Selecting a page repaints the dots, and tapping a page reports it to the listener.
 */
package com.obritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obritor.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑动的图片组，底部画圆点指示当前页。
 * 图片可以是drawable资源（其url为String.valueOf(资源id)）或网络地址。
 */
public class ImageSwitcher extends FrameLayout {
    private ViewPager viewPager;
    private List<String> urls = new ArrayList<String>();
    /**
     * Non-null only after the int[] variant, and then pages load by index from this array; the
     * list variants set it back to null.
     */
    private int[] resIds = null;
    private int indicatorRadius;
    private int indicatorDivide;
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSwitchItemClickListener listener = null;

    public ImageSwitcher(Context context) {
        super(context);
        init(context);
    }

    public ImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Default dot radius is 3dp and dot centre spacing 15dp, in pixels.
        indicatorRadius = Util.instence(context).dip2px(3);
        indicatorDivide = Util.instence(context).dip2px(15);
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Repaints so dispatchDraw highlights the dot of the newly selected page.
                invalidate();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updateImages(int[] resIds) {
        List<String> list = new ArrayList<String>();
        for (int resId : resIds) {
            list.add(String.valueOf(resId));
        }
        // Set before setUrls installs the new adapter, which reads this array when it builds
        // pages.
        this.resIds = resIds;
        setUrls(list);
    }

    public void updateImages(List<String> urls) {
        resIds = null;
        setUrls(urls);
    }

    public void updateImages(List<String> urls, int heightPx) {
        // Layout params must already exist (for example, the view is in a parent), because they
        // are edited in place.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = heightPx;
        setLayoutParams(params);
        updateImages(urls);
    }

    private void setUrls(List<String> list) {
        // A copy, so later changes to the caller's list cannot change the page count under the
        // adapter; a null list gives no pages. A new adapter rebuilds every page.
        urls = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        viewPager.setAdapter(new SwitchAdapter());
        invalidate();
    }

    /**
     * 指示圆点半径(px)
     */
    public void setIndicatorRadius(int radius) {
        indicatorRadius = radius;
        invalidate();
    }

    /**
     * 相邻圆点圆心间距(px)
     */
    public void setIndicatorDivide(int divide) {
        indicatorDivide = divide;
        invalidate();
    }

    public void setOnSwitchItemClickListener(OnSwitchItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = urls.size();
        // With zero or one image no dots are drawn.
        if (count < 2) {
            return;
        }
        // Dot centres sit four radii above the bottom edge: with a 6px radius, 24px up.
        float cy = getHeight() - indicatorRadius * 4;
        // Centres the row: with 3 dots 30px apart, startX is width/2 - 30, so the dots fall at
        // width/2 - 30, width/2 and width/2 + 30.
        float startX = getWidth() / 2f - (count - 1) * indicatorDivide / 2f;
        for (int i = 0; i < count; i++) {
            // The current page's dot is opaque white; the others are white at half alpha.
            dotPaint.setColor(i == viewPager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(startX + i * indicatorDivide, cy, indicatorRadius, dotPaint);
        }
    }

    private class SwitchAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // urls holds one entry per resource id, so position also indexes resIds.
            if (resIds != null) {
                imageView.setImageResource(resIds[position]);
            } else {
                String url = urls.get(position);
                // fit() decodes at the ImageView's laid-out size, and centerCrop matches the
                // view's own scale type.
                Picasso.with(getContext()).load(TextUtils.isEmpty(url) ? null : url).fit().centerCrop().into(imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // For resource images the reported entries are resource ids written as
                        // decimal strings.
                        listener.onSwitchClick(urls.get(position), new ArrayList<String>(urls));
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are never reused: a removed page is dropped and instantiateItem builds a new
            // one.
            container.removeView((View) object);
        }
    }

    public interface OnSwitchItemClickListener {
        void onSwitchClick(String url, List<String> urls);
    }
}
