package com.obritor.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.obritor.data.Coach;
import com.obritor.data.Student;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Pays a coach through Alipay and, once paid, records the payment: a Transaction, its
 * PaymentStatus split into five equal stages, a first Transfer (stage 0, nothing paid out yet),
 * the student's coach and the coach's student count. The callback is always answered on the UI
 * thread.
 */
public class Pay {
    private static Pay instance;
    private Context context;
    private PayCallBack payCallBack;
    private Handler handler = new Handler(Looper.getMainLooper());

    public enum PAY_STATE {
        SUCCESS, FAILED, CONFIRM, UPDATE_FAILED
    }

    public interface PayCallBack {
        void payResult(PAY_STATE state);

        void updateData(Coach coach, Student student);
    }

    /**
     * The context must be an Activity (the pay page is shown over it). Each call keeps the latest
     * one.
     */
    public static synchronized Pay getInstance(Context context) {
        if (instance == null) {
            instance = new Pay();
        }
        instance.context = context;
        return instance;
    }

    public void setPayCallBack(PayCallBack callBack) {
        payCallBack = callBack;
    }

    public void pay(final PayInfo info, final Student student, final Coach coach) {
        final String orderInfo = getOrderInfo(info);
        final Activity activity = (Activity) context;
        final PayCallBack callBack = payCallBack;
        // PayTask blocks until the user leaves the pay page, so it must not run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                String status = getResultStatus(result);
                Log.i("pay", "result " + result);
                if ("9000".equals(status)) {
                    try {
                        savePayment(info, student, coach);
                        answer(callBack, PAY_STATE.SUCCESS, coach, student);
                    } catch (AVException e) {
                        Log.e("pay", "paid but not recorded: " + e.getMessage());
                        answer(callBack, PAY_STATE.UPDATE_FAILED, null, null);
                    }
                } else if ("8000".equals(status)) {
                    // The payment is still being confirmed on Alipay's side.
                    answer(callBack, PAY_STATE.CONFIRM, null, null);
                } else {
                    answer(callBack, PAY_STATE.FAILED, null, null);
                }
            }
        }).start();
    }

    /**
     * Runs on the pay thread; save() blocks and throws on the first failed write.
     */
    private void savePayment(PayInfo info, Student student, Coach coach) throws AVException {
        AVObject transaction = new AVObject("Transaction");
        transaction.put("studentId", student.getStudentId());
        transaction.put("coachId", coach.getCoachId());
        transaction.put("paidPrice", info.getPrice());
        transaction.save();

        float stageAmount = info.getPrice() / 5;
        AVObject paymentStatus = new AVObject("PaymentStatus");
        paymentStatus.put("transactionId", transaction.getObjectId());
        paymentStatus.put("stageOneAmount", stageAmount);
        paymentStatus.put("stageTwoAmount", stageAmount);
        paymentStatus.put("stageThreeAmount", stageAmount);
        paymentStatus.put("stageFourAmount", stageAmount);
        paymentStatus.put("stageFiveAmount", stageAmount);
        paymentStatus.put("currentStage", 1);
        paymentStatus.save();

        AVObject transfer = new AVObject("Transfer");
        transfer.put("transactionId", transaction.getObjectId());
        transfer.put("coachId", coach.getCoachId());
        transfer.put("studentId", student.getStudentId());
        transfer.put("stage", 0);
        transfer.put("amount", 0);
        transfer.put("payeeAccount", coach.getAlipayAccount());
        transfer.save();

        AVObject myStudent = AVObject.createWithoutData("Student", student.getObjectId());
        myStudent.put("myCoachId", coach.getCoachId());
        myStudent.save();

        AVObject myCoach = AVObject.createWithoutData("Coach", coach.getObjectId());
        myCoach.put("currentStudentAmount", coach.getCurrentStudentAmount() + 1);
        myCoach.save();

        student.setMyCoachId(coach.getCoachId());
        coach.setCurrentStudentAmount(coach.getCurrentStudentAmount() + 1);
    }

    /**
     * On SUCCESS the updated coach and student are handed over first, then the state.
     */
    private void answer(final PayCallBack callBack, final PAY_STATE state, final Coach coach,
                        final Student student) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    if (state == PAY_STATE.SUCCESS) {
                        callBack.updateData(coach, student);
                    }
                    callBack.payResult(state);
                }
            }
        });
    }

    private String getOrderInfo(PayInfo info) {
        return "out_trade_no=\"" + getOutTradeNo() + "\"" +
                "&subject=\"" + info.getSubject() + "\"" +
                "&body=\"" + info.getBody() + "\"" +
                "&total_fee=\"" + String.format(Locale.US, "%.2f", info.getPrice()) + "\"" +
                "&payment_type=\"" + info.getType() + "\"" +
                "&_input_charset=\"utf-8\"";
    }

    /**
     * A new trade number per order: the time to the second plus four random digits.
     */
    private String getOutTradeNo() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return time + String.format(Locale.US, "%04d", new Random().nextInt(10000));
    }

    /**
     * The answer looks like resultStatus={9000};memo={...};result={...}.
     */
    private String getResultStatus(String result) {
        String key = "resultStatus={";
        int start = result.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        return result.substring(start, result.indexOf("}", start));
    }
}
