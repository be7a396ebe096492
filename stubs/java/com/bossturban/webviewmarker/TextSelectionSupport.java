// Stand-in for com.bossturban.webviewmarker.TextSelectionSupport of the "webviewmarker" library
// (served by no registry): text selection in a WebView. A long press selects, through JavaScript
// in the page, the run of text under the finger up to the nearest space or punctuation on either
// side, and reports it to the listener (startSelection, then selectionChanged with the text). The
// next touch on the WebView, or endSelectionMode(), clears the page's selection and ends the mode
// (endSelection).
package com.bossturban.webviewmarker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class TextSelectionSupport {

    public interface SelectionListener {
        void startSelection();

        void selectionChanged(String text);

        void endSelection();
    }

    private static final String BRIDGE = "TextSelectionSupport";

    /** Selects the text around the point (x, y), in CSS pixels, and hands it to the bridge. */
    private static final String SELECT_JS = "javascript:(function(x,y){"
            + "var t='';var r=document.caretRangeFromPoint(x,y);"
            + "if(r&&r.startContainer.nodeType==3){"
            + "var n=r.startContainer,s=n.data,a=r.startOffset,b=a,"
            + "p=/[\\s，。、；：！？“”‘’（）《》,.;:!?()\"']/;"
            + "while(a>0&&!p.test(s.charAt(a-1)))a--;"
            + "while(b<s.length&&!p.test(s.charAt(b)))b++;"
            + "if(b>a){r.setStart(n,a);r.setEnd(n,b);var g=window.getSelection();"
            + "g.removeAllRanges();g.addRange(r);t=g.toString();}}"
            + BRIDGE + ".selected(t);})(%s,%s)";

    private final WebView mWebView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SelectionListener mListener;
    /** Device pixels per CSS pixel. */
    private float mScale;
    private float mTouchX;
    private float mTouchY;
    private boolean mInSelection;

    private TextSelectionSupport(Activity activity, WebView webView) {
        mWebView = webView;
        mScale = activity.getResources().getDisplayMetrics().density;
    }

    @SuppressLint({"AddJavascriptInterface", "ClickableViewAccessibility"})
    public static TextSelectionSupport support(Activity activity, WebView webView) {
        final TextSelectionSupport support = new TextSelectionSupport(activity, webView);
        webView.addJavascriptInterface(support.new Bridge(), BRIDGE);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    support.mTouchX = event.getX();
                    support.mTouchY = event.getY();
                    support.endSelectionMode();
                }
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                support.selectAtTouch();
                return true;
            }
        });
        return support;
    }

    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }

    public void onScaleChanged(float oldScale, float newScale) {
        mScale = newScale;
    }

    public void endSelectionMode() {
        if (!mInSelection) {
            return;
        }
        mInSelection = false;
        mWebView.loadUrl("javascript:window.getSelection().removeAllRanges();");
        if (mListener != null) {
            mListener.endSelection();
        }
    }

    private void selectAtTouch() {
        mWebView.loadUrl(String.format(java.util.Locale.US, SELECT_JS,
                Float.toString(mTouchX / mScale), Float.toString(mTouchY / mScale)));
    }

    /** The page's way back in: public, as the WebView calls it by reflection. */
    public class Bridge {
        @JavascriptInterface
        public void selected(final String text) {
            // Called on the WebView's JavaScript thread; the listener runs on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (text == null || text.length() == 0) {
                        return;
                    }
                    boolean starting = !mInSelection;
                    mInSelection = true;
                    if (mListener != null) {
                        if (starting) {
                            mListener.startSelection();
                        }
                        mListener.selectionChanged(text);
                    }
                }
            });
        }
    }
}
