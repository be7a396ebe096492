/*
 * Renders one book row. initView inflates the row layout, gathers its title, author, size and
 * description views into a Holder, and nests a freshly inflated base item view inside the child
 * layout. applyData casts the entity to a BookBean, passes the child layout and the local and edit
 * flags to a new BaseItemViewManager, then fills the text views. Call setLocal and setFlag before
 * applyData, because their values reach the manager only there.
 */
package com.elnelio.itemview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnelio.BookBean;
import com.elnelio.shucheng.R;
import com.elnelio.widget.ExpandableTextView;

public class BookListItemView extends BaseItemView {

	private View contentView;
	private Holder holder;
	boolean isEditStates = false;
	boolean isLocal = true;

	public BookListItemView(Context context) {
		super(context);
	}

	private BaseItemViewManager manager;

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setFlag(boolean isEditStates) {
		this.isEditStates = isEditStates;

	}

	@Override
	protected void initView() {
		contentView = mInflater.inflate(R.layout.book_list_itemview, null);
		addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		holder = new Holder();
		holder.childLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_book_item_layout);
		holder.tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		holder.tvAuthor = (TextView) contentView.findViewById(R.id.tv_author);
		holder.tvDesc = (ExpandableTextView) contentView
				.findViewById(R.id.tv_desc);
		holder.tvSize = (TextView) contentView.findViewById(R.id.tv_booksize);

		// Clearing the child layout first drops anything the layout XML placed there, so only the
		// base view inflated next remains inside it.
		holder.childLayout.removeAllViews();
		View viewLayout = mInflater.inflate(R.layout.main_base_item_view, holder.childLayout,false);
		holder.childLayout.addView(viewLayout);

	}

	private BookBean itemBean;

	@Override
	public void applyData(Object entity) {
		// A null entity changes nothing, so the row keeps showing whatever it displayed before.
		if (entity != null) {
			itemBean = (BookBean) entity;
			// A new manager is built on every call, so flag changes made afterwards do not reach
			// this row until applyData runs again.
			manager = new BaseItemViewManager(mContext, holder.childLayout);
			manager.setLocal(isLocal);
			manager.setFlag(isEditStates);
			manager.applyData(itemBean);

			holder.tvTitle.setText(itemBean.bookName);
			holder.tvAuthor.setText(mContext.getString(R.string.author) + ":"
					+ itemBean.author);
			// A null or empty size hides the size field entirely instead of showing a bare label.
			if (itemBean.bookSize != null && !itemBean.bookSize.isEmpty()) {
				holder.tvSize.setVisibility(View.VISIBLE);
				holder.tvSize.setText(mContext.getString(R.string.size) + ":"
						+ itemBean.bookSize);
			} else {
				holder.tvSize.setVisibility(View.GONE);
			}
			holder.tvDesc.setText(mContext.getString(R.string.desc) + ":"
					+ itemBean.Description);
		}

	}

	class Holder {
		LinearLayout childLayout;
		TextView tvTitle;
		TextView tvSize;
		TextView tvAuthor;
		ExpandableTextView tvDesc;
	}

}
