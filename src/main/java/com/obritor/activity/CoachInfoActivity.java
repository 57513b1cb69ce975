/*
 * Shows one coach's profile and lets the current student act on it. onCreate takes the Coach from
 * the intent, or from saved state, and findViews wires widgets and listeners before calling
 * refreshUI. refreshUI fills the text fields and starts background queries for the training field
 * and the three newest reviews; their callbacks write into trainingField and the review layout. A
 * floating menu built from the current student's coach id offers either rating this coach, or
 * calling support and paying. Pay reports back through payResult and updateData, and updateData
 * swaps the shared coach field that the click, review and payment handlers all read.
 */
package com.obritor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.obritor.alipay.Pay;
import com.obritor.alipay.PayInfo;
import com.obritor.coachinfo.CallDialog;
import com.obritor.coachinfo.PhoneDialog;
import com.obritor.coachinfo.ReviewDialog;
import com.obritor.coachinfo.SimpleReviewLayout;
import com.obritor.coachinfo.TrainingFieldDialog;
import com.obritor.data.Coach;
import com.obritor.data.Review;
import com.obritor.data.Student;
import com.obritor.data.TrainingField;
import com.obritor.dialog.ZoomImgDialog;
import com.obritor.util.StartApi;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;
import com.obritor.widget.FloatingBtnLayout;
import com.obritor.widget.ImageSwitcher;
import com.obritor.widget.Loading;
import com.obritor.widget.MonitorScrollView;
import com.obritor.widget.ScoreView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName CoachInfoActivity
 * @Description 教练详情页
 */
