/*
 * Binds a list of BookBean items to a RecyclerView in one of two row layouts and drives each row's
 * download controls. setData supplies the list and changeLayoutShow picks the layout. Every
 * position reports the same view type, so a switch redraws all rows using the layout that
 * onCreateViewHolder inflates for that type. onBindViewHolder loads the cover, fills the text
 * views of the active layout, then hands the download status to setAppStatus, which shows the
 * cloud, progress or unzip views and wires their clicks to DownloadManager. updateDownloadingView
 * reruns setAppStatus alone on a bound holder, and cover taps go to the listener from
 * setOnItemClickListener.
 */
package com.elnelio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.bookcity.BookManger;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.DownloadManager;
import com.elnelio.download.DownloadState;
import com.elnelio.shucheng.R;
import com.elnelio.widget.ExpandableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevel.common.util.Logg;

import java.util.List;

public class BookShelfAdapter extends RecyclerView.Adapter<BookShelfAdapter.MyViewHolder> {

    /**
     * Holds the views of both row layouts; tvTitle, tvAuthor, tvBooksize and tvDesc are bound only
     * for layout 2, and tvName and tvBookAuthor only for layout 1, while the cover, badge and
     * download views are bound for both.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView bookCover;

        // book_shelf_list_item对应的控件
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvBooksize;
        ExpandableTextView tvDesc;

        RelativeLayout unzipLayout;
        RelativeLayout downLayout;
        TextView switchBt;
        ProgressBar progressBar;
        ImageView delete_img;
        RelativeLayout rlCloud;
        TextView tvProgress;
        TextView tvSpeed;
        ImageView imYangzhang;

        TextView tvName;
        TextView tvBookAuthor;


        public MyViewHolder(View convertView) {
            super(convertView);

            bookCover = convertView.findViewById(R.id.book_img1);
            tvTitle = convertView.findViewById(R.id.tv_title);
            tvAuthor = convertView.findViewById(R.id.tv_author);
            tvBooksize = convertView.findViewById(R.id.tv_booksize);
            tvDesc = convertView.findViewById(R.id.tv_desc);

            unzipLayout = convertView.findViewById(R.id.unzip_layout1);
            downLayout = convertView.findViewById(R.id.down_layout1);
            switchBt = convertView.findViewById(R.id.swich_bt1);
            progressBar = convertView.findViewById(R.id.progress_id1);
            delete_img = convertView.findViewById(R.id.delete_img1);
            rlCloud = convertView.findViewById(R.id.rl_cloud);
            tvProgress = convertView.findViewById(R.id.tv_progress);
            tvSpeed = convertView.findViewById(R.id.tv_speed);
            imYangzhang = convertView.findViewById(R.id.im_yangzhang);

            tvName = convertView.findViewById(R.id.tv_book_name);
            tvBookAuthor = convertView.findViewById(R.id.tv_book_author);

        }
    }

    /**
     * Used to build the download confirmation dialog and passed to BookManger.deleteBook, so it
     * must be a context that can show a dialog.
     */
    private Context mContext;
    /**
     * Kept by reference from setData; getItemCount, binding and cover clicks all read this list
     * directly.
     */
    private List<BookBean> mData;
    private OnItemClickListener<BookBean> mOnItemClickListener;

    // 展示布局
    private int currentShowLayout = 1;
    /**
     * Edit mode decides whether delete badges appear; it is read only during binding.
     */
    private boolean isEditStates = false;

    public BookShelfAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Does not notify the adapter, so the badges change only after the caller triggers a rebind.
     */
    public void setEditFlag(boolean flag) {
        isEditStates = flag;
    }

