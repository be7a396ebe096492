/*
 * Shows the signed-in user's book shelf. It asks the server for the user's cloud books, merges
 * them with the books stored in the local database, and shows the result in a RecyclerView that
 * can switch between a grid and a list and can be filtered by a search word. mData holds the
 * merged full list, and displayData holds the filtered subset handed to the adapter; each call to
 * setDisplayData rebuilds displayData from mData. Download progress arrives through the
 * DownloadViewInterface callbacks and through BookEvent on the event bus. Each of these looks the
 * book up by id in displayData, updates its status and redraws its row, and while a search word is
 * set it also updates the matching entry in mData.
 */
package com.elnelio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.login.LoginActivity;
import com.elnelio.bookcity.BookParse;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.BookEvent;
import com.elnelio.download.DownloadInfo;
import com.elnelio.download.DownloadManager;
import com.elnelio.download.DownloadState;
import com.elnelio.download.DownloadViewInterface;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.elnelio.unity.Utils2_1;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevel.common.http.HttpUtil;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.util.CommonUtils;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

/**
 * 书架类
 */
public class BookShelfActivity extends BaseActivity implements View.OnClickListener, TaskEntity.OnResultListener, DownloadViewInterface {
    private RecyclerView recyclerView;
    private BookShelfAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout rlBack;
    private TextView tvEdit, tvEmpty;
    private ImageButton imGrid, imList;
    private ProgressDialog progressDialog;
    private AutoCompleteTextView inputSearch;
    private ImageView imClear;
    private PtrClassicFrameLayout ptrFrameLayout;

