package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldabex.bean.NewsBean;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息适配器
 *
 */
public class BookSystemMessageAdapter extends RecyclerView.Adapter<IViewHolder> {
	/**
	 * Message list; the tag colour depends on business type and an unread dot marks new messages.
	 */
	private List<NewsBean> mData = new ArrayList<NewsBean>();
	private OnItemClickListener<NewsBean> mOnItemClickListener;
	private Context mContext;
	
	public BookSystemMessageAdapter(Context context) {
		mContext = context;
	}
	/**
	 * Stores the given list without copying or notifying; the caller must refresh the view.
	 */
	public void setData(List<NewsBean> data) {
		mData = data;
	}

	public void setOnItemClickListener(OnItemClickListener<NewsBean> onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_system_message, parent, false);
		final ViewHolder holder = new ViewHolder(view);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the row is clicked because holders are reused across
				// positions.
				final int position = holder.getIAdapterPosition();
				NewsBean item = mData.get(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(position, item, v);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(IViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		NewsBean item = mData.get(position);
		if (item != null) {
			viewHolder.messageDate.setText(item.getAddtime());
			viewHolder.messagTitle.setText(item.getTitle());
			viewHolder.messageType.setText(item.getBusinesstypename());

			// Each known business type has its own tag colour. Unknown types and null fall through
			// to the last colour, and equals is called on the constant so a null type is handled.
			if ("AuthorizeBusiness".equals(item.getBusinesstype())) {//授权消息
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.v_green));
			} else if ("BranchApplyBusiness".equals(item.getBusinesstype())) {//审核消息
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.text_cccccc));
			} else if ("BranchInviteBusiness".equals(item.getBusinesstype())) {//审核邀请
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.catalog_expand));
			} else if ("BookMessageBusiness".equals(item.getBusinesstype())) {//图书相关
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_ffb400));
			} else if ("CreateOrderBusiness".equals(item.getBusinesstype())) {//订单消息
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_d1a1a1));
			} else if ("OrderMailBusiness".equals(item.getBusinesstype())) {//邮寄消息
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_a89567));
			} else if ("RemindUserBusiness".equals(item.getBusinesstype())) {//提醒信息
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.v_red));
			} else if ("ExchangeCardBusiness".equals(item.getBusinesstype())) {//激活消息
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_20546c));
			} else{//其他
				viewHolder.messageType.setBackgroundColor(mContext.getResources().getColor(R.color.color_9d904a));
			}
			// Read state comes from the display status name compared with a fixed string, not from
			// a flag. INVISIBLE keeps the dot's space so titles stay aligned.
			if ("已查看".equals(item.getStatusname())) {//已读
				viewHolder.messageIcon.setVisibility(View.INVISIBLE);
			} else {//未读
				viewHolder.messageIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	private class ViewHolder extends IViewHolder {
		ImageView messageIcon;//未读标记
		TextView messageType;//消息类型title
		TextView messageDate;//消息时间
		TextView messagTitle;//消息标题

		public ViewHolder(View convertView) {
			super(convertView);
			messageIcon = (ImageView) convertView.findViewById(R.id.im_system_not_read);
			messageType = (TextView) convertView.findViewById(R.id.tv_message_type);
			messageDate = (TextView) convertView.findViewById(R.id.tv_date);
			messagTitle = (TextView) convertView.findViewById(R.id.message_title);
		}
	}
}
