/*
 * Binds a list of goods to RecyclerView rows, each showing a title and a cover image loaded
 * through ImageFetcher. The cover URL is a fixed prefix plus the goods' cover path. The list is
 * given at construction and kept as the same reference. Each row's click listener is installed
 * once in onCreateViewHolder. On a click it looks up the item by the holder's current position and
 * passes position, item and view to the listener set by setOnItemClickListener, if there is one.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldabex.bean.GoodsInfo;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.taltevel.common.imagecache.ImageFetcher;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<GoodsInfo> datas = new ArrayList<GoodsInfo>();


    public GalleryAdapter(Context context, ArrayList<GoodsInfo> datats) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, so later changes to it appear once the caller notifies
        // the adapter.
        this.datas = datats;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView tv;

        public ViewHolder(View view) {
            super(view);
            iv = (ImageView) view.findViewById(R.id.book_cover_iv);
            tv = (TextView) view.findViewById(R.id.book_name_tv);
        }
    }

    // 点击事件回调
    private OnItemClickListener<GoodsInfo> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<GoodsInfo> listener) {
        this.mOnItemClickListener = listener;

    }

    @Override
    public int getItemCount() {
        // Evaluates to datas.size(); an empty list gives 0.
        return datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.layout_book_detail_list_item,
                viewGroup, false);
        final ViewHolder holder = new ViewHolder(view);
        // The listener is set once per created view, not once per bind, so it reads the position
        // at click time instead of capturing one. That keeps clicks pointing at the right item
        // after the holder is rebound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getPosition();
                GoodsInfo bean = datas.get(position);

                // Without a listener the click is ignored, after the item lookup has already run.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, bean, v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder viewHolder, int position) {

        viewHolder.tv.setText(datas.get(position).getTitle());
        // Each bind requests the cover of the item now at this position, so a recycled holder asks
        // for the new item's image.
        ImageFetcher.getInstance(mContext).loadImage("http://covers.shop.example/" + datas.get(position).getCoverPage(), viewHolder.iv);

    }

}