    public void setOnItemClickListener(OnItemClickListener<BookBean> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * No notify is issued here; the caller must notify the adapter for the new list to appear.
     */
    public void setData(List<BookBean> data) {
        this.mData = data;
    }


    /**
     * 返回当前样式.
     */
    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so all rows share one layout; 1 and 2 are the only
        // values onCreateViewHolder inflates.
        return currentShowLayout;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps onBindViewHolder from ever reading mData before
        // setData has been called.
        return (mData == null || mData.size() == 0) ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Final because the delete, cloud and button listeners created during this bind capture
        // this book.
        final BookBean bookBean = mData.get(position);

        // The tag records which cover URI this recycled ImageView last requested, so rebinding the
        // same book skips a reload.
        String uri = (String) holder.bookCover.getTag(R.id.coverpage_uri);
        // An empty cover shows the placeholder and clears the tag of the recycled view.
        if (TextUtils.isEmpty(bookBean.cover)) {
            // Cancels any load still running for the book this view showed before, so its image
            // cannot land on this row later.
            ImageLoader.getInstance().cancelDisplayTask(holder.bookCover);
            holder.bookCover.setImageResource(R.drawable.timg);
            holder.bookCover.setTag(R.id.coverpage_uri, null);
        } else if (!bookBean.cover.equals(uri)) {
            // The placeholder goes in first so the previous book's cover does not linger while the
            // new one loads.
            holder.bookCover.setImageResource(R.drawable.timg);
            holder.bookCover.setTag(R.id.coverpage_uri, bookBean.cover);
            ImageLoader.getInstance().displayImage(bookBean.cover, holder.bookCover, BaseApplication.getInstance().options);
        }

        // Set on every bind so a recycled row never keeps this badge from another book.
        holder.imYangzhang.setVisibility(bookBean.fileType == 1 ? View.VISIBLE : View.GONE);

        // The delete badge shows only in edit mode, and only for books whose downstatus is not NOTDOWNLOAD.
        // NOTDOWNLOAD books are shown with the cloud download prompt.
        if (isEditStates && bookBean.downstatus != DownloadState.NOTDOWNLOAD) {
            holder.delete_img.setVisibility(View.VISIBLE);
        } else {
            holder.delete_img.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind, so a recycled view deletes the book it
        // currently shows.
        holder.delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookManger.getInstance().deleteBook(mContext, bookBean);
            }
        });

        // Only the text views of the active layout are filled.
        if (currentShowLayout == 2) {
            holder.tvTitle.setText(bookBean.bookName);
            holder.tvAuthor.setText(bookBean.author);
            holder.tvBooksize.setText(bookBean.bookSize);
            holder.tvDesc.setText(bookBean.Description);
        }

        if (currentShowLayout == 1) {
            holder.tvBookAuthor.setText(bookBean.author);
            holder.tvName.setText(bookBean.bookName);

        }

        // Runs last so the download views reflect this book's status after all other fields are
        // set.
        setAppStatus(bookBean.downstatus, holder, bookBean);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // Type 1 inflates main_base_item_view and type 2 inflates book_shelf_list_item.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_base_item_view, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_shelf_list_item, parent, false);
        }

        final MyViewHolder holder = new MyViewHolder(view);

        // Set once per holder; the position is looked up when tapped because the holder is reused
        // for other rows.
        holder.bookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();

                // Guards a tap on a row being removed or one whose position is past the end of a
                // list that has since shrunk.
                if (position == RecyclerView.NO_POSITION || position >= mData.size()) {
                    return;
                }
                BookBean item = mData.get(position);

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item, v);
                }
            }
        });

        return holder;
    }

    /**
     * Shows the layout for one download status: NOTDOWNLOAD shows the cloud prompt, STARTED, WAITING,
     * STOPPED and WIFISTOP show the progress bar, UNZIP shows the unzip layout, and FINISHED hides
     * all three. Any other value leaves the views as they were from the last bind.
     */
    private void setAppStatus(int appStatus, final MyViewHolder holder, final BookBean mBookBean) {

        Logg.d("sumirrowu", "itemBean name = " + mBookBean.bookName + " appStatus= " + appStatus);
        // Each branch sets all three containers, so a recycled row does not keep the layout of its
        // previous status.
        switch (appStatus) {
            case DownloadState.NOTDOWNLOAD:
                holder.rlCloud.setVisibility(View.VISIBLE);
                holder.downLayout.setVisibility(View.GONE);
                holder.unzipLayout.setVisibility(View.GONE);
                // Replaced on each bind so the dialog acts on the book now shown in this row.
                holder.rlCloud.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.certain_to_download);
                        builder.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If wifiCheck returns false, the dialog stays open and nothing is
                                // started or saved.
                                if (DownloadManager.getInstance().wifiCheck()) {
                                    dialog.dismiss();
                                    // The download starts first, then the book is stored through
                                    // DBAdapter.
                                    DownloadManager.getInstance().startDownload(mBookBean.getDownloadInfo());
                                    DBAdapter.getInstance(BaseApplication.getAppContext()).saveBookBeanData(mBookBean);
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
                break;
            case DownloadState.STARTED:
                holder.unzipLayout.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.VISIBLE);
                holder.rlCloud.setVisibility(View.GONE);
                // A totalSize of 0 falls back to a max of 100, so with completeSize 0 the bar
                // reads empty instead of having a zero max.
                holder.progressBar.setMax((int) (mBookBean.totalSize != 0 ? mBookBean.totalSize : 100));
                holder.progressBar.setProgress((int) mBookBean.completeSize);
                holder.switchBt.setText(R.string.click_pause);
                // Bytes are divided by 1024 twice, e.g. 5242880 becomes 5, shown as done/total in
                // M.
                holder.tvProgress.setText(mBookBean.completeSize / 1024 / 1024 + "M" + "/" + mBookBean.totalSize / 1024 / 1024 + "M");
                holder.switchBt.setClickable(true);
                holder.switchBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is made unclickable for the duration of the stopDownload
                        // call.
                        holder.switchBt.setClickable(false);
                        DownloadManager.getInstance().stopDownload(mBookBean.getDownloadInfo());
                        holder.switchBt.setClickable(true);
                    }
                });
                break;
            case DownloadState.WAITING:
            // Both statuses share one view with the waiting label; the empty listener replaces any
            // pause or start action left from an earlier bind.
            case DownloadState.WIFISTOP:
                holder.unzipLayout.setVisibility(View.GONE);
                holder.rlCloud.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.VISIBLE);
                // Made visible explicitly here, unlike the STARTED and STOPPED branches.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setMax((int) (mBookBean.totalSize != 0 ? mBookBean.totalSize : 100));
                holder.progressBar.setProgress((int) mBookBean.completeSize);
                holder.switchBt.setText(R.string.waiting_status);
                holder.switchBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case DownloadState.STOPPED:
                holder.unzipLayout.setVisibility(View.GONE);
                holder.rlCloud.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setMax((int) (mBookBean.totalSize != 0 ? mBookBean.totalSize : 100));
                holder.progressBar.setProgress((int) mBookBean.completeSize);
                holder.switchBt.setText(R.string.click_start);

                holder.switchBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resuming is gated by wifiCheck with no confirmation dialog, unlike the
                        // first download from the cloud prompt.
                        if (DownloadManager.getInstance().wifiCheck()) {
                            DownloadManager.getInstance().startDownload(mBookBean.getDownloadInfo());
                        }

                    }
                });
                break;
            case DownloadState.UNZIP:
                // Only the unzip layout shows; the progress bar and button stay hidden with
                // downLayout.
                holder.unzipLayout.setVisibility(View.VISIBLE);
                holder.rlCloud.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.GONE);
                break;
            case DownloadState.FINISHED:
                // A finished book shows none of the three containers, leaving just the cover and
                // text.
                holder.unzipLayout.setVisibility(View.GONE);
                holder.downLayout.setVisibility(View.GONE);
                holder.rlCloud.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Pass 1 or 2. notifyDataSetChanged makes every row rebind, and the new view type makes
     * RecyclerView create holders from the other layout.
     */
    public void changeLayoutShow(final int currentShowLayout) {
        this.currentShowLayout = currentShowLayout;

        notifyDataSetChanged();
    }

    /**
     * Refreshes only the status views of a holder already on screen, without rebinding the cover
     * or text.
     */
    public void updateDownloadingView(MyViewHolder viewHolder, BookBean itemBean) {
        setAppStatus(itemBean.downstatus, viewHolder, itemBean);
    }

}
