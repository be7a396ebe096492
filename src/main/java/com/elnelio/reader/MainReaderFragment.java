/*
 * Hosts a book reader in a WebView. On activity creation it loads the book's article list off the
 * main thread and checks it against the stored book record. It then opens the last-read article
 * and requests the list of chapters that carry shared notes. ParseContentTask turns each article
 * into HTML, and its callbacks show progress, load the page, restore brightness and the bookmark
 * state, and replay saved notes. Selected text reaches the copy, highlight, note and search
 * actions through an ActionMode menu plus a JavaScript bridge on Android M and later, or through
 * TextSelectionSupport before M; both routes end in JavaScript calls into the page and DBAdapter
 * writes. The static secondaryId, secondaryUUID and secondaryVideo fields, together with isLoadPre
 * and searchQuery, carry a pending scroll target from a navigation call to the next page-finished
 * callback, which consumes each one and clears it.
 */
package com.elnelio.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bossturban.webviewmarker.TextSelectionSupport;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.catalog.BookMarkBean;
import com.elnelio.reader.catalog.CatalogBean;
import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.reader.sharenote.ShareView;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils2_1;
import com.elnelio.widget.NumberCircleProgressBar;
import com.elnelio.widget.PtrWebFrameLayout;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.Logg;
import com.taltevel.common.util.Utility;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读器主界面
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class MainReaderFragment extends Fragment implements TaskEntity.OnResultListener, ParseContentTask.ParseContentCallBack, MenuItem.OnMenuItemClickListener{
	// Stays null when the host activity does not implement ReaderFragmentInterface; it carries
	// article-loaded, note-list, bookmark and catalog notifications back to the host.
	private ReaderFragmentInterface readerFragmentCallBack;

    // Event tags are sent to the page's getSelectionText JavaScript function and come back through
    // getSelectText, where they pick copy, highlight, note or external search for the selected
    // text.
    private final String EVENT_COPY = "event_copy";
    private final String EVENT_HIGHTLIGHT = "event_hight_light";
    private final String EVENT_NOTE = "event_note";
    private final String EVENT_RENWENDATABASE = "event_renwendatabase";

    // mPop and brightPop are built by initPopWindow during view setup, while mPopHightEdit and
    // mPopColor are inflated on their first show; after that, each popup is reused and only its
    // listeners are reattached.
    private PopupWindow mPop = null;
    private PopupWindow mPopHightEdit = null;
    private PopupWindow mPopColor = null;
    private PopupWindow brightPop = null;
    // Anchor point for the selection popups, set through setPopPosXAndY. Each popup is centred
    // horizontally on X and placed above Y, and the value stays -1 until the first call.
    public int mPopPositionY = -1;
    public int mPopPositionX = -1;

    // Tracks whether the catalog panel is open so the toggle icon and notifyOpenCatalog agree;
    // refreshOpenSlidingMenuIcon lets the host set it from outside.
    public boolean isCatalogOpened = false;

    // Created only below Android M; on M and later it stays null and selection runs through the
    // JavaScript interface, so each use here is either null-checked or inside a pre-M branch.
    private TextSelectionSupport mTextSelectionSupport;

    // Most recent selected text, written by the pre-M selection listener or by getSelectText, and
    // read when copying, highlighting, creating a note or starting a search.
    private String selectionText;

    private WebView mWebView;
    private PtrWebFrameLayout mPtrFrame;

    private String searchQuery = null;

    private ProgressDialog progressDialog;

    // Pending scroll targets: a catalog anchor id, a note UUID and a video anchor. Because they
    // are static, they outlive a single fragment instance; the page-finished callback scrolls to
    // each one that is set and then resets it to null, so each target is used once.
    public static String secondaryId = null;
    private static String secondaryUUID = null;
    private static String secondaryVideo = null;
    // Ordered articles of the book, filled by the background load in onActivityCreated. A position
    // in this list is what gets saved as read history, and it equals the chapter seek bar progress
    // divided by 100.
    private ArrayList<ArticleBean> mData;
    // Article currently displayed; next and previous navigation find it with indexOf in mData, so
    // it is expected to be an element of that list.
    private ArticleBean currentArticle;

    private TextView tvPopText;

    private ImageView imBookMark;
    // Whether currentArticle is bookmarked; loadBookMark refreshes it after each page load and the
    // bookmark button flips it.
    private boolean isBookMark;

    private TextView tvBookshelf;
    private TextView tvBrightness;

    public GestureDetector mGestureDetector;

    private View viewTitle;

    private View layoutView;

    private LinearLayout llPageNum;
    public SearchView mSearchView;
    private View viewChapter;
    private SeekBar sbChapter;
    private TextView tvChapter;
    private TextView tvChapterPageNum;
    private PopImageView popImageView;
    private NoteView noteView;

    private ShareView shareView;
    private TextView tvShare;
    private TextView tvShareNoteToast;

    private NumberCircleProgressBar progressCircleBar;

    private TextView tvPageNum;
    private ImageView imPre;
    private ImageView imNext;

    private TextView autoSearchInput;

    // Font step read from the "textFont" preference (default 3); setTextFont maps steps 1 to 5
    // onto WebView text sizes, and the size buttons move it by one.
    private int currentFont = 3;
    public static int screenDensity;
    private String[] textFontArray = new String[] {"jy_font17",
            "jy_font18", "jy_font19", "jy_font20", "jy_font21", "jy_font22"};
    private WebViewWrapper webViewWrapper;
    // Set by loadPreArticle so that the next page-finished callback jumps to the bottom anchor.
    // That way, pulling down continues reading upward from the end of the previous article.
    private boolean isLoadPre = false;

    private static Method mOnPauseMethod = null;
    private static Method mOnResumeMethod = null;

    // Raised when new content is handed to the WebView; the first resource load after that issues
    // the pending anchor jumps once and lowers it again.
    private boolean isLoadHash = false;

    // Notes and highlights created during this session, keyed by their UUID.
    public HashMap<String, NoteBean> noteMap = new HashMap<String, NoteBean>();

    // Note most recently delivered through message 3 of mHandler and shown in the note view.
    NoteBean noteBean;

    private String mEisbn;

    private String mBookId;

    private String userId;

    private int fileType;

    private ImageView openSlideMenu;

    /**
     * 音频播放器
     */
    private MediaPlayer player = new MediaPlayer();
    // Notes of another user that are being viewed. While isMyNote is false, tapping a note looks
    // it up here and only shows its text. loadArticle clears this list and sets isMyNote back to
    // true.
    public List<NoteBean> shareNoteList = new ArrayList<NoteBean>();
    public boolean isMyNote = true;

    /**
     * 笔记分享相关返回数据
     */
    private List<ShareBean> shareList = new ArrayList<ShareBean>();

    // Used only to resolve the book's resource directory, which serves as the base URL when
    // article HTML is loaded.
    private ReaderUtil util = new ReaderUtil("");

    // True while the reading view is not covered by the search, share or note panels;
    // createActionMenu builds the selection menu only while it is true.
    private boolean isMainShow = true;


    // No-argument constructor for framework recreation. onActivityCreated restores only the book
    // id from saved state, so eisbn and fileType keep their defaults in that case.
    public MainReaderFragment() {

    }

    public MainReaderFragment(String bookId, String eisbn, int fileType) {
        mBookId = bookId;
        this.mEisbn = eisbn;
        this.fileType = fileType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 判断activity有没有实现这个回调接口
        if (activity instanceof ReaderFragmentInterface) {
            readerFragmentCallBack = (ReaderFragmentInterface) activity;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Pad and phone use different layouts; initView looks up the same view ids in either one,
        // so both layouts must define all of them.
        if (Utils2_1.isPad()) {
            layoutView = inflater.inflate(R.layout.fragment_mainreader, null);
        } else {
            layoutView = inflater.inflate(R.layout.fragment_mainreader_phone,
                    null);
        }

        // The saved font step is read before initView so that initWebView can apply it through
        // setTextFont.
        currentFont = getActivity().getSharedPreferences(
                "ElneLio", 0).getInt("textFont", 3);

        initView();
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, the saved book id replaces whatever the constructor set.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("bookId")) {
                mBookId = savedInstanceState.getString("bookId");
            }
        }
        Logg.d("reader_debug", " BookId : " + mBookId);

        // The logged-in user's id is kept as a string and used as the owner key for every note
        // query and new highlight.
        userId = String.valueOf(DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().id);

        // The article list is parsed on a worker thread. mHandler is handed to the parser, and
        // message 1 on that handler sets the circular progress bar.
        new AsyncTask<Void, Void, ArrayList<ArticleBean>>() {
            // 获得图书数据
            @Override
            protected ArrayList<ArticleBean> doInBackground(Void... params) {
                // mData is also assigned here on the worker thread, besides being returned, so it
                // is set before onPostExecute runs.
                mData = ReaderUtil.getArticleListById(mBookId, mHandler);
                return mData;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                // The bookshelf button is disabled while loading; it is re-enabled only by
                // dismissProgressDialog or by the empty-list branch.
                progressCircleBar.setVisibility(View.VISIBLE);
                tvBookshelf.setClickable(false);
            }

            // 如果ArticleBean空，则解析失败
            protected void onPostExecute(ArrayList<ArticleBean> result) {
                super.onPostExecute(result);
                // A null list means the book could not be read; the activity closes with its exit
                // animation suppressed.
                if (result == null) {
                    Toast.makeText(
                            getActivity().getApplicationContext(),
                            getString(R.string.not_find_id), Toast.LENGTH_SHORT)
                            .show();
                    getActivity().finish();
                    // 禁用系统动画设置
                    getActivity().overridePendingTransition(0, 0);
                } else {
                    // 查询bookid相应的数据表
                    BookBean book = DBAdapter.getInstance(getActivity()).getBookBeanData(mBookId);
                    Log.e("reader_check", "mBookId" + mBookId);

                    // Worked example: an identifier "ABC(2)" yields "ABC". When
                    // BasicConfig.IS_FINAL_HOST is set, the trimmed value must equal book.eisbn,
                    // otherwise the book closes with a mismatch message.
                    String eisbn = "";
                    // The eisbn is the identifier text before its first "(". An identifier without
                    // "(" leaves it empty, so the book does not match.
                    if (!result.isEmpty() && !TextUtils.isEmpty(result.get(0).identifier)){
                        int end = result.get(0).identifier.indexOf("(");
                        if (end != -1) {
                            eisbn = result.get(0).identifier.substring(0, end);
                        }
                    }
                    //eisbn与identifier值不符时，finish
                    if (!(eisbn.trim().equals(book.eisbn)) && BasicConfig.IS_FINAL_HOST) {
                        Toast.makeText(BaseApplication.getInstance(), "图书信息与图书内容不匹配", Toast.LENGTH_SHORT).show();
                        if (isAdded()) {
                            getActivity().finish();
                            // 禁用系统动画设置
                            getActivity().overridePendingTransition(0, 0);
                        }
                    } else if (result.isEmpty() && isAdded()) {
                        Toast.makeText(
                                getActivity().getApplicationContext(),
                                getString(R.string.parse_faild_context_wrong),
                                Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        tvBookshelf.setClickable(true);
                        // 禁用系统动画设置
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        // 解析完成，开始读取上次阅读记录
                        loadArticle(book.readHistory, true);
                        loadSharePages();
                        // 读取完毕，不再显示loading状态的progressbar
                        progressCircleBar.setVisibility(View.GONE);
                    }
                }

            }
        }.execute();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bookId", mBookId);
        super.onSaveInstanceState(outState);
    }

    // 初始化控件

    private void initView() {
        mPtrFrame = (PtrWebFrameLayout) layoutView.findViewById(R.id.rotate_header_web_view_frame);
        mWebView = (WebView) layoutView.findViewById(R.id.webView);
        mWebView.setWebChromeClient(new DefaultWebChromeClient(mPtrFrame));

        tvPopText = (TextView) layoutView.findViewById(R.id.tv_pop_text);

        imBookMark = (ImageView) layoutView.findViewById(R.id.im_book_mark);
        // Adding a bookmark stores the current article's id, type and title with the current date
        // and sends a log record; removing one deletes by book, article id and type. The flag is
        // flipped afterwards, and the host is told so it can refresh its bookmark list.
        imBookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBookMark) {
                    BookMarkBean bookMark = new BookMarkBean();
                    bookMark.articleId = currentArticle.id;
                    bookMark.bookId = mBookId;
                    bookMark.title = currentArticle.title;
                    bookMark.articleType = currentArticle.type;
                    bookMark.createAt = Utils2_1.getSystemDate();
                    DBAdapter.getInstance(getActivity().getApplicationContext()).addBookMark(bookMark);
                    imBookMark.setImageResource(R.drawable.bookmark_on);

                    // 添加书签记录Log
                    DataSendUtil.getInstance(getActivity()).createBookMarkLogAndSend(mEisbn, currentArticle.title, currentArticle.belongTitle, currentArticle.identifier);
                } else {
                    DBAdapter.getInstance(getActivity()
                            .getApplicationContext()).deleteBookMark(
                            mBookId, currentArticle.id, String.valueOf(currentArticle.type));
                    imBookMark.setImageResource(R.drawable.bookmark_off);
                }
                isBookMark = !isBookMark;
                if (readerFragmentCallBack != null) {
                    readerFragmentCallBack.notifyBookMark();
                }
            }
        });
        viewTitle = layoutView.findViewById(R.id.title_layout);
        // Public detector whose listener reports every double tap as handled.
        mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });

        tvBookshelf = (TextView) layoutView.findViewById(R.id.shujia_id);
        tvBrightness = (TextView) layoutView.findViewById(R.id.login_bt);

        tvBookshelf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        tvBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrightPop();
            }
        });

        initPopWindow();
        initWebView();

        // 初始化阅读工具
        llPageNum = (LinearLayout) layoutView.findViewById(R.id.view_page_num);
        mSearchView = (SearchView) layoutView.findViewById(R.id.view_search);
        viewChapter = layoutView.findViewById(R.id.rl_chapter);
        sbChapter = (SeekBar) layoutView.findViewById(R.id.sb_chapter);
        tvChapter = (TextView) layoutView.findViewById(R.id.tv_chapter);
        tvChapterPageNum = (TextView) layoutView.findViewById(R.id.tv_chapter_pagenum);
        // The chapter seek bar uses 100 progress units per article. For example, progress 357
        // selects mData index 3. The chosen article loads only when the index at release differs
        // from the index at touch-down.
        sbChapter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int startProgress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                // Comparing article indexes, not raw progress, avoids reloading when the thumb
                // moves within the same article's 100-unit band.
                if (progress / 100 != startProgress) {
                    // The load is posted to the main-looper handler so it runs after the seek bar
                    // has finished handling the touch.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadArticle(mData.get(progress / 100), true);
                        }
                    });
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress() / 100;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // While dragging, the title and page number of the article under the thumb are
                // shown live; a null title is shown as empty text.
                if (fromUser) {
                    tvChapter
                            .setText(mData.get(progress / 100).title == null ? ""
                                    : mData.get(progress / 100).title);
                    tvChapterPageNum
                            .setText(mData.get(progress / 100).pageNum2);
                }
            }
        });

        popImageView = (PopImageView) layoutView
                .findViewById(R.id.view_pop_image);
        noteView = (NoteView) layoutView.findViewById(R.id.view_note);
        tvShare = (TextView) layoutView.findViewById(R.id.tv_share);
        // The share button starts hidden and becomes visible only for articles that isShare finds
        // in shareList.
        tvShare.setVisibility(View.GONE);
        shareView = (ShareView) layoutView.findViewById(R.id.view_share);
        // Opens the panel of users who shared notes on this article, hides the reading overlays
        // and closes any selection menu before loading the users for the current article's
        // identifier.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareView.setVisibility(View.VISIBLE);
                refreshPageNumView(View.GONE);
                closeActionMode();
                shareView.loadShareUser(mEisbn, currentArticle.identifier);
            }
        });

        // Choosing a user switches to read-only shared mode: own highlights are removed from the
        // page, each shared note is restored in the page, and the view scrolls to the first one. A
        // banner then names the user. Choosing "my notes" instead reloads the article, which
        // resets isMyNote and brings back the user's own notes.
        shareView.setOnItemClickListener(new ShareView.OnItemClickListener() {
            @Override
            public void OnItemClick(List<NoteBean> noteList,
                                    String shareUserName) {
                shareView.setVisibility(View.GONE);
                isMyNote = false;

                shareNoteList = noteList;
                mWebView.loadUrl(ReaderUtil.loadJSMethod("removeAllHighlightsOnThisPage"));
                for (NoteBean item : noteList) {
                    // 进行笔记的icon定位
                    mWebView.loadUrl(ReaderUtil.loadJSMethod(
                            "restoreNotes",
                            item.uuid,
                            item.isHighLight ? NoteBean.JY_NOTE_TYPE_HIGHLITE
                                    : NoteBean.JY_NOTE_TYPE_NOTE,
                            item.color, item.serializeSelection));
                }

                // The scroll is skipped for an empty list, because there is no first UUID to jump
                // to.
                if (noteList.size() > 0) {
                    mWebView.loadUrl(ReaderUtil.loadJSMethod(
                            "scrollToHighlightByUUID",
                            noteList.get(0).uuid));
                }

                tvShareNoteToast.setText(String.format(
                        getActivity().getString(R.string.share_note_toast),
                        shareUserName));
                tvShareNoteToast.setVisibility(View.VISIBLE);
            }

            @Override
            public void myNote() {
                loadArticle(currentArticle, true);
                tvShareNoteToast.setVisibility(View.GONE);
            }
        });

        tvShareNoteToast = (TextView) layoutView.findViewById(R.id.tv_share_toast);
        tvShareNoteToast.setVisibility(View.GONE);

        // Circular progress bar shown during the initial parse; message 1 on mHandler updates it.
        progressCircleBar = (NumberCircleProgressBar) layoutView.findViewById(R.id.nc_progress);
        imPre = (ImageView) layoutView.findViewById(R.id.im_pre);
        imNext = (ImageView) layoutView.findViewById(R.id.im_next);
        tvPageNum = (TextView) layoutView.findViewById(R.id.tv_pagenum);
        // The page number bar width comes from a dimension resource, with separate values for pad
        // and phone.
        if (Utils2_1.isPad()) {
            ViewGroup.LayoutParams params = llPageNum.getLayoutParams();
            params.width = (int) getActivity().getResources().getDimension(R.dimen.page_num_width_pad);
        } else {
            ViewGroup.LayoutParams params = llPageNum.getLayoutParams();
            params.width = (int) getActivity().getResources().getDimension(R.dimen.page_num_width);
        }

        // The previous button uses loadPreArticleFirst, which opens the earlier article at its
        // top, unlike the pull-down path, which opens it at the bottom.
        imPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPreArticleFirst();
            }
        });

        imNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextArticle();
            }
        });

        openSlideMenu = (ImageView) layoutView.findViewById(R.id.open_catalog);
        // Toggles the catalog icon and state, then reports the new state to the host; this call is
        // not null-checked, so the host activity is expected to implement ReaderFragmentInterface.
        openSlideMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isCatalogOpened) {
                    openSlideMenu
                            .setImageResource(R.drawable.book_catalog_open_selector);
                    isCatalogOpened = false;
                } else {
                    openSlideMenu
                            .setImageResource(R.drawable.book_catalog_close_selector);
                    isCatalogOpened = true;
                }

                readerFragmentCallBack.notifyOpenCatalog(isCatalogOpened);
            }
        });

        autoSearchInput = (TextView) layoutView.findViewById(R.id.vedio_search_input);

        // Opening search hands the current article list and eisbn to the search view and hides the
        // reading overlays. It also marks the main view as covered, so no selection menu is built
        // meanwhile.
        autoSearchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSearchView.setArticleList(mData);
                mSearchView.setEisbn(mEisbn);
                mSearchView.setVisibility(View.VISIBLE);
                llPageNum.setVisibility(View.GONE);
                tvShareNoteToast.setVisibility(View.GONE);
                openSlideMenu.setVisibility(View.GONE);
                isMainShow = false;
                closeActionMode();


                // The listener is replaced each time search opens. A picked result loads its
                // article and stores the query, which the page-finished callback then runs through
                // the page's doSearch function.
                mSearchView.setOnItemClickListener(new SearchView.OnItemClickListener() {

                    @Override
                    public void OnItemClick(ArticleBean articleBean, String query) {
                        searchQuery = query;
                        loadArticle(articleBean, true);
                        mSearchView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The display density is stored in a static field so other classes can read it without a
        // fragment reference.
        screenDensity = dm.densityDpi;

        // WebViewWrapper shares this fragment's WebView, handler, popup text view and media
        // player, and it is told the current article on every load.
        webViewWrapper = new WebViewWrapper(getActivity(), mWebView, mBookId, mEisbn, layoutView, mHandler, tvPopText, "");
        webViewWrapper.setPlayer(player);
        // Applying the saved font here also writes the step back to preferences and repositions
        // note icons.
        setTextFont(currentFont);

        // Pull-to-refresh is mapped to article navigation: pulling down loads the previous
        // article, and pulling up loads the next one. Each gesture is allowed only when the
        // WebView is scrolled to its top or bottom edge.
        mPtrFrame.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mWebView, header);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame,
                                              View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, mWebView, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadNextArticle();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadPreArticle();
            }
        });

        // On M and later, the page calls getSelectText on this fragment through the
        // "getSelectAndroid" bridge. On older versions, TextSelectionSupport reports selection
        // changes, and each change opens the highlight menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWebView.addJavascriptInterface(this, "getSelectAndroid");
        } else {
            mTextSelectionSupport = TextSelectionSupport.support(
                    getActivity(), mWebView);
            mTextSelectionSupport.setSelectionListener(new TextSelectionSupport.SelectionListener() {
                @Override
                public void startSelection() {
                    Logg.d("reader_debug", "start selection");
                }

                @Override
                public void selectionChanged(String text) {
                    Logg.d("reader_debug", "change selection");
                    selectionText = text;
                    // Listener callbacks may come off the main thread, so the menu is posted to
                    // the handler; showHighLightMenuPop posts once more before measuring the
                    // popup.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // No highlight menu appears while another user's shared notes are
                            // shown.
                            if (isMyNote) {
                                showHighLightMenuPop();
                            }
                        }
                    });
                }

                @Override
                public void endSelection() {
                    Logg.d("reader_debug", "end selection");
                }
            });
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // Zoom changes are passed on so the pre-M selection handles follow the scaled
                // text.
                if (mTextSelectionSupport != null) {
                    mTextSelectionSupport.onScaleChanged(oldScale, newScale);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // On the first resource load of new content, the video and catalog anchors are
                // jumped to early. The page-finished callback repeats these jumps and clears the
                // targets.
                if (isLoadHash) {
                    if (secondaryVideo != null) {
                        mWebView.loadUrl(ReaderUtil.loadJSMethod("loadHash", "#" + secondaryVideo));
                    }
                    if (secondaryId != null) {
                        mWebView.loadUrl(ReaderUtil.loadJSMethod("loadHash", "#" + secondaryId));
                    }
                    isLoadHash = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same WebView; returning true keeps the system
                // from handing the URL to another app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After a page finishes loading, the saved notes for the current article are
                // restored, with green used when a note has no colour. Pending targets are then
                // applied in this order: the bottom anchor for backward reading, the catalog
                // anchor, the note UUID, the video anchor and the search query. Each target is
                // cleared once used. Finally, the read position and page number are stored and
                // note icons are repositioned.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Notes are selected by user, book, article id and article type, so the
                        // same id in the front, body or back section does not mix.
                        ArrayList<NoteBean> noteList = DBAdapter.getInstance(getActivity()).getNoteList(userId, mBookId, currentArticle.id, currentArticle.type);

                        for (NoteBean item : noteList) {
                            mWebView.loadUrl(ReaderUtil.loadJSMethod(
                                    "restoreNotes",
                                    item.uuid,
                                    item.isHighLight ? NoteBean.JY_NOTE_TYPE_HIGHLITE
                                            : NoteBean.JY_NOTE_TYPE_NOTE,
                                    item.color == null ? NoteBean.JY_COLOR_GREEN
                                            : item.color,
                                    item.serializeSelection));
                        }

                        if (isLoadPre) {
                            mWebView.loadUrl(ReaderUtil.loadJSMethod("loadHash", "#jy_book_page_bottom"));
                            isLoadPre = false;
                        }

                        if (secondaryId != null) {
                            mWebView.loadUrl(ReaderUtil.loadJSMethod("loadHash", "#" + secondaryId));
                            secondaryId = null;
                        }

                        if (secondaryUUID != null) {
                            mWebView.loadUrl(ReaderUtil.loadJSMethod("scrollToHighlightByUUID", secondaryUUID));
                            secondaryUUID = null;
                        }

                        if (secondaryVideo != null) {
                            mWebView.loadUrl(ReaderUtil.loadJSMethod("loadHash", "#" + secondaryVideo));
                            secondaryVideo = null;
                        }

                        if (!TextUtils.isEmpty(searchQuery)) {
                            mWebView.loadUrl(ReaderUtil.loadJSMethod("doSearch", searchQuery));
                            searchQuery = null;
                        }

                        // 更新阅读记录位置
                        DBAdapter.getInstance(BaseApplication.getInstance()).updataBookReadHistoryData(mBookId, mData.indexOf(currentArticle));

                        tvPageNum.setText(ReaderUtil.getPageNumStr(currentArticle.pageNum2));
                        mWebView.loadUrl(ReaderUtil.loadJSMethod("rePositionNoteIcon"));
                    }
                });
            }
        });
    }

    /**
     * 跳转加载文章
     *
     * @param index
     */
    public void loadArticle(int index, boolean isNeedProgress) {
        // The index must be a valid position in mData; out-of-range values throw from
        // ArrayList.get.
        loadArticle(mData.get(index), isNeedProgress);
    }

    public void loadArticle(CatalogBean catalog) {
        loadArticleAndScrollToUUID(catalog, null);
    }

    // Resolves a catalog entry to an article index and loads it, optionally scrolling to a note.
    // The catalog id becomes the default anchor. When the matched entry carries a video path, the
    // video anchor is used instead and the id anchor is dropped.
    public void loadArticleAndScrollToUUID(CatalogBean catalog, String uuid) {
        // All three targets are reset first, so a target left by an earlier navigation cannot be
        // applied to this one.
        secondaryId = null;
        secondaryUUID = null;
        secondaryVideo = null;

        if (uuid != null) {
            secondaryUUID = uuid;
        }

        secondaryId = catalog.id;

        int position = -1;

        // Non-preview entries without a file name take this branch. There, findCatalogByFileName
        // returns -1, because it needs ".xml" in the name, so the exact id and type scan decides.
        // If that fails, the sorted-position search picks the enclosing article.
        if (catalog.isPreview != 1 && (catalog.fileName == null || "".equals(catalog.fileName))) {
            // 根据fileName进行查询
            position = findCatalogByFileName(catalog);

            if (position == -1) {
                // 尝试对比id和type
                for (ArticleBean item : mData) {
                    // An exact id and type match selects that article and takes the catalog's
                    // video path as the scroll target.
                    if (item.type == catalog.type
                            && item.id.equals(catalog.id)) {
                        secondaryVideo = catalog.videoPath;
                        position = mData.indexOf(item);
                        break;
                    }
                }

                if (secondaryVideo != null && !"".equals(secondaryVideo)) {
                    secondaryId = null;
                }

                if (position != -1) {
                    loadArticle(position, true);
                    return;
                }
            }

            // 对比id失败
            if (secondaryVideo != null && !"".equals(secondaryVideo)) {
                secondaryId = null;
            }
            Logg.d("reader_debug", "开始遍历查找 : ======> " + catalog.id);
            position = findCatalogOrParentByCompareId(catalog);
        } else {
            // Preview entries and entries with a file name are resolved only by the id derived
            // from the file name.
            position = findCatalogByFileName(catalog);
        }

        // A preview entry that cannot be found shows the "not available in trial" message, while
        // other misses show the "chapter not found" message.
        if (catalog.isPreview == 1 && position == -1) {
            Toast.makeText(getActivity()
                            .getApplicationContext(),
                    getString(R.string.not_try_read_catalog),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (position == -1) {
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.not_find_chapter_catelog), Toast.LENGTH_SHORT)
                        .show();
            } else {
                loadArticle(position, true);
            }
        }
    }

    public void loadArticle(ArticleBean article, boolean isNeedProgress) {
        // Resets per-article state before loading: it stops audio, returns to the user's own
        // notes, hides the shared-note banner, clears shared notes and ends selection. It then
        // updates the current article and share button. Parsing runs in ParseContentTask, with
        // this fragment as callback and the book id as argument, and is skipped when the fragment
        // is detached.
        player.stop();
        isMyNote = true;
        tvShareNoteToast.setVisibility(View.GONE);
        shareNoteList.clear();
        endSelectionMode();
        currentArticle = article;
        webViewWrapper.setCurrentArticle(currentArticle);

        if (isShare(currentArticle)) {
            tvShare.setVisibility(View.VISIBLE);
        } else {
            tvShare.setVisibility(View.GONE);
        }

        if (isAdded()) {
            ParseContentTask task = new ParseContentTask(
                    getActivity(), article, isNeedProgress, "");
            task.setParseContentCallBack(this);
            task.execute(mBookId);
        }
    }

    public void loadCurrentArticle() {
        // Loads the first article of the list without a progress dialog.
        loadArticle(0, false);
    }

    /**
     * 加载下一章
     */
    public void loadNextArticle() {
        // If currentArticle is not in mData, indexOf gives -1, which is incremented to 0, so the
        // first article loads. On the last article, the pull gesture is completed after 100 ms and
        // a message is shown instead; fileType 1 shows the preview-end message.
        int index = mData.indexOf(currentArticle);

        if (index == mData.size() - 1) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPtrFrame.refreshComplete();
                }
            }, 100);

            // 提示
            if (fileType == 1) {
                Toast.makeText(getActivity()
                                .getApplicationContext(),
                        R.string.preview_end, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.last_page_already, Toast.LENGTH_SHORT).show();
            }
        } else {
            index++;
            loadArticle(index, false);
        }
    }

    /**
     * 加载上一章
     */
    public void loadPreArticleFirst() {
        // Button path for going back: isLoadPre stays false, so the earlier article opens at its
        // top. At index 0, only the pull state is reset and a message is shown.
        int index = mData.indexOf(currentArticle);

        // 如果本身为首页则不再加载
        if (index == 0) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPtrFrame.refreshComplete();
                }
            }, 100);

            // 提示
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.first_page_already, Toast.LENGTH_SHORT).show();
        } else {
            isLoadPre = false;
            index--;
            loadArticle(index, false);
        }
    }

    /**
     * 加载上一章
     */
    public void loadPreArticle() {
        // Pull-down path for going back: isLoadPre is set so the earlier article opens scrolled to
        // its bottom anchor, continuing upward reading.
        int index = mData.indexOf(currentArticle);

        // 如果本身为首页则不再加载
        if (index == 0) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPtrFrame.refreshComplete();
                }
            }, 100);

            // 提示
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.first_page_already, Toast.LENGTH_SHORT).show();
        } else {
            isLoadPre = true;
            index--;
            loadArticle(index, false);
        }
    }

    /**
     * 判断本页是否为书签
     *
     * @param articleId
     */
    private void loadBookMark(String bookId, String articleId, int type) {
        // Queried by book, article id and type after every content load, so the bookmark icon
        // always reflects the article just shown.
        isBookMark = DBAdapter.getInstance(getActivity()).isBookMark(bookId, articleId, type);

        if (isBookMark) {
            imBookMark.setImageResource(R.drawable.bookmark_on);
        } else {
            imBookMark.setImageResource(R.drawable.bookmark_off);
        }
    }

    /**
     * 显示历史查询列表
     */
    public void refreshSearchHistoryView() {
        // Restores the reading overlays after the search panel closes.
        refreshPageNumView(View.VISIBLE);
    }

    // The visibility given also decides isMainShow. The shared-note banner follows it only while
    // another user's notes are shown, so it never appears over the user's own notes.
    public void refreshPageNumView(int visibility) {
        if (visibility == View.VISIBLE) {
            isMainShow = true;
        } else {
            isMainShow = false;
        }

        if (llPageNum != null) {
            llPageNum.setVisibility(visibility);
        }
        if (openSlideMenu != null) {
            openSlideMenu.setVisibility(visibility);
        }
        if (!isMyNote) {
            tvShareNoteToast.setVisibility(visibility);
        }
    }

    // Derives an article id from the catalog file name and finds it in mData. For example,
    // "part_12.xml" takes the text between the last "_" and ".xml", giving "CHP12". Without an
    // underscore, lastIndexOf returns -1, so "12.xml" also gives "CHP12". A match by type and id
    // also sets the video target.
    private int findCatalogByFileName(CatalogBean catalog) {
        int position = -1;

        if (catalog.fileName != null && catalog.fileName.contains(".xml")) {
            String id = "CHP"
                    + catalog.fileName.substring(
                    catalog.fileName.lastIndexOf("_") + 1,
                    catalog.fileName.indexOf(".xml"));
            for (ArticleBean item : mData) {
                if (item.type == catalog.type && item.id.equals(id)) {
                    secondaryVideo = catalog.videoPath;
                    position = mData.indexOf(item);
                    break;
                }
            }
            Logg.d("reader_debug", "findCatalogByFileName position = " + position);
            return position;
        }
        return -1;
    }

    public void refreshOpenSlidingMenuIcon(boolean isOpen) {
        if (isOpen) {
            isCatalogOpened = true;
            openSlideMenu
                    .setImageResource(R.drawable.book_catalog_close_selector);
        } else {
            isCatalogOpened = false;
            openSlideMenu
                    .setImageResource(R.drawable.book_catalog_open_selector);
        }
    }

    // 把目标目录插入列表排序，取其前一项作为所在章节
    private int findCatalogOrParentByCompareId(CatalogBean catalog) {
        // Inserts a probe article for the catalog id at the front of a copy of mData and sorts the
        // copy. Sorting is by type, then by the numeric dash-separated parts after removing "CHP".
        // Ids must follow that pattern, or Integer.valueOf throws NumberFormatException.
        ArticleBean ab = new ArticleBean();
        ab.type = catalog.type;
        ab.id = catalog.id;

        ArrayList<ArticleBean> cloneList = (ArrayList<ArticleBean>) mData.clone();
        cloneList.add(0, ab);


        Collections.sort(cloneList, new Comparator<ArticleBean>() {
            @Override
            public int compare(ArticleBean lhs, ArticleBean rhs) {
                boolean isBigger = false;
                if (lhs.type > rhs.type) {
                    isBigger = true;
                } else if (lhs.type == rhs.type) {
                    // Worked example with the same type: ids CHP1, CHP2, CHP2-1 and CHP3 plus
                    // probe CHP2-1-3. The parts [2,1,3] tie with [2,1] and are longer, so the
                    // probe sorts after CHP2-1 and before CHP3, landing at index 3.
                    String[] lhsList = lhs.id.replace("CHP", "").split("-");
                    String[] rhsList = rhs.id.replace("CHP", "").split("-");

                    int cycleNum = lhsList.length > rhsList.length ? rhsList.length
                            : lhsList.length;
                    for (int i = 0; i < cycleNum; i++) {
                        if (Integer.valueOf(lhsList[i]).intValue() > Integer.valueOf(rhsList[i])
                                .intValue()) {
                            return 1;
                        } else if (Integer.valueOf(lhsList[i]).intValue() < Integer.valueOf(rhsList[i])
                                .intValue()) {
                            return -1;
                        }
                    }
                    // When all shared parts are equal, the longer id sorts after the shorter one,
                    // so a sub-section follows its parent.
                    if (lhsList.length > rhsList.length) {
                        //目录比较长，数学应该排后
                        isBigger = true;
                    } else {
                        //目录比较短，数学应该排前
                        isBigger = false;
                    }
                }

                return isBigger ? 1 : -1;
            }
        });

        // The element just before the probe is the enclosing article; in the example, index 3
        // minus 1 gives 2, which is CHP2-1. This equals an mData position only when mData is
        // already in this sort order. A probe that sorts first returns 0.
        return cloneList.indexOf(ab) != 0 ? cloneList.indexOf(ab) - 1 : 0;
    }

    private int findCatalogOrParent(CatalogBean catalog) {
        // 使用逐级向上查找的方式
        int position = -1;
        String catalogId = catalog.id;
        int lastPositionNum = Integer.valueOf(catalogId.substring(catalogId.length() - 1));
        if (lastPositionNum <= 1) {
            // 该级数已经查询到第一项，如果向上查找那么只有丢弃最后一个级数位
            String[] catalogItems = catalogId.split("-");
            StringBuffer newCatalogId = new StringBuffer();
            for (int i = 0; i < catalogItems.length - 1; i++) {
                newCatalogId.append(catalogItems[i]);
                if (i != catalogItems.length - 2) {
                    newCatalogId.append("-");
                }
            }

            catalogId = newCatalogId.toString();
        } else {
            // 逐级降序
            lastPositionNum--;
            catalogId = catalogId.substring(0, catalogId.length() - 1);
            catalogId = catalogId + lastPositionNum;
        }

        Logg.d("reader_debug", "遍历查找 : " + catalogId);

        for (ArticleBean item : mData) {
            if (item.type == catalog.type
                    && item.id.equals(catalogId)) {
                position = mData.indexOf(item);

                break;
            }
        }

        if (position != -1) {
            Logg.d("reader_debug", "遍历查找 找到position : " + position + " 章节是  : " + catalogId);
        } else {
            catalog.id = catalogId;
            position = findCatalogOrParentByCompareId(catalog);
        }

        return position;
    }


    /**
     * 弹出选择笔记pop
     *
     * @return
     */
    private boolean initPopWindow() {

        // Called during setup and again before every selection menu show. Calling it again reuses
        // the existing popups and only rebinds the highlight popup's listeners.
        initHighLightPop();

        initTextFontPop();

        return true;

    }


    // The highlight, note, search and copy buttons get their listeners on every call. The popup
    // view is inflated only on the first call.
    private void initHighLightPop() {
        View viewHighLight, viewNote, viewSearch, viewCopy;
        if (mPop == null) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.pop_highlight_layout, null);
            mPop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPop.setOutsideTouchable(true);
            // A background drawable is set so that touches outside the popup dismiss it, which
            // older platform versions require together with setOutsideTouchable.
            mPop.setBackgroundDrawable(new BitmapDrawable());

            viewHighLight = v.findViewById(R.id.dig_operate_layout);
            viewNote = v.findViewById(R.id.reply_operate_layout);
            viewSearch = v.findViewById(R.id.share_operate_layout);
            viewCopy = v.findViewById(R.id.copy_operate_layout);
        } else {
            View v = mPop.getContentView();
            viewHighLight = v.findViewById(R.id.dig_operate_layout);
            viewNote = v.findViewById(R.id.reply_operate_layout);
            viewSearch = v.findViewById(R.id.share_operate_layout);
            viewCopy = v.findViewById(R.id.copy_operate_layout);
        }


        ((TextView) mPop.getContentView().findViewById(R.id.tv_dig)).setText(R.string.high_light);
        ((TextView) mPop.getContentView().findViewById(R.id.replyBtn)).setText(R.string.note);

        // Pre-M path: no serialized selection is available, so the highlight is created with null,
        // and the page's own current selection is used.
        viewHighLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        hightLightContent(null);
                    }
                });
            }
        });

        // A fresh UUID is generated for each new note, so repeated taps start separate notes.
        viewNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        String uuid = UUID.randomUUID().toString();
                        createOrUpdateNote(uuid, null);

                        hidePopup();
                    }
                });
            }
        });

        viewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearch();
            }
        });

        viewCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying clears the popup and ends the pre-M selection in a single tap.
                copyContent();

                hidePopup();
                endSelectionMode();
            }
        });

        // Rebinding while the popup is visible closes it, so the caller reopens it at the new
        // anchor position.
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    // Edit menu for an existing highlight: it opens the colour picker, edits the attached note, or
    // clears the highlight. Clearing removes it from the page, deletes the database record by
    // user, book, UUID and creation time when a note is given, and sends message 0 so the host
    // refreshes its note list.
    public void showHighLightEditPop(final NoteBean noteBean) {
        View viewColor, viewNote, viewClear;

        hidePopup();
        if (mPopHightEdit == null) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.pop_note_edit_layout, null);
            mPopHightEdit = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopHightEdit.setOutsideTouchable(true);
            mPopHightEdit.setBackgroundDrawable(new BitmapDrawable());

            viewColor = v.findViewById(R.id.ll_color_edit);
            viewNote = v.findViewById(R.id.ll_note);
            viewClear = v.findViewById(R.id.ll_clear);
        } else {
            View v = mPopHightEdit.getContentView();
            viewColor = v.findViewById(R.id.ll_color_edit);
            viewNote = v.findViewById(R.id.ll_note);
            viewClear = v.findViewById(R.id.ll_clear);
        }


        viewColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorEditPop(noteBean);
            }
        });

        viewNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
                createOrUpdateNote(noteBean.uuid, null);
            }
        });

        viewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cancleStr = ReaderUtil.loadJSMethod("removeCurrentSelectedHighlight");
                mWebView.loadUrl(cancleStr);
                if (noteBean != null) {
                    DBAdapter.getInstance(getActivity().getApplicationContext()).deleteNote(userId,
                            mBookId, noteBean.uuid, noteBean.createdAt);
                }
                mHandler.sendEmptyMessage(0);

                hidePopup();
            }
        });

        // Before its first layout, the popup measures 0, so 168 by 524 pixels is assumed. For
        // example, with anchor (500, 400) the popup gets y = 232, which exceeds 168, so it shows
        // at x 238, y 162. When there is no room above, it shows at half its height from the top.
        int dropHeight = mPopHightEdit.getContentView().getHeight();
        int dropWidth = mPopHightEdit.getContentView().getWidth();
        if (dropHeight == 0) {
            dropHeight = 168;
        }

        if (dropWidth == 0) {
            dropWidth = 524;
        }

        int y = mPopPositionY - dropHeight;
        int x = mPopPositionX - dropWidth / 2;
        Logg.d("reader_debug", "mPopHightEdit x=" + x + "; y=" + y + " width=" + mPopHightEdit.getContentView().getWidth());

        if (y > dropHeight) {
            mPopHightEdit.showAtLocation(mWebView, Gravity.LEFT | Gravity.TOP, x, y - 70);
        } else {
            mPopHightEdit.showAtLocation(mWebView, Gravity.LEFT | Gravity.TOP, x, dropHeight / 2);
        }
    }

    // Colour picker for a highlight. Each of the five swatches writes its colour to the note,
    // saves it, recolours the highlight in the page by UUID and type, and re-marks the selected
    // swatch. The pad and phone layouts share the same ids.
    private void showColorEditPop(final NoteBean noteBean) {
        hidePopup();
        View viewColorGreen, viewColorBlue, viewColorOrange, viewColorPurple, viewColorUnderline;
        if (mPopColor == null) {
            View v;
            if (Utils2_1.isPad()) {
                v = getActivity().getLayoutInflater().inflate(R.layout.pop_color_edit_layout, null);
            } else {
                v = getActivity().getLayoutInflater().inflate(R.layout.pop_color_edit_layout_phone, null);
            }
            mPopColor = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopColor.setOutsideTouchable(true);
            mPopColor.setBackgroundDrawable(new BitmapDrawable());

            viewColorGreen = v.findViewById(R.id.ll_color_green);
            viewColorBlue = v.findViewById(R.id.ll_color_blue);
            viewColorOrange = v.findViewById(R.id.ll_color_orange);
            viewColorPurple = v.findViewById(R.id.ll_color_purple);
            viewColorUnderline = v.findViewById(R.id.ll_color_underline);
        } else {
            View v = mPopColor.getContentView();
            viewColorGreen = v.findViewById(R.id.ll_color_green);
            viewColorBlue = v.findViewById(R.id.ll_color_blue);
            viewColorOrange = v.findViewById(R.id.ll_color_orange);
            viewColorPurple = v.findViewById(R.id.ll_color_purple);
            viewColorUnderline = v.findViewById(R.id.ll_color_underline);
        }

        // The swatch for the note's current colour is marked before the popup shows.
        updateColorStatus(noteBean);

        viewColorGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBean.color = NoteBean.JY_COLOR_GREEN;
                DBAdapter.getInstance(getActivity()).saveNoteBean(noteBean);
                mWebView.loadUrl(ReaderUtil.loadJSMethod("updateCurrentHighlight", noteBean.uuid,
                        noteBean.isHighLight ? NoteBean.JY_NOTE_TYPE_HIGHLITE
                                : NoteBean.JY_NOTE_TYPE_NOTE, noteBean.color));
                updateColorStatus(noteBean);
            }
        });

        viewColorBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBean.color = NoteBean.JY_COLOR_BLUE;
                DBAdapter.getInstance(getActivity()).saveNoteBean(noteBean);
                mWebView.loadUrl(ReaderUtil.loadJSMethod("updateCurrentHighlight", noteBean.uuid,
                        noteBean.isHighLight ? NoteBean.JY_NOTE_TYPE_HIGHLITE
                                : NoteBean.JY_NOTE_TYPE_NOTE, noteBean.color));
                updateColorStatus(noteBean);
            }
        });

        viewColorOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBean.color = NoteBean.JY_COLOR_ORANGE;
                DBAdapter.getInstance(getActivity()).saveNoteBean(noteBean);
                mWebView.loadUrl(ReaderUtil.loadJSMethod("updateCurrentHighlight", noteBean.uuid,
                        noteBean.isHighLight ? NoteBean.JY_NOTE_TYPE_HIGHLITE
                                : NoteBean.JY_NOTE_TYPE_NOTE, noteBean.color));
                updateColorStatus(noteBean);
            }
        });

        viewColorPurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBean.color = NoteBean.JY_COLOR_PURPLE;
                DBAdapter.getInstance(getActivity()).saveNoteBean(noteBean);
                mWebView.loadUrl(ReaderUtil.loadJSMethod("updateCurrentHighlight", noteBean.uuid,
                        noteBean.isHighLight ? NoteBean.JY_NOTE_TYPE_HIGHLITE
                                : NoteBean.JY_NOTE_TYPE_NOTE, noteBean.color));
                updateColorStatus(noteBean);
            }
        });

        viewColorUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteBean.color = NoteBean.JY_COLOR_UNDERLINE;
                DBAdapter.getInstance(getActivity()).saveNoteBean(noteBean);
                mWebView.loadUrl(ReaderUtil.loadJSMethod("updateCurrentHighlight", noteBean.uuid,
                        noteBean.isHighLight ? NoteBean.JY_NOTE_TYPE_HIGHLITE
                                : NoteBean.JY_NOTE_TYPE_NOTE, noteBean.color));
                updateColorStatus(noteBean);
            }
        });

        // Same placement rule as the edit popup, with a fallback width of 844 pixels and a
        // 30-pixel lift when shown above the anchor.
        int dropHeight = mPopColor.getContentView().getHeight();
        int dropWidth = mPopColor.getContentView().getWidth();
        if (dropHeight == 0) {
            dropHeight = 168;
        }

        if (dropWidth == 0) {
            dropWidth = 844;
        }

        int y = mPopPositionY - dropHeight;
        int x = mPopPositionX - dropWidth / 2;

        Logg.d("reader_debug", "mPopColor x=" + x + "; y=" + y + " width=" + mPopColor.getContentView().getWidth());

        if (y > dropHeight) {
            mPopColor.showAtLocation(mWebView, Gravity.LEFT | Gravity.TOP, x, y - 30);
        } else {
            mPopColor.showAtLocation(mWebView, Gravity.LEFT | Gravity.TOP, x, dropHeight / 2);
        }
    }

    // Brightness slider in the font panel; it stays null until initTextFontPop runs and is passed
    // along whenever brightness is set.
    private SeekBar seekBar = null;

    // The panel is built once, with the brightness slider, font size buttons and night mode switch
    // all wired inside this block.
    private void initTextFontPop() {
        if (brightPop == null) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.pop_bright_text_font, null);
            brightPop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            brightPop.setOutsideTouchable(true);
            brightPop.setBackgroundDrawable(new BitmapDrawable());

            seekBar = (SeekBar) v.findViewById(R.id.MySeekBar);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int startProgress;

                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    if (progress <= startProgress) {
                    } else {
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    //记录此时的进度
                    startProgress = seekBar.getProgress();
                }

                // Slider progress plus 10, with a floor of 2, is divided by 255 to give window
                // brightness. For example, progress 117 gives 127/255, about 0.498. The same
                // fraction is stored under "book_light_num" so each later page load restores it.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        float light;
                        light = (float) (seekBar.getProgress() + 10);
                        Logg.d("light", "light:" + light);
                        if (light < 2) {
                            light = 2;
                        }
                        Utils2_1.setScreenBrightness(light / 255.0f, getActivity(), null);
                        PreferenceUtil.getInstance(getActivity()).putFloat("book_light_num", light / 255.0f);
                    }
                }
            });


            final ImageButton imFontBig = (ImageButton) v.findViewById(R.id.im_text_bigger);
            final ImageButton imFontSmall = (ImageButton) v.findViewById(R.id.im_text_smaller);
            // Button clickability reflects the font step at the time the panel is built; after
            // that, the click handlers keep it current.
            if (currentFont == 0) {
                imFontSmall.setClickable(false);
                imFontBig.setClickable(true);
            } else if (currentFont == 5) {
                imFontBig.setClickable(false);
                imFontSmall.setClickable(true);
            } else {
                imFontBig.setClickable(true);
                imFontSmall.setClickable(true);
            }
            // Increases the step up to 5 and disables the bigger button when it reaches 5.
            imFontBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentFont != 5) {
                        currentFont++;
                        if (currentFont == 5) {
                            imFontBig.setClickable(false);
                            imFontSmall.setClickable(true);
                        } else {
                            imFontBig.setClickable(true);
                            imFontSmall.setClickable(true);
                        }
                        setTextFont(currentFont);
                    }
                }
            });

            // Decreases the step down to 1 and disables the smaller button when it reaches 1.
            imFontSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentFont != 1) {
                        currentFont--;
                        if (currentFont == 1) {
                            imFontSmall.setClickable(false);
                            imFontBig.setClickable(true);
                        } else {
                            imFontBig.setClickable(true);
                            imFontSmall.setClickable(true);
                        }
                        setTextFont(currentFont);
                    }
                }
            });

            final RelativeLayout rlNightMode = (RelativeLayout) v.findViewById(R.id.rl_night_mode);
            final TextView tvNightMode = (TextView) v.findViewById(R.id.tv_mode);

            if (Utils2_1.isNightMode(getActivity())) {
                tvNightMode.setText(getActivity().getString(R.string.close_night_mode));
            } else {
                tvNightMode.setText(getActivity().getString(R.string.open_night_mode));
            }

            // Reads the current mode and then flips the stored flag: normal mode sets brightness
            // 0.75, and night mode sets 0.5. Both values are stored as the saved brightness. The
            // page's eye-protection call runs after the flag is written, so it receives the new
            // mode as "1" or "0".
            rlNightMode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    float num;
                    if (Utils2_1.isNightMode(getActivity())) {
                        // 正常阅读模式
                        num = (float) 0.75;
                        tvNightMode.setText(getActivity().getString(R.string.open_night_mode));
                        PreferenceUtil.getInstance(getActivity()).putBoolean("is_night_mode", false);
                    } else {
                        // 夜间模式
                        num = (float) 0.5;
                        tvNightMode.setText(getActivity().getString(R.string.close_night_mode));
                        PreferenceUtil.getInstance(getActivity()).putBoolean("is_night_mode", true);
                    }
                    PreferenceUtil.getInstance(getActivity()).putFloat("book_light_num", num);

                    mWebView.loadUrl(ReaderUtil.loadJSMethod("changeToProtectEyeMode",
                            Utils2_1.isNightMode(getActivity()) ? "1" : "0"));
                    Utils2_1.setScreenBrightness(num, getActivity(), seekBar);
                }
            });
        }
    }

    // A step outside 0 to 5 is treated as 2 for sizing. The value persisted is the currentFont
    // field, and both callers pass that field.
    private void setTextFont(int font) {
        if (font > 5 || font < 0) {
            font = 2;
        }

        SharedPreferences sp = getActivity().getSharedPreferences(
                "ElneLio", 0);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("textFont", currentFont);
        ed.apply();

        WebSettings settings = mWebView.getSettings();
        // Step 0 matches no case, so the WebView's current text size is left unchanged.
        switch (font) {
            case 1:
                settings.setTextSize(WebSettings.TextSize.SMALLEST);
                break;
            case 2:
                settings.setTextSize(WebSettings.TextSize.SMALLER);
                break;
            case 3:
                settings.setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 4:
                settings.setTextSize(WebSettings.TextSize.LARGER);
                break;
            case 5:
                settings.setTextSize(WebSettings.TextSize.LARGEST);
                break;
            default:
                break;
        }

        // A text size change reflows the page, so the note icons are repositioned to follow their
        // highlights.
        mWebView.loadUrl(ReaderUtil.loadJSMethod("rePositionNoteIcon"));
    }

    // The brightness and font panel drops below its button, shifted 260 dp to the left.
    private void showBrightPop() {
        //调整亮度
        brightPop.showAsDropDown(tvBrightness, -Utility.dip2pix(getActivity(), 260), 0);
    }

    // Clears all five swatches and then selects the one matching the note's colour, so the note's
    // colour must not be null. Afterwards, the host is told to refresh its note list.
    private void updateColorStatus(NoteBean noteBean) {
        View v = mPopColor.getContentView();
        View viewColorGreen, viewColorBlue, viewColorOrange, viewColorPurple, viewColorUnderline;
        viewColorGreen = v.findViewById(R.id.ll_color_green);
        viewColorBlue = v.findViewById(R.id.ll_color_blue);
        viewColorOrange = v.findViewById(R.id.ll_color_orange);
        viewColorPurple = v.findViewById(R.id.ll_color_purple);
        viewColorUnderline = v.findViewById(R.id.ll_color_underline);

        viewColorGreen.setSelected(false);
        viewColorBlue.setSelected(false);
        viewColorOrange.setSelected(false);
        viewColorPurple.setSelected(false);
        viewColorUnderline.setSelected(false);

        if (noteBean.color.equals(NoteBean.JY_COLOR_GREEN)) {
            viewColorGreen.setSelected(true);
        } else if (noteBean.color.equals(NoteBean.JY_COLOR_BLUE)) {
            viewColorBlue.setSelected(true);
        } else if (noteBean.color.equals(NoteBean.JY_COLOR_ORANGE)) {
            viewColorOrange.setSelected(true);
        } else if (noteBean.color.equals(NoteBean.JY_COLOR_PURPLE)) {
            viewColorPurple.setSelected(true);
        } else if (noteBean.color.equals(NoteBean.JY_COLOR_UNDERLINE)) {
            viewColorUnderline.setSelected(true);
        }

        if (readerFragmentCallBack != null) {
            readerFragmentCallBack.notifyNoteList();
        }
    }

    // Clears search highlights first so they do not compete with the selection. It then rebuilds
    // the popup and places it with the shared rule, using a fallback size of 168 by 604 and a
    // 70-pixel lift.
    private void showHighLightMenuPop() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebView.loadUrl(ReaderUtil.loadJSMethod("removeAllCurrentSearchHighlight"));
                initPopWindow();

                int dropHeight = mPop.getContentView().getHeight();
                int dropWidth = mPop.getContentView().getWidth();
                if (dropHeight == 0) {
                    dropHeight = 168;
                }

                if (dropWidth == 0) {
                    dropWidth = 604;
                }

                int y = mPopPositionY - dropHeight;
                int x = mPopPositionX - dropWidth / 2;
                Logg.d("reader_debug", "x=" + x + "; y=" + y + " width=" + mPop.getContentView().getWidth());

                if (y > dropHeight) {
                    mPop.showAtLocation(mWebView, Gravity.LEFT | Gravity.TOP, x, y - 70);
                } else {
                    mPop.showAtLocation(mWebView, Gravity.LEFT | Gravity.TOP, x, dropHeight / 2);
                }
            }
        });
    }


    // Opens the note editor for a UUID. While shared notes are shown, it only displays the shared
    // note's text and returns. An unknown UUID builds a new note from the current article and
    // selection and keeps it in noteMap; it is not saved here. Cancelling in the editor removes
    // the temporary highlight. A known UUID edits the stored note, and confirming recolours it and
    // refreshes the list.
    public void createOrUpdateNote(final String uuid,
                                   String serializeSelection) {
        // 先检查数据库里是否有，若有，获取
        NoteBean noteBean = DBAdapter.getInstance(getActivity().getApplicationContext()).getNoteByUUID(uuid);

        if (!isMyNote) {
            for (NoteBean item : shareNoteList) {
                if (item.uuid.equals(uuid)) {
                    noteBean = item;
                    break;
                }
            }

            if (noteBean != null && !TextUtils.isEmpty(noteBean.noteContent)) {
                // 直接显示文本内容
                webViewWrapper.showTextLinkPop(noteBean.noteContent);
            }

            return;
        }

        // On M and later, the highlight is drawn and the editor opens at once. Before M, only the
        // highlight is drawn and the selection ends.
        if (noteBean == null) {
            noteBean = new NoteBean();
            noteBean.createdAt = ReaderUtil.getDateFromat(System.currentTimeMillis());
            noteBean.mBookId = mBookId;
            noteBean.pageIndex = currentArticle.id;
            noteBean.articleType = currentArticle.type;
            noteBean.selectedText = selectionText;
            if (!TextUtils.isEmpty(serializeSelection))
                noteBean.serializeSelection = serializeSelection;
            noteBean.userId = String.valueOf(DBAdapter.getInstance(getActivity().getApplicationContext())
                    .getUserInfoData().id);
            noteBean.uuid = uuid;
            noteBean.isHighLight = false;
            noteBean.title = currentArticle.title;
            noteBean.belongTitle = currentArticle.belongTitle;
            noteBean.identifier = currentArticle.identifier;
            noteBean.eisbn = mEisbn;

            noteMap.put(uuid, noteBean);

            noteView.setListener(new NoteView.noteActionListener() {
                @Override
                public void actionCertain(NoteBean noteBean) {
                    mHandler.sendEmptyMessage(0);
                }

                @Override
                public void actionCancel() {
                    mWebView.loadUrl("javascript:removeCurrentSelectedHighlight()");
                }

            });

            // 高亮
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mWebView.loadUrl(ReaderUtil.loadJSMethod(
                        "highlightAfterM", uuid, NoteBean.JY_NOTE_TYPE_NOTE));
                noteView.setmNoteBean(noteBean);
                isMainShow = false;
                noteView.notifyNoteView();
            } else {
                mWebView.loadUrl(ReaderUtil.loadJSMethod(
                        "highlight", uuid, NoteBean.JY_NOTE_TYPE_NOTE));
                mTextSelectionSupport.endSelectionMode();
            }

        } else {
            noteView.setListener(new NoteView.noteActionListener() {
                @Override
                public void actionCertain(NoteBean noteBean) {
                    mWebView.loadUrl(ReaderUtil.loadJSMethod("updateCurrentHighlight",
                            noteBean.uuid, NoteBean.JY_NOTE_TYPE_NOTE));

                    mHandler.sendEmptyMessage(0);
                }

                @Override
                public void actionCancel() {
                }
            });

            noteView.setmNoteBean(noteBean);
            noteView.notifyNoteView();
        }
    }

    /**
     * 隐藏pop窗口
     *
     * @return
     */
    public boolean hidePopup() {
        // Closes only the first showing popup in the order selection, edit, colour, and returns
        // whether one was closed. The brightness panel is not handled here.
        if (mPop != null && mPop.isShowing()) {
            mPop.dismiss();
        } else if (mPopHightEdit != null && mPopHightEdit.isShowing()) {
            mPopHightEdit.dismiss();
        } else if (mPopColor != null && mPopColor.isShowing()) {
            mPopColor.dismiss();
        } else {
            return false;
        }

        return true;
    }

    // Posted to the main thread, so worker-thread callers can use it. A single dialog is created
    // and reused, and the bookshelf button stays disabled while the dialog is up.
    public void showProgressDialog(final String message) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                }

                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                    tvBookshelf.setClickable(false);
                }
            }
        });
    }

    // Re-enables the bookshelf button whenever a dialog exists, even if it was never shown.
    public void dismissProgressDialog() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    tvBookshelf.setClickable(true);
                }
            }
        });
    }

    public void endSelectionMode() {
        if (mTextSelectionSupport != null) {
            mTextSelectionSupport.endSelectionMode();
        }
    }

    /**
     * 主要用来重新加载视频
     *
     * @param videoId
     * @param state
     */
    public void reloadVideo(String videoId, String videoPath, String state) {
        // Asks the page whether it contains the given video and passes its path and state; nothing
        // happens before the view is created.
        if (mWebView != null) {
            mWebView.loadUrl(ReaderUtil.loadJSMethod("isCurrentPageContainsVideo",
                    videoId, videoPath, state));
        }
    }

    // Main-looper handler shared with workers and the wrapper. Message 0 refreshes the host note
    // list, message 1 sets the progress bar from arg1, and message 3 shows the NoteBean in obj in
    // the note editor. It is a field initializer, so it exists before initView uses it.
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (readerFragmentCallBack != null) {
                        readerFragmentCallBack.notifyNoteList();
                    }
                    break;
                case 1:
                    int progress = msg.arg1;
                    progressCircleBar.setProgress(progress);
                    Logg.d("reader_debug", "progress=" + progress);
                    break;
                case 3:
                    noteBean = (NoteBean) msg.obj;
                    noteView.setmNoteBean(noteBean);
                    noteView.notifyNoteView();
                    break;
                default:
                    break;
            }
        }
    };

    // Stores the anchor for this fragment's popups and forwards it to the wrapper for its own
    // popups.
    public void setPopPosXAndY(int x, int y) {
        mPopPositionX = x;
        mPopPositionY = y;
        if (webViewWrapper != null) {
            webViewWrapper.setPopPosXAndY(x, y);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to the note view.
        noteView.onActivityResult(requestCode, resultCode, data);
    }

    public interface ReaderFragmentInterface {
        void loadArticle(String id, int type);

        void notifyNoteList();

        void notifyBookMark();

        void notifyOpenCatalog(boolean isOpen);
    }

    @Override
    public void onResult(Object result) {
        if (result != null) {
            TaskEntity entity = (TaskEntity) result;
            if (entity.taskId == BasicConfig.TASK_ID1 && entity.outObject != null) {
                try {
                    String json = (String) entity.outObject;
                    Logg.d("PAGES_OF_NOTES", "result json: " + json);
                    JSONObject jo = new JSONObject(json);
                    int resultCode = jo.getInt("result");
                    if (resultCode == 1) {
                        String jsonArray = jo.getString("List");
                        JSONArray ja = new JSONArray(jsonArray);
                        ShareBean item;
                        JSONObject jobj;

                        if (ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                jobj = ja.getJSONObject(i);
                                item = new ShareBean();
                                if (jobj.has("markposition")) {
                                    item.markPosition = "CHP" + jobj.optString("markposition");
                                }

                                if (jobj.has("articletype")) {
                                    String articletype = jobj.optString("articletype");
                                    if (articletype.equals("type_front")) {
                                        item.articleType = 0;
                                    } else if (articletype.equals("type_body")) {
                                        item.articleType = 1;
                                    } else if (articletype.equals("type_back")) {
                                        item.articleType = 2;
                                    }
                                }
                                // Entries are appended without clearing earlier ones, and isShare
                                // stops at the first match, so repeated entries do not change its
                                // answer.
                                shareList.add(item);
                            }
                        }

                        if (currentArticle != null) {
                            if (isShare(currentArticle)) {
                                // share
                                tvShare.setVisibility(View.VISIBLE);
                            } else {
                                tvShare.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(Object result) {

    }

    /**
     * 获取本书有分享笔记的章节，结果在onResult(TASK_ID1)
     */
    private void loadSharePages() {
        try {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONArray ja = new JSONArray();
            JSONObject joBookInfo = new JSONObject();
            joBookInfo.put("server_book_eisbn", mEisbn);
            ja.put(joBookInfo);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("UserName", DBAdapter.getInstance(getActivity().getApplicationContext()).getUserInfoData().name);
            jsonObj.put("BookInfo", ja);
            jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
            param.add(new BasicNameValuePair("json", AESCrypt.getInstance("REPLACE_WITH_KEY").encrypt(jsonObj.toString())));

            HttpUtil.AddTaskToQueueHead(BasicConfig.SHARE_PAGE_LIST, param, BasicConfig.TASK_ID1, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Linear scan of shareList; an article counts as shared when both its type and its id match
    // one entry.
    private boolean isShare(ArticleBean article) {
        boolean isShare = false;
        if (shareList.size() > 0) {
            for (ShareBean bean : shareList) {
                Logg.d("loadArticle", "article type:" + article.type + " :  share type: " + bean.articleType);
                Logg.d("loadArticle", "article id:" + article.id + " :  share id: " + bean.markPosition);
                if (bean.articleType == article.type && bean.markPosition.equals(article.id)) {
                    isShare = true;
                    break;
                }
            }
        }
        return isShare;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops video playback in the page when the fragment is destroyed.
        if (webViewWrapper != null) {
            webViewWrapper.pauseAllVideo();
        }
    }

    @Override
    public void onPreExecute(boolean isNeedProgress) {
        if (isNeedProgress) {
            showProgressDialog(getString(R.string.loading));
        }
    }

    @Override
    public void onPostExecute(final String content, final ArticleBean article) {
        isLoadHash = true;
        String componentPath = util.getBookResourcePathById(mBookId);
        mWebView.loadDataWithBaseURL(componentPath, content, "text/html", "UTF-8", null);

        if (PreferenceUtil.getInstance(getActivity()).getFloat("book_light_num", -1) != -1) {
            Utils2_1.setScreenBrightness(PreferenceUtil.getInstance(getActivity()).getFloat("book_light_num", -1),
                    getActivity(), seekBar);
        } else {
            if (Utils2_1.isNightMode(getActivity())) {
                Utils2_1.setScreenBrightness(0.5f, getActivity(), seekBar);
            } else {
                Utils2_1.setScreenBrightness(255, getActivity(), seekBar);
            }
        }

        // The host is told which article is open, for example so its catalog can follow.
        if (readerFragmentCallBack != null) {
            readerFragmentCallBack.loadArticle(article.id, article.type);
        }

        // The activity result is set to OK on every article load.
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        // 设置该书为最后阅读的书籍
        DBAdapter.getInstance(getActivity()).updateLastReadTime(mBookId);

        // The bookmark icon is refreshed for the article just loaded.
        loadBookMark(mBookId, article.id, article.type);

        // Saved notes are replayed again after 500 ms, in addition to the page-finished callback,
        // using the article passed in rather than currentArticle.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ArrayList<NoteBean> noteList = DBAdapter.getInstance(getActivity()).getNoteList(userId,
                        mBookId, article.id, article.type);

                for (NoteBean item : noteList) {
                    mWebView.loadUrl(ReaderUtil.loadJSMethod(
                            "restoreNotes",
                            item.uuid,
                            item.isHighLight ? NoteBean.JY_NOTE_TYPE_HIGHLITE : NoteBean.JY_NOTE_TYPE_NOTE,
                            item.color,
                            item.serializeSelection));
                }
            }
        }, 500);

        dismissProgressDialog();
    }

    public ActionMode mActionMode = null;

    /**
     * 用来创建actionMode的标记
     *
     * @param mode
     */
    public void createActionMenu(ActionMode mode) {
        // Only on M and later, and only while the main reading view is visible. The first mode is
        // kept so closeActionMode can finish it, and the system menu is replaced with the four
        // reader actions, all routed to onMenuItemClick.
        if (isMainShow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActionMode == null) {
                mActionMode = mode;
            }

            Menu menu = mode.getMenu();
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.hightlight_menu, menu);

            MenuItem copy = menu.findItem(R.id.copy);
            copy.setOnMenuItemClickListener(this);

            MenuItem hightLight = menu.findItem(R.id.hight_light);
            hightLight.setOnMenuItemClickListener(this);

            MenuItem menuNote = menu.findItem(R.id.note);
            menuNote.setOnMenuItemClickListener(this);

            MenuItem renwenDataBase = menu.findItem(R.id.renwen_database);
            renwenDataBase.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String event = null;
        switch (item.getItemId()) {
            case R.id.copy:
                event = EVENT_COPY;
                break;
            case R.id.hight_light:
                event = EVENT_HIGHTLIGHT;
                break;
            case R.id.note:
                event = EVENT_NOTE;
                break;
            case R.id.renwen_database:
                event = EVENT_RENWENDATABASE;
                break;
            default:
                break;
        }
        mWebView.loadUrl(ReaderUtil.loadJSMethod("getSelectionText", event));
        return true;
    }

    /**
     * 由js调用的getSelectText
     *
     * @param event
     */
    @JavascriptInterface
    public void getSelectText(final String event, String selectText, final String serializeSelection) {
        selectionText = selectText;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (EVENT_COPY.equals(event)) {
                    copyContent();
                } else if (EVENT_HIGHTLIGHT.equals(event)) {
                    hightLightContent(serializeSelection);
                } else if (EVENT_NOTE.equals(event)) {
                    String uuid = UUID.randomUUID().toString();
                    createOrUpdateNote(uuid, serializeSelection);
                } else if (EVENT_RENWENDATABASE.equals(event)) {
                    gotoSearch();
                }
                closeActionMode();
            }
        });
    }

    // Finishing the mode and nulling the field lets the next selection store a new mode.
    private void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    // Unlike notes, a highlight is saved to the database immediately with a fresh UUID and the
    // current article's details. It is then drawn in the page, and the edit popup opens so the
    // user can pick a colour or attach a note.
    private void hightLightContent(String serializeSelection) {
        String uuid = UUID.randomUUID().toString();
        // 数据库保存
        NoteBean noteBean = new NoteBean();
        noteBean.createdAt = ReaderUtil.getDateFromat(System.currentTimeMillis());
        noteBean.mBookId = mBookId;
        noteBean.pageIndex = currentArticle.id;
        noteBean.articleType = currentArticle.type;
        noteBean.selectedText = selectionText;
        if (!TextUtils.isEmpty(serializeSelection))
            noteBean.serializeSelection = serializeSelection;
        noteBean.userId = userId;
        noteBean.uuid = uuid;
        noteBean.isHighLight = true;
        noteBean.title = currentArticle.title;
        noteBean.belongTitle = currentArticle.belongTitle;
        noteBean.identifier = currentArticle.identifier;
        noteBean.eisbn = mEisbn;

        DBAdapter.getInstance(BaseApplication.getAppContext()).saveNoteBean(noteBean);
        noteMap.put(uuid, noteBean);

        // 高亮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mWebView.loadUrl(ReaderUtil.loadJSMethod(
                    "highlightAfterM", uuid, NoteBean.JY_NOTE_TYPE_HIGHLITE));
        } else {
            mWebView.loadUrl(ReaderUtil.loadJSMethod(
                    "highlight", uuid, NoteBean.JY_NOTE_TYPE_HIGHLITE));
            mTextSelectionSupport.endSelectionMode();
        }

        hidePopup();
        showHighLightEditPop(noteBean);
    }

    // Selections longer than 20 characters are refused with a message. For example, 21 characters
    // shows the too-long notice and leaves the clipboard unchanged.
    private void copyContent() {
        ClipboardManager c = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (selectionText.length() > 20) {
            Toast.makeText(getActivity(), R.string.copy_too_long, Toast.LENGTH_SHORT).show();
        } else {
            c.setText(selectionText);
            Toast.makeText(getActivity(), R.string.copy_to_clipboard_succeed, Toast.LENGTH_SHORT).show();
        }
    }

    // A null or empty selection does nothing; otherwise the selected text is passed to
    // Utils2_1.startMedbooksIpmph and the selection popup closes.
    private void gotoSearch() {
        if (selectionText != null && !selectionText.equals("")) {
            Utils2_1.startMedbooksIpmph(selectionText, getActivity());
            hidePopup();
        }
    }
}
