/*
 * Drives one row in a staged payment list: it shows the stage number and amount and styles a pay
 * button by the stage's state. When isStudentInfo is false, a stage in PAYING state can be paid.
 * The button opens a confirmation dialog, and confirming runs a chain of background saves in which
 * each step starts only after the previous one succeeds. The chain saves a Transfer record and
 * advances the PaymentStatus stage. For the last stage it also updates the coach's student counts
 * and marks the student finished. The host gets info-button taps and post-payment refreshes
 * through OnPayInfoPayCallBack.
 */
package com.obritor.myPage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.data.Coach;
import com.obritor.data.PaymentStatus;
import com.obritor.data.Student;
import com.obritor.data.Transfer;
import com.obritor.util.Util;

import java.util.List;

public class PayInfoItem implements View.OnClickListener, DialogInterface.OnDismissListener {

    private Context mContext;

    private Dialog payDialog;
    private LayoutInflater dialog_Inflater;
    private View dialog_ContentLayout;
    private TextView dialog_titleView;
    private TextView dialog_TimeView;
    private TextView dialog_tipView;
    private Button dialog_okBtn;
    private Button dialog_back;
    private ProgressBar mProgress;

    /**
     * UNPAID and PAID rows are inert. Only PAYING, outside the student view, makes the pay button
     * active.
     */
    public static enum PayState {
        UNPAID,
        PAID,
        PAYING
    }

    private PayState curState;
    /**
     * 1-based stage number shown in the row and saved as the Transfer stage; 5 marks the last
     * stage.
     */
    private int index;
    private float curPayCount;
    private View view;
    private Transfer curTransfer;
    private PaymentStatus curPaymentStatus;
    private Coach curCoach;
    private boolean isStudentInfo;
    // The Transfer this stage saved and whether its last-stage coach counts are saved, so a retry
    // after a failed step records neither twice.
    private AVObject transfer;
    private boolean coachCounted;

    private TextView infoCount;
    private TextView payCount;
    private TextView payBtn;
    private ImageButton infoBtn;

    /**
     * Optional. Every call through it is null-checked, so rows work without a host.
     */
    private OnPayInfoPayCallBack mPayCallBack;

    public void setOnPayInfoPayCallBack(OnPayInfoPayCallBack callBack) {
        mPayCallBack = callBack;
    }

    /**
     * Clickable is turned off after the listener is attached, because attaching a listener makes
     * the view clickable. setItemState enables it only for a payable stage.
     */
    public PayInfoItem(Context context, int index) {
        mContext = context;
        this.index = index;
        view = View.inflate(context, R.layout.my_page_pay_info_item, null);
        infoCount = (TextView) view.findViewById(R.id.id_pay_item_num);
        payCount = (TextView) view.findViewById(R.id.id_pay_item_count);
        payBtn = (TextView) view.findViewById(R.id.id_pay_item_pay_btn);
        payBtn.setClickable(false);
        payBtn.setOnClickListener(this);
        infoBtn = (ImageButton) view.findViewById(R.id.id_pay_item_info_btn);
        infoBtn.setOnClickListener(this);
    }

    public View getLayout() {
        return view;
    }

    /**
     * isStudentInfo is stored before setItemState runs because the state styling reads it.
     */
    public void setItemValue(float payCount, Transfer transfer, PaymentStatus paymentStatus, PayState state, Coach coach, boolean isStudentInfo) {
        this.isStudentInfo = isStudentInfo;
        curCoach = coach;
        infoCount.setText("" + index);
        curPayCount = payCount;
        this.payCount.setText(payCount + "元");
        curTransfer = transfer;
        curPaymentStatus = paymentStatus;
        setItemState(state);
    }

