/*
 * Builds a floating button in the bottom-right corner that opens and closes a vertical column of
 * icon-and-label menu items over a translucent dimming layer. initView adds three children in
 * order, so the dim layer lies beneath both the button and the item column, and
 * addFloatingMenuItem then appends items tagged with sequential ids. A single onClick serves both
 * the button and the items, telling them apart by their tags. showMenuItem toggles mCurrentStatus,
 * animates each item through showAnim and fades the dim layer. Touches on the dim layer, and the
 * back key on the button or an item icon, also close an open menu, and mListener is told of every
 * button and item click.
 */
package com.obritor.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.R;
import com.obritor.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FloatingBtnLayout extends FrameLayout implements View.OnClickListener {
    private ImageButton floatingBtn;
    private LinearLayout bgLayout;
    private LinearLayout itemLayout;
    /**
     * Kept so initView can derive the item column's bottom margin from the button's params.
     */
    private LayoutParams f_p;
    /**
     * Tag for the next added menu item; it starts at 0, rises by one per addFloatingMenuItem and
     * is reset by removeAll, so ids follow insertion order.
     */
    private int id = 0;
    private int btnResId = R.drawable.ic_sort_big;

    public enum Status {OPEN, CLOSE}

    /**
     * Written at once by showMenuItem and again by showAnim's end callbacks; it starts at CLOSE
     * because items are added INVISIBLE and the dim layer begins GONE.
     */
    private Status mCurrentStatus = Status.CLOSE;
    private OnFloatingMenuClickListener mListener;
    private List<View> menuItems;
    private Context mContext;
    private final LayoutInflater mLayoutInflater;

    public FloatingBtnLayout(Context context) {
        super(context);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        initView();
    }

    public FloatingBtnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        initView();
    }

    public interface OnFloatingMenuClickListener {
        void onFloatingBtnClick(View view, Status status);

        void onFloatingMenuItemClick(int id);
    }

    public void setOnFloatingMenuClickListener(OnFloatingMenuClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Children are drawn in the order added: dim layer, button, item column. The dim layer's touch
     * listener returns true for every event, so while it is visible no touch reaches views beneath
     * it, and a touch only toggles the menu when it is open.
     */
    private void initView() {
        bgLayout = new LinearLayout(mContext);
        bgLayout.setBackgroundColor(Color.parseColor("#99000000"));
        addView(bgLayout, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bgLayout.setVisibility(GONE);
        bgLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCurrentStatus == Status.OPEN) {
                    showMenuItem();
                }
                return true;
            }
        });
        menuItems = new ArrayList<View>();
        floatingBtn = new ImageButton(mContext);
        // 1000 marks the button in onClick; item tags count up from 0, so they differ from it
        // while fewer than 1000 items have been added.
        floatingBtn.setTag(1000);
        floatingBtn.setClickable(true);
        floatingBtn.setFocusable(true);
        floatingBtn.setFocusableInTouchMode(true);
        floatingBtn.setBackgroundResource(R.drawable.ic_sort_big);
        f_p = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        f_p.gravity = Gravity.RIGHT |
                Gravity.BOTTOM;
        f_p.bottomMargin = Util.instence(mContext).dip2px(16);
        f_p.rightMargin = Util.instence(mContext).dip2px(16);
        addView(floatingBtn, f_p);
        floatingBtn.setOnClickListener(this);
        floatingBtn.setOnKeyListener(onKeyListener);
        itemLayout = new LinearLayout(mContext);
        itemLayout.setGravity(Gravity.RIGHT);
        itemLayout.setBackgroundColor(Color.TRANSPARENT);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layout_p = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_p.gravity = Gravity.RIGHT |
                Gravity.BOTTOM;
        // f_p.height still holds the WRAP_CONTENT constant (-2) here rather than a pixel height,
        // so this is the button's bottom margin shifted by that constant; setFloatingBtnRes later
        // adds the measured button height.
        layout_p.bottomMargin = f_p.height + f_p.bottomMargin;
        layout_p.rightMargin = Util.instence(mContext).dip2px(22);
        addView(itemLayout, layout_p);
    }

    /**
     * The listener gets mCurrentStatus after showMenuItem has already flipped it, so clicking a
     * closed button reports OPEN. Item clicks notify the listener first and then close the menu if
     * it is open.
     */
    @Override
    public void onClick(View v) {
        // Every view wired to this handler carries an Integer tag, set either in initView or in
        // addFloatingMenuItem.
        int id = (Integer) v.getTag();
        if (id == 1000) {
            showMenuItem();
            if (mListener != null) {
                mListener.onFloatingBtnClick(floatingBtn, mCurrentStatus);
            }
        } else {
            if (mListener != null) {
                mListener.onFloatingMenuItemClick(id);
            }
            if (mCurrentStatus == Status.OPEN) {
                showMenuItem();
            }
        }
    }

    /**
     * Attached to the button and each item icon; it consumes only a back key press while the menu
     * is open and lets other keys and key releases pass on.
     */
    OnKeyListener onKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentStatus == Status.OPEN) {
                    showMenuItem();
                    result = true;
                }
            }
            return result;
        }
    };

    /**
     * The runnable is posted so the button's height is read after layout. That height is added to
     * the item column's current bottom margin, so each call raises the column again. Focus is
     * requested so key events, including back, reach onKeyListener.
     */
    public void setFloatingBtnRes(int id) {
        this.btnResId = id;
        floatingBtn.setBackgroundResource(id);
        floatingBtn.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams layout_p = (LayoutParams) itemLayout.getLayoutParams();
                layout_p.bottomMargin = layout_p.bottomMargin + floatingBtn.getHeight();
                itemLayout.setLayoutParams(layout_p);
                floatingBtn.requestFocus();
            }
        });
    }

    /**
     * Leaves btnResId unchanged, so the icon set here lasts only until the menu next closes.
     */
    public void changeFloatingBtnRes(int id) {
        floatingBtn.setBackgroundResource(id);
    }

    /**
     * Label and icon share one tag, so a click on either reports the same id. The item starts
     * INVISIBLE and is first shown by showAnim when the menu opens.
     */
    public void addFloatingMenuItem(int icon, int text) {
        View view = mLayoutInflater.inflate(R.layout.coach_sort_item, null);
        TextView titelView = (TextView) view.findViewById(R.id.id_sort_text);
        ImageButton iconView = (ImageButton) view.findViewById(R.id.id_sort_icon);
        titelView.setText(text);
        iconView.setBackgroundResource(icon);
        iconView.setTag(id);
        titelView.setTag(id);
        titelView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        iconView.setOnKeyListener(onKeyListener);
        view.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams item_p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayout.addView(view, item_p);
        menuItems.add(view);
        id++;
    }

    /**
     * Only the items and the id counter are reset, so the next item gets id 0; mCurrentStatus and
     * the dim layer are left as they are.
     */
    public void removeAll() {
        menuItems.clear();
        itemLayout.removeAllViews();
        id = 0;
    }


    /**
     * Moves the view on translationY between its own bottom offset and 0 while fading it. Opening
     * runs both animations for 300ms with an overshoot on the slide. Closing slides for 300ms and
     * fades for 200ms, with one interpolator set on the whole set. On close the end callback makes
     * the view GONE, so hidden items take no space in the column.
     */
    private void showAnim(final View view, final boolean show) {
        AnimatorSet set = new AnimatorSet();
        Animator transAnim;
        Animator alphaAnim;
        if (show) {
            view.setVisibility(View.VISIBLE);
            // getBottom is measured within itemLayout, so lower items start their slide from
            // further down.
            transAnim = ObjectAnimator.ofFloat(view, "translationY", view.getBottom(), 0);
            alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            transAnim.setDuration(300);
            alphaAnim.setDuration(300);
            transAnim.setInterpolator(new OvershootInterpolator(2));
            set.play(transAnim).with(alphaAnim);
        } else {
            transAnim = ObjectAnimator.ofFloat(view, "translationY", 0.0f, view.getBottom());
            alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0);
            transAnim.setDuration(300);
            alphaAnim.setDuration(200);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.play(transAnim).with(alphaAnim);
        }
        set.start();
        // Registered after start, yet it still receives the end, because the 300ms animation
        // finishes on a later frame.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (show) {
                    mCurrentStatus = Status.OPEN;
                    if (itemLayout.getVisibility() != View.VISIBLE) {
                        itemLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCurrentStatus = Status.CLOSE;
                    view.setVisibility(GONE);
                    view.clearAnimation();
                }
            }
        });
    }

    /**
     * Chooses its branch from mCurrentStatus and flips it at once, before any animation ends, so a
     * second call during an animation takes the other branch. Opening starts items from last to
     * first and fades the dim layer in over 100ms. Closing runs through the items in list order
     * and makes the dim layer GONE after its 200ms fade.
     */
    private void showMenuItem() {
        int size = menuItems.size();
        if (mCurrentStatus == Status.CLOSE) {
            for (int i = size - 1; i >= 0; i--) {
                View view = menuItems.get(i);
                showAnim(view, true);
            }
            // The layer must be visible before fading in, since animating alpha alone does not
            // show a GONE view.
            if (bgLayout.getVisibility() != View.VISIBLE) {
                bgLayout.setVisibility(View.VISIBLE);
            }
            Animator alphaAnim = ObjectAnimator.ofFloat(bgLayout, "alpha", 0.0f, 1.0f);
            alphaAnim.setDuration(100);
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnim.start();
            mCurrentStatus = Status.OPEN;
        } else {
            // Closing restores the resource given to setFloatingBtnRes, or the button's initial
            // ic_sort_big until that method is called.
            floatingBtn.setBackgroundResource(btnResId);
            for (int i = 0; i < size; i++) {
                View view = menuItems.get(i);
                showAnim(view, false);
            }
            Animator alphaAnim = ObjectAnimator.ofFloat(bgLayout, "alpha", 1.0f, 0);
            alphaAnim.setDuration(200);
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnim.start();
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (bgLayout.getVisibility() == View.VISIBLE) {
                        bgLayout.setVisibility(GONE);
                    }
                    bgLayout.clearAnimation();
                }
            });
            mCurrentStatus = Status.CLOSE;
        }
    }
}
