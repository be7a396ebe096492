/*
 * Shows one electronic book's detail page, looked up by EISBN, and lets the user favourite it,
 * share it, write or browse comments, try-read or download it, and buy it through one of two
 * payment channels. User actions and loadData send network tasks, and every reply comes back to
 * onResult, which branches on the task id. Download progress arrives through the
 * DownloadViewInterface callbacks and EventBus events, and all of these funnel into setAppStatus
 * to redraw the read and buy area. The static bookInfo and eisbn, together with bookBean, are the
 * state the branches share. Click handlers that read bookInfo assume a successful detail reply has
 * already filled it.
 */
package com.taldabex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.adapter.BookCommendListAdapter;
import com.taldabex.adapter.GalleryAdapter;
import com.taldabex.bean.CommentsInfo;
import com.taldabex.bean.GoodsInfo;
import com.taldabex.custom.view.CustomProgressDialog;
import com.taldabex.login.LoginActivity;
import com.taldabex.login.UserBean;
import com.taldabex.request.BookCommentRequest;
import com.taldabex.request.BookDetailRequest;
import com.taldabex.request.OrderPayRequest;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.taldabex.utils.PayUtils;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.BookBean;
import com.elnelio.Loading;
import com.elnelio.WXPayEvent;
import com.elnelio.bookcity.BookParse;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.BookEvent;
import com.elnelio.download.DownloadInfo;
import com.elnelio.download.DownloadManager;
import com.elnelio.download.DownloadViewInterface;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.shucheng.wxapi.SharePlatForm;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils2_1;
import com.elnelio.widget.AlertDialog;
import com.elnelio.widget.FolderTextView;
import com.elnelio.widget.RoundProgressBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.util.Logg;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, the callback target for network tasks, the
 * download view for the shared DownloadManager, and the listener for share results. Several
 * onError overloads exist, one for each of these roles.
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener, TaskEntity.OnResultListener, DownloadViewInterface, UMShareListener {
    private RelativeLayout share;
    private RelativeLayout buy;
    private ScrollView scrollView;
    private TextView bookName, author, price, priceTv, discountPrice, isbn, titleText, commentMoreTv, pressData, pressEsbn, cancelBuy;
    private FolderTextView bookDescription;
    private LinearLayout commentMore;
    private RelativeLayout collection, catalogPreview, writeComment, tryRead, relateView;
    private RecyclerView relatedBooksView;
    private LinearLayout relatedBooks, relateBook;
    private ImageView bookIcon, backIv, collectionIv, buyIv, rightIv, tryReadIv;
    private TextView buyTv, collectionTv, tryReadTv, buyText;
    private RelativeLayout wxRl, zfbRl;
    private Dialog buyDialog;
    private IWXAPI api;
    private LinearLayout tryAndButLL;
    /**
     * Static so that the static getDataInfo can read it. It is replaced by every successful detail
     * reply and changed in place by the favourite and download callbacks.
     */
    private static GoodsInfo bookInfo;
    private UserBean bean;
    /**
     * Static for the same reason as bookInfo. It is set from the launching intent, from the
     * message handler and from a related-book tap, and it is the key for every detail, comment and
     * order request.
     */
    private static String eisbn;
    private GalleryAdapter mAdapter;
    private BookCommendListAdapter commentAdapter;
    private List<CommentsInfo> commentList = new ArrayList<>();
    private ArrayList<GoodsInfo> linkBooks = new ArrayList<>();
    /**
     * name is the login name, or the device IMEI when nobody is logged in, and it is sent with
     * every request. userId is only filled while logged in and is passed with the favourite
     * requests.
     */
    private String userId, name;
    /**
     * The book id in use. It starts from the intent, is overwritten by the server's id once the
     * detail reply arrives, and is compared against download ids in setAppStatus.
     */
    private String bookId;
    private RecyclerView commentRecyclerView;
    /**
     * The message code that the handler below reacts to. It is not a request code for
     * startActivityForResult.
     */
    private static final int START_DETIAL_ACTIVITY = 1;
    /**
     * Matched in onActivityResult together with result code 1002 to reload the page after
     * commenting.
     */
    private int COMMENT_REQUEST_CODE = 1001;

    private CustomProgressDialog progressDialog;
    private RelativeLayout titleRl, toolBarRl;
    private PtrClassicFrameLayout refreshView;
    /**
     * Set while a pull-to-refresh is in progress and cleared again once any result or error
     * arrives.
     */
    private boolean isRefreshing = false;
    /**
     * Starts as true and is only ever set to true again here, so the comment and related-book
     * lists are always cleared before a reply refills them rather than having results appended.
     */
    private boolean isClearList = true;
    /**
     * Holds the download state of the current book: its id, sizes, status and fileType. A matching
     * cloud record replaces it, and the download callbacks overwrite its fields.
     */
    private BookBean bookBean = new BookBean();
    private RoundProgressBar progressBar;
    private ImageView waitingIv, finishIv, stopIv;
    private LinearLayout finishRl;
    private RelativeLayout tryReadRL;
    private Loading loader;
    private RelativeLayout loading;

    /**
     * Passed to PayUtils.startAliPayUi, which reports the outcome through it. Code 1 marks the
     * book as bought, codes 2 and 3 only show the text carried in msg.obj, code 4 shows the
     * progress dialog, and any other code just closes it. msg.obj must be a String for codes 1 to
     * 3.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    buy.setClickable(false);
                    // Writes a flag to the app preferences recording that a purchase just
                    // happened; this class only writes the flag and never reads it.
                    PreferenceUtil.getInstance(BaseApplication.getInstance()).putBoolean("is_book_new_buy", true);
                    tryAndButLL.setVisibility(View.GONE);
                    buyText.setVisibility(View.VISIBLE);
                    buyText.setText("已购买");
                    buyText.setClickable(false);
                    stopProgressDialog();
                    Toast.makeText(BookDetailActivity.this,(String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    stopProgressDialog();
                    Toast.makeText(BookDetailActivity.this,(String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    stopProgressDialog();
                    Toast.makeText(BookDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    startProgressDialog("正在加载中...");
                    break;
                default:
                    stopProgressDialog();
                    break;
            }
        }
    };

    /**
     * Overrides dispatchMessage instead of handleMessage, so a message with this code runs here
     * directly. Both ids are read from the message bundle, and the page only reloads when neither
     * is null, the literal text "null", or empty. For example, a bookId of "null" shows the
     * not-found toast and skips loadData.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case START_DETIAL_ACTIVITY:
                    Bundle bundle = msg.getData();
                    bookId = bundle.getString("bookId", "");
                    eisbn = bundle.getString("eisbn", "");
                    if (bookId == null || bookId.equals("null") || bookId.equals("")) {
                        Toast.makeText(BookDetailActivity.this, getString(R.string.not_find_id), 1).show();
                    } else if (eisbn == null || eisbn.equals("null") || eisbn.equals("")) {
                        Toast.makeText(BookDetailActivity.this, getString(R.string.not_find_id), 1).show();
                    } else {
                        loadData();
                    }
            }
        }
    };
    /**
     * Registers with EventBus first so that no download-finished or WeChat pay event is missed. It
     * then takes the ids from the intent and makes this activity the single view the
     * DownloadManager reports to, until onDestroy clears that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_book_detail);
        bean = BaseApplication.getInstance().getLoginUserData();
        EventBus.getDefault().register(this);
        eisbn = getIntent().getStringExtra("EISBN");
        bookId = getIntent().getStringExtra("bookId");
        DownloadManager.getInstance().setDownloadViewInterface(this);
        userId = null;
        // A visitor without a login is identified by the device IMEI so the server can still
        // answer detail and comment requests.
        if (bean == null){
            name = Utils2_1.getImei(BaseApplication.getInstance());
        }else {
            name = bean.name;
            userId = bean.id;
        }
        // Holds the WeChat API object later used by sendReq to start payment from the task-34
        // reply.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        findView();
    }

    /**
     * Looks up every view, attaches the adapters and listeners, and hides the content until data
     * arrives. It starts the first load through a delayed auto-refresh rather than by calling
     * loadData directly.
     */
    @SuppressLint("NewApi")
    private void findView() {
        refreshView = (PtrClassicFrameLayout) findViewById(R.id.refreshView);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        toolBarRl = (RelativeLayout) findViewById(R.id.title_bar);
        backIv = (ImageView) findViewById(R.id.title_back);
        titleRl = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        rightIv = (ImageView) findViewById(R.id.title_rightIcon);
        commentRecyclerView = (RecyclerView) findViewById(R.id.comment_recyclerview);
        bookDescription = (FolderTextView) findViewById(R.id.tv_book_description);
        relatedBooksView = (RecyclerView) findViewById(R.id.gvvp);
        relatedBooks = (LinearLayout) findViewById(R.id.ll_related_books);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // A horizontal strip of related books. It is backed by linkBooks, which the related-books
        // reply fills in place before notifying the adapter.
        relatedBooksView.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(this, linkBooks);
        relatedBooksView.setAdapter(mAdapter);

        bookName = (TextView) findViewById(R.id.tv_book_name);
        author = (TextView) findViewById(R.id.tv_book_author);
        price = (TextView) findViewById(R.id.tv_book_price);
        priceTv = (TextView) findViewById(R.id.tv_price);
        discountPrice = (TextView) findViewById(R.id.tv_book_disprice);

        collection = (RelativeLayout) findViewById(R.id.rl_collection);
        share = (RelativeLayout) findViewById(R.id.rl_share);
        catalogPreview = (RelativeLayout) findViewById(R.id.rl_catalog_preview);

        bookIcon = (ImageView) findViewById(R.id.iv_book_icon);

        isbn = (TextView) findViewById(R.id.tv_book_isbn);
        commentMore = (LinearLayout) findViewById(R.id.rl_comment_more);
        commentMoreTv = (TextView) findViewById(R.id.tv_comment_more);
        writeComment = (RelativeLayout) findViewById(R.id.tv_write_comment);

        pressData = (TextView) findViewById(R.id.tv_press_time);
        pressEsbn = (TextView) findViewById(R.id.tv_isbn);
        tryRead = (RelativeLayout) findViewById(R.id.rl_probation);
        buy = (RelativeLayout) findViewById(R.id.rl_buy);
        buyIv = (ImageView) findViewById(R.id.iv_money);
        buyTv = (TextView) findViewById(R.id.tv_buy);
        relateBook = (LinearLayout) findViewById(R.id.ll_relate_book);
        relateView = (RelativeLayout) findViewById(R.id.rl_relate_view);

        collectionIv = (ImageView) findViewById(R.id.iv_collection);

        tryReadIv = (ImageView) findViewById(R.id.iv_try_read);
        tryReadTv = (TextView) findViewById(R.id.tv_try_read);

        tryAndButLL = (LinearLayout) findViewById(R.id.ll_try_buy);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
        stopIv = (ImageView) findViewById(R.id.im_stop);
        waitingIv = (ImageView) findViewById(R.id.im_waiting);
        finishIv = (ImageView) findViewById(R.id.im_downloaded);
        finishRl = (LinearLayout) findViewById(R.id.rl_finish);
        tryReadRL = (RelativeLayout) findViewById(R.id.try_read_rl);
        collectionTv = (TextView) findViewById(R.id.tv_collection);
        buyText = (TextView) findViewById(R.id.tv_is_owner);

        // Shows the EISBN taken from the intent at once, before the detail reply arrives.
        isbn.setText("EISBN：" + eisbn);

        commentRecyclerView.setHasFixedSize(true);
        // Turns off nested scrolling so that the comment list scrolls together with the outer
        // ScrollView instead of on its own.
        commentRecyclerView.setNestedScrollingEnabled(false);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        commentAdapter = new BookCommendListAdapter(this);
        // The adapter shares the commentList instance, so the comment branch of onResult clears
        // and fills that same list and then only needs notifyDataSetChanged.
        commentAdapter.setData(commentList);
        commentAdapter.setIsMore(false);

        commentRecyclerView.setAdapter(commentAdapter);

        backIv.setOnClickListener(this);
        collection.setOnClickListener(this);
        catalogPreview.setOnClickListener(this);
        buy.setOnClickListener(this);
        writeComment.setOnClickListener(this);
        commentMore.setOnClickListener(this);

        tryReadRL.setOnClickListener(this);
        share.setOnClickListener(this);

        toolBarRl.setBackgroundColor(getResources().getColor(R.color.green_light));
        backIv.setImageResource(R.drawable.nav_back_white);
        // Switches the toolbar to a plain text title. The book title is written into it when the
        // detail reply comes in.
        titleRl.setVisibility(View.GONE);
        rightIv.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);

        titleText.setText("");
        // Content and the try/buy bar stay hidden until the detail reply succeeds, and onError
        // hides them again.
        scrollView.setVisibility(View.GONE);
        tryAndButLL.setVisibility(View.GONE);
        // Posted so that the jump to the top happens after the first layout pass, when the
        // ScrollView knows its height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // Each pull clears the lists on the next reply and reloads all three requests for the
        // current eisbn.
        refreshView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isClearList = true;
                isRefreshing = true;
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Only allows a pull once the content is scrolled to its top, so dragging down in
                // the middle of the page scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Times are in milliseconds. With pull-to-refresh off, the refresh starts on release, and
        // the header stays visible until onResult or onError calls refreshComplete.
        refreshView.setDurationToClose(200);
        refreshView.setDurationToCloseHeader(1000);
        refreshView.setPullToRefresh(false);
        refreshView.setKeepHeaderWhenRefresh(true);
        // The initial load: after 100 ms autoRefresh triggers onRefreshBegin, which calls
        // loadData. That makes the spinner show during the first fetch too.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 100);

        // A related-book tap reuses this screen: it swaps in the tapped book's ids and reloads. No
        // new activity is started and the back stack does not grow.
        mAdapter.setOnItemClickListener(new OnItemClickListener<GoodsInfo>() {
            @Override
            public void onItemClick(int position, GoodsInfo t, View v) {
                bookId = t.getId();
                eisbn = t.getEisbn();
                loadData();
            }
        });

        loading = (RelativeLayout) findViewById(R.id.loading_loader);
        loader = new Loading(this, loading);

        // Builds the payment sheet once, so buy taps only need to show it.
        initDialog();
    }

    /**
     * Sends three independent requests for the current eisbn: details, the first page of comments
     * (start "0", size "10"), and related books, which uses the detail request class with another
     * task id. Each reply is handled on its own in onResult by its task id.
     */
    private void loadData() {
        BookDetailRequest.sendRequest(eisbn, null, null, null, name,
                BookShopConstants.BOOK_DETAIL_TASK, BookDetailActivity.this);
        BookCommentRequest.sendRequest(eisbn, "N", name, "0", "10",
                BookShopConstants.BOOK_COMMENT_TASK, BookDetailActivity.this);
        BookDetailRequest.sendRequest(eisbn, null, null, null, name,
                BookShopConstants.RELATED_BOOKS_TASK, BookDetailActivity.this);
    }

    /**
     * Handles taps on the screen's own views. Actions that need a user send a visitor to the login
     * screen instead, and onResume picks up the login when the user comes back.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rl_collection:
                // A favour flag of "0" means not yet favourited, so the tap adds the favourite.
                // Any other value asks for confirmation and then removes it. Needs bookInfo from a
                // successful detail reply.
                if (bookInfo.getHasfavor().equals("0")) {
                    if (bean != null) {
                        sendCollectionRequest();
                    } else {
                        Intent loginIt = new Intent(BookDetailActivity.this, LoginActivity.class);
                        startActivity(loginIt);
                    }

                } else {
                    if (bean != null) {
                        new AlertDialog(this).builder().setMsg(getString(R.string.cancel_collection))
                                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        sendCancelCollectionRequest();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                            // The empty negative action just lets the dialog close without sending
                            // anything.
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        Intent loginIt = new Intent(BookDetailActivity.this, LoginActivity.class);
                        startActivity(loginIt);
                    }

                }
                break;
            case R.id.rl_share:
                shareBook();
                break;
            case R.id.rl_catalog_preview:
                Intent intent = new Intent(this, BookCatalogActivity.class);
                // The catalogue screen is keyed by the server book id, not by EISBN.
                intent.putExtra("bookId", bookId);
                startActivity(intent);
                break;
            // Both the write-comment and more-comments taps open the same comment screen for a
            // result. The isComment value from the detail reply is passed along, and a 1002 result
            // refreshes this page.
            case R.id.tv_write_comment:
                if (bean == null) {
                    Intent loginIt = new Intent(BookDetailActivity.this, LoginActivity.class);
                    startActivity(loginIt);
                } else {
                    Intent ctIntent = new Intent(BookDetailActivity.this, BookCommentActivity.class);
                    ctIntent.putExtra("eisbn", eisbn);
                    ctIntent.putExtra("goodsId", bookId);
                    ctIntent.putExtra("isComment", bookInfo.getIsComment());
                    startActivityForResult(ctIntent, COMMENT_REQUEST_CODE);
                }
                break;
            case R.id.rl_comment_more:
                if (bean == null) {
                    Intent loginIt = new Intent(BookDetailActivity.this, LoginActivity.class);
                    startActivity(loginIt);
                } else {
                    Intent comIt = new Intent(BookDetailActivity.this, BookCommentActivity.class);
                    comIt.putExtra("eisbn", eisbn);
                    comIt.putExtra("goodsId", bookId);
                    comIt.putExtra("isComment", bookInfo.getIsComment());
                    startActivityForResult(comIt, COMMENT_REQUEST_CODE);
                }

                break;
            // Try-read needs a login and an IsTryRead of "Y". When ownertype is "1" the cloud book
            // list is fetched straight away, provided the Wi-Fi check passes. Any other ownertype
            // first sends the try-read request (task 10), and the cloud list is fetched once that
            // succeeds.
            case R.id.try_read_rl:
                if (bean == null) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }else {
                    if (bookInfo.getIsTryRead().equals("Y")) {
                        if ("1".equals(bookInfo.getOwnertype())) {
                            if (DownloadManager.getInstance().wifiCheck()){
                                getCloudBooks();
                            }
                        }else {
                            sendTryReadRequest();
                        }
                    } else Toast.makeText(this, "没有试读权限", Toast.LENGTH_SHORT).show();
                }
                break;

            // Payment needs a login. The bottom sheet built in initDialog is shown again on every
            // tap, not rebuilt.
            case R.id.rl_buy:
                if (bean == null){
                    Intent buyIntent = new Intent(this, LoginActivity.class);
                    startActivity(buyIntent);
                }else {
                    buyDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the book id into the share URL pattern and builds the title from the name shown on
     * screen. It registers this activity so that the share callbacks at the end of the class
     * receive the outcome.
     */
    private void shareBook() {
        SharePlatForm sharePlatForm = new SharePlatForm(this);
        String shraeUrl = "http://books.bookshop.example/books/detail/%s.shtml";
        String id = bookId;
        String title = String.format(getString(R.string.share_title), bookName.getText().toString(), getString(R.string.app_name));
        shraeUrl = String.format(shraeUrl, id);
        sharePlatForm.addPlatFormDisplay(shraeUrl, title);
        sharePlatForm.addUMShareListener(this);
    }

    /**
     * Sends the add-favourite task. Its reply sets hasfavor to "1" and switches the icon and text.
     */
    private void sendCollectionRequest() {
        BookDetailRequest.sendRequest(eisbn, userId, null, bookInfo.getId(), name,
                BookShopConstants.BOOK_COLLECTION_TASK, BookDetailActivity.this);
    }

    /**
     * Sends the remove-favourite task. Its reply sets hasfavor back to "0" and sets RESULT_OK for
     * whichever screen opened this one.
     */
    private void sendCancelCollectionRequest() {
        BookDetailRequest.sendRequest(eisbn, userId, null, bookInfo.getId(), name,
                BookShopConstants.CANCEL_COLLECTION_TASK, BookDetailActivity.this);
    }

    /**
     * Task id 10 is the value the try-read branch of onResult matches on.
     */
    private void sendTryReadRequest() {
        BookDetailRequest.sendRequest(eisbn, null, null, bookInfo.getId(), name,
                10, BookDetailActivity.this);
    }

    /**
     * Builds a dialog from the action-sheet style, full width and anchored at the bottom, with one
     * row for each payment channel and a cancel label.
     */
    private void initDialog() {
        buyDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View layout = getLayoutInflater().inflate(R.layout.layout_buy_popuwindow,
                null);
        wxRl = (RelativeLayout) layout.findViewById(R.id.rl_wx);
        zfbRl = (RelativeLayout) layout.findViewById(R.id.rl_zfb);
        cancelBuy = (TextView) layout.findViewById(R.id.tv_buy);
        cancelBuy.setOnClickListener(this);
        buyDialog.setContentView(layout);
        Window window = buyDialog.getWindow();
        if (buyDialog != null && window != null) {
            // Zero padding on the decor view lets the sheet reach the screen edges along with the
            // MATCH_PARENT width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attr = window.getAttributes();
            if (attr != null) {
                attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attr.width = WindowManager.LayoutParams.MATCH_PARENT;
                attr.gravity = Gravity.BOTTOM;
                window.setAttributes(attr);
            }
        }

        zfbRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zfbOrderRequest();
            }
        });
        wxRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat order is only sent when the app check passes, and that check already
                // shows its own toast when it fails.
                if (isWXAppInstalledAndSupported()){
                    wxOrderRequest();
                }
            }
        });

        // Replaces the listener set on cancelBuy above. hide() is used rather than dismiss(), so
        // the same dialog can be shown again on the next buy tap.
        cancelBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                buyDialog.hide();
            }
        });
        // The sheet starts hidden after being set up.
        buyDialog.hide();
    }

    /**
     * Returns false and shows a toast at the first check that fails: first whether WeChat is
     * installed, then whether its supported API level reaches the SDK's pay minimum. It returns
     * true only when both checks pass.
     */
    private boolean isWXAppInstalledAndSupported() {

        boolean isWXAppInstalledAndSupported = true;
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

        // 检测手机是否安装微信
        if (!msgApi.isWXAppInstalled()) {
            isWXAppInstalledAndSupported = false;
            Toast.makeText(this, getString(R.string.WX_not_installed), Toast.LENGTH_LONG).show();
        }
        // 检测微信版本是否支持支付
        else if (!(msgApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT)) {
            isWXAppInstalledAndSupported = false;
            Toast.makeText(this, getString(R.string.WX_version_invalid), Toast.LENGTH_LONG).show();
        }

        return isWXAppInstalledAndSupported;
    }

    /**
     * Builds the order body as a one-element array. For a book id g1 and EISBN e1 it gives
     * [{"GoodID":"g1","EISBN":"e1"}]. It reads the static bookInfo, so a detail reply must have
     * arrived first. If a JSONException occurs it is only logged, and the array is returned as it
     * stands.
     */
    public static JSONArray getDataInfo() {
        JSONObject orderInfo = new JSONObject();
        JSONArray dataArray = new JSONArray();
        try {
            orderInfo.put("GoodID", bookInfo.getId());
            orderInfo.put("EISBN", eisbn);
            dataArray.put(orderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataArray;
    }

    /**
     * Task id 34 selects the WeChat branch of onResult. The progress dialog stays up until that
     * branch fails or onResume closes it after the pay app returns.
     */
    private void wxOrderRequest() {
        OrderPayRequest.sendRequest(getDataInfo(), name, null, null, null, null,
                34, BookDetailActivity.this);
        startProgressDialog("正在加载");
    }

    /**
     * Task id 13 selects the Alipay branch of onResult. On success, the dialog is closed by a
     * message to mHandler.
     */
    private void zfbOrderRequest() {
        OrderPayRequest.sendRequest(getDataInfo(), name, null, null, null, null,
                13, BookDetailActivity.this);
        startProgressDialog("正在加载");
    }

    /**
     * A 1002 result from the comment screen pulls the page to refresh. Every result is also passed
     * to the share API, because share flows report back through activity results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == COMMENT_REQUEST_CODE && resultCode == 1002) {
            refreshView.autoRefresh();
        }

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The single entry point for network replies. It branches on entity.taskId, and each branch
     * needs non-null output. A reply's text is parsed as JSON, and its "result" field equal to "1"
     * means success. At the end it always closes the refresh header, unless a branch returned
     * early or the JSON failed to parse.
     */
    @Override
    public void onResult(Object result) {
        if (result != null) {
            TaskEntity entity = (TaskEntity) result;
            try {
                // 书籍详情
                if (entity.taskId == BookShopConstants.BOOK_DETAIL_TASK && entity.outObject != null) {
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    String res = obj.getString("result");
                    if ("1".equals(res)) {
                        // Content is revealed only on a successful detail reply. A failure shows
                        // the server message and leaves the page hidden.
                        scrollView.setVisibility(View.VISIBLE);
                        tryAndButLL.setVisibility(View.VISIBLE);
                        if (obj != null) {
                            bookInfo = BookShopUtil.getBookInfo(obj);
                            // From here on the server's id replaces the intent's bookId for the
                            // catalogue, comments, sharing and download matching.
                            bookId = bookInfo.getId();
                            bookName.setText(bookInfo.getTitle());
                            titleText.setText(bookInfo.getTitle());
                            titleText.setMaxLines(1);
                            titleText.setMaxEms(10);
                            titleText.setEllipsize(TextUtils.TruncateAt.END);
                            if (!BookShopUtil.isEmpty(bookInfo.getAuthor())) {
                                author.setText("主编：" + bookInfo.getAuthor());
                            }
                            String priceStr = bookInfo.getPrice();
                            String discountPriceStr = bookInfo.getDisCountPrice();
                            // Prices are compared as strings. For "30.00" and "24.00" the original
                            // price is shown struck through beside the discount. For "30.00" and
                            // "30.00" only the discount price is shown, while "30" against "30.00"
                            // still shows both.
                            if (priceStr.equals(discountPriceStr)) {
                                price.setVisibility(View.GONE);
                                priceTv.setVisibility(View.GONE);
                            } else {
                                price.setText(priceStr);
                                price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                price.setVisibility(View.VISIBLE);
                                priceTv.setVisibility(View.VISIBLE);
                            }
                            discountPrice.setText(bookInfo.getDisCountPrice());
                            if (!BookShopUtil.isEmpty(bookInfo.getBodyText())) {
                                bookDescription.setText(bookInfo.getBodyText());
                            } else bookDescription.setVisibility(View.GONE);
                            if ("1".equals(bookInfo.getHasfavor())) {
                                collectionIv.setImageResource(R.drawable.collection_one);
                                collectionTv.setText("已收藏");
                            }
                            // An ownertype of "0" is shown as already bought, so the try/buy bar
                            // is hidden. Any other value shows the bar.
                            if ("0".equals(bookInfo.getOwnertype())){
                                buyText.setVisibility(View.VISIBLE);
                                tryAndButLL.setVisibility(View.GONE);
                                buyText.setText("已购买");
                            }else {
                                buyText.setVisibility(View.GONE);
                                tryAndButLL.setVisibility(View.VISIBLE);
                            }
                            // fileType follows ownertype: 0 puts the download state into the buy
                            // label and 1 into the progress ring. Any other ownertype leaves
                            // fileType as it was.
                            if ("0".equals(bookInfo.getOwnertype())){
                                bookBean.fileType = 0;
                            }else if ("1".equals(bookInfo.getOwnertype())){
                                bookBean.fileType = 1;
                            }
                            bookId = bookInfo.getId();
                            // Brings back the progress or finished state if this book is already
                            // in the local download table.
                            getLocalBookToRefresh();
                            pressData.setText(String.format(getString(R.string.press_time), bookInfo.getPublishDate()));
                            pressEsbn.setText(String.format(getString(R.string.isbn), eisbn));
                            // The cover path from the reply is relative and is appended to the
                            // site's base address.
                            ImageFetcher.getInstance(this).loadImage("http://books.bookshop.example/" + bookInfo.getCoverPage(), bookIcon);
                        }
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_UP); //ScrollView滚动到顶端
                            }
                        });
                    } else {
                        Toast.makeText(BookDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } else if (entity.taskId == BookShopConstants.BOOK_COMMENT_TASK && entity.outObject != null) {
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    String res = obj.getString("result");
                    if ("1".equals(res)) {
                        JSONArray commentArr = obj.getJSONArray("commentsInfo");
                        if (commentArr.length() > 0) {
                            commentMoreTv.setText("更多评论");
                            if (isClearList) commentList.clear();
                            for (int i = 0; i < commentArr.length(); i++) {
                                CommentsInfo comment = new CommentsInfo();
                                comment.setContent(commentArr.getJSONObject(i).getString("content"));
                                comment.setCommentUser(commentArr.getJSONObject(i).getString("commentuser"));
                                comment.setCommentDate(commentArr.getJSONObject(i).getString("commentdate"));
                                commentList.add(comment);
                            }
                            commentAdapter.notifyDataSetChanged();
                        } else commentMoreTv.setText("添加评论");
                    } else {
                        Toast.makeText(BookDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                // 收藏
                else if (entity.taskId == BookShopConstants.BOOK_COLLECTION_TASK && entity.outObject != null) {
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    if ("1".equals(obj.getString("result"))) {
                        bookInfo.setHasfavor("1");
                        collectionIv.setImageResource(R.drawable.collection_one);
                        collectionTv.setText("已收藏");
                    }
                    Toast.makeText(BookDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // 取消收藏
                else if (entity.taskId == BookShopConstants.CANCEL_COLLECTION_TASK && entity.outObject != null) {
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    if ("1".equals(obj.getString("result"))) {
                        bookInfo.setHasfavor("0");
                        collectionIv.setImageResource(R.drawable.collection);
                        collectionTv.setText("收藏");
                        Intent intent = new Intent();
                        // Tells the screen that opened this one that a favourite was removed, so
                        // it can refresh its own list.
                        setResult(RESULT_OK, intent);
                    }
                    Toast.makeText(BookDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                }
                // 试读
                else if (entity.taskId == 10 && entity.outObject != null) {
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    if ("1".equals(obj.getString("result"))) {
                       if (!DownloadManager.getInstance().wifiCheck()) {
                            return;
                        }
                        getCloudBooks();
                    }
                } else if (entity.taskId == 13 && entity.outObject != null) {
                    Logg.d("alipay", "result received");
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    if ("1".equals(obj.getString("result"))) {
                        buyDialog.dismiss();
                        JSONObject paymentInfo = new JSONObject();
                        paymentInfo.put("partner", obj.getString("partner"));
                        paymentInfo.put("out_trade_no", obj.getString("out_trade_no"));
                        paymentInfo.put("subject", obj.getString("subject"));
                        paymentInfo.put("price", obj.getString("total_fee"));
                        paymentInfo.put("notify_url", obj.getString("notify_url"));
                        paymentInfo.put("seller_email", obj.getString("seller_id"));

                        JSONObject payinfo = new JSONObject();
                        payinfo.put("alipay_key", obj.getString("privatekey"));
                        PayUtils.startAliPayUi(paymentInfo, payinfo, BookDetailActivity.this, mHandler);
                    } else {
                        stopProgressDialog();
                        Toast.makeText(BookDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else if (entity.taskId == BookShopConstants.RELATED_BOOKS_TASK && entity.outObject != null) {
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    if ("1".equals(obj.getString("result"))) {
                        // 相关书籍
                        JSONArray dataArr = obj.getJSONArray("data");
                        if (dataArr != null && dataArr.length() > 0) {
                            if (isClearList) linkBooks.clear();
                            for (int i = 0; i < dataArr.length(); i++) {
                                linkBooks.add(BookShopUtil.getBookInfo(dataArr.getJSONObject(i)));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            relatedBooks.setVisibility(View.GONE);
                            relateBook.setVisibility(View.GONE);
                            relateView.setVisibility(View.GONE);
                        }
                    } else {
                        relatedBooks.setVisibility(View.GONE);
                        relateBook.setVisibility(View.GONE);
                        relateView.setVisibility(View.GONE);
                    }
                } else if (entity.taskId == 34 &&entity.outObject != null){
                    JSONObject obj = new JSONObject(entity.outObject.toString());
                    if ("1".equals(obj.getString("result"))) {
                        buyDialog.dismiss();
                        PayReq req = new PayReq();
                        req.appId = obj.getString("appid");
                        req.partnerId = obj.getString("partnerid");
                        req.prepayId = obj.getString("prepayid");
                        req.nonceStr = obj.getString("noncestr");;
                        req.timeStamp = obj.getString("timestamp");;
                        req.packageValue = obj.getString("package");;
                        req.sign = obj.getString("sign");
                        req.extData = "app data"; // optional
                        api.sendReq(req);
                    } else {
                        stopProgressDialog();
                        Toast.makeText(BookDetailActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else if (entity.taskId == BasicConfig.TASK_ID1 && entity.outObject != null){
                    ArrayList<BookBean>  moreData = BookParse.getInstance().parseCloudBookBean1(entity.outObject);
                    if (moreData.size() == 0) return;
                    BookBean found = null;
                    for (int i = 0; i < moreData.size(); i++) {
                        if (bookInfo.getId().equals(moreData.get(i).bookId)){
                            found = moreData.get(i);
                        }
                    }
                   // For a matching book, the download is started and the record saved when the
                   // book is absent from the local table, or present with a status other than 7
                   // (finished). A book already finished is left alone.
                   if (found != null) {
                        bookBean = found;
                        List<BookBean> localList = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
                        boolean isHave = false;
                        for (int i = 0; i < localList.size(); i++) {
                            if (bookBean.bookId.equals(localList.get(i).bookId)){
                                isHave = true;
                                if (localList.get(i).downstatus != 7){
                                    DownloadManager.getInstance().startDownload(bookBean.getDownloadInfo());
                                    DBAdapter.getInstance(BaseApplication.getAppContext()).saveBookBeanData(bookBean);
                                }
                            }
                        }
                        if (!isHave){
                            DownloadManager.getInstance().startDownload(bookBean.getDownloadInfo());
                            DBAdapter.getInstance(BaseApplication.getAppContext()).saveBookBeanData(bookBean);
                        }

                    }
                }
                // Any handled reply ends the pull-to-refresh animation, not only the detail reply.
                refreshView.refreshComplete();
                if (isRefreshing) {
                    isRefreshing = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the logged-in user's cloud books in a single page of up to 10000, so the current
     * book can be found in one reply (task TASK_ID1). It reads the login name directly, so callers
     * check for a login first. The task is put at the head of the HTTP queue so it runs before
     * anything already waiting.
     */
    private void getCloudBooks(){
        String url = BasicConfig.SIMULTUSERRBOOKS_URL;
        JSONObject getBookObj = new JSONObject();
        try {
            getBookObj.put("UserName", BaseApplication.getInstance().getLoginUserData().name);
            getBookObj.put("PageSize", 10000);
            getBookObj.put("PageIndex", 0);
            getBookObj.put("deviceinfo", Utils2_1.getDeviceInfo());
            // The JSON is URL-encoded and appended as the json query value after the base URL's
            // existing parameters.
            HttpUtil.AddTaskToQueueHead(url + "&json="
                            + URLEncoder.encode(getBookObj.toString()).toString(),
                    BasicConfig.TASK_ID1, null, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the read and buy area for a download status (0 not downloaded, 1 downloading, 2 or 4
     * paused, 3 waiting, 6 unpacking, 7 finished). It does nothing unless bookBean.bookId equals
     * the page's bookId, which filters out callbacks for other books. fileType 0 shows the state
     * as text on the buy label, and fileType 1 shows it on the progress ring.
     */
    private void setAppStatus(int appStatus, BookBean mBookBean) {
        if (bookBean.bookId.equals(bookId)) {
            switch (appStatus) {
                case 0:////未下载
                    progressBar.setVisibility(View.GONE);
                    tryRead.setVisibility(View.VISIBLE);
                    stopIv.setVisibility(View.GONE);
                    waitingIv.setVisibility(View.GONE);
                    finishRl.setVisibility(View.GONE);
                    tryReadRL.setClickable(true);
                    if (mBookBean.fileType == 0){
                        buyText.setVisibility(View.VISIBLE);
                        buyText.setText("购买");
                        buyText.setClickable(true);
                    }
                    break;
                case 3://等待下载
                    progressBar.setVisibility(View.VISIBLE);
                    tryRead.setVisibility(View.GONE);
                    stopIv.setVisibility(View.GONE);
                    waitingIv.setVisibility(View.GONE);
                    finishRl.setVisibility(View.GONE);
                    tryReadRL.setClickable(false);
                    if (mBookBean.fileType == 0){
                        buyText.setVisibility(View.VISIBLE);
                        buyText.setText("暂停中");
                        buyText.setClickable(false);
                    }else {
                        // totalSize 0 is checked so the division cannot fail. The sizes are
                        // multiplied by 100 before dividing to keep whole percents: 2500000 of
                        // 10000000 bytes gives 25.
                        if (bookBean.totalSize == 0) {
                            progressBar.setProgress(0);
                        } else {
                            progressBar.setProgress((int) (bookBean.completeSize * 100 / bookBean.totalSize));
                        }
                    }
                    break;
                case 6://解压
                    progressBar.setVisibility(View.VISIBLE);
                    tryRead.setVisibility(View.GONE);
                    stopIv.setVisibility(View.GONE);
                    waitingIv.setVisibility(View.GONE);
                    finishRl.setVisibility(View.GONE);
                    tryReadRL.setClickable(false);
                    // Fills the ring for unpacking. For fileType 1 the lines below then overwrite
                    // this with the computed byte percentage.
                    progressBar.setMax(100);
                    progressBar.setProgress(100);
                    if (mBookBean.fileType == 0){
                        buyText.setVisibility(View.VISIBLE);
                        buyText.setText("解压中");
                        buyText.setClickable(false);
                    }else {
                        if (bookBean.totalSize == 0) {
                            progressBar.setProgress(0);
                        } else {
                            progressBar.setProgress((int) (bookBean.completeSize * 100 / bookBean.totalSize));
                        }
                    }
                    break;
                case 1://开始下载
                    progressBar.setVisibility(View.VISIBLE);
                    tryRead.setVisibility(View.GONE);
                    stopIv.setVisibility(View.GONE);
                    waitingIv.setVisibility(View.GONE);
                    finishRl.setVisibility(View.GONE);
                    tryReadRL.setClickable(false);
                    progressBar.setMax(100);
                    if (mBookBean.fileType == 0){
                        buyText.setVisibility(View.VISIBLE);
                        buyText.setText("下载中");
                        buyText.setClickable(false);
                    }else {
                        if (bookBean.totalSize == 0) {
                            progressBar.setProgress(0);
                        } else {
                            progressBar.setProgress((int) (bookBean.completeSize * 100 / bookBean.totalSize));
                        }
                    }
                    break;
                case 2://断点
                case 4://暂停
                    progressBar.setVisibility(View.VISIBLE);
                    tryRead.setVisibility(View.GONE);
                    stopIv.setVisibility(View.GONE);
                    waitingIv.setVisibility(View.GONE);
                    finishRl.setVisibility(View.GONE);
                    tryReadRL.setClickable(false);
                    if (mBookBean.fileType == 0){
                        buyText.setVisibility(View.VISIBLE);
                        buyText.setText("暂停中");
                        buyText.setClickable(false);
                    }else {
                        if (bookBean.totalSize == 0) {
                            progressBar.setProgress(0);
                        } else {
                            progressBar.setProgress((int) (bookBean.completeSize * 100 / bookBean.totalSize));
                        }
                    }
                    break;
                // On finish, a reader-opening listener is attached to the buy label (fileType 0)
                // or to the try-read area (fileType 1). For fileType 1 this replaces the
                // activity's own click handler, so later taps open the reader instead of starting
                // try-read again.
                case 7://下载完毕
                    progressBar.setVisibility(View.GONE);
                    tryRead.setVisibility(View.VISIBLE);
                    stopIv.setVisibility(View.GONE);
                    waitingIv.setVisibility(View.GONE);
                    finishRl.setVisibility(View.GONE);
                    tryReadRL.setClickable(true);
                    if (mBookBean.fileType == 0){
                        buyText.setVisibility(View.VISIBLE);
                        buyText.setText("阅读");
                        buyText.setClickable(true);
                        buyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BookDetailActivity.this, ReaderActivity.class);
                                intent.putExtra("bookId", bookBean.bookId);
                                intent.putExtra("eisbn", bookBean.eisbn);
                                intent.putExtra("fileType",bookBean.fileType);
                                startActivity(intent);
                            }
                        });
                    }else {
                        tryReadRL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BookDetailActivity.this, ReaderActivity.class);
                                intent.putExtra("bookId", bookBean.bookId);
                                intent.putExtra("eisbn", bookBean.eisbn);
                                intent.putExtra("fileType", bookBean.fileType);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A network failure for any task hides the content and the try/buy bar, closes the spinners,
     * and shows a network tip unless the activity is already finishing.
     */
    @Override
    public void onError(Object result) {
        refreshView.refreshComplete();
        stopProgressDialog();
        tryAndButLL.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        if (isRefreshing) isRefreshing = false;
        if (!isFinishing()) {
            Toast.makeText(BookDetailActivity.this, getString(R.string.check_network_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The download callbacks copy the download id into bookBean before redrawing, so setAppStatus
     * can compare it with the page's bookId.
     */
    @Override
    public void onWaiting(DownloadInfo downloadInfo) {
        bookBean.bookId = downloadInfo.getDownloadId();
        setAppStatus(3, bookBean);
    }

    @Override
    public void onStarted(DownloadInfo downloadInfo) {
        bookBean.bookId = downloadInfo.getDownloadId();
        setAppStatus(1, bookBean);
    }

    /**
     * Passes the byte counts on so that setAppStatus can work out the ring percentage.
     */
    @Override
    public void onLoading(DownloadInfo downloadInfo, long total, long current) {
        bookBean.bookId = downloadInfo.getDownloadId();
        bookBean.totalSize = total;
        bookBean.completeSize = current;
        setAppStatus(1, bookBean);
    }

    /**
     * An empty errorString counts as success. Only bookInfo's status is set to 6 here, and the
     * finished UI arrives through the BookEvent handler. Otherwise the area is reset to not
     * downloaded, and the toast shows the server's "message" when errorString is JSON, or a
     * generic download error if it is not.
     */
    @Override
    public void onSuccess(DownloadInfo downloadInfo, File result, String errorString) {
        if (TextUtils.isEmpty(errorString)) {
            bookInfo.downstatus = 6;
        } else {
            bookInfo.downstatus = 0;
            setAppStatus(0, bookBean);
            try {
                Logg.d("error", "errorString:" + errorString);
                JSONObject obj = new JSONObject(errorString);
                Toast.makeText(this, String.format(getString(R.string.download_error_format),
                        bookInfo.getTitle(), obj.getString("message")), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, String.format(getString(R.string.download_error_format), bookInfo.getTitle(), getString(R.string.download_error)), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onError(DownloadInfo downloadInfo, Throwable ex, boolean isOnCallback) {
        bookBean.bookId = downloadInfo.getDownloadId();
        setAppStatus(0, bookBean);
    }

    /**
     * Resets to not downloaded without updating bookBean.bookId, so it only redraws if bookBean
     * still holds the current book's id.
     */
    @Override
    public void onCancelled(DownloadInfo downloadInfo, org.xutils.common.Callback.CancelledException cex, boolean isWifiPause) {
        setAppStatus(0, bookBean);
    }

    /**
     * Looks the page's bookId up in the local download table and copies that row's status and
     * sizes into bookBean. It then redraws, so a book that was downloaded earlier shows as
     * finished or in progress. A null table leaves the area unchanged.
     */
    private void getLocalBookToRefresh() {
        List<BookBean> localList = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
        if (localList == null) return;
        for (int i = 0; i < localList.size(); i++) {
            if (bookId.equals(localList.get(i).bookId)) {
                bookBean.bookId = bookId;
                bookBean.downstatus = localList.get(i).downstatus;
                bookBean.completeSize = localList.get(i).completeSize;
                bookBean.totalSize = localList.get(i).totalSize;
                setAppStatus(bookBean.downstatus, bookBean);
            }
        }
    }

    /**
     * The dialog is created once and only takes a message at creation. A later call with another
     * message reuses the open dialog with its first text, until stopProgressDialog clears it.
     */
    private void startProgressDialog(String message) {
        if (progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Clearing the field lets the next start build a fresh dialog with a new message.
     */
    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Closes any progress dialog left open while the user was in a pay app. It also re-reads the
     * login, because click handlers may have sent the user to LoginActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        bean = BaseApplication.getInstance().getLoginUserData();
        if (bean == null){
            name = Utils2_1.getImei(BaseApplication.getInstance());
        }else {
            name = bean.name;
            userId = bean.id;
        }
    }

    /**
     * Treats every BookEvent as "download finished". setAppStatus still filters by book id, but
     * for fileType 1 the reader opens whatever the event was.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookEvent event) {
        setAppStatus(7, bookBean);
        if (bookBean.fileType == 1){
            Intent intent = new Intent(BookDetailActivity.this, ReaderActivity.class);
            intent.putExtra("bookId", bookBean.bookId);
            intent.putExtra("eisbn", bookBean.eisbn);
            intent.putExtra("fileType", bookBean.fileType);
            startActivity(intent);
        }
    }

    /**
     * Only a successful payment changes the page to show it as bought. On failure nothing is
     * redrawn, and onResume has already closed the progress dialog.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WXPayEvent event) {
        boolean isSuccess = event.isSuccess();
        if (isSuccess) {
            tryAndButLL.setVisibility(View.GONE);
            buyText.setVisibility(View.VISIBLE);
            buyText.setText("已购买");
            buyText.setClickable(false);
        }
    }

    /**
     * Unregisters from EventBus and clears the download view so that neither delivers callbacks to
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance().setDownloadViewInterface(null);
        super.onDestroy();
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        Log.i("share_user", "platform" + platform);
    }

    /**
     * Called by the share library when a share completes. It confirms the share with a toast.
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
        Log.i("share_user", "platform" + platform);
        Toast.makeText(this, " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    /**
     * For WeChat platforms, or QQ and QQ Zone, it checks whether the matching app is installed and
     * explains with a toast if not. Errors from other platforms are only logged.
     */
    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        Log.i("share_user", "platform" + platform);
        if ((platform.name().equals("WEIXIN") || (platform.name().equals("WEIXIN_CIRCLE")))) {
            boolean installWX = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN);
            if (!installWX) {
                Toast.makeText(this, " 您还没有安装微信，请先安装微信后再进行操作", Toast.LENGTH_SHORT).show();
            }
        }
        if (platform.name().equals("QQ") || platform.name().equals("QZONE")) {
            boolean installQQ = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ);
            if (!installQQ) {
                Toast.makeText(this, "您还没有安装QQ，请先安装QQ后再进行操作", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Log.i("share_user", "platform" + platform);
        Toast.makeText(this, " 分享取消", Toast.LENGTH_SHORT).show();
    }
}
