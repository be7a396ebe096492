/*
 * Callback for an item tap, given the position, the item and the tapped view.
 */
package com.elnelio;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T itemBean, View view);
}