    // 1: grid layout, 2: list layout
    private int currentLayout = 1;
    /**
     * Full merged shelf list. onResult rebuilds it from the server and database results, and
     * onError replaces it with the database contents alone.
     */
    private List<BookBean> mData = new ArrayList<BookBean>();
    /**
     * Rows currently shown, in adapter order, so an index here is also an adapter position.
     * setDisplayData fills it from mData, and the adapter receives this same list object.
     */
    private List<BookBean> displayData = new ArrayList<BookBean>();
    /**
     * Controls onResume. With a user present and this flag false, the first onResume sets it and
     * loads once with a dialog. With the flag set and no user, onResume finishes the activity.
     * With the flag set and a user present, onResume does nothing.
     */
    private boolean isClose = false;
    /**
     * Whether rows show their edit controls. The edit button and the back key both toggle it.
     */
    private boolean isEditStates = false;
    /**
     * Search word applied to the list; an empty value means the list is unfiltered. While it is
     * non-empty, the download callbacks also write status into mData.
     */
    private String searchKeyWord = "";
    /**
     * Request code for the reader, so onActivityResult can tell the reader's result apart from
     * others.
     */
    private int REQUEST_CODE = 1001;
    /**
     * Adapter position of the last book opened in the reader, written only through setPosition.
     */
    private int clickPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf);
        // Registers this activity for download callbacks; onDestroy sets the interface back to
        // null so the manager stops calling this instance.
        DownloadManager.getInstance().setDownloadViewInterface(this);
        // Subscribes to BookEvent; this is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Without a logged-in user the login screen is opened on top, and isClose is set so that
        // onResume can close this screen if there is still no user.
        if (BaseApplication.getInstance().getLoginUserData() == null) {
            isClose = true;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void findView() {
        recyclerView = (RecyclerView) this.findViewById(R.id.iRecyclerView);
        rlBack = (RelativeLayout) this.findViewById(R.id.rl_back);
        tvEdit = (TextView) this.findViewById(R.id.bianji_id);
        imGrid = (ImageButton) this.findViewById(R.id.im_grid);
        imList = (ImageButton) this.findViewById(R.id.im_list);
        // The number of grid columns comes from the application's shelf setting.
        gridLayoutManager = new GridLayoutManager(this, BaseApplication.getInstance().getShelfGridSize());
        linearLayoutManager = new LinearLayoutManager(this);
        adapter = new BookShelfAdapter(this);
        // The grid starts active, which matches currentLayout = 1 and the selected grid button two
        // lines below.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        imGrid.setSelected(true);
        tvEmpty = (TextView) this.findViewById(R.id.tv_empty);

        inputSearch = (AutoCompleteTextView) this.findViewById(R.id.vedio_search_input);
        imClear = (ImageView) this.findViewById(R.id.im_clear);
        ptrFrameLayout = (PtrClassicFrameLayout) this.findViewById(R.id.refreshView);
    }

    @Override
    protected void setListener() {
        rlBack.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        imGrid.setOnClickListener(this);
        imList.setOnClickListener(this);
        imClear.setOnClickListener(this);

        inputSearch.setOnEditorActionListener(mEditorActionListener);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only toggles the clear icon. Typing or deleting text does not refilter the list;
                // that happens on the search action or the clear icon.
                String inputText = s.toString();
                if (!TextUtils.isEmpty(inputText)) {
                    imClear.setVisibility(View.VISIBLE);
                } else {
                    imClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-to-refresh reloads without a progress dialog; onResult or onError ends
                // the refresh indicator.
                getCloudBooks(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the content cannot scroll further up, so pulling in
                // mid-list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Pauses image loading while the list is dragged or settling and resumes it when idle, so
        // rows passing by quickly do not start loads. Exceptions from the loader are printed and
        // otherwise ignored.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            ImageLoader.getInstance().resume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        try {
                            ImageLoader.getInstance().pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener<BookBean>() {
            @Override
            public void onItemClick(int position, BookBean bookBean, View v) {
                // Only a book with status FINISHED opens the reader. Tapping any other row does nothing
                // here, and the adapter handles download controls.
                if (bookBean.downstatus == DownloadState.FINISHED) {
                    // Records the tapped position before the reader is launched.
                    setPosition(position);
                    Intent intent = new Intent(BookShelfActivity.this, ReaderActivity.class);
                    intent.putExtra("bookId", bookBean.bookId);
                    intent.putExtra("eisbn", bookBean.eisbn);
                    intent.putExtra("fileType", bookBean.fileType);
                    // Started for a result so that onActivityResult can reload the shelf when the
                    // reader returns RESULT_OK.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
    }

    private void setPosition(int p) {
        clickPosition = p;
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Only the reader's request with RESULT_OK triggers a reload; it is silent, with no
        // dialog, and otherwise works like a pull-to-refresh.
        if (arg0 == REQUEST_CODE && arg1 == Activity.RESULT_OK) {
            getCloudBooks(false);
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * 获取云书架书籍
     */
    private void getCloudBooks(boolean isNeedDialog) {
        // The dialog is shown only for the first load from onResume; refreshes rely on the pull
        // indicator instead.
        if (isNeedDialog)
            showProgressDialog(getString(R.string.loading));
        String url = BasicConfig.SIMULTUSERRBOOKS_URL;
        JSONObject getBookObj = new JSONObject();
        try {
            // Reads the name from the login data, so this needs a logged-in user.
            getBookObj.put("UserName", BaseApplication.getInstance().getLoginUserData().name);
            // Page index 0 with a page size of 10000 asks for the whole shelf in one response.
            getBookObj.put("PageSize", 10000);
            getBookObj.put("PageIndex", 0);
            getBookObj.put("deviceinfo", Utils2_1.getDeviceInfo());
            // The JSON is URL-encoded and appended as the json query parameter. The task is queued
            // at the head of the queue under TASK_ID1, which onResult uses to pick out this
            // response, with this activity as the listener.
            HttpUtil.AddTaskToQueueHead((url + "&json=" + URLEncoder.encode(getBookObj.toString())).toString(), BasicConfig.TASK_ID1, null, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // See isClose for the three outcomes. Once the first load has run, later resumes do not
        // reload; reloads come from pull-to-refresh or the reader result.
        if (BaseApplication.getInstance().getLoginUserData() == null && isClose) {
            finish();
        } else if (!isClose) {
            isClose = true;
            getCloudBooks(true);
        }
    }

    private void showProgressDialog(String message) {
        // The dialog is created lazily and then reused. It is shown only when not already showing,
        // so a repeated call just changes the message.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                this.finish();
                break;
            case R.id.bianji_id:
                // The button text names the next action: Complete while editing, Edit otherwise.
                if (!isEditStates) {
                    tvEdit.setText(R.string.complete);
                } else {
                    tvEdit.setText(R.string.edit);
                }
                isEditStates = !isEditStates ? true : false;
                adapter.setEditFlag(isEditStates);
                // A full rebind is needed because every row shows or hides its edit controls.
                adapter.notifyDataSetChanged();
                break;
            case R.id.im_clear:
                // Clearing resets the search word as well as the text, so the whole of mData is
                // shown again and the download callbacks stop mirroring into mData.
                inputSearch.setText("");
                searchKeyWord = "";
                setDisplayData(searchKeyWord);
                break;
            case R.id.im_grid:
                // Switching only happens on a real change. Both layout managers are kept from
                // findView, and the adapter is told the new mode (1 for grid, 2 for list) so it
                // can use the matching row style.
                if (currentLayout != 1) {
                    currentLayout = 1;
                    imGrid.setSelected(true);
                    imList.setSelected(false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    adapter.changeLayoutShow(currentLayout);
                }
                break;

            case R.id.im_list:
                if (currentLayout != 2) {
                    currentLayout = 2;
                    imGrid.setSelected(false);
                    imList.setSelected(true);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter.changeLayoutShow(currentLayout);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取请求结果
     */
    @Override
    public void onResult(Object result) {
        if (null != result) {
            TaskEntity entity = (TaskEntity) result;
            if (entity.taskId == BasicConfig.TASK_ID1) {
                // A null output object skips the merge, and the code falls through to end the
                // dialog and refresh indicator at the bottom.
                if (entity.outObject != null) {
                    ArrayList<BookBean> moreData = BookParse.getInstance().parseCloudBookBean1(entity.outObject);
                    // An empty server list leaves the current mData and the display untouched; it
                    // only ends the loading indicators.
                    if (moreData.size() == 0) {
                        dismissProgressDialog();
                        ptrFrameLayout.refreshComplete();
                        return;
                    }
                    mData.clear();
                    // Merge step. Each local database book that also appears in the server list,
                    // matched by BookBean equality, takes the server's name, author, size,
                    // description and eisbn. Local books missing from the server list are not
                    // added to mData.
                    List<BookBean> localList = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
                    for (BookBean bookBean : localList) {
                        if (moreData.contains(bookBean)) {
                            int pos = moreData.indexOf(bookBean);
                            if (pos != -1) {
                                bookBean.bookName = moreData.get(pos).bookName;
                                bookBean.author = moreData.get(pos).author;
                                bookBean.bookSize = moreData.get(pos).bookSize;
                                bookBean.Description = moreData.get(pos).Description;
                                bookBean.eisbn = moreData.get(pos).eisbn;

                                // If the server's file type differs from the stored one, the
                                // partial download file rootPath/<bookId>.zip.tmp is deleted and
                                // the download state and sizes are reset, so the book has to be
                                // downloaded again in the new type.
                                if (bookBean.fileType != moreData.get(pos).fileType) {
                                    String bookPathTemp = ReaderUtil.rootPath + File.separator + bookBean.bookId + ".zip.tmp";
                                    File tempFile = new File(bookPathTemp);
                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }
                                    bookBean.downstatus = DownloadState.NOTDOWNLOAD;
                                    bookBean.totalSize = 0;
                                    bookBean.completeSize = 0;
                                }

                                bookBean.fileType = moreData.get(pos).fileType;
                                // The updated local record, including the new file type, is
                                // written back to the database before it is placed in either list.
                                DBAdapter.getInstance(BaseApplication.getAppContext()).saveBookBeanData(bookBean);
                                // Books read before, with a non-zero lastReadTime, are moved out
                                // of the server list into mData first, so they come ahead of the
                                // rest. Unread matches stay in server order but take over the
                                // local download state and sizes. Example: server [A, B, C] with B
                                // read locally and C unread but downloaded gives mData [B, A, C],
                                // with C showing as downloaded.
                                if (bookBean.lastReadTime != 0) {
                                    moreData.remove(pos);
                                    mData.add(bookBean);
                                } else {
                                    moreData.get(pos).downstatus = bookBean.downstatus;
                                    moreData.get(pos).totalSize = bookBean.totalSize;
                                    moreData.get(pos).completeSize = bookBean.completeSize;
                                }
                            }
                        }
                    }
                    // The remaining server books follow the read ones, and the filtered view is
                    // rebuilt with the current search word.
                    mData.addAll(moreData);
                    setDisplayData(searchKeyWord);
                    ptrFrameLayout.refreshComplete();
                }
            }
        }
		// Ends the dialog and the refresh indicator on every path that did not return early,
		// including a null result or a different task id.
		dismissProgressDialog();
        ptrFrameLayout.refreshComplete();
    }

    @Override
    public void onError(Object result) {
        dismissProgressDialog();
        ptrFrameLayout.refreshComplete();
        // When the request fails, the shelf falls back to the books stored in the database. It is
        // a fresh list with no server merge, filtered by the current search word.
        mData = DBAdapter.getInstance(BaseApplication.getAppContext()).getBookBeansData();
		setDisplayData(searchKeyWord);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance().setDownloadViewInterface(null);
    }

    /**
     * Linear scan of mData that returns the first index whose bookId equals the lowercased id, or
     * -1 for an empty or null id or no match. Stored ids match only if they are lowercase.
     */
    private int getBookPosition(String bookId) {
        int position = -1;
        if (mData != null && mData.size() > 0) {
            final int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(bookId) && bookId.toLowerCase().equals(mData.get(i).bookId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Same lookup as getBookPosition over displayData. Its result is an adapter position, which is
     * what the row-update calls need.
     */
    private int getDisplayBookPosition(String bookId) {
        int position = -1;
        if (displayData != null && displayData.size() > 0) {
            final int size = displayData.size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(bookId) && bookId.toLowerCase().equals(displayData.get(i).bookId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public void onWaiting(DownloadInfo downloadInfo) {
        // Shared pattern for the download callbacks: a book not present in displayData, for
        // example one filtered out by the search, is ignored entirely, and mData is not touched
        // either.
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            displayData.get(pos).downstatus = DownloadState.WAITING;
            updatePosDownloadView(pos, displayData.get(pos));
            if (!TextUtils.isEmpty(searchKeyWord)) {
                int position = getBookPosition(downloadInfo.getDownloadId());
                if (position != -1 && position < mData.size()) {
                    mData.get(position).downstatus = DownloadState.WAITING;
                }
            }
        }
    }

    @Override
    public void onStarted(DownloadInfo downloadInfo) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            displayData.get(pos).downstatus = DownloadState.STARTED;
            updatePosDownloadView(pos, displayData.get(pos));
            if (!TextUtils.isEmpty(searchKeyWord)) {
                int position = getBookPosition(downloadInfo.getDownloadId());
                if (position != -1 && position < mData.size()) {
                    mData.get(position).downstatus = DownloadState.STARTED;
                }
            }
        }
    }

    @Override
    public void onLoading(DownloadInfo downloadInfo, long total, long current) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            // total and current are stored as reported. For example, total 2000000 and current
            // 500000 are written to totalSize and completeSize, and the row is redrawn in place
            // from those values.
            Logg.d("onLoading", "pos:" + pos + ", total:" + total + ", current:" + current);
            displayData.get(pos).totalSize = total;
            displayData.get(pos).completeSize = current;
            displayData.get(pos).downstatus = DownloadState.STARTED;
            updatePosDownloadView(pos, displayData.get(pos));
            if (!TextUtils.isEmpty(searchKeyWord)) {
                int position = getBookPosition(downloadInfo.getDownloadId());
                if (position != -1 && position < mData.size()) {
                    mData.get(position).totalSize = total;
                    mData.get(position).completeSize = current;
                    mData.get(position).downstatus = DownloadState.STARTED;
                }
            }
        }
    }

    @Override
    public void onSuccess(DownloadInfo downloadInfo, File result, String errorString) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            // An empty errorString means the file arrived. The state moves to UNZIP and the whole
            // row is rebound through notifyItemChanged, not the in-place download view update.
            if (TextUtils.isEmpty(errorString)) {
                displayData.get(pos).downstatus = DownloadState.UNZIP;
                adapter.notifyItemChanged(pos);
            } else {
                // On a server error the book returns to NOTDOWNLOAD.
                displayData.get(pos).downstatus = DownloadState.NOTDOWNLOAD;
                updatePosDownloadView(pos, displayData.get(pos));
                try {
                    Logg.d("error", "errorString:" + errorString);
                    // The error text is read as JSON with a message field. If it cannot be parsed,
                    // or the field is missing, the catch shows the generic download error for the
                    // same book.
                    JSONObject obj = new JSONObject(errorString);
                    Toast.makeText(this, String.format(getString(R.string.download_error_format), displayData.get(pos).bookName, obj.getString("message")), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, String.format(getString(R.string.download_error_format), displayData.get(pos).bookName, getString(R.string.download_error)), Toast.LENGTH_SHORT).show();
                }
            }
            if (!TextUtils.isEmpty(searchKeyWord)) {
                int position = getBookPosition(downloadInfo.getDownloadId());
                if (position != -1 && position < mData.size()) {
                    if (TextUtils.isEmpty(errorString)) {
                        mData.get(position).downstatus = DownloadState.UNZIP;
                    } else {
                        mData.get(position).downstatus = DownloadState.NOTDOWNLOAD;
                    }
                }
            }
        }
    }

    @Override
    public void onError(DownloadInfo downloadInfo, Throwable ex, boolean isOnCallback) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            // A download error leaves the book STOPPED; that state is mirrored into mData below
            // while a search is active.
            displayData.get(pos).downstatus = DownloadState.STOPPED;
            updatePosDownloadView(pos, displayData.get(pos));
            if (!TextUtils.isEmpty(searchKeyWord)) {
                int position = getBookPosition(downloadInfo.getDownloadId());
                if (position != -1 && position < mData.size()) {
                    mData.get(position).downstatus = DownloadState.STOPPED;
                }
            }
        }
    }

    @Override
    public void onCancelled(DownloadInfo downloadInfo, CancelledException cex, boolean isWifiPause) {
        int pos = getDisplayBookPosition(downloadInfo.getDownloadId());
        if (pos != -1 && pos < displayData.size()) {
            // A Wi-Fi pause stores WIFISTOP, any other cancel stores STOPPED, and mData mirrors the same
            // split below.
            if (isWifiPause) {
                displayData.get(pos).downstatus = DownloadState.WIFISTOP;
            } else {
                displayData.get(pos).downstatus = DownloadState.STOPPED;
            }
            updatePosDownloadView(pos, displayData.get(pos));
            if (!TextUtils.isEmpty(searchKeyWord)) {
                int position = getBookPosition(downloadInfo.getDownloadId());
                if (position != -1 && position < mData.size()) {
                    if (isWifiPause) {
                        mData.get(position).downstatus = DownloadState.WIFISTOP;
                    } else {
                        mData.get(position).downstatus = DownloadState.STOPPED;
                    }
                }
            }
        }
    }

    /**
     * 更新下载Button状态
     */
    private void updatePosDownloadView(int pos, BookBean itemBean) {
        // Maps an adapter position to a RecyclerView child index by subtracting the first visible
        // position, using the manager of the current layout. Example: first visible 6 and pos 9
        // give child 3. A row above the screen gives a negative index and a row below it gives a
        // null child; both are skipped.
        int firstItemPosition = 0;
        if (currentLayout == 1) {
            firstItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        } else if (currentLayout == 2) {
            firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        }
        if ((pos - firstItemPosition) >= 0) {
            View view = recyclerView.getChildAt(pos - firstItemPosition);
            if (null != view) {
                if (recyclerView.getChildViewHolder(view) != null) {
                    BookShelfAdapter.MyViewHolder viewHolder = (BookShelfAdapter.MyViewHolder) recyclerView.getChildViewHolder(view);
                    // Only the download widgets of the visible holder are refreshed in place,
                    // without rebinding the row.
                    adapter.updateDownloadingView(viewHolder, itemBean);
                }
            }
        }
    }

    /**
     * Delivered on the main thread with priority 100, so this subscriber runs before
     * lower-priority subscribers of BookEvent. Only FINISHED and NOTDOWNLOAD change the stored value, but
     * the row is redrawn for any status.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookEvent event) {
        // The book is looked up in displayData, so this event only reaches rows that are currently
        // shown.
        int pos = getDisplayBookPosition(event.getBookId());
        if (pos != -1 && pos < mData.size()) {
            if (event.getStatus() == DownloadState.FINISHED) {
                displayData.get(pos).downstatus = DownloadState.FINISHED;
            } else if (event.getStatus() == DownloadState.NOTDOWNLOAD) {
                displayData.get(pos).downstatus = DownloadState.NOTDOWNLOAD;
            }
            adapter.notifyItemChanged(pos);
            if (!TextUtils.isEmpty(searchKeyWord)) {
                int position = getBookPosition(event.getBookId());
                if (position != -1 && position < mData.size()) {
                    if (event.getStatus() == DownloadState.FINISHED) {
                        mData.get(position).downstatus = DownloadState.FINISHED;
                    } else if (event.getStatus() == DownloadState.NOTDOWNLOAD) {
                        mData.get(position).downstatus = DownloadState.NOTDOWNLOAD;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key only leaves edit mode and restores the Edit label; it closes
        // the screen only when editing is off.
        if (isEditStates) {
            tvEdit.setText(R.string.edit);
            isEditStates = !isEditStates;
            adapter.setEditFlag(isEditStates);
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 搜索按钮
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search word is stored even when empty, but an empty word leaves the shown
                // list as it is. Only the clear icon restores the full list.
                searchKeyWord = v.getText().toString();
                if (!TextUtils.isEmpty(searchKeyWord)) {
					setDisplayData(searchKeyWord);
                }
                // The keyboard is hidden after any search action, with or without a word.
                CommonUtils.hideKeyboard(BookShelfActivity.this, inputSearch);
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs.
            return false;
        }
    };

    /**
     * 设置显示数据list
     */
    private void setDisplayData(String searchWord) {
        displayData.clear();
        // An empty word shows all of mData. Otherwise a book is kept when its name or author
        // contains the word as a case-sensitive substring, in mData order.
        if (TextUtils.isEmpty(searchWord)) {
            displayData.addAll(mData);
        } else {
            if (mData != null && mData.size() > 0) {
                for (BookBean itemBean : mData) {
                    if (itemBean.bookName.contains(searchWord) || itemBean.author.contains(searchWord)) {
                        displayData.add(itemBean);
                    }
                }
            }
        }
        // The empty-state text is shown whenever no row matches, whether the shelf is empty or
        // only the filter excludes everything.
        if (displayData == null || displayData.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        // The adapter receives the displayData object itself, so positions found in displayData
        // line up with its rows.
        adapter.setData(displayData);
        adapter.notifyDataSetChanged();
    }
}
