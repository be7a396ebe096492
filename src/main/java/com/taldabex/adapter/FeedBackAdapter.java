/*
 * Binds feedback entries to RecyclerView rows, each row holding a nested list of reply views built
 * inside its LinearLayout. setData replaces the backing list and getItemCount reads it.
 * onBindViewHolder casts each holder to MyViewHolder and fills in the name, date and content. It
 * then rebuilds the reply container by inflating one view per reply through createReplyView.
 * Because recycled holders still carry the replies of the entry they last showed, the container is
 * emptied before each rebuild and in the hidden case.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldabex.bean.FeedBackBean;
import com.elnelio.BaseApplication;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言本列表适配器
 */
public class FeedBackAdapter extends RecyclerView.Adapter<IViewHolder> {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Replaced wholesale by setData. getItemCount treats null as zero rows, so onBindViewHolder
	 * only runs when the list exists.
	 */
	private List<FeedBackBean> mData = new ArrayList<FeedBackBean>();

	public FeedBackAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the caller's list itself, not a copy. This method does not notify the RecyclerView,
	 * so the caller must do that after setting data.
	 */
	public void setData(List<FeedBackBean> mData) {
		this.mData = mData;
	}

	/**
	 * 创建回复条目
	 */
	private View createReplyView(FeedBackBean replyBean, boolean isDiverShow) {
		// Inflated without a parent; onBindViewHolder attaches the returned view to the row's
		// reply container.
		View replyView = mInflater.inflate(
				R.layout.adapter_feed_back_reply_item, null);
		TextView replyDate = (TextView) replyView
				.findViewById(R.id.reply_date);
		TextView replyContent = (TextView) replyView
				.findViewById(R.id.reply_content);
		ImageView imBackDivider = (ImageView) replyView
				.findViewById(R.id.im_back_divider);
		replyDate.setText(replyBean.time);
		replyContent.setText(replyBean.content);
		// The divider separates a reply from the next one. onBindViewHolder passes false only for
		// the last reply, so no line trails the list.
		if (isDiverShow) {
			imBackDivider.setVisibility(View.VISIBLE);
		} else {
			imBackDivider.setVisibility(View.GONE);
		}
		return replyView;
	}

	@Override
	public int getItemCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public void onBindViewHolder(IViewHolder holder, int position) {
		// 获取到数据
		FeedBackBean item = mData.get(position);
		// The cast holds because onCreateViewHolder only ever returns MyViewHolder.
		MyViewHolder viewHolder = (MyViewHolder) holder;
		// 用户名
		viewHolder.userName.setText(BaseApplication.getInstance().getLoginUserData().name);
		// 日期
		viewHolder.feedBackDate.setText(item.time);
		// 内容
		viewHolder.feedBackContent.setText(item.content);
		// 回复数
		if (item.replyCount != 0 && item.replyList != null
				&& item.replyList.size() != 0) {
			// Replies show only when replyCount is non-zero and replyList has entries. A count
			// without a list, or a list with a zero count, takes the hidden branch.
			viewHolder.imBackDivider.setVisibility(View.VISIBLE);
			viewHolder.llReply.setVisibility(View.VISIBLE);
			// Drops the reply views left from whatever entry this recycled row showed before.
			viewHolder.llReply.removeAllViews();
			int index = 0;
			// index counts from 1, so with 3 replies the first two get a divider and the third
			// (index == 3 == size) does not.
			int size = item.replyList == null ? 0 : item.replyList.size();
			for (FeedBackBean replyBean : item.replyList) {
				index++;
				if (index == size) {
					viewHolder.llReply.addView(createReplyView(replyBean, false));
				} else {
					viewHolder.llReply.addView(createReplyView(replyBean, true));
				}
			}
		} else {
			// The hidden branch also empties the container, so a recycled row keeps no stale
			// replies for a later bind to reveal.
			viewHolder.imBackDivider.setVisibility(View.GONE);
			viewHolder.llReply.removeAllViews();
			viewHolder.llReply.setVisibility(View.GONE);
		}

	}

	@Override
	public IViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		// Inflated against the parent but not attached, so RecyclerView supplies the layout params
		// and adds the view itself.
		View view = LayoutInflater.from(mContext).inflate(
                R.layout.adapter_feed_back, parent, false);
		return new MyViewHolder(view);
	}

	/**
	 * Looks up the row's child views once per created holder so each bind reuses them.
	 */
	class MyViewHolder extends IViewHolder {

		// 姓名
		TextView userName;
		// 反馈时间
		TextView feedBackDate;
		// 反馈内容
		TextView feedBackContent;
		// 分割线
		ImageView imBackDivider;
		// 回复内容
		LinearLayout llReply;

		public MyViewHolder(View view) {
			super(view);
			userName = (TextView) view.findViewById(R.id.user_name);
			feedBackDate = (TextView) view.findViewById(R.id.feed_back_date);
			feedBackContent = (TextView) view
					.findViewById(R.id.feed_back_content);
			imBackDivider = (ImageView) view.findViewById(R.id.im_back_divider);
			llReply = (LinearLayout) view.findViewById(R.id.ll_reply);
		}

	}

	class Holder {
		// 姓名
		TextView userName;
		// 反馈时间
		TextView feedBackDate;
		// 反馈内容
		TextView feedBackContent;
		// 分割线
		ImageView imBackDivider;
		// 回复内容
		LinearLayout llReply;
	}

}
