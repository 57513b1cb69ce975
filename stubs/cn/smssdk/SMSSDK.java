/*
 * Stand-in for the SMS verification SDK (a sign-in service): the code is made in the app process
 * and kept per phone, and the text message is written to the log (tag "SMSSDK", line
 * "+86 13800000001 短信: 您的验证码是 1234") instead of being sent. Each request is answered to the
 * registered EventHandlers on the main looper, after the call has returned.
 */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new SecureRandom();

    public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
        Log.v(TAG, "initSDK for " + context.getPackageName());
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** Makes a new 4-digit code for the phone, replacing any earlier one, and "texts" it. */
    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (codes) {
            codes.put(country + " " + phone, code);
        }
        Log.i(TAG, "+" + country + " " + phone + " 短信: 您的验证码是 " + code);
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
    }

    /** A right code completes and is used up; a wrong or unknown one is an error. */
    public static void submitVerificationCode(String country, String phone, String code) {
        boolean right;
        synchronized (codes) {
            right = code != null && code.equals(codes.get(country + " " + phone));
            if (right) {
                codes.remove(country + " " + phone);
            }
        }
        if (right) {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    private static Map<String, Object> phoneData(String country, String phone) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static void answer(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
