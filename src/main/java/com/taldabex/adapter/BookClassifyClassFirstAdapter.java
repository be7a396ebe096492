/*
 * Lists first-level categories and highlights one selected row with inverted colours. A row tap
 * reports its position and ClassifyBean to the listener. The caller moves the highlight by calling
 * setClickPosition, which rebinds every row.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.bean.ClassifyBean;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

public class BookClassifyClassFirstAdapter extends RecyclerView.Adapter<BookClassifyClassFirstAdapter.MyViewHolder> {
    private Context mContext;
    private List<ClassifyBean> classifyData = new ArrayList<>();
    private OnItemClickListener<ClassifyBean> mOnItemClickListener;
    /**
     * Index of the highlighted row. It defaults to 0, so the first row is highlighted before any
     * setClickPosition call; an index past the end highlights no row.
     */
    private int clickPosition;

    public BookClassifyClassFirstAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ClassifyBean> data) {
        this.classifyData = data;
    }

    public void setOnItemClickListener(OnItemClickListener<ClassifyBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_classify_first_item, parent, false);
        final MyViewHolder holder = new MyViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getPosition();
                // The position is read when the row is tapped, so a recycled holder reports the
                // item it currently shows.
                ClassifyBean item = classifyData.get(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item, v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tv.setText(classifyData.get(position).getCatalogname());
        // Both branches set the text colour and the background, because a recycled holder keeps
        // the colours of the row it showed before. For example, with clickPosition 2, row 2 gets
        // white text on green_light and every other row gets green_light text on white.
        if (clickPosition == position) {
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.itemRl.setBackgroundColor(mContext.getResources().getColor(R.color.green_light));
        } else {
            holder.tv.setTextColor(mContext.getResources().getColor(R.color.green_light));
            holder.itemRl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows classifyData, which setData replaces without notifying.
        return classifyData.size();
    }

    /**
     * 设置点击的位置
     * @param position
     */
    public void setClickPosition(int position) {
        // Rebinding every row clears the old highlight and draws the new one in a single pass.
        // Tapping a row does not call this; the caller must.
        this.clickPosition = position;
        notifyDataSetChanged();
    }

    class MyViewHolder extends IViewHolder {
        TextView tv;
        RelativeLayout itemRl;

        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv_classify_book);
            itemRl = (RelativeLayout) view.findViewById(R.id.classify_first_item);
        }
    }
}
