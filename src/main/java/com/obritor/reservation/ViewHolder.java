/*
 * Base for list item holders, which build a layout, bind an item, clear before rebinding and
 * release their views; setSelected stores a flag that subclasses may override.
 */
package com.obritor.reservation;

import android.content.Context;
import android.view.View;

public abstract class ViewHolder<T> {
    protected Context context = null;
    protected boolean selected = false;

    public ViewHolder(Context context){
        this.context = context;
    }

    public abstract View getLayout();
    // update holder view
    public abstract void update(T item);
    // clear latest data
    public abstract void clear();

    public abstract void destory();
    public void setSelected(boolean sel){
        this.selected = sel;
    }

}
