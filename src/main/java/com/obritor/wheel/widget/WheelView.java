/*
 * All scrolling is one pixel offset, scrollPos, at which item i is centred when scrollPos is
 * i*itemHeight. Drawing, touch handling and the Scroller all read or write it, and moveTo and
 * setCurrentItem derive currentItem from it. During a drag the position follows the finger; on
 * release a fling starts, and computeScroll steps it each frame. Once the fling stops,
 * computeScroll starts a short scroll that snaps to currentItem*itemHeight. Item views are never
 * added as children: they are measured, laid out and drawn onto the canvas from a recycled array.
 */
package com.obritor.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.obritor.R;
import com.obritor.util.Util;
import com.obritor.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件. A vertical picker: the adapter's item views are drawn in a column, the current one in
 * the centre band between two lines, the others fading towards the edges. Dragging or flinging
 * scrolls the column and the item that comes to rest in the centre becomes current; a tap above
 * or below the band moves by one item. Every change of the current item is reported to the
 * changing listeners.
 */
public class WheelView extends View {
    /**
     * Only the default height uses this; drawing fills whatever height the view is given.
     */
    private static final int VISIBLE_ITEMS = 5; // 可见项数

    private WheelViewAdapter viewAdapter = null;
    private int currentItem = 0;
    /**
     * 40dp in pixels, and every position calculation multiplies or divides by it.
     */
    private int itemHeight;
    // 中心线所在的像素位置: 第 i 项居中时为 i * itemHeight
    private int scrollPos = 0;
    private Scroller scroller;
    private VelocityTracker velocityTracker = null;
    private int touchSlop;
    private float downY;
    private int downPos;
    private boolean dragging = false;
    /**
     * Item i uses slot i mod 9. At the default height one drawing pass covers at most seven
     * indexes, fewer than the slots.
     */
    private View[] itemViews = new View[VISIBLE_ITEMS + 4]; // 复用的项视图
    private Paint linePaint;
    private Paint topShadePaint;
    private Paint bottomShadePaint;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /**
     * Any data change re-runs setCurrentItem, which clamps the index to the new range and
     * re-aligns scrollPos. Listeners hear only if clamping changed the index.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setCurrentItem(currentItem);
        }

        @Override
        public void onInvalidated() {
            setCurrentItem(currentItem);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        itemHeight = Util.instence(context).dip2px(40);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.app_theme_color));
        linePaint.setStrokeWidth(Util.instence(context).dip2px(1));
        topShadePaint = new Paint();
        bottomShadePaint = new Paint();
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Sets the items. The wheel starts again at the first item; the listeners are not told.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // The old adapter is unregistered so its data changes no longer move this wheel.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        // Stopping the scroller keeps an old fling from moving the new items. The direct
        // assignments below bypass changeItem.
        scroller.forceFinished(true);
        currentItem = 0;
        scrollPos = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once (kept within the items) and tells the listeners if it changed.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        // With 3 items, 7 becomes 2 and -1 becomes 0. With no items min gives -1, and max lifts it
        // to 0.
        index = Math.max(0, Math.min(index, getItemsCount() - 1));
        scrollPos = index * itemHeight;
        changeItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeItem(int index) {
        // Listeners fire only on a real change and get the old and new index. A drag that crosses
        // several items fires once per item boundary.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    // 滚动到像素位置 pos, 居中最近的项成为当前项
    private void moveTo(int pos) {
        // Kept within 0 to (count-1)*itemHeight. With no items the upper bound is negative and max
        // makes it 0.
        scrollPos = Math.max(0, Math.min(pos, (getItemsCount() - 1) * itemHeight));
        // Rounding picks the nearest item. With itemHeight 100, scrollPos 149 gives item 1 and 150
        // gives item 2.
        changeItem(Math.round((float) scrollPos / itemHeight));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is two item heights wide and five high, resolved against the parent's specs.
        setMeasuredDimension(resolveSize(itemHeight * 2, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradients depend on the height, so they are rebuilt here. Each fades from nearly
        // opaque white at the outer edge to clear at the centre band.
        int top = h / 2 - itemHeight / 2;
        topShadePaint.setShader(new LinearGradient(0, 0, 0, top, 0xEEFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        bottomShadePaint.setShader(new LinearGradient(0, top + itemHeight, 0, h, 0x00FFFFFF, 0xEEFFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Item i's top lands at top + i*itemHeight - scrollPos in view coordinates.
        int top = getHeight() / 2 - itemHeight / 2; // 中间一项的上边
        if (viewAdapter != null) {
            // first and last cover every index that can reach the visible area. For example, with
            // height 500, itemHeight 100 and scrollPos 0, top is 200, first -3 and last 3; indexes
            // below 0 get empty views.
            int first = (scrollPos - top) / itemHeight - 1;
            int last = (scrollPos - top + getHeight()) / itemHeight;
            for (int i = first; i <= last; i++) {
                // Java's % keeps the sign of the dividend, so adding the length and taking % again
                // maps -3 to slot 6.
                int slot = (i % itemViews.length + itemViews.length) % itemViews.length;
                View view;
                if (i >= 0 && i < getItemsCount()) {
                    // No parent is passed because the item views are only drawn, never attached.
                    view = viewAdapter.getItem(i, itemViews[slot], null);
                } else {
                    view = viewAdapter.getEmptyItem(itemViews[slot], null);
                }
                itemViews[slot] = view;
                // Without a parent to do it, each view is measured and laid out here to the full
                // width and exactly one item height.
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, itemHeight);
                canvas.save();
                canvas.translate(0, top + i * itemHeight - scrollPos);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // Shades and lines are drawn after the items so they lie over them.
        canvas.drawRect(0, 0, width, top, topShadePaint);
        canvas.drawRect(0, top + itemHeight, width, getHeight(), bottomShadePaint);
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // A tracker is taken per gesture and returned at up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = y;
                downPos = scrollPos;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The wheel follows only once movement exceeds the touch slop, so a slightly
                // jittery tap still counts as a tap.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger down lowers scrollPos: dragging 120px down from downPos
                    // 400 asks for 280.
                    moveTo(downPos - (int) (y - downY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // The velocity is in pixels per second. It is negated for the same reason as
                    // the drag, and the fling is bounded like moveTo.
                    scroller.fling(0, scrollPos, 0, -(int) velocityTracker.getYVelocity(), 0, 0, 0, Math.max(0, (getItemsCount() - 1) * itemHeight));
                } else if (Math.abs(y - getHeight() / 2) > itemHeight / 2) {
                    // 点击中间一项的上方或下方: 移动一项
                    setCurrentItem(currentItem + (y < getHeight() / 2 ? -1 : 1));
                }
                // 继续做 ACTION_CANCEL 的收尾
            case MotionEvent.ACTION_CANCEL:
                // Reached on cancel and by falling through from up. Clearing dragging is what lets
                // computeScroll begin the snap.
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate(); // computeScroll() 会对齐到当前项
                break;
        }
        // Returning true keeps every later event of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // While the scroller runs, each frame goes through moveTo, so currentItem and the
            // listeners follow the fling.
            moveTo(scroller.getCurrY());
        } else if (!dragging && scrollPos != currentItem * itemHeight) {
            // When the wheel is idle and off-centre, this scrolls the remaining distance:
            // scrollPos 230 with item 2 and itemHeight 100 scrolls -30. Once it is aligned, the
            // condition fails and no more frames are requested.
            scroller.startScroll(0, scrollPos, 0, currentItem * itemHeight - scrollPos);
            invalidate();
        }
    }
}
