/*
 * Builds the sticky date header for the reservation list. getLayout inflates one TextView 43dp
 * tall on its first call and returns that same view on every later call; update writes the date
 * string into it, so getLayout must run before update.
 */
package com.obritor.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obritor.R;
import com.obritor.util.Util;

public class HeaderViewHolder extends ViewHolder<String>{
    private TextView title = null;

    @Override
    public void update(String schedule) {
        title.setText(schedule);
    }

    public HeaderViewHolder(Context context){
        super(context);
    }

    @Override
    public View getLayout() {
        if(title != null){
            return title;
        }else{
            // Inflated with no parent, so the layout params are set by hand just below.
            title = (TextView) LayoutInflater.from(context).inflate(R.layout.reservation_header, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, Util.instence(context).dip2px(43));
            title.setLayoutParams(params);
        }
        return title;
    }

    @Override
    public void destory(){

    }

    @Override
    public void clear() {

    }
}
