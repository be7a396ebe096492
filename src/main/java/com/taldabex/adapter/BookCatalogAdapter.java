/*
 * Binds a list of catalog entries to a RecyclerView, with one row showing each entry's content
 * text, and forwards row taps to an optional listener with the position and the entry. setData
 * stores the caller's list itself and does not notify, so the caller must refresh the view after
 * changing it.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.bean.CatalogBean;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

public class BookCatalogAdapter extends RecyclerView.Adapter<IViewHolder> {
    private Context mContext;
    private OnItemClickListener<CatalogBean> mOnItemClickListener;
    /**
     * Replaced whole by setData and may become null, which getItemCount treats as zero rows.
     */
    private List<CatalogBean> mData = new ArrayList<>();

    public BookCatalogAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<CatalogBean> data) {
        this.mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener<CatalogBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets one click listener when it is created. The listener reads the holder's
        // position at tap time, so a recycled row reports the entry it now shows.
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_catalog_item, parent, false);
        final MyViewHolder holder = new MyViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getPosition();
                CatalogBean item = mData.get(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item, v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        // Only the name text is bound; the row's other views keep their layout state.
        holder1.catalogName.setText(mData.get(position).getContenttext());
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    class MyViewHolder extends IViewHolder {
        TextView catalogName;
        RelativeLayout catalogItem;

        public MyViewHolder(View view) {
            super(view);
            catalogName = (TextView) view.findViewById(R.id.tv_catalog_name);
            catalogItem = (RelativeLayout) view.findViewById(R.id.rl_catalog_item);
        }
    }
}
