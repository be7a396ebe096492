/*
 * A RecyclerView.ViewHolder base whose final getI* methods forward to the inherited ViewHolder
 * getters, so subclasses read positions, item id and view type through one fixed set of names.
 */
package com.elnelio.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 用来兼容low版本的RecyclerView中getIPosition  getILayoutPosition getIAdapterPosition 为 low
 */

public class IViewHolder extends RecyclerView.ViewHolder {
    public IViewHolder(View itemView) {
        super(itemView);
    }

    @Deprecated
    public final int getIPosition() {
        return this.getPosition();
    }

    /**
     * Layout and adapter position both return getPosition(), so the two can never differ here.
     */
    public final int getILayoutPosition() {
        return this.getPosition();
    }

    public final int getIAdapterPosition() {
        return this.getPosition();
    }

    public final int getIOldPosition() {
        return this.getOldPosition();
    }

    public final long getIItemId() {
        return this.getItemId();
    }

    public final int getIItemViewType() {
        return this.getItemViewType();
    }
}
