/*
 * A singleton of small helpers that keeps the application context of the first caller. getDm and
 * the dp/px conversions read display metrics through that stored context. The other methods use
 * the context, activity or view passed to them.
 */
package com.obritor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 常用工具：查找控件、dp/px换算、加载网络图片、屏幕参数等。
 * 单例只保存application context。
 */
public class Util {
    private static Util instance = null;
    private Context mContext;

    private Util(Context context) {
        // Keeping the application context means the singleton doesn't hold a caller's activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized Util instence(Context context) {
        if (instance == null) {
            instance = new Util(context);
        }
        return instance;
    }

    public View $(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public View $(View view, int id) {
        return view.findViewById(id);
    }

    public int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. 40dp at density 1.5 gives
        // 60.5, which becomes 60.
        return (int) (dpValue * getDm().density + 0.5f);
    }

    public int px2dip(float pxValue) {
        return (int) (pxValue / getDm().density + 0.5f);
    }

    /**
     * 按w*h裁剪加载图片。url为空时取消该控件上的加载并清空图片（Picasso不接受空路径）。
     */
    public void loadImgToView(Context context, String url, int w, int h, ImageView view) {
        // centerCrop after resize fills exactly w by h and cuts off whatever overflows.
        Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).resize(w, h).centerCrop().into(view);
    }

    public DisplayMetrics getDm() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int getStatusBarHeight(Context context) {
        // Looks the height up by name among the platform's dimension resources, and gives 0 when
        // no such resource is found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    public boolean isApkInstall(Context context, String packageName) {
        try {
            // The lookup throws when the package isn't installed, and that becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
