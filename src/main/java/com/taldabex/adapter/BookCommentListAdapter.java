/*
 * A ListView adapter that shows each book comment as a row with the commenter and the comment
 * text. A null or empty list still yields one row inflated from an empty-view layout, so the list
 * shows a placeholder instead of nothing. getCount, getItem and getView all branch on the same
 * non-empty check, so they agree on which mode is active.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldabex.bean.CommentsInfo;
import com.elnelio.shucheng.R;

import java.util.List;

public class BookCommentListAdapter extends BaseAdapter {

    private List<CommentsInfo> commentsInfoList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it refers only to the holder of the row built last.
     */
    private BookCommentListAdapter.ViewHolder viewHolder;

    //定义构造函数
    public BookCommentListAdapter(List<CommentsInfo> commentsInfoList, Context context) {
        this.commentsInfoList = commentsInfoList;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //定义ViewHolder
    private class ViewHolder {
        TextView commentUser;
        TextView bookComment;
    }

    @Override
    public int getCount() {
        if (commentsInfoList != null && commentsInfoList.size() != 0) {
            return commentsInfoList.size();
        } else {
            // One placeholder row stands in for a null or empty list.
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        if (commentsInfoList != null && commentsInfoList.size() != 0) {
            return commentsInfoList.get(position);
        }
        // The placeholder row has no comment behind it, so null is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (commentsInfoList != null && commentsInfoList.size() != 0) {
            // A new row view is inflated on every call, and its holder is stored as the view's
            // tag.
            view = mInflater.inflate(R.layout.shop_book_comment_item, null);
            viewHolder = new BookCommentListAdapter.ViewHolder();

            viewHolder.commentUser = (TextView) view.findViewById(R.id.commentUser);
            viewHolder.bookComment = (TextView) view.findViewById(R.id.bookComment);

            view.setTag(viewHolder);

            CommentsInfo commentsInfo = commentsInfoList.get(position);
            viewHolder.commentUser.setText(commentsInfo.getCommentUser());
            viewHolder.bookComment.setText(commentsInfo.getContent());

        } else {
            // This fills the single placeholder row that getCount reports when there are no
            // comments.
            view = mInflater.inflate(R.layout.shop_empty_view, null);
        }
        return view;
    }
}
