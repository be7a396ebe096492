/*
 * Lists second-level categories. Each row shows a category name and, beneath it, a FlowLayout that
 * BookClassifyActivity.initFlowLayout fills with that row's sub-list from datas. data and datas
 * are matched by index and set together through setData, which does not notify. Taps report the
 * row's ClassifyBean, and only the last row shows the short divider.
 */
package com.taldabex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldabex.activity.BookClassifyActivity;
import com.taldabex.bean.ClassifyBean;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.elnelio.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class BookClassifySecondAdapter extends RecyclerView.Adapter<BookClassifySecondAdapter.MyViewHolder> {
    private List<ClassifyBean> data = new ArrayList<>();
    /**
     * datas.get(i) holds the children shown under data.get(i).
     */
    private List<List<ClassifyBean>> datas = new ArrayList<>();
    private OnItemClickListener<ClassifyBean> mOnItemClickListener;
    private BookClassifyActivity mContext;

    /**
     * Binding calls initFlowLayout on the activity, so it is kept as the concrete activity type
     * rather than a plain Context.
     */
    public BookClassifySecondAdapter(BookClassifyActivity context) {
        mContext = context;
    }

    public void setData(List<ClassifyBean> data, List<List<ClassifyBean>> datas) {
        this.datas = datas;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener<ClassifyBean> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_classify_detail_item, parent, false);
        final MyViewHolder holder = new MyViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a recycled row reports the item it now
                // shows.
                int position = holder.getIAdapterPosition();
                ClassifyBean item = data.get(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item, v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tv.setText(data.get(position).getCatalogname());
        // datas may be shorter than data. Rows past its end hide their flow layout.
        if (datas.size() - 1 >= position) {
            mContext.initFlowLayout(holder.flow, datas.get(position));
            holder.flow.setVisibility(View.VISIBLE);
        } else {
            // For example, with 3 names and 2 sub-lists, the check 2 - 1 >= 2 fails only for row
            // 2, so only that row hides its flow.
            holder.flow.setVisibility(View.GONE);
        }
        // Only the last row shows the short line. The other rows use INVISIBLE, which keeps the
        // line's space so every row has the same height.
        if (position == data.size() - 1) {
            holder.shortLine.setVisibility(View.VISIBLE);
        } else {
            holder.shortLine.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends IViewHolder {
        TextView tv;
        FlowLayout flow;
        View shortLine;

        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv_classify_name);
            flow = (FlowLayout) view.findViewById(R.id.flowlayout);
            shortLine = view.findViewById(R.id.line_short);
        }
    }
}
