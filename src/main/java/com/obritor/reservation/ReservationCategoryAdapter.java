/*
 * Supplies the category tabs. Each title becomes a centred, clickable TextView whose id is its
 * index, and all tabs share the click listener, which must be set before the views are built.
 * refreshUI stores the titles and splits the screen width among them, so at most three tabs fit
 * across the screen and any more must be scrolled to.
 */
package com.obritor.reservation;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obritor.R;
import com.obritor.coachinfo.BaseAdapter;
import com.obritor.util.Util;

import java.util.List;

public class ReservationCategoryAdapter extends BaseAdapter<String> {
    private List<String> datas = null;
    private Context context = null;
    private View.OnClickListener clickListener = null;
    private int itemWidth = 0;

    public ReservationCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void refreshUI(List<String> datas) {
        this.datas = datas;
        int width = Util.instence(context).getDm().widthPixels;
        // Fewer than three titles share the full width. For example, a 1080px screen gives 540px
        // each to two titles, and 360px each once there are three or more.
        if(datas.size() < 3){
            this.itemWidth = width/datas.size();
        }else{
            this.itemWidth = width/3;
        }
        notifyDataSetChanaged();
    }

    @Override
    public View getView(int i, View view, boolean[] turnpage) {
        TextView button;
        if(view == null){
            button = new TextView(context);
            button.setClickable(true);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setTextColor(context.getResources().getColor(R.color.appointment_time_selected));
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.reservation_category_item_bg);
            button.setOnClickListener(clickListener);
            // The view is its own tag, so a recycled view is read back as the same TextView.
            button.setTag(button);
        }else{
            button = (TextView) view.getTag();
        }
        // Params are applied again on reuse because itemWidth can change between refreshes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.itemWidth,
                Util.instence(context).dip2px(50));
        button.setLayoutParams(params);
        button.setText(datas.get(i));
        button.setId(i);
        return button;
    }

    @Override
    public void destory() {

    }

}
