/*
 * Drives a RecyclerView of catalog names used as a selectable list, where at most one row shows a
 * green marker. onCreateViewHolder inflates each row and wires a click listener that looks up the
 * CatalogInfo at the clicked position and passes it to the registered listener. setPosition
 * records the chosen row and rebinds everything. onBindViewHolder then shows the marker only on
 * the row whose position equals clickPosition.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldabex.bean.CatalogInfo;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

public class BookPopuWindowListAdapter extends RecyclerView.Adapter<IViewHolder>{
    private Context mContext;
    private List<CatalogInfo> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no row shows the marker until setPosition is called.
     */
    private int clickPosition = -1;
    private ViewHolder viewHolder;
    private OnItemClickListener<CatalogInfo> mOnItemClickListener;

    public BookPopuWindowListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the list without notifying; getItemCount reports 0 for a null list.
     */
    public void setData(List<CatalogInfo> mData){
        this.mData = mData;
    }

    public void setOnItemClickListener(OnItemClickListener<CatalogInfo> l){
        this.mOnItemClickListener = l;
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_popuwindow_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, so it reflects the row's current
                // place. The CatalogInfo is fetched before the null check on the listener.
                int position = holder.getIAdapterPosition();
                CatalogInfo catalogInfo = mData.get(position);
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position, catalogInfo, view);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        CatalogInfo catalogInfo = mData.get(position);
        // Null entries in the list leave the recycled row's previous text and marker state as they
        // were.
        if(catalogInfo != null){
            viewHolder.classifyName.setText(mData.get(position).getCatalogName());
            // The marker must be set in both branches because a recycled row may still show it
            // from the row it last displayed.
            if(position == clickPosition){
                viewHolder.greenIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.greenIcon.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return (mData != null)? mData.size() : 0;
    }

    private class ViewHolder extends IViewHolder{
        ImageView greenIcon;
        TextView classifyName;


        public ViewHolder(View convertView) {
            super(convertView);
            this.greenIcon = (ImageView) convertView.findViewById(R.id.iv_green_oval);
            this.classifyName = (TextView) convertView.findViewById(R.id.tv_classify);
        }
    }

    /**
     * Rebinds all rows so that the old marker is cleared and the new one drawn, for example when
     * moving the selection from row 2 to row 5.
     */
    public void setPosition(int position){
        this.clickPosition = position;
        notifyDataSetChanged();
    }

}
