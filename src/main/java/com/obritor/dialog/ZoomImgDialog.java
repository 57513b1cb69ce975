/*
 * Shows one image, or a swipeable set of images, filling a black full-screen dialog, with an
 * optional caption near the bottom. Both setZoomImgeRes variants build a content view and pass it
 * to showContent. showContent wraps that view in a FrameLayout, sets it as the content and shows
 * the dialog at once, so one call is enough to display it. The root and every image view share one
 * listener, which dismisses the dialog on any tap.
 */
package com.obritor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obritor.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看大图，图片下方显示名字，点击任意处关闭。
 * 多张图片时可左右滑动，从指定的那张开始。
 */
public class ZoomImgDialog extends Dialog {
    private Context context;

    /**
     * theme goes straight to Dialog. Nothing is shown until a setZoomImgeRes call supplies the
     * content.
     */
    public ZoomImgDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setZoomImgeRes(String url, String name) {
        ImageView imageView = createImageView(url);
        showContent(imageView, name);
    }

    public void setZoomImgeRes(String url, List<String> urls, String name) {
        // The list is copied, so later changes to the caller's list don't alter what the adapter
        // reports.
        final List<String> images = new ArrayList<String>(urls);
        ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Image views are built per page as the pager asks for them. The view itself is
                // returned as the page key, which is why isViewFromObject compares identity.
                ImageView imageView = createImageView(images.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Nothing is cached, so a page that comes back into range is rebuilt and reloaded
                // through Picasso.
                container.removeView((View) object);
            }
        });
        // indexOf returns -1 when url isn't in the list, and max turns that into page 0. With urls
        // [a, b, c] and url b, the pager opens on page 1.
        viewPager.setCurrentItem(Math.max(0, images.indexOf(url)));
        showContent(viewPager, name);
    }

    private ImageView createImageView(String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The image fills the screen and would take the taps itself, so it gets the dismiss
        // listener too.
        imageView.setOnClickListener(dismissListener);
        DisplayMetrics dm = Util.instence(context).getDm();
        // An empty url becomes null because Picasso rejects an empty path but accepts null, which
        // only clears the view. The image is fitted inside the screen size with its aspect ratio
        // kept.
        Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url)
                .resize(dm.widthPixels, dm.heightPixels).centerInside().into(imageView);
        return imageView;
    }

    private void showContent(View imageContent, String name) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.setOnClickListener(dismissListener);
        root.addView(imageContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The caption view is added only for a non-empty name.
        if (!TextUtils.isEmpty(name)) {
            TextView nameView = new TextView(context);
            nameView.setText(name);
            nameView.setTextColor(Color.WHITE);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // 40dp above the bottom edge, converted to pixels for this screen.
            params.bottomMargin = Util.instence(context).dip2px(40);
            root.addView(nameView, params);
        }
        setContentView(root);
        // The window is stretched to the whole screen so the black root covers it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each setZoomImgeRes call replaces the content and displays the dialog immediately.
        show();
    }

    /**
     * A field initializer runs before the constructor body, so this listener exists before any
     * view can use it.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
