/*
 * Shows search results as ListView rows in the same common shop list layout used for goods and
 * book lists. getView either creates a row, looks up its views once and caches them in a
 * ViewHolder tag, or reuses a recycled row's holder. It then fills the views from the SearchInfo
 * at that position. The cover comes from the record's logo file, and the original price is shown
 * struck through only when it formats differently from the discount price.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldabex.bean.SearchInfo;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;

import java.util.List;

public class BookSearchAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Set on each getView call to the current row's holder; it is only valid during that call.
     */
    private ViewHolder viewHolder;
    private List<SearchInfo> dataList;

    /**
     * Holds the caller's list directly, so the adapter shows whatever that list contains when the
     * ListView next asks.
     */
    public BookSearchAdapter(List<SearchInfo> dataList,Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
        mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null or empty result list gives zero rows.
        return (dataList != null && dataList.size() != 0) ? dataList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there are no results; otherwise returns the SearchInfo at that
        // position.
        return (dataList != null && dataList.size() != 0) ? dataList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null != convertView) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.shop_common_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bookImg = (ImageView) convertView.findViewById(R.id.bookImg);
            BookShopUtil.setImageLayoutParams(viewHolder.bookImg, 5, 4, 3, 0 ,0);
            viewHolder.bookName = (TextView) convertView.findViewById(R.id.bookName);
            viewHolder.bookAuthor = (TextView) convertView.findViewById(R.id.bookAuthor);
            viewHolder.bookIntroduction = (TextView) convertView.findViewById(R.id.bookIntroduction);
            viewHolder.discountprice = (TextView) convertView.findViewById(R.id.discountprice);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.eisbn = (TextView) convertView.findViewById(R.id.eisbn);
            viewHolder.goodId = (TextView) convertView.findViewById(R.id.goodId);
            viewHolder.contentLy = (LinearLayout) convertView.findViewById(R.id.contentLy);
            // Copies the image height, after setImageLayoutParams, onto the content column so both
            // share one height.
            viewHolder.contentLy.getLayoutParams().height = viewHolder.bookImg.getLayoutParams().height;
            convertView.setTag(viewHolder);
        }

        SearchInfo searchInfo = dataList.get(position);

        // Search records supply the cover through the logo file field, while the other list
        // adapters use the cover page field.
        BookShopUtil.showAsUrlToImageView(searchInfo.getLogoFile(), viewHolder.bookImg);//书籍图片

        viewHolder.bookName.setText(searchInfo.getTitle()); //书籍名称

        viewHolder.bookAuthor.setText(searchInfo.getAuthor()); //作者

        viewHolder.bookIntroduction.setText(searchInfo.getBodyText()); //简介

        String price = BookShopUtil.formatMoney(searchInfo.getPrice());//原价
        String discountPrice =  BookShopUtil.formatMoney(searchInfo.getDiscountPrice());//现在的价格
        // The comparison uses the formatted strings. If both prices produce the same text, the
        // original price view is hidden and only the discount price shows.
        if (price.equals(discountPrice)){//如果原价和现价一样就设置原价的控件不显示
            viewHolder.price.setVisibility(View.GONE);
        }else {
            viewHolder.price.setText(price);
            viewHolder.price.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG ); //中划线
            // VISIBLE is restored because a recycled row may have hidden this view for a previous
            // result.
            viewHolder.price.setVisibility(View.VISIBLE);
        }
        viewHolder.discountprice.setText(discountPrice); //价格

        viewHolder.eisbn.setText(searchInfo.getEisbn()); //辅助数据

        // The e-ISBN and id go into the row's own text views, so the row view carries the result's
        // identifiers.
        viewHolder.goodId.setText(searchInfo.getId()); //辅助数据

        return convertView;
    }

    private class ViewHolder {
        ImageView bookImg; //书籍图片
        TextView bookName; //书籍名称
        TextView bookAuthor; //作者
        TextView bookIntroduction; //简介
        TextView price; //原价
        TextView discountprice; //折扣价
        TextView eisbn; // 辅助数据1
        TextView goodId; // 辅助数据2
        LinearLayout contentLy; //内容布局
    }

}
