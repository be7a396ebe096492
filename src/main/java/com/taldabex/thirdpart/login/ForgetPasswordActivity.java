/*
 * Screen for the forgot-password flow: a back button plus a WebView. findView configures the
 * WebView with JavaScript on, content access allowed, zoom disabled, network images allowed,
 * caching off and normal text size. setListener makes the back control close the activity.
 * initData does nothing.
 */
package com.taldabex.thirdpart.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.shucheng.R;

public class ForgetPasswordActivity extends BaseActivity {
    private TextView tvBack;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_forget_password_layout);
    }
    @Override
    protected void findView() {
        tvBack = (TextView) findViewById(R.id.seting_back);
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        mWebView.getSettings().setDefaultZoom(zoomDensity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBlockNetworkImage(false);
        // LOAD_NO_CACHE makes every page load come from the network instead of the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
    }

    @Override
    protected void setListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
