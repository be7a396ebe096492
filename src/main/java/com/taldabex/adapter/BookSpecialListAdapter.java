/*
 * Feeds a RecyclerView with SpecialGoodsInfo items, each shown as a title, an intro and a wide
 * cover image. setData swaps the backing list reference without notifying the view.
 * onCreateViewHolder attaches one click listener per holder. That listener looks up the holder's
 * adapter position at click time and passes the position, item and view to the registered
 * OnItemClickListener. onBindViewHolder sizes the cover from the screen width before loading it
 * through ImageFetcher.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldabex.bean.SpecialGoodsInfo;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class BookSpecialListAdapter extends RecyclerView.Adapter<IViewHolder> {
    private Context mContext;
    /**
     * Starts as an empty list, so getItemCount is 0 until setData supplies items.
     */
    private List<SpecialGoodsInfo> mData = new ArrayList<SpecialGoodsInfo>();
    private OnItemClickListener<SpecialGoodsInfo> mOnItemClickListener;

    public BookSpecialListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list by reference and does not call notifyDataSetChanged.
     */
    public void setData(List<SpecialGoodsInfo> data) {
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener<SpecialGoodsInfo> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_special_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        // Registered once per created holder, not per bind. The position is read when the click
        // happens, so it follows the holder as it is recycled to other items.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = holder.getIAdapterPosition();
                SpecialGoodsInfo item = mData.get(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item, v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        SpecialGoodsInfo item = mData.get(position);
        // A null item skips all binding, leaving whatever a recycled holder showed before.
        if (item != null) {
            viewHolder.title.setText(item.getSpecialname());
            viewHolder.des.setText(item.getIntro());
            // The cover spans the screen minus a 15dp margin on each side, with height at 0.59 of
            // the width. For example, a 1080px screen where dip2px(15) is 45 gives a width of 990
            // and a height of 584.
            int width = DeviceUtil.SCREEN_WIDTH - DeviceUtil.dip2px(15) * 2;
            int height = (int) (width * 0.59);
            viewHolder.coverImg.getLayoutParams().width = width;
            viewHolder.coverImg.getLayoutParams().height = height;
            // The image path is built by prefixing a fixed base address to the item's list-cover
            // value.
            ImageFetcher.getInstance(mContext).
                    loadImage("http://books.bookshop.example/" + mData.get(position).getListcover(), viewHolder.coverImg);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class ViewHolder extends IViewHolder {
        TextView title;
        TextView des;
        ImageView coverImg;

        public ViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.tv_special_title);
            des = (TextView) convertView.findViewById(R.id.tv_sepcial_content);
            coverImg = (ImageView) convertView.findViewById(R.id.iv_special_img);
        }
    }
}
