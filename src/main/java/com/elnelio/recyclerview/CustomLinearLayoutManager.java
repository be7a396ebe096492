package com.elnelio.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for the shop's lists.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * With only a context, the layout is vertical and not reversed.
     */
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
