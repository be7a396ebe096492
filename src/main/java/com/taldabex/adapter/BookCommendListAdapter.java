/*
 * Shows book comments in a RecyclerView, either all of them or, unless setIsMore(true) is called,
 * only the first two as a preview. getItemCount caps the row count, and onBindViewHolder hides the
 * grey divider on the last preview row. Taps report the row's comment to an optional listener.
 * Neither setData nor setIsMore notifies the view, so the caller must refresh it afterwards.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldabex.bean.CommentsInfo;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器
 */
public class BookCommendListAdapter extends RecyclerView.Adapter<IViewHolder> {
    private Context mContext;
    private List<CommentsInfo> mData = new ArrayList<>();
    /**
     * False by default, so the adapter starts in two-comment preview mode.
     */
    private boolean isMore;

    public BookCommendListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<CommentsInfo> data) {
        this.mData = data;
    }

    private OnItemClickListener<CommentsInfo> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<CommentsInfo> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 是否是全部评论
     *
     * @param isMore true查看更多
     */
    public void setIsMore(boolean isMore) {
        this.isMore = isMore;
    }


    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_comment_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a recycled row reports its current comment.
                int position = holder.getIAdapterPosition();
                CommentsInfo item = mData.get(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item, v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        CommentsInfo info = mData.get(position);
        // A null entry leaves the row unbound.
        if (info != null) {
            // In preview mode the divider is hidden on the last row shown. With one comment, row 0
            // hides it. With two or more, row 1 hides it and row 0 shows it. In full mode this
            // code leaves the divider as the layout or an earlier bind set it.
            if (!isMore) {
                if (mData.size() == 1) {
                    holder1.greyLine.setVisibility(View.GONE);
                } else if (mData.size() >= 2) {
                    //只显示两条评论
                    if (position == 1) {
                        holder1.greyLine.setVisibility(View.GONE);
                    } else {
                        holder1.greyLine.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder1.content.setText(info.getContent());
            holder1.commentData.setText(info.getCommentDate());
            holder1.commentName.setText(info.getCommentUser());
        }

    }

    @Override
    public int getItemCount() {
        // For example, 5 comments give 2 rows in preview mode and 5 when isMore is true, 1 comment
        // gives 1 row either way, and a null list gives 0.
        int count = 0;
        if (mData != null) {
            if (isMore) {
                count = mData.size();
            } else {
                if (mData.size() > 2) {
                    //只显示两条评论
                    count = 2;
                } else {
                    count = mData.size();
                }
            }
        }
        return count;
    }

    private class ViewHolder extends IViewHolder {
        TextView commentName;
        TextView content;
        TextView commentData;
        View greyLine;

        public ViewHolder(View convertView) {
            super(convertView);
            commentName = (TextView) convertView.findViewById(R.id.tv_comment_name);
            content = (TextView) convertView.findViewById(R.id.tv_comment);
            commentData = (TextView) convertView.findViewById(R.id.tv_comment_time);
            greyLine = convertView.findViewById(R.id.grey_line);
        }
    }
}
