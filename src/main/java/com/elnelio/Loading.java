/*
 * Overlays loading, error, empty and result messages on a caller-supplied RelativeLayout. The
 * constructor inflates one load/retry layout into that container. Each show method then makes the
 * container visible and sets every message view for its state, and hide makes the container gone.
 * A retry listener from setListenToRetry is attached only when showInternetError runs, while
 * showResultStatus and showSuccessStatus take their button listener as an argument.
 */
package com.elnelio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.shucheng.R;

public class Loading {
    private Context context;
    private RelativeLayout mView;
    private LinearLayout retryView;
    private RelativeLayout lLayout_bg;
    private AnimationDrawable animLoadingView;
    private TextView loadingTv;
    private Button retryBtn;
    private LinearLayout progressView;
    private TextView loadTv;
    private TextView checkTv;
    private TextView noDataTv;
    private View.OnClickListener faildListener;

    /**
     * mView becomes the host for the overlay; each instance adds its own copy of the layout to it.
     */
    public Loading(Context act, RelativeLayout mView) {
        this.context = act;
        this.mView = mView;
        initView();
    }

    private void initView() {
        // Inflated without a parent and then added to mView, which holds it from then on.
        View loadView = LayoutInflater.from(context).inflate(R.layout.bookcity_load_retry_layout_dl, null);
        lLayout_bg = (RelativeLayout) loadView.findViewById(R.id.rl_load);
        retryView = (LinearLayout) loadView.findViewById(R.id.retry_view);
        retryBtn = (Button) loadView.findViewById(R.id.retry_button);
        loadTv = (TextView) loadView.findViewById(R.id.tv_data_fail_tip);
        checkTv = (TextView) loadView.findViewById(R.id.tv_net_unavailable_tip);
        noDataTv = (TextView) loadView.findViewById(R.id.tv_no_data);
        loadingTv = (TextView) loadView.findViewById(R.id.tv_loading);
        mView.addView(loadView);
    }

    /**
     * Loading state with retryView visible; showLoadintTv shows the same text but hides retryView.
     */
    public void show() {
        mView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
        loadTv.setVisibility(View.GONE);
        checkTv.setVisibility(View.GONE);
        noDataTv.setVisibility(View.GONE);
        loadingTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
    }

    /**
     * Shows the network message with the retry button hidden; a tap anywhere on retryView triggers
     * faildListener.
     */
    public void showInternetError() {
        mView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
        loadTv.setVisibility(View.GONE);
        checkTv.setVisibility(View.VISIBLE);
        noDataTv.setVisibility(View.GONE);
        loadingTv.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        // Call setListenToRetry before this; a listener set later is not attached until this
        // method runs again.
        if (faildListener != null)
            retryView.setOnClickListener(faildListener);
    }


    /**
     * retryBtn is relabelled as back, given the listener and made visible.
     */
    public void showResultStatus(String msg, View.OnClickListener listener) {
        mView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
        loadTv.setVisibility(View.GONE);
        checkTv.setVisibility(View.VISIBLE);
        // The message is written into checkTv and no other state resets it, so the text stays if
        // checkTv is shown again.
        checkTv.setText(msg);
        noDataTv.setVisibility(View.GONE);
        loadingTv.setVisibility(View.GONE);
        retryBtn.setText(context.getString(R.string.back));
        retryBtn.setOnClickListener(listener);
        retryBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Produces the same screen as showResultStatus: msg in checkTv and a back button calling
     * listener.
     */
    public void showSuccessStatus(String msg, View.OnClickListener listener) {
        mView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
        loadTv.setVisibility(View.GONE);
        checkTv.setVisibility(View.VISIBLE);
        checkTv.setText(msg);
        noDataTv.setVisibility(View.GONE);
        retryBtn.setText(context.getString(R.string.back));
        loadingTv.setVisibility(View.GONE);
        retryBtn.setOnClickListener(listener);
        retryBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the empty-data text, set to msg, with no button.
     */
    public void showNoDataStatus(String msg) {
        mView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
        loadTv.setVisibility(View.GONE);
        checkTv.setVisibility(View.GONE);
        noDataTv.setVisibility(View.VISIBLE);
        loadingTv.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        noDataTv.setText(msg);
    }

    public void showLoadintTv() {
        mView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        loadTv.setVisibility(View.GONE);
        checkTv.setVisibility(View.GONE);
        noDataTv.setVisibility(View.GONE);
        loadingTv.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
    }

    /**
     * Only retryView and the container are hidden; the next show call resets the child views it
     * needs.
     */
    public void hide() {
        retryView.setVisibility(View.GONE);
        mView.setVisibility(View.GONE);
    }

    /**
     * Stored only; it takes effect the next time showInternetError runs.
     */
    public void setListenToRetry(View.OnClickListener retryListen) {
        this.faildListener = retryListen;
    }
}