    /**
     * Padding is reset first so the extra horizontal padding given to a payable button does not
     * carry over after a state change.
     */
    public void setItemState(PayState state) {
        curState = state;
        payBtn.setPadding(0, 0, 0, 0);
        switch (state) {
            case UNPAID:
                infoCount.setBackgroundResource(R.drawable.my_page_unpay_item_bg);
                infoCount.setTextColor(-10395295);
                payCount.setTextColor(-10395295);
                payBtn.setClickable(false);
                payBtn.setTextColor(-10395295);
                if (!isStudentInfo)
                    payBtn.setText(R.string.my_page_pay_state_wait_paid);
                else
                    payBtn.setText(R.string.student_info_pay_state_unpaid);

                payBtn.setBackgroundColor(0);
                break;
            case PAID:
                infoCount.setBackgroundColor(0);
                infoCount.setTextColor(-5855578);
                payCount.setTextColor(-5855578);
                payBtn.setClickable(false);
                payBtn.setTextColor(-5855578);
                if (!isStudentInfo)
                    payBtn.setText(R.string.my_page_pay_state_paid);
                else
                    payBtn.setText(R.string.student_info_pay_state_paid);
                payBtn.setBackgroundColor(0);
                break;
            case PAYING:
                infoCount.setBackgroundResource(R.drawable.my_page_pay_item_bg);
                infoCount.setTextColor(Color.WHITE);
                payCount.setTextColor(-2000096);
                if (!isStudentInfo) {
                    payBtn.setTextColor(Color.WHITE);
                    payBtn.setClickable(true);
                    payBtn.setText(R.string.my_page_pay_state_paying);
                    payBtn.setPadding(Util.instence(mContext).dip2px(8), 0, Util.instence(mContext).dip2px(8), 0);
                    payBtn.setBackgroundResource(R.drawable.my_page_pay_btn_bg);
                } else {
                    payBtn.setTextColor(-2000096);
                    payBtn.setClickable(false);
                    payBtn.setText(R.string.student_info_pay_state_unpaid);
                    payBtn.setBackgroundColor(0);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_reservation_btn_ok:
                pay();
                break;
            case R.id.id_reservation_btn_back:
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                break;
            case R.id.id_pay_item_pay_btn:
                if (curState == PayState.PAYING) {
                    showPayDialog();
                }
                break;
            case R.id.id_pay_item_info_btn:
                if (mPayCallBack != null)
                    mPayCallBack.onInfoBtnClick(infoBtn, "", index - 1, curPayCount, curState, isStudentInfo);
                break;
        }
    }

    /**
     * The dialog is built once and reused. Both buttons are re-enabled on every show because a
     * failed payment leaves them disabled.
     */
    private void showPayDialog() {
        if (payDialog == null) {
            payDialog = new Dialog(mContext, R.style.my_dialog);
            payDialog.setOnDismissListener(this);
            dialog_Inflater = ((Activity) mContext).getLayoutInflater();
            dialog_ContentLayout = dialog_Inflater.inflate(R.layout.cancel_reservation_dialog_layout, null);
            dialog_titleView = (TextView) dialog_ContentLayout.findViewById(R.id.id_reservation_title);
            dialog_titleView.setText(R.string.my_page_pay_dialog_title);
            dialog_titleView.setTextColor(-2000096);
            dialog_TimeView = (TextView) dialog_ContentLayout.findViewById(R.id.id_reservation_time);
            dialog_TimeView.setText(R.string.my_page_pay_dialog_tips_1);
            dialog_tipView = (TextView) dialog_ContentLayout.findViewById(R.id.id_reservation_cancel_tip);
            dialog_tipView.setText(R.string.my_page_pay_dialog_tips_2);
            dialog_okBtn = (Button) dialog_ContentLayout.findViewById(R.id.id_reservation_btn_ok);
            dialog_okBtn.setText(R.string.my_page_pay_dialog_pay_ok);
            dialog_back = (Button) dialog_ContentLayout.findViewById(R.id.id_reservation_btn_back);
            dialog_back.setText(R.string.my_page_pay_dialog_pay_back);
            mProgress = (ProgressBar) dialog_ContentLayout.findViewById(R.id.id_reservation_progress);
            dialog_okBtn.setOnClickListener(this);
            dialog_back.setOnClickListener(this);
            payDialog.setContentView(dialog_ContentLayout);
        }
        dialog_okBtn.setClickable(true);
        dialog_back.setClickable(true);
        payDialog.show();
    }

    /**
     * Both dialog buttons stay disabled for the whole save chain so a second tap cannot start a
     * parallel payment. They come back on success or on the next showPayDialog.
     */
    private void pay() {
        mProgress.setVisibility(View.VISIBLE);
        dialog_okBtn.setClickable(false);
        dialog_back.setClickable(false);
        if (transfer == null) {
            transfer = new AVObject("Transfer");
        }
        // Every field is set again on each attempt, so a retry sends the current values on the
        // same object.
        AVObject post = transfer;
        post.put("transactionId", curPaymentStatus.transactionId);
        post.put("coachId", curTransfer.coachId);
        post.put("studentId", curTransfer.studentId);
        post.put("stage", index);
        post.put("amount", curPayCount);
        post.put("payeeAccount", curTransfer.payeeAccount);
        post.put("payeeAccountType", "支付宝");
        // New transfers are saved with a fixed status string that this class never changes.
        post.put("transferStatus", "pedding");
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // Only the stage counter is written. createWithoutData refers to the existing
                    // PaymentStatus by id without fetching it first.
                    AVObject post = AVObject.createWithoutData("PaymentStatus", curPaymentStatus.objectId);
                    // Paying stage 3 sets currentStage to 4, which moves the payable stage
                    // forward.
                    post.put("currentStage", (index + 1));
                    post.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // Only stage 5 continues to the coach and student updates; earlier
                                // stages finish here.
                                if (index == 5) {
                                    //最后一阶段打款，更新教练和学员信息
                                    upDataData();
                                } else {
                                    if (mPayCallBack != null)
                                        mPayCallBack.refreshUIAfterPay();
                                    dialog_okBtn.setClickable(true);
                                    dialog_back.setClickable(true);
                                    mProgress.setVisibility(View.GONE);
                                    payDialog.dismiss();
                                }
                            } else {
                                payFailed();
                            }
                        }
                    });
                } else {
                    payFailed();
                }
            }
        });

    }

    /** Every failed step ends the same way: say so, stop the spinner and close the dialog. */
    private void payFailed() {
        // The buttons stay disabled here; showPayDialog re-enables them when the dialog is opened
        // again.
        Toast.makeText(mContext, "付款失败，请重新支付~", Toast.LENGTH_SHORT).show();
        mProgress.setVisibility(View.GONE);
        payDialog.dismiss();
    }

    /**
     * Runs only after the stage-5 saves succeed. Coach counts are updated only when isStudentInfo
     * is false and a coach is set. Otherwise the chain fails here, unless an earlier attempt
     * already counted the coach, in which case it goes straight to the student update.
     */
    private void upDataData() {
        if (coachCounted) {
            upDataStudentInfo();
        } else if (!isStudentInfo && curCoach != null) {
            //更新教练信息
            AVQuery<AVObject> query = new AVQuery<AVObject>("Coach");
            query.whereEqualTo("objectId", curCoach.getObjectId());
            query.findInBackground(new FindCallback<AVObject>() {
                public void done(List<AVObject> avObjects, AVException e) {
                    // The coach is read again from the server so the counts are adjusted from the
                    // stored values. A missing record counts as a failure.
                    if (e == null && avObjects != null && avObjects.size() > 0) {
                        Coach coach = new Coach(avObjects.get(0));
                        // For a coach with 12 current and 30 passed students, the save writes 11
                        // and 31.
                        avObjects.get(0).put("currentStudentAmount", coach.getCurrentStudentAmount() - 1);
                        avObjects.get(0).put("passedStudentAmount", coach.getPassedStudentAmount() + 1);
                        avObjects.get(0).saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    // Set before the student save so that a later retry skips
                                    // these counts even if that save fails.
                                    coachCounted = true;
                                    //更新学员信息
                                    upDataStudentInfo();
                                } else {
                                    payFailed();
                                }
                            }
                        });


                    } else {
                        payFailed();
                    }
                }
            });
        } else {
            payFailed();
        }
    }

    private void upDataStudentInfo() {
        // The student comes from the app singleton, not from curTransfer; without one, the last
        // stage fails at this point.
        final Student curStudent = MyApplication.getInstance().getCurStudent();
        if (curStudent != null) {
            AVObject student = AVObject.createWithoutData("Student", curStudent.getObjectId());
            student.put("isFinished", 1);
            student.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // The local copy changes only after the server accepts the update, and is
                        // then stored back in the singleton.
                        curStudent.setIsFinished(1);
                        if (mPayCallBack != null)
                            mPayCallBack.refreshUIAfterPay();
                        dialog_okBtn.setClickable(true);
                        dialog_back.setClickable(true);
                        mProgress.setVisibility(View.INVISIBLE);
                        payDialog.dismiss();
                        MyApplication.getInstance().setCurStudent(curStudent);
                    } else {
                        payFailed();
                    }
                }
            });
        } else {
            payFailed();
        }
    }

    /**
     * Runs on every dismissal, after success or failure, so the spinner is hidden whenever the
     * dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * onInfoBtnClick asks for stage details shown beside a view. refreshUIAfterPay is called once
     * all of a stage's saves have succeeded.
     */
    public interface OnPayInfoPayCallBack {
        public void onInfoBtnClick(View v, String time, int index, float payCount, PayState state, boolean isStudentInfo);

        public void refreshUIAfterPay();
    }
}
