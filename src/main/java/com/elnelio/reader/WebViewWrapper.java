/*
 * Configures a WebView for a book reader and registers this object as its JavaScript bridge, so
 * page scripts can call the annotated methods. Those methods open images, hot images, office
 * files, HTML pages, videos, exercises, 3D models, linked groups and notes in other activities,
 * and record when media starts and stops for click logs. Most handlers resolve a script-supplied
 * path against the book directory from ReaderUtil, stripping that directory when the script sends
 * an absolute path. They then post the work to a Handler before starting an activity, and some
 * call page functions back through loadUrl. setCurrentArticle must run before any handler that
 * logs or forwards article data, because those handlers read currentArticle's fields. videoLogMap
 * pairs each start call with its matching stop call by media path.
 */
package com.elnelio.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.popoverView.PopoverView;
import com.elnelio.reader.catalog.CatalogBean;
import com.elnelio.reader.exam.ExamActivity;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.reader.objloader.ObjLoaderActivity;
import com.elnelio.reader.pic.HotImageBean;
import com.elnelio.reader.pic.HotPicFullScreenActivity;
import com.elnelio.reader.pic.PicFullScreenActivity;
import com.elnelio.reader.pic.PicFullScreenSeekBarActivity;
import com.elnelio.reader.question.QuestionActivity;
import com.elnelio.reader.video.VideoActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.MediaDecryptUtil;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Logg;
import com.taltevel.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class WebViewWrapper {

    private Context context;
    private WebView mWebView;
    private String mBookId;
    private String mEisbn;
    private ReaderUtil util;
    private Handler mHandler;
    private ArticleBean currentArticle;
    /**
     * Screen position where the next text popup is anchored. It stays -1 until setPopPosXAndY
     * runs. showTextLinkPop reads it when its delayed task fires, not when it is called.
     */
    public int mPopPositionY = -1;
    public int mPopPositionX = -1;
    private View parentView;
    private TextView tvPopText;
    /**
     * Maps a media path to the date string captured when that media started. Audio and video share
     * this map. Entries are overwritten on restart and are not removed in this class, so a later
     * stop call for the same path reuses the most recent start time.
     */
    HashMap<String, String> videoLogMap = new HashMap<String, String>();
    /**
     * Used only by the inline playback branch of openLink, so it must be set through setPlayer
     * before a script asks for audio without the external player.
     */
    private MediaPlayer player;
    /**
     * Passed to ReaderUtil, which resolves book paths, and forwarded unchanged to the hot-image
     * and homework activities.
     */
    private String relativePath;

    /**
     * Builds ReaderUtil from relativePath and configures the WebView immediately, so the bridge is
     * registered as soon as the wrapper exists and before any page that calls it is loaded.
     */
    public WebViewWrapper(Context context, WebView webView, String bookId,
            String eisbn, View parentView, Handler handler,
            TextView tvPopText, String relativePath) {
        this.context = context;
        mWebView = webView;
        mBookId = bookId;
        mEisbn = eisbn;
        mHandler = handler;
        this.parentView = parentView;
        this.tvPopText = tvPopText;
        this.relativePath = relativePath;
        util = new ReaderUtil(relativePath);
        initWebView();
    }

    /**
     * The article's title, belongTitle and identifier label every click log and several activity
     * extras. Until this is called those reads fail, so the owner must call it before any page
     * script can trigger a handler.
     */
    public void setCurrentArticle(ArticleBean article) {
        this.currentArticle = article;
    }

    /**
     * Sets the anchor point used by showTextLinkPop for the next popup it shows.
     */
    public void setPopPosXAndY(int x, int y) {
        this.mPopPositionX = x;
        this.mPopPositionY = y;
    }

    /**
     * Supplies the MediaPlayer that openLink resets and reuses for every inline audio link.
     */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    /**
     * JavaScript must be enabled or the bridge below can never be called. Zoom is disabled, and
     * LOAD_NO_CACHE makes the WebView fetch content again on every load instead of serving cached
     * copies.
     */
    public void initWebView() {
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        mWebView.getSettings().setDefaultZoom(zoomDensity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // Page scripts reach this object as window.JieYueAndroid, so the name must match what the
        // book's HTML uses. On current Android versions only the annotated public methods are
        // exposed to scripts.
        mWebView.addJavascriptInterface(this, "JieYueAndroid");
    }

    /**
     * Sends the click log first, synchronously on the calling thread and before the file is looked
     * up, so a tap is logged even when no image opens. The log type is "单图".
     */
    @JavascriptInterface
    public void ShowBigImage(final String imgSrc, final String name, final String desc) {
        DataSendUtil.getInstance(context).createPicClickLogAndSend(mEisbn,
                currentArticle.title, currentArticle.belongTitle,
                currentArticle.identifier, name, desc, "单图", imgSrc);

        // Handler() binds to the looper of the thread that called this bridge method. The lookup
        // and activity start therefore run after this method returns, on that thread rather than
        // through mHandler.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                File pathFile = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId), imgSrc);
                if (pathFile != null) {
                    ArrayList<ImageBean> list = new ArrayList<ImageBean>();
                    // The suffix is checked without a dot. A matching file is parsed as a list of
                    // images so one tap can open a whole set. Any other file becomes a single
                    // image that carries the script's name and description.
                    if (pathFile.getAbsolutePath().endsWith("xml")) {
                        try {
                            list = util.parseImageList(new FileInputStream(
                                    pathFile), mBookId);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        list.add(new ImageBean(name, desc, pathFile
                                .getAbsolutePath()));
                    }
                    // The viewer always opens at the first image, whatever the list contains.
                    Intent intent = new Intent(context,
                            PicFullScreenActivity.class);
                    intent.putExtra("imgList", list);
                    intent.putExtra("position", 0);
                    context.startActivity(intent);
                }
            }
        });
    }

    @JavascriptInterface
    public void videoStarted(final String videoPath) {
        // WebView calls must be made on the WebView's own thread, so the page callback is posted
        // there. The page's pauseVideoWithoutPath receives this path, and what it pauses is
        // decided by the page script.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(ReaderUtil.loadJSMethod(
                        "pauseVideoWithoutPath",
                        videoPath));
            }
        });

        // Records the start time that videoStoped looks up. A second start for the same path
        // replaces the earlier time.
        videoLogMap.put(videoPath, Utils2_1.getSystemDate());
    }

    @JavascriptInterface
    public void videoStoped(String videoPath, String name, String desc) {
        // A stop is logged only if a start for the same path was recorded. Stops arriving without
        // a start are dropped. Null name or description are logged as empty strings.
        if (videoLogMap.containsKey(videoPath)) {
            String startDate = videoLogMap.get(videoPath);
            String endDate = Utils2_1.getSystemDate();

            DataSendUtil
                    .getInstance(context)
                    .createVideoClickLogAndSend(
                            mEisbn,
                            currentArticle.title,
                            currentArticle.belongTitle,
                            currentArticle.identifier,
                            "Video",
                            name == null ? "" : name,
                            desc == null ? "" : desc,
                            videoPath,
                            startDate,
                            endDate);
        }
    }

    @JavascriptInterface
    public void audioStarted(String videoPath) {
        // Shares videoLogMap with video, keyed only by path. An audio start and a video start for
        // the same path would overwrite each other's time.
        videoLogMap.put(videoPath, Utils2_1.getSystemDate());
    }

    @JavascriptInterface
    public void audioStoped(String videoPath, String name, String desc) {
        // Logged through the same call as video, with the media type "Audio" instead of "Video".
        if (videoLogMap.containsKey(videoPath)) {
            String startDate = videoLogMap.get(videoPath);
            String endDate = Utils2_1.getSystemDate();
            DataSendUtil
                    .getInstance(context)
                    .createVideoClickLogAndSend(
                            mEisbn,
                            currentArticle.title,
                            currentArticle.belongTitle,
                            currentArticle.identifier,
                            "Audio",
                            name == null ? "" : name,
                            desc == null ? "" : desc,
                            videoPath, startDate, endDate);
        }
    }

    /**
     * 点击图集和画廊
     *
     * @param imgSrc
     */
    @JavascriptInterface
    public void ShowGroupImage(final String imgSrc, final String name,
            final String desc, final String type) {

        // Reached directly from page script and from openLink's gallery and slider types, which
        // pass "图集" and "画廊" as the log type. Unlike ShowBigImage, it logs only after a file is
        // found and the viewer has been started.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // When the script sends an absolute path, the book directory is removed to leave a
                // relative path. For example, with a book path "/books/42/", the input
                // "/books/42/img/set.xml" becomes "img/set.xml". A path that is already relative
                // passes through unchanged.
                File pathFile = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId),
                        imgSrc
                                .contains(util.getBookPathByBookId(mBookId)) ? imgSrc
                                .replace(util.getBookPathByBookId(mBookId), "")
                                : imgSrc);
                if (pathFile != null) {
                    ArrayList<ImageBean> list = new ArrayList<ImageBean>();
                    if (pathFile.getAbsolutePath().endsWith("xml")) {
                        try {
                            list = util.parseImageList(new FileInputStream(
                                    pathFile), mBookId);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A single non-XML image gets no name or description here. The log below
                        // falls back to these null fields whenever the script passed empty
                        // strings.
                        list.add(new ImageBean(null, null, pathFile
                                .getAbsolutePath()));
                    }

                    Intent intent = new Intent(context,
                            PicFullScreenActivity.class);
                    intent.putExtra("imgList", list);
                    intent.putExtra("position", 0);
                    context.startActivity(intent);

                    // An empty name or description is replaced by the first image's fields, so
                    // that fallback relies on the list holding at least one entry. The raw imgSrc
                    // is logged, not the resolved file.
                    DataSendUtil.getInstance(BaseApplication.getInstance())
                            .createPicClickLogAndSend(
                                    mEisbn,
                                    currentArticle.title,
                                    currentArticle.belongTitle,
                                    currentArticle.identifier,
                                    "".equals(name) ? list.get(0).imgName
                                            : name,
                                    "".equals(desc) ? list.get(0).imgDesc
                                            : desc,
                                    type, imgSrc);
                }
            }
        });
    }

    /**
     * 点进入时间轴图片
     *
     * @param pathFile
     */
    @JavascriptInterface
    public void showImageSlider(final String pathFile, final String name,
            final String desc) {
        // Follows the same resolve, parse and log steps as ShowGroupImage. It opens the seek-bar
        // viewer with isPicScroll set to true and logs with the type "时间轴图片".
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                File pathFile2 = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId),
                        pathFile
                                .contains(util.getBookPathByBookId(mBookId)) ? pathFile
                                .replace(util.getBookPathByBookId(mBookId), "")
                                : pathFile);

                if (pathFile2 != null) {
                    ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();
                    if (pathFile2.getAbsolutePath().endsWith("xml")) {
                        try {
                            imageBeans = util.parseImageList(
                                    new FileInputStream(pathFile2), mBookId);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        imageBeans.add(new ImageBean(null, null, pathFile2
                                .getAbsolutePath()));
                    }
                    Intent intent = new Intent(context,
                            PicFullScreenSeekBarActivity.class);
                    intent.putExtra("imgList", imageBeans);
                    intent.putExtra("isPicScroll", true);
                    intent.putExtra("position", 0);
                    context.startActivity(intent);

                    DataSendUtil.getInstance(BaseApplication.getInstance())
                            .createPicClickLogAndSend(
                                    mEisbn,
                                    currentArticle.title,
                                    currentArticle.belongTitle,
                                    currentArticle.identifier,
                                    "".equals(name) ? imageBeans.get(0).imgName
                                            : name,
                                    "".equals(desc) ? imageBeans.get(0).imgDesc
                                            : desc,
                                    "时间轴图片", pathFile);
                }
            }
        });
    }

    /**
     * 热点图
     */
    @JavascriptInterface
    public void showHotImage(final String pathFile, final String name,
            final String desc) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Unlike the other image handlers, this one does not strip the book directory from
                // the path, so the script must pass a path relative to the book.
                File pathFile2 = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId), pathFile);

                if (pathFile2 != null) {
                    // The file is always parsed as hot-image XML. If it cannot be opened, the
                    // empty bean created here is what gets sent to the activity.
                    HotImageBean hotImageBean = new HotImageBean();
                    try {
                        hotImageBean = util.parseHotImageList(
                                new FileInputStream(pathFile2), mBookId);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(context,
                            HotPicFullScreenActivity.class);
                    intent.putExtra("hotImageBean", hotImageBean);
                    // Passes bookId and relativePath along with the parsed bean.
                    intent.putExtra("bookId", mBookId);
                    intent.putExtra("relativePath", relativePath);
                    context.startActivity(intent);

                    // An empty name or description falls back to the first entry of hotTypeList,
                    // so that fallback needs the parsed bean to hold at least one entry.
                    DataSendUtil
                            .getInstance(BaseApplication.getInstance())
                            .createPicClickLogAndSend(
                            mEisbn,
                            currentArticle.title,
                            currentArticle.belongTitle,
                            currentArticle.identifier,
                            "".equals(name) ? hotImageBean.hotTypeList.get(0).name
                            : name,
                            "".equals(desc) ? hotImageBean.hotTypeList.get(0).desc
                            : desc,
                            "热点图",
                            pathFile);
                }
            }
        });
    }

    @JavascriptInterface
    public void showPPT(final String pptPath, final String title) {
        // Runs on mHandler's thread. A path ending in ".xml" is shown as image slides. Other files
        // get the one-time office notice and then either an external viewer or WebActivity. A
        // missing file produces a toast that shows the path and title.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId),
                        pptPath.contains(util.getBookPathByBookId(mBookId))
                                ? pptPath.replace(
                                        util.getBookPathByBookId(mBookId), "")
                                : pptPath);
                if (file != null) {
                    // The check uses the script's string, not the resolved file. For example,
                    // "slides/p1.xml" opens the image viewer, while "slides/p1.pptx" goes to the
                    // external viewer.
                    if (pptPath.endsWith(".xml")) {
                        ArrayList<ImageBean> list = new ArrayList<ImageBean>();
                        try {
                            list = util.parseImageList(
                                    new FileInputStream(file), mBookId);
                            Logg.d("showPPT",
                                    "imageList size:" + list.size()
                                            + " imageList content:"
                                            + list.toString());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(context,
                                PicFullScreenActivity.class);
                        intent.putExtra("imgList", list);
                        intent.putExtra("position", 0);
                        // Passes mode 2, an extra that the other image handlers do not set.
                        intent.putExtra("mode", 2);
                        context.startActivity(intent);
                    } else {

                        checkOfficeInstall();
                        if (pptPath.endsWith(".ppt")
                                || pptPath.endsWith(".pptx")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // FLAG_ACTIVITY_NEW_TASK lets the viewer start even when the context
                            // is not an Activity. The data is a file Uri for the resolved path.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromFile(file);
                            intent.setDataAndType(uri,
                                    "application/vnd.ms-powerpoint");
                            context.startActivity(intent);
                        } else {
                            // Any other suffix is handed to WebActivity as a local file path.
                            Intent intent = new Intent(context,
                                    WebActivity.class);
                            intent.putExtra("url", file.getAbsolutePath());
                            intent.putExtra("isLocal", true);
                            context.startActivity(intent);
                        }
                    }

                } else {
                    Toast.makeText(context.getApplicationContext(),
                            "showPPT : pptPath=" + pptPath + " title=" + title,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void showDOC(final String docPath, final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The office notice runs before the lookup, so it can appear on the first call
                // even when the file turns out to be missing.
                checkOfficeInstall();
                File file = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId),
                        docPath.contains(util.getBookPathByBookId(mBookId))
                                ? docPath.replace(util
                                        .getBookPathByBookId(mBookId), "")
                                : docPath);
                if (file != null) {
                    // A ".doc" or ".docx" path goes to an external app typed "application/msword".
                    // Any other suffix opens in WebActivity as a local file.
                    if (docPath.endsWith(".doc") || docPath.endsWith(".docx")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, "application/msword");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", file.getAbsolutePath());
                        intent.putExtra("isLocal", true);
                        context.startActivity(intent);
                    }

                } else {
                    Toast.makeText(context.getApplicationContext(),
                            "showDOC : docPath=" + docPath + " title=" + title,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void showExcel(final String excelPath, final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Follows the same steps as showDOC, matching ".xls" and ".xlsx" with the Excel
                // MIME type.
                checkOfficeInstall();
                File file = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId),
                        excelPath.contains(util.getBookPathByBookId(mBookId))
                                ? excelPath.replace(util
                                        .getBookPathByBookId(mBookId), "")
                                : excelPath);
                if (file != null) {
                    if (excelPath.endsWith(".xls")
                            || excelPath.endsWith(".xlsx")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, "application/vnd.ms-excel");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", file.getAbsolutePath());
                        intent.putExtra("isLocal", true);
                        context.startActivity(intent);
                    }

                } else {
                    Toast.makeText(
                            context.getApplicationContext(),
                            "showExcel : excelPath=" + excelPath + " title="
                                    + title, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void showPDF(final String pptPath, final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Follows the same steps as showDOC. Paths whose suffix passes the check below go
                // to an external viewer typed "application/pdf", and the rest open locally in
                // WebActivity.
                checkOfficeInstall();

                File file = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId),
                        pptPath.contains(util.getBookPathByBookId(mBookId))
                                ? pptPath.replace(
                                        util.getBookPathByBookId(mBookId), "")
                                : pptPath);

                if (file != null) {
                    if (pptPath.endsWith(".pdf") || pptPath.endsWith(".pptx")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, "application/pdf");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", file.getAbsolutePath());
                        intent.putExtra("isLocal", true);
                        context.startActivity(intent);
                    }

                } else {
                    Toast.makeText(context.getApplicationContext(),
                            "showPDF : pdfPath=" + pptPath + " title=" + title,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 阅读内嵌进网页
     *
     * @param pptPath
     * @param title
     */
    @JavascriptInterface
    public void showHTML(final String pptPath, final String title) {
        // The resolved File is used only to confirm the page exists. The URL handed to WebActivity
        // is rebuilt as the book path plus the relative path. The title is forwarded so
        // WebActivity receives it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = DirectoryUtil.getInstance().getFileByPath(
                        util.getBookPathByBookId(mBookId),
                        pptPath.contains(util.getBookPathByBookId(mBookId))
                                ? pptPath.replace(
                                        util.getBookPathByBookId(mBookId), "")
                                : pptPath);
                if (file != null) {
                    Intent intent = new Intent(context, WebActivity.class);

                    // Builds the URL by joining strings, not from the File. For example, a book
                    // path "/books/42/" with "web/a.html" gives "/books/42/web/a.html".
                    intent.putExtra(
                            "url",
                            util.getBookPathByBookId(mBookId)
                                    + (pptPath.contains(util
                                            .getBookPathByBookId(mBookId)) ? pptPath
                                            .replace(util
                                                    .getBookPathByBookId(mBookId),
                                                    "") : pptPath));

                    if (pptPath != null) {
                        // isLocal is set only for page suffixes on paths not beginning with
                        // "http". For example, "web/a.html" is flagged as local, while "web/a.txt"
                        // reaches WebActivity without the flag.
                        if (pptPath.endsWith(".html")
                                || pptPath.endsWith(".htm")
                                || pptPath.endsWith(".shtm")
                                || pptPath.endsWith(".shtml")) {
                            if (!pptPath.startsWith("http")) {
                                intent.putExtra("isLocal", true);
                            }
                        }
                    }
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context.getApplicationContext(),
                            "showPDF : pdfPath=" + pptPath + " title=" + title,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @JavascriptInterface
    public void showHomework(final String path, final String title,
            final String isExam, final String name, final String desc,
            final String location) {
        // Builds one intent carrying the same extras for either activity, so exercise screens get
        // the book, the article context and the script's location string.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                // Only the exact string "true" opens ExamActivity. Any other value, including
                // "TRUE", opens QuestionActivity.
                if (isExam.equals("true")) {
                    intent = new Intent(context, ExamActivity.class);
                } else {
                    intent = new Intent(context, QuestionActivity.class);
                }

                intent.putExtra("path", path);
                intent.putExtra("title", title);
                intent.putExtra("bookId", mBookId);
                intent.putExtra("eisbn", mEisbn);
                intent.putExtra("identifier", currentArticle.identifier);
                intent.putExtra("articleTitle", currentArticle.title);
                intent.putExtra("belongTitle", currentArticle.belongTitle);
                intent.putExtra("name", name);
                intent.putExtra("desc", desc);
                intent.putExtra("location", location);
                intent.putExtra("relativePath", relativePath);
                context.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void show3DModel(String path, String lesson) {
        // Runs directly on the calling thread with no Handler. The path is used without stripping
        // the book directory.
        File file = DirectoryUtil.getInstance().getFileByPath(
                util.getBookPathByBookId(mBookId), path);
        // Returns without any message if the path does not resolve or the file does not exist.
        if (file == null || !file.exists())
            return;
        Intent intent = new Intent(context, ObjLoaderActivity.class);
        intent.putExtra("obj_path", file.getAbsolutePath());
        intent.putExtra("obj_name", lesson);
        context.startActivity(intent);
    }

    /**
     * 打开本地视频文件
     *
     * @param videoPath
     */
    @JavascriptInterface
    public void openVideo(final String videoPath, final String name,
            final String desc) {
        // Resolves the video, runs MediaDecryptUtil with mode 1 on it, then starts VideoActivity
        // with the article context and a begin time for logging. Any exception, including a
        // missing article, is caught and only printed.
        try {
            File pathFile = DirectoryUtil.getInstance().getFileByPath(
                    util.getBookPathByBookId(mBookId), videoPath);
            if (pathFile != null) {
                MediaDecryptUtil.decryptMedia(pathFile.getAbsolutePath(), 1);
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("video_url", pathFile.getAbsolutePath());
                intent.putExtra("begin_time", Utils2_1.getSystemDate());

                intent.putExtra("eisbn", mEisbn);
                intent.putExtra("title", currentArticle.title);
                intent.putExtra("belongTitle", currentArticle.belongTitle);
                intent.putExtra("identifier", currentArticle.identifier);
                intent.putExtra("name", name == null ? "" : name);
                intent.putExtra("desc", desc == null ? "" : desc);
                intent.putExtra("path", videoPath);
                context.startActivity(intent);
                // The page is asked to pause its own videos after the full-screen player has been
                // started.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:pauseAllVideo()");
                    }
                });
            } else {
                // A missing file produces a toast, and nothing is opened.
                Toast.makeText(context.getApplicationContext(),
                        R.string.not_find_video, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openLink(String type, String path, String isShowPlayer,
            String name, String desc) {
        Logg.d("sumirrowu", "isShowPlayer=" + isShowPlayer);
        // The single-argument decode uses the platform default charset and turns "+" into a space.
        // For example, "a%20b+c" becomes "a b c". A null name or description throws here, before
        // any dispatch happens.
        final String nameNew = URLDecoder.decode(name);
        final String descNew = URLDecoder.decode(desc);
        // Dispatches on the type string. Only the text, audio, video and image branches check that
        // the path lies inside the book directory. The web, gallery, slider and group branches
        // pass the path on as given. "doc" and any unknown type do nothing.
        if (type.equals("text")) {
            try {
                File file = new File(path);
                // Paths outside the book directory are ignored without any message.
                if (!isInBookDir(file)) {
                    return;
                }
                // The whole file is read into a string on the calling thread. Only the popup,
                // which touches views, is posted to mHandler.
                final String textContent = ReaderUtil
                        .inputStream2String(new FileInputStream(file));
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showTextLinkPop(textContent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("audio")) {
            try {
                File file = new File(path);
                if (isInBookDir(file)) {
                    // Inside this branch the type is always "audio", so the mode expression
                    // evaluates to 2.
                    MediaDecryptUtil.decryptMedia(path,
                            type.equals("video") ? 1 : 2);
                    // Only "1" opens an external player. Any other value plays through the shared
                    // player.
                    if (isShowPlayer.equals("1")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, "video/*");
                        intent.setDataAndType(uri, "audio/*");
                        context.startActivity(intent);
                    } else {
                        // reset puts the shared player back into its idle state whatever it was
                        // doing before, which setDataSource needs. prepare is synchronous and
                        // blocks the calling thread until the file is ready.
                        player.reset();
                        player.setDataSource(path);
                        player.prepare();
                        player.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("video")) {
            try {
                // The branch continues only when ReaderUtil reports the video as downloaded. It is
                // given the Activity and mHandler, so the context must be an Activity.
                if (util.isVideoDownloaded(mBookId, path, true,
                        (Activity) context, mHandler)) {
                    File file = new File(path);
                    if (isInBookDir(file)) {
                        MediaDecryptUtil.decryptMedia(path, 1);
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:pauseAllVideo()");
                            }
                        });
                        // Unlike openVideo, only the raw path is passed to VideoActivity, without
                        // article or logging extras.
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("video_url", path);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type.equals("web")) {
            // The path is used as the URL exactly as given, with no book-directory check.
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", path);
            context.startActivity(intent);
        } else if (type.equals("image")) {
            File pathFile = new File(path);
            if (isInBookDir(pathFile)) {
                ArrayList<ImageBean> imageBeans = new ArrayList<ImageBean>();
                if (pathFile.getAbsolutePath().endsWith("xml")) {
                    try {
                        imageBeans = util.parseImageList(new FileInputStream(
                                pathFile), mBookId);
                        Intent intent = new Intent(context,
                                PicFullScreenActivity.class);
                        intent.putExtra("imgList", imageBeans);
                        intent.putExtra("position", 0);
                        context.startActivity(intent);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    imageBeans.add(new ImageBean(nameNew, descNew, pathFile
                            .getAbsolutePath()));
                    Intent intent = new Intent(context,
                            PicFullScreenActivity.class);
                    intent.putExtra("imgList", imageBeans);
                    intent.putExtra("position", 0);
                    context.startActivity(intent);
                }
                // Logs after either launch path with the type "链接图片". The fallback to the first
                // image's name or description needs the list to be non-empty.
                DataSendUtil
                        .getInstance(BaseApplication.getInstance())
                        .createPicClickLogAndSend(
                        mEisbn,
                        currentArticle.title,
                        currentArticle.belongTitle,
                        currentArticle.identifier,
                        "".equals(nameNew) ? imageBeans.get(0).imgName : nameNew,
                        "".equals(descNew) ? imageBeans.get(0).imgDesc : descNew,
                        "链接图片", path);
            }
        } else if (type.equals("gallery")) {
            ShowGroupImage(path, nameNew, descNew, "图集");
        } else if (type.equals("slider")) {
            ShowGroupImage(path, nameNew, descNew, "画廊");
        } else if (type.equals("group")) {
            showGroupWeight(path, nameNew);
        } else if (type.equals("doc")) {
        }

    }

    /**
     * 下载视频
     *
     * @param videoPath
     * @param bookId
     * @param isShowConfirm
     */
    @JavascriptInterface
    public void doDownloadVideo(final String videoPath, final String bookId,
            final boolean isShowConfirm) {
        // Queuing is posted to mHandler. It uses the bookId supplied by the script rather than
        // mBookId, and it casts the context to Activity.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                util.addVideoToDownloadQueue(bookId, videoPath, isShowConfirm,
                        (Activity) context);
            }
        });
    }

    /**
     * 视频存在时解密并重新加载
     *
     * @param isVideoExist
     * @param videoId
     * @param videoPath
     * @param state
     */
    @JavascriptInterface
    public void isVideoExist(final boolean isVideoExist,
            final String videoId, final String videoPath, final String state) {
        // A false flag does nothing. A true flag first decrypts the file, swallowing any failure,
        // and then always asks the page to reload the video element.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isVideoExist) {
                    try {
                        // Joined as plain strings, so videoPath must be relative to the book path.
                        String path = util.getBookPathByBookId(mBookId)
                                + videoPath;
                        MediaDecryptUtil.decryptMedia(path, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sends the video id, path, this wrapper's book id and the script's state back
                    // to the page's reloadVideoById.
                    mWebView.loadUrl(ReaderUtil.loadJSMethod("reloadVideoById",
                            videoId, videoPath, mBookId, state));
                }
            }
        });
    }

    @JavascriptInterface
    public void showGroupWeight(final String groupPath, final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logg.d("showGroupWeight", "title :" + title + "   , groupPath : " + groupPath);
                // Also reached from openLink's "group" type. The stored book path is removed from
                // groupPath in the same way as in the image handlers.
                Intent intent = new Intent(context, GroupActivity.class);
                intent.putExtra("bookId", mBookId);

                intent.putExtra("eisbn", mEisbn);
                intent.putExtra("name", title);
                intent.putExtra("groupPath", groupPath.contains(util
                        .getBookPathByBookId(mBookId)) ? groupPath.replace(
                        util.getBookPathByBookId(mBookId), "") : groupPath);
                context.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void showXmlWeight(final String xmlPath, final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logg.d("showGroupWeight", "title :" + title + "   , xmlPath : " + xmlPath);
                // Unlike showGroupWeight, the stripped path is split at its last "/" into a
                // directory, sent as relativePath, and a file name that keeps its leading slash,
                // sent as groupPath.
                String content1 = xmlPath;
                if (xmlPath.contains(util
                        .getBookPathByBookId(mBookId))) {
                    content1 = xmlPath.replace(
                            util.getBookPathByBookId(mBookId), "");
                }
                Intent intent = new Intent(context, GroupActivity.class);
                intent.putExtra("bookId", mBookId);

                intent.putExtra("eisbn", mEisbn);
                intent.putExtra("name", title);
                // For example, "units/u1/list.xml" gives groupPath "/list.xml" and relativePath
                // "units/u1". A non-empty path must contain a "/", because lastIndexOf returns -1
                // otherwise and substring rejects that index.
                intent.putExtra("groupPath", TextUtils.isEmpty(content1) ? ""
                        : content1.substring(content1.lastIndexOf("/")));
                intent.putExtra("relativePath", TextUtils.isEmpty(content1) ? ""
                        : content1.substring(0, content1.lastIndexOf("/")));
                context.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void setSerializeSelection(String uuid, String serializeSelection) {
        // Runs on the calling thread. The context must be the ReaderActivity, and the uuid must
        // already be in its note map.
        NoteBean note = ((ReaderActivity) context).mContent.noteMap.get(uuid);
        note.serializeSelection = serializeSelection;

        // Highlights are saved to the database and then signalled as message 0. Other notes are
        // not saved here and are handed to the owner's handler as message 3, with the note as obj.
        if (note.isHighLight) {
            note.toString();
            DBAdapter.getInstance(
                    context.getApplicationContext()).saveNoteBean(
                    note);
            mHandler.sendEmptyMessage(0);
        } else {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = note;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 独立分享编辑高亮
     *
     * @param uuid
     */
    @JavascriptInterface
    public void showEditHighlightMenu(final String uuid,
            final String imgCssTop, final String tvCssTop) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Search highlights are cleared before either popup opens.
                mWebView.loadUrl(ReaderUtil
                        .loadJSMethod("removeAllCurrentSearchHighlight"));
                // Notes shared by others are looked up in memory by uuid and shown read-only in
                // the text popup. Nothing is shown if the uuid is not found or the note is empty.
                // The user's own notes are loaded from the database and opened in the edit popup.
                if (!((ReaderActivity) context).mContent.isMyNote) {
                    NoteBean noteBean = null;
                    for (NoteBean bean : ((ReaderActivity) context).mContent.shareNoteList) {
                        if (bean.uuid.equals(uuid)) {
                            noteBean = bean;
                            break;
                        }
                    }
                    if (noteBean != null
                            && !TextUtils.isEmpty(noteBean.noteContent)) {
                        showTextLinkPop(noteBean.noteContent);
                    }
                } else {
                    NoteBean bean = DBAdapter.getInstance(
                            context.getApplicationContext()).getNoteByUUID(
                            uuid);
                    ((ReaderActivity) context).mContent
                            .showHighLightEditPop(bean);
                }
            }
        });
    }

    /**
     * 更新高亮某条笔记的Y坐标
     *
     * @param uuid
     * @param currentScreenY
     */
    @JavascriptInterface
    @Deprecated
    public void setCurrentScreenY(String uuid, long currentScreenY) {
        // Stores the page-reported Y position as a string, tells the page to draw the note icon at
        // that position, saves the note, and signals message 0. The uuid must be in the note map.
        NoteBean shareNoteBean = ((ReaderActivity) context).mContent.noteMap
                .get(uuid);
        shareNoteBean.currentScreenY = String.valueOf(currentScreenY);
        // The uuid and Y value are inserted into the script call between double quotes.
        final String addNoteIconJs = "javascript:addNoteIcon(\"" + shareNoteBean.uuid
                + "\",\"" + shareNoteBean.currentScreenY + "\")";
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(addNoteIconJs);
            }
        });

        shareNoteBean.toString();
        DBAdapter.getInstance(context.getApplicationContext()).saveNoteBean(
                shareNoteBean);
        mHandler.sendEmptyMessage(0);
    }

    @JavascriptInterface
    public void openArticle(String structIds) {
        // structIds holds '#'-separated parts: a chapter number, then a numeric type, then an
        // optional secondary id. For example, "12#2#p5" gives id "CHP12", type 2 and secondary id
        // "p5". With fewer than two parts, or a non-numeric type, this throws on the calling
        // thread before anything is posted.
        final String[] ids = structIds.split("#");
        final CatalogBean catalogBean = new CatalogBean();
        catalogBean.id = "CHP" + ids[0];
        catalogBean.type = Integer.valueOf(ids[1]);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((ReaderActivity) context).mContent.loadArticle(catalogBean);
                // set after loadArticle, which resets it to the chapter's own id
                MainReaderFragment.secondaryId = ids.length >= 3 ? ids[2] : null;
            }
        });
    }

    /**
     * 更新笔记
     *
     * @param uuid
     */
    @JavascriptInterface
    public void showNoteToUpdate(final String uuid) {
        // Posts to mHandler and passes null as the second argument, so the reader screen opens the
        // existing note identified by uuid.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((ReaderActivity) context).mContent.createOrUpdateNote(uuid,
                        null);
            }
        });
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison. A file
     * counts as inside only if it is the book directory itself or lies under that directory plus a
     * separator. If either path cannot be resolved, the answer is false.
     */
    private boolean isInBookDir(File file) {
        try {
            String base = new File(util.getBookPathByBookId(mBookId))
                    .getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator suffix keeps sibling names from matching. For example, with base
            // "/books/42", the path "/books/42/a.txt" is inside, while "/books/420/a.txt" is not.
            return target.equals(base)
                    || target.startsWith(base.endsWith(File.separator) ? base
                            : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void checkOfficeInstall() {
        // The "office_notify" preference defaults to true, and it is set to false right after the
        // toast. The notice therefore appears only on the first office, document or PDF request,
        // until the preference is reset.
        if (PreferenceUtil.getInstance(context).getBoolean("office_notify",
                true)) {
            Toast.makeText(context,
                    context.getString(R.string.office_install_show),
                    Toast.LENGTH_LONG).show();
            PreferenceUtil.getInstance(context).putBoolean("office_notify",
                    false);
        }
    }

    /**
     * Must be called on the UI thread because it touches views, which is why the bridge callers
     * post to mHandler first. tvPopText shows the raw text so that it can be measured, and it is
     * left visible afterwards.
     */
    public void showTextLinkPop(final String textContent) {

        tvPopText.setVisibility(View.VISIBLE);
        tvPopText.setText(textContent);
        // The 100 ms delay gives layout time to measure the TextView. Without it, width and height
        // could still read as zero.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int width = tvPopText.getWidth();
                int height = tvPopText.getHeight();
                int maxWidth = Utility.dip2pix(context
                        .getApplicationContext(), 240);
                int maxHeight = Utility.dip2pix(context
                        .getApplicationContext(), 240);
                Logg.d("showTextLinkPop", "textContent:" + textContent);
                Logg.d("sumirrowu", "width=" + width + " height=" + height);
                Logg.d("sumirrowu", "maxWidth=" + maxWidth + " maxHeight="
                        + maxHeight);
                PopoverView popView = new PopoverView(context,
                        R.layout.popover_showed_view);
                // Each dimension is capped at 240 dp. For example, if 240 dp converts to 720
                // pixels, a measured size of 900 by 300 becomes 720 by 300.
                popView.setContentSizeForViewInPopover(new Point(
                        width > maxWidth ? maxWidth : width, height > maxHeight
                        ? maxHeight : height));
                TextView tv_link_text = (TextView) popView.getPopoverView()
                        .findViewById(R.id.tv_link_text);
                // The popover renders the text as HTML, so markup in linked text files or shared
                // notes is formatted.
                tv_link_text.setText(Html.fromHtml(textContent));
                // A zero-size Rect at the stored coordinates anchors the popover to a point.
                // parentView must be a RelativeLayout or the cast fails.
                Rect rect = new Rect(mPopPositionX, mPopPositionY,
                        mPopPositionX, mPopPositionY);
                popView.showPopoverFromRectInViewGroup(
                        (RelativeLayout) parentView, rect,
                        15, true);
            }
        }, 100);

    }

    /**
     * Called from Java only. It asks the page to pause both videos and audio, and must run on the
     * WebView's thread like any other loadUrl call.
     */
    public void pauseAllVideo() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:pauseAllVideo()");
            mWebView.loadUrl("javascript:pauseAllAudio()");
        }
    }
}
