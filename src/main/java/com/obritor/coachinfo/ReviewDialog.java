/*
 * Full-width dialog where the user scores the coach and writes a comment. On confirm it checks the
 * score and the text, and only when both pass does it hand them to the OnCommitReviewListener and
 * close. Buttons and inputs are looked up in show(), so clicks are handled only after the dialog
 * has been shown.
 */
package com.obritor.coachinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obritor.R;
import com.obritor.widget.ClickScoreView;

/**
 * 对教练的评论的对话框
 */
public class ReviewDialog extends Dialog implements View.OnClickListener {

    private Context context = null;

    private Button cancel = null; // 取消
    private Button confirm = null; // 确定

    private EditText editText = null; // 编辑框
    private ClickScoreView scoreView = null; // 打分组件

    // 提交评论的监听
    private OnCommitReviewListener commitReviewListener = null;


    public ReviewDialog(Context context, OnCommitReviewListener commit) {
        // The context is cast to Activity for the owner and the window manager, so it must be an
        // Activity.
        super(context, R.style.my_dialog);
        // 设置父类对象
        this.setOwnerActivity((Activity) context);
        commitReviewListener = commit;
        this.context = context;
        setContentView(R.layout.review_coach_layout);
        Window dialogWindow = getWindow();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sets the dialog width to the full display width; the height stays as the layout gives
        // it.
        p.width = (int) (d.getWidth());
        dialogWindow.setAttributes(p);
    }

    @Override
    public void show() {
        super.show();
        // The lookups and click listeners are redone on every show.
        cancel = (Button) this.findViewById(R.id.review_cancel);
        confirm = (Button) this.findViewById(R.id.review_confirm);
        editText = (EditText) this.findViewById(R.id.review_edit_view);
        scoreView = (ClickScoreView) this.findViewById(R.id.review_score);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(cancel)) {
            this.dismiss();
        } else if (v.equals(confirm)) {
            float score = scoreView.getScore();
            String review = editText.getText().toString();
            // The checks run in order, and the first failure shows its toast and keeps the dialog
            // open. The order is a score of 0, then empty text, then more than 100 characters, so
            // a 101-character comment is refused while one of 100 passes.
            if (score == 0) {
                Toast.makeText(context, R.string.coach_comment_no_socre, Toast.LENGTH_SHORT).show();
            } else if (review.equals("")) {
                Toast.makeText(context, R.string.coach_review_please_input, Toast.LENGTH_SHORT).show();
            } else if (review.length() > 100) {
                Toast.makeText(context, R.string.coach_review_input_max, Toast.LENGTH_SHORT).show();
            } else {
                if (commitReviewListener != null) {
                    commitReviewListener.commitReview(score, review);
                }
                this.dismiss();
            }
        }
    }

    public interface OnCommitReviewListener {
        void commitReview(float score, String review);
    }
}
