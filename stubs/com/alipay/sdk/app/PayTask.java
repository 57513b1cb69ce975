/*
 * Stand-in for the payment SDK's PayTask: no payment channel can be had, so every order ends unpaid,
 * as if the user cancelled it (resultStatus 6001). A test that needs a paid order replaces pay()
 * with a Robolectric shadow, so the class and pay() stay public and non-final.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers the result string at once; callers run it off the UI thread, as the real call blocks. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.i(TAG, activity.getClass().getSimpleName() + " order not paid: " + orderInfo);
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
