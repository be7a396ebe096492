/*
 * Shows a list of CatalogInfo entries as rows of four text fields and can colour the name of one
 * selected row. Inflated rows are reused through a ViewHolder stored in each row's tag. The
 * selection index and two style flags decide the name colour each time getView binds a row.
 * setSelection and the colour setters only store values, so rows change only when the list next
 * asks for views.
 */
package com.taldabex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldabex.bean.CatalogInfo;
import com.elnelio.shucheng.R;

import java.util.List;

/**
 * 分类列表的适配器
 *
 */
@SuppressLint("ResourceAsColor")
public class BookShopClassifyAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; a null list is treated as empty by getCount and getItem.
	 */
	private List<CatalogInfo> dataList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared field overwritten on every getView call, so it only describes the row currently being
	 * bound.
	 */
	private ViewHolder viewHolder;
	/**
	 * Defaults to 0, so with a style flag on, the first row is highlighted before any setSelection
	 * call.
	 */
	private int selection;

	private boolean isSetSelectionStyle;
	private boolean isSetBackgroundGreen;
	/**
	 * Colours are resolved once in the constructor; the setters below replace these resolved
	 * values, not the resources.
	 */
	private int green;
	private int white;
	private int black;

	public BookShopClassifyAdapter(List<CatalogInfo> dataList, Context context,
			boolean isSetSelectionStyle,boolean isSetBackgroundGreen) {
		this.dataList = dataList;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.green = context.getResources().getColor(R.color.green);
		this.white = context.getResources().getColor(R.color.white);
		this.black = context.getResources().getColor(R.color.black);
		this.isSetSelectionStyle = isSetSelectionStyle;
		this.isSetBackgroundGreen = isSetBackgroundGreen;
	}

	public int getCount() {
		// A null or empty list reports zero rows, so getView is never asked for a position.
		if (dataList == null || dataList.size() == 0) {
			return 0;
		}
		return dataList.size();
	}

	public Object getItem(int position) {
		if (dataList == null || dataList.size() == 0) {
			return null;
		}
		// Positions at or beyond the list size throw IndexOutOfBoundsException from the list
		// itself.
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		if (convertView != null) {
			// A recycled row already carries its ViewHolder in its tag, so no findViewById lookups
			// are repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.shop_classify_item, null);
			viewHolder = new ViewHolder();
			viewHolder.catalogName = (TextView) convertView.findViewById(R.id.catalogName);
			viewHolder.catalogInnercode = (TextView) convertView.findViewById(R.id.catalogInnercode);
			viewHolder.catalogId = (TextView) convertView.findViewById(R.id.catalogId);
			viewHolder.isLeaf = (TextView) convertView.findViewById(R.id.isLeaf);

			convertView.setTag(viewHolder);
		}

		final CatalogInfo catalogInfo = dataList.get(position);
		viewHolder.catalogName.setText(catalogInfo.getCatalogName());
		viewHolder.catalogInnercode.setText(catalogInfo.getCatalogInnerCode());
		viewHolder.catalogId.setText(catalogInfo.getCatalogId());
		viewHolder.isLeaf.setText(catalogInfo.getIsLeaf());
		// isSetSelectionStyle takes priority over isSetBackgroundGreen. For example, with
		// selection 2 and isSetSelectionStyle true, row 2 is green and rows 0, 1 and 3 are black.
		// With only isSetBackgroundGreen, row 2 is white instead. With both flags false, no colour
		// is set here, so a recycled row keeps its earlier text colour.
		if(isSetSelectionStyle){
			// 设置显示分类列表点击时的样式逻辑
			if (selection == position) {
				viewHolder.catalogName.setTextColor(green);
			} else {
				viewHolder.catalogName.setTextColor(black);
			}
		}else{
			if(isSetBackgroundGreen){
				// 设置显示分类列表点击时的样式逻辑
				if (selection == position) {
					viewHolder.catalogName.setTextColor(white);
				} else {
					viewHolder.catalogName.setTextColor(black);
				}
			}
		}
		return convertView;
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * Only stores the index; nothing is redrawn until the adapter's views are rebound.
	 */
	public void setSelection(int selection) {
		this.selection = selection;
	}

	private class ViewHolder {
		TextView catalogName;
		TextView catalogInnercode;
		TextView catalogId;
		TextView isLeaf;
	}

	public boolean isSetSelectionStyle() {
		return isSetSelectionStyle;
	}

	public void setSetSelectionStyle(boolean isSetSelectionStyle) {
		this.isSetSelectionStyle = isSetSelectionStyle;
	}

	public boolean isSetBackgroundGreen() {
		return isSetBackgroundGreen;
	}

	public void setSetBackgroundGreen(boolean isSetBackgroundGreen) {
		this.isSetBackgroundGreen = isSetBackgroundGreen;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getWhite() {
		return white;
	}

	public void setWhite(int white) {
		this.white = white;
	}

	public int getBlack() {
		return black;
	}

	public void setBlack(int black) {
		this.black = black;
	}
}
