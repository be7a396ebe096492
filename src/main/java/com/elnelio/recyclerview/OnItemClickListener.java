/*
 * Callback receiving a clicked item's position, its data object and its view.
 */
package com.elnelio.recyclerview;

import android.view.View;

public interface OnItemClickListener<T> {

    public void onItemClick(int position, T t, View view);
}