public class CoachInfoActivity extends BaseBackBarActivity
        implements SimpleReviewLayout.OnReviewClickListener,
        FloatingBtnLayout.OnFloatingMenuClickListener, ImageSwitcher.OnSwitchItemClickListener, Pay.PayCallBack, MonitorScrollView.ScrollViewListener {
    private ImageSwitcher imageSwitcher = null;// 图片轮播
    private CircleImageView photo = null;// 教练头像
    private TextView introduction = null;// 自我介绍
    private TextView price = null;// 价格
    private TextView subject = null;// 科目
    private TextView seniority = null;// 教龄
    private TextView passdStudent = null;// 已过学生数
    private TextView currentStudent = null;// 在教学生数
    private TextView telephone = null;// 电话
    private TextView transAddress = null;// 培训场地
    private ScoreView coachScroe = null;// 教练评分
    private TextView coachName = null;// 教练姓名
    /**
     * The coach being shown: set in onCreate, replaced by updateData after a payment, and read by
     * the click, menu, review and payment handlers, so it must be non-null once findViews runs.
     */
    private Coach coach = null;// 教练信息
    /**
     * Stays null until it is known, either from the coach itself or from the TrainingField query
     * in getTransAddress; the address click opens its dialog only when this is set.
     */
    private TrainingField trainingField = null;// 培训场地
    private SimpleReviewLayout evaluateView = null;// 评价
    private FrameLayout seeTime = null;// 预约试训时间
    private FloatingBtnLayout floatingBtnLayout = null;// 浮动按钮
    private ZoomImgDialog zoomImgDialog = null;// 放大图片
    private Loading loading = null;
    /**
     * Set in findViews from dip2px(178) and compared with the scroll offset in onScrollChanged.
     */
    private int scrollLength = 0;//滚动超过此距离后显示标题栏背景色
    /**
     * Built on the first tap of the price and reused after that, together with priceDialogImgView.
     */
    private Dialog priceDialog = null;//价格弹出框
    private ImageView priceDialogImgView;
    /**
     * Stays -1 unless refreshUI finds an actual price of exactly 2800 or 2850 and picks a matching
     * drawable for the price dialog.
     */
    private int priceResId = -1;
    /**
     * 点击事件
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {

        // One listener is shared by the phone, address and trial-time views, and it works out
        // which view was tapped by comparing it with those fields.
        @Override
        public void onClick(View v) {
            if (v.equals(telephone)) {// 打电话
                Student student = MyApplication.getInstance().getCurStudent();
                // The phone dialog opens only when the student's coach id equals this coach's and
                // phoneNum is non-empty; for anyone else the tap does nothing, matching the tip
                // text refreshUI shows them in place of the number.
                if (student.getMyCoachId() != null && student.getMyCoachId()
                        .equals(coach.getCoachId()) && !phoneNum
                        .equals("")) {
                    PhoneDialog dialog = new PhoneDialog(CoachInfoActivity.this,
                            phoneNum);
                    dialog.show();
                }
            } else if (v.equals(transAddress)) {
                // trainingField may still be loading from getTransAddress, so a tap before the
                // query returns is ignored.
                if (trainingField != null) {
                    TrainingFieldDialog dialog = new TrainingFieldDialog(
                            CoachInfoActivity.this, trainingField
                    );
                    dialog.show();
                }
            } else if (v.equals(seeTime)) {// 预约试训时间
                StartApi.startSeeReservation(CoachInfoActivity.this, coach);
            }

        }
    };
    /**
     * Empty until the last step of refreshUI copies the coach's number, so a phone tap before then
     * is ignored.
     */
    private String phoneNum = "";
    private int totalReview = 0;
    /**
     * Called by ReviewDialog when the student submits. The review is saved first, and the coach's
     * rating fields are written only after that save succeeds.
     */
    ReviewDialog.OnCommitReviewListener commitReviewListener = new ReviewDialog.OnCommitReviewListener() {
        @Override
        public void commitReview(final float score, String txt) {
            // A score of 0 means no rating was chosen, so nothing is saved.
            if (score == 0) {
                Toast.makeText(CoachInfoActivity.this,
                        R.string.coach_comment_no_socre,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (txt != null && !txt.equals("")) {
                    // The review record links the coach and the current student by id and carries
                    // the score and text.
                    AVObject post = new AVObject("Review");
                    post.put("coachId", coach.getCoachId());
                    post.put("studentId", MyApplication.getInstance()
                            .getCurStudent().getStudentId());
                    post.put("rating", score);
                    post.put("comment", txt);
                    try {
                        post.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    // 更新教练评级
                                    AVObject post = AVObject.createWithoutData(
                                            "Coach",
                                            coach.getObjectId());
                                    // Running average built from the old count, e.g. 4 reviews
                                    // averaging 4.0 plus a new 5 gives (4*4.0+5)/5 = 4.2; the
                                    // count must still be the old one here, which is why it is
                                    // incremented on the next line.
                                    coach.setAverageRating((coach
                                            .getTotalReviewAmount()
                                            * coach.getAverageRating() + score)
                                            / (coach
                                            .getTotalReviewAmount() + 1));
                                    coach.setTotalReviewAmount(coach.getTotalReviewAmount() + 1);
                                    // Only the two rating fields are written, onto a reference
                                    // object made from the coach's objectId.
                                    post.put("averageRating",
                                            coach.getAverageRating());
                                    post.put("totalReviewAmount", coach.getTotalReviewAmount());
                                    post.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                Toast.makeText(
                                                        CoachInfoActivity.this,
                                                        R.string.coach_review_success,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                // The score widget and the review list are refreshed
                                                // only after the coach update has also saved; if
                                                // that second save fails, no message is shown.
                                                coachScroe
                                                        .setScore(
                                                                coach.getAverageRating(), true);
                                                // The old rows are cleared before getReviewList
                                                // refills the layout with the three newest reviews,
                                                // which now include this one.
                                                evaluateView.removeViews();
                                                getReviewList(coach
                                                        .getCoachId());
                                            }
                                        }
                                    });
                                } else {
                                    // Only a failure of the first save, the review itself, is
                                    // reported here.
                                    Toast.makeText(CoachInfoActivity.this,
                                            R.string.coach_review_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Exceptions thrown while the save is being started are only printed.
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(CoachInfoActivity.this,
                            R.string.coach_comment_no_text,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coach_info);
        super.onCreate(savedInstanceState);
        // The intent extra wins, and the saved copy is read only when the intent carries no coach.
        coach = (Coach) getIntent().getSerializableExtra("coach");
        if (coach == null && savedInstanceState != null && savedInstanceState.getSerializable("coach") != null) {
            coach = (Coach) savedInstanceState.getSerializable("coach");
        }
        // coach must be non-null here, because findViews logs coach.toString() and refreshUI reads
        // it.
        findViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so the fallback in onCreate can restore the coach when the intent has none.
        outState.putSerializable("coach", coach);
        super.onSaveInstanceState(outState);
    }

    /**
     * find views
     */
    private void findViews() {
        imageSwitcher = (ImageSwitcher) Util.instence(this).$(this,
                R.id.image_player);
        coachName = (TextView) Util.instence(this).$(this, R.id.coach_name);
        photo = (CircleImageView) Util.instence(this).$(this, R.id.photo);
        introduction = (TextView) Util.instence(this).$(this, R.id.self_introduction);
        price = (TextView) Util.instence(this).$(this, R.id.price);
        subject = (TextView) Util.instence(this).$(this, R.id.subject);
        seniority = (TextView) Util.instence(this).$(this, R.id.seniority);
        passdStudent = (TextView) Util.instence(this).$(this, R.id.pass_student_num);
        currentStudent = (TextView) Util.instence(this).$(this, R.id.current_student_num);
        telephone = (TextView) Util.instence(this).$(this, R.id.telephone);
        transAddress = (TextView) Util.instence(this).$(this, R.id.trans_address);
        coachScroe = (ScoreView) Util.instence(this).$(this, R.id.coach_scroe);
        evaluateView = (SimpleReviewLayout) Util.instence(this).$(this, R.id.evaluate_info_layout);
        floatingBtnLayout = (FloatingBtnLayout) Util.instence(this).$(this, R.id.coach_info_menu);
        // The avatar tap creates the ZoomImgDialog once and shares it with onSwitchClick, then
        // shows the avatar URL with the coach's name.
        photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (zoomImgDialog == null) {
                    zoomImgDialog = new ZoomImgDialog(CoachInfoActivity.this,
                            R.style.zoom_dialog);
                }
                zoomImgDialog
                        .setZoomImgeRes(coach.getAvatarURL(),
                                coach.getFullName());
            }
        });
        seeTime = (FrameLayout) Util.instence(this).$(this, R.id.see_time);
        seeTime.setOnClickListener(btnClickListener);
        evaluateView.setOnReviewClickListener(this);
        telephone.setOnClickListener(btnClickListener);
        transAddress.setOnClickListener(btnClickListener);
        // Carousel indicator size and spacing are given as 3 and 15 and converted with dip2px.
        imageSwitcher.setIndicatorRadius(Util.instence(this).dip2px(3));
        imageSwitcher.setIndicatorDivide(Util.instence(this).dip2px(15));
        imageSwitcher.setOnSwitchItemClickListener(this);
        // 刷新页面
        Log.i("coachInfo", coach.toString());
        // refreshUI must run after every view above has been looked up, because it writes into all
        // of them.
        refreshUI(coach);
        Student student = MyApplication.getInstance().getCurStudent();
        floatingBtnLayout.setFloatingBtnRes(R.drawable.plus_btn);
        // The menu items depend on whether this is the student's own coach, and that also decides
        // what onFloatingMenuItemClick does.
        addFloatButtons(student);
        floatingBtnLayout.setOnFloatingMenuClickListener(this);
        scrollLength = Util.instence(this).dip2px(178);
        ((MonitorScrollView) Util.instence(this).$(this, R.id.coach_info_scroll)).setScrollViewListener(this);
        // The price is marked clickable for every coach, but refreshUI attaches a tap listener
        // only for the two prices it recognises.
        price.setClickable(true);
    }

    /**
     * 添加浮动按钮
     */
    private void addFloatButtons(Student student) {
        // For the student's own coach one item is added (rating); otherwise two are added in
        // order, reservation then payment, which become indexes 0 and 1 in
        // onFloatingMenuItemClick.
        if (student.getMyCoachId() != null && student.getMyCoachId()
                .equals(coach.getCoachId())) {
            floatingBtnLayout
                    .addFloatingMenuItem(R.drawable.pay_btn,
                            R.string.coach_info_menu_score);
        } else {
            floatingBtnLayout
                    .addFloatingMenuItem(R.drawable.order_to_test_btn,
                            R.string.coach_info_menu_reservation);
            floatingBtnLayout
                    .addFloatingMenuItem(R.drawable.pay_btn,
                            R.string.coach_info_menu_confirm_pay);
        }
    }


    /**
     * 获取第二行加大的字体
     */
    private SpannableString getBaseInfo(String s, int color) {
        // Shortcut that enlarges by 1.2 times and splits at the first newline.
        return getBaseInfo(s, color, 1.2f, "\n");
    }

    private SpannableString getBaseInfo(String s, int color, float relativeSize, String divider) {
        // Styles everything from the first divider to the end, e.g. "Subject\nC1" gets size, bold
        // and color from the newline onward. The text before the divider keeps its default style,
        // and a string with no divider comes back unstyled.
        SpannableString spannableString = new SpannableString(s);
        if (s.contains(divider)) {
            int start = s.indexOf(divider);
            spannableString.setSpan(new RelativeSizeSpan(relativeSize), start,
                    s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置大小
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    start, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置加粗
            spannableString.setSpan(
                    new ForegroundColorSpan(color),
                    start, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
        }
        return spannableString;
    }

    /**
     * 获取培训场地
     */
    private void getTransAddress(String trainingFieldId) {
        // Looks up the training field by objectId and uses only the first match. An empty result
        // or an error is only logged, so the address text and trainingField stay as they were.
        AVQuery<AVObject> query = new AVQuery<AVObject>("TrainingField");
        query.whereEqualTo("objectId", trainingFieldId);
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(final List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    if (!avObjects.isEmpty()) refreshTransAddress(avObjects.get(0));
                    Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
                } else {
                    Log.d("失败", "查询错误: " + e.getMessage());
                }
            }
        });
    }


    /**
     * 获取评价列表
     *
     * @param coachId 教练id
     */
    private void getReviewList(String coachId) {
        // Fetches at most three reviews for the coach, newest first by createdAt.
        AVQuery<AVObject> query = new AVQuery<AVObject>("Review");
        query.whereEqualTo("coachId", coachId);
        query.setLimit(3);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(final List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    List<Review> reviews = new ArrayList<>();
                    // Each result is wrapped in a Review. An empty result still reaches
                    // evaluateView.refreshUI as an empty list.
                    for (AVObject avObject : avObjects) {
                        Log.i("reviewInfo", new Review(avObject).toString());
                        reviews.add(new Review(avObject));
                    }
                    evaluateView.refreshUI(reviews);
                    Log.d("成功", "查询到" + avObjects.size() + " 条符合条件的数据");
                } else {
                    Log.d("失败", "查询错误: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 刷新培训场地
     */
    private void refreshTransAddress(AVObject av) {
        // trainingField is assigned before the text update is posted, so the address click can
        // open its dialog as soon as the query returns.
        trainingField = new TrainingField(av);
        // The text is set through runOnUiThread so the view is touched on the UI thread whichever
        // thread runs the query callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                transAddress.setText(getBaseInfo(String.format(
                        getString(R.string.coach_info_trans_address),
                        trainingField.getCompleteAddress()), getResources()
                        .getColor(R.color.coach_info_blue)));
            }
        });

    }

    /**
     * 刷新UI
     */
    private void refreshUI(final Coach coach) {
        // Fills every field from the given coach. It is called from findViews and finishes by
        // starting the address and review queries.
        coachName.setText(coach.getFullName());
        subject.setText(getBaseInfo(String.format(
                getString(R.string.coach_info_subject), coach.getCourse()),
                getResources().getColor(R.color.coach_info_black)));
        // The price is cast to int, so any fraction is dropped, e.g. 2850.5 is shown as 2850.
        price.setText(getBaseInfo(String.format(getString(R.string.coach_info_price), (int) coach.getActualPrice()),
                getResources().getColor(R.color.coach_info_blue)));
        boolean pricaClickable = false;
        // Exact equality on the price: any other value leaves priceResId at -1 and the price with
        // no tap action.
        if (coach.getActualPrice() == 2800) {
            priceResId = R.drawable.coach_info_pay_info_28;
            pricaClickable = true;
        } else if (coach.getActualPrice() == 2850) {
            priceResId = R.drawable.coach_info_pay_info;
            pricaClickable = true;
        }
        if (pricaClickable) {
            price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog and its image view are made once; tapping the image dismisses the
                    // dialog.
                    if (priceDialog == null) {
                        priceDialog = new Dialog(CoachInfoActivity.this, R.style.my_dialog);
                        priceDialogImgView = new ImageView(CoachInfoActivity.this);
                        priceDialogImgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        priceDialogImgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (priceDialog != null && priceDialog.isShowing()) {
                                    priceDialog.dismiss();
                                }
                            }
                        });
                    }
                    // Each tap first shows an 80dp progress bar as the dialog content. Picasso
                    // then loads the drawable resized to 390 by 400 dp, and onSuccess swaps the
                    // image in. On error the progress bar stays as the content.
                    ProgressBar progressBar = new ProgressBar(CoachInfoActivity.this);
                    priceDialog.setContentView(progressBar, new ViewGroup.LayoutParams(Util.instence(CoachInfoActivity.this).dip2px(80), Util.instence(CoachInfoActivity.this).dip2px(80)));
                    Picasso.with(CoachInfoActivity.this).load(priceResId).resize(Util.instence(CoachInfoActivity.this).dip2px(390), Util.instence(CoachInfoActivity.this).dip2px(400)).into(priceDialogImgView, new Callback() {
                        @Override
                        public void onSuccess() {
                            priceDialog.setContentView(priceDialogImgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    priceDialog.show();
                }
            });
        }
        passdStudent.setText(getBaseInfo(String.format(
                getString(R.string.coach_info_pass_student),
                coach.getPassedStudentAmount()), getResources().getColor(
                R.color.coach_info_black)));
        currentStudent.setText(getBaseInfo(String.format(
                getString(R.string.coach_info_current_student),
                coach.getCurrentStudentAmount()), getResources().getColor(
                R.color.coach_info_black)));
        Student student = MyApplication.getInstance().getCurStudent();
        // The real number is shown only to a student whose coach is this one; everyone else sees
        // the tips string in the same format.
        if (student.getMyCoachId() != null && student.getMyCoachId()
                .equals(coach.getCoachId())) {
            telephone.setText(getBaseInfo(String.format(
                    getString(R.string.coach_info_telephone),
                    coach.getPhoneNumber()), getResources().getColor(
                    R.color.coach_info_blue)));
        } else {
            telephone.setText(getBaseInfo(String.format(
                    getString(R.string.coach_info_telephone),
                    getString(R.string.coach_info_phone_tips)), getResources()
                    .getColor(R.color.coach_info_blue)));
        }
        seniority.setText(getBaseInfo(String.format(
                getString(R.string.coach_info_seniority),
                coach.getExperienceYear()), getResources().getColor(
                R.color.coach_info_black)));
        totalReview = coach.getTotalReviewAmount();
        introduction.setText(coach.getDes());
        coachScroe.setScore(coach.getAverageRating(), true);
        // The carousel gets the coach's image list, and the avatar is loaded into a 43dp square.
        imageSwitcher.updateImages(coach.getImages());
        Util.instence(this).loadImgToView(
                this,
                coach.getAvatarURL(),
                Util.instence(this).dip2px(43),
                Util.instence(this).dip2px(43),
                photo);
        // Uses the training field carried by the coach when there is one; otherwise it is fetched
        // by id and filled in later by refreshTransAddress.
        trainingField = coach.getTrainingField();
        if (trainingField == null) {
            getTransAddress(coach.getTrainingFieldId());
        } else {
            transAddress.setText(getBaseInfo(String.format(
                            getString(R.string.coach_info_trans_address),
                            trainingField.getCompleteAddress()),
                    getResources().getColor(R.color.coach_info_blue)));
        }
        getReviewList(coach.getCoachId());
        // phoneNum is set last, so the phone click stays inactive until refreshUI has finished.
        phoneNum = coach.getPhoneNumber();
    }

    /**
     * 添加横线
     */
    private SpannableString addStrikethroughLine(SpannableString s) {
        // Strikes through from the last newline to the end, i.e. the final line of the text.
        int lineStart = s.toString().lastIndexOf("\n");
        s.setSpan(new StrikethroughSpan(), lineStart, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * OnReviewClickListener
     */
    @Override
    public void reviewClick(View view, int state) {
        // Tapping the review area opens the full review page for this coach.
        StartApi.startReview(this, coach);
    }

    /**
     * floatBtnOnClickListener
     */
    @Override
    public void onFloatingBtnClick(View v, FloatingBtnLayout.Status status) {
        // Switches the main button icon to match whether the menu is now open or closed.
        if (status == FloatingBtnLayout.Status.CLOSE)
            floatingBtnLayout.changeFloatingBtnRes(R.drawable.plus_btn);
        else
            floatingBtnLayout.changeFloatingBtnRes(R.drawable.ic_sort_close);
    }

    /**
     * floatingMenuItemOnClickListener
     */
    @Override
    public void onFloatingMenuItemClick(int index) {
        Log.i("floatbtn", "click index " + index);
        // Indexes follow the order of the items added in addFloatButtons.
        switch (index) {
            case 0:// 打分评论或联系客服
                Student student = MyApplication.getInstance().getCurStudent();
                // For the student's own coach, index 0 opens the rating dialog, whose result goes
                // to commitReviewListener; for any other coach it opens the support call dialog.
                if (student.getMyCoachId() != null && student.getMyCoachId()
                        .equals(coach.getCoachId())) {
                    ReviewDialog d = new ReviewDialog(CoachInfoActivity.this,
                            commitReviewListener);
                    d.show();
                } else {
                    CallDialog dialog = new CallDialog(this, getResources().getString(R.string.coach_call_service),
                            "4000000000");
                    dialog.show();
                }
                break;
            case 1:// 支付
                // Any non-empty coach id on the student blocks payment, whether or not it belongs
                // to this coach.
                if (MyApplication.getInstance().getCurStudent()
                        .getMyCoachId() != null
                        && !MyApplication.getInstance().getCurStudent().
                        getMyCoachId()
                        .equals("")) {
                    Toast.makeText(CoachInfoActivity.this,
                            R.string.coach_has_paied,
                            Toast.LENGTH_LONG).show();
                } else {
                    // The loading view is created once, shown here, and hidden again in payResult.
                    if (loading == null) {
                        loading = new Loading(CoachInfoActivity.this);
                    }
                    loading.showLoading();
                    // The payment amount is the coach's actual price as a float.
                    PayInfo info = new PayInfo(
                            "示例驾校-学车费用",
                            "示例驾校-学车费用",
                            (float) coach.getActualPrice(),
                            2);
                    // The callback is registered before pay is called, so payResult and updateData
                    // come back to this activity.
                    Pay.getInstance(CoachInfoActivity.this).setPayCallBack(CoachInfoActivity.this);
                    Pay.getInstance(CoachInfoActivity.this).pay(info, MyApplication.getInstance().getCurStudent(), coach);
                }
                break;
        }
    }

    /**
     * OnSwitchItemClickListener
     */
    @Override
    public void onSwitchClick(String url, List<String> urls) {
        if (zoomImgDialog == null)
            zoomImgDialog = new ZoomImgDialog(this, R.style.zoom_dialog);
        zoomImgDialog.setZoomImgeRes(url, urls, "");
    }

    @Override
    public void payResult(final Pay.PAY_STATE state) {
        // The loading view is hidden before anything else, then a toast for the state is posted to
        // the UI thread; a state not matched below shows nothing.
        if (loading != null) {
            loading.hideLoading();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case SUCCESS:
                        Toast.makeText(CoachInfoActivity.this,
                                R.string.pay_success,
                                Toast.LENGTH_LONG).show();
                        break;
                    case FAILED:
                        Toast.makeText(CoachInfoActivity.this,
                                R.string.pay_failed,
                                Toast.LENGTH_LONG).show();
                        break;
                    case CONFIRM:
                        Toast.makeText(CoachInfoActivity.this,
                                R.string.pay_confirm,
                                Toast.LENGTH_LONG).show();
                        break;
                    case UPDATE_FAILED:
                        Toast.makeText(CoachInfoActivity.this,
                                R.string.coach_update_pay_failed,
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    @Override
    public void updateData(final Coach coach, final Student student) {
        // Replacing both the coach and the app-wide student means later checks such as the phone
        // tap, the menu and the payment guard see the new coach id.
        this.coach = coach;
        MyApplication.getInstance().setCurStudent(student);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentStudent.setText(getBaseInfo(String.format(
                        getString(R.string.coach_info_current_student),
                        CoachInfoActivity.this.coach.getCurrentStudentAmount()), getResources().getColor(
                        R.color.coach_info_black)));
                // The phone number is now shown in full, the same way refreshUI shows it to a
                // student who has this coach.
                telephone.setText(getBaseInfo(String.format(
                        getString(R.string.coach_info_telephone),
                        CoachInfoActivity.this.coach.getPhoneNumber()), getResources().getColor(
                        R.color.coach_info_blue)));
                // The old items are removed before addFloatButtons runs, so the menu is rebuilt
                // for the new student rather than having items added on top.
                floatingBtnLayout.removeAll();
                addFloatButtons(student);
            }
        });

    }

    @Override
    public void onScrollChanged(MonitorScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The title bar takes the theme color once the scroll offset passes scrollLength and turns
        // transparent again below it; e.g. with scrollLength at 356 px, y=400 gives the theme
        // color and y=300 gives transparent.
        if (y > scrollLength) {
            backLayout.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        } else {
            backLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

}
