/*
 * Ends the pull-to-refresh state of the given frame once the page has loaded far enough. On API 19
 * and above this happens at 85% progress, and on older versions only at 100%. Completion is posted
 * on a Handler with a 100 ms delay rather than run at once.
 */
package com.elnelio.reader;

import android.os.Build;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 页面加载到一定进度后结束下拉刷新状态
 */
public class DefaultWebChromeClient extends WebChromeClient
{

    /**
     * May be null; each callback checks it before use.
     */
    private PtrFrameLayout mPtrFrame;

    public DefaultWebChromeClient(PtrFrameLayout ptrFrame)
    {
        mPtrFrame = ptrFrame;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        // Each progress update from 85 upward posts its own delayed completion on newer versions,
        // so refreshComplete can run several times for one load.
        if (Build.VERSION.SDK_INT >= 19)
        {
            if (newProgress >= 85)
            {
                // The Handler binds to the looper of the thread that delivers this callback, and
                // the completion runs 100 ms later.
                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if(mPtrFrame != null){
                            mPtrFrame.refreshComplete();
                        }
                    }
                }, 100);
            }
        }
        else
        {
            if (newProgress == 100)
            {
                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if(mPtrFrame != null){
                            mPtrFrame.refreshComplete();
                        }
                    }
                }, 100);
            }
        }
    }

}
