/*
 * Binds Type records into rows of a ListView using the common shop list layout: cover, title,
 * author, introduction, two prices and two auxiliary values. A new row has its child views looked
 * up once and kept in a ViewHolder set as the row's tag. A reused row gets that holder back from
 * the tag, so each bind only sets content. The price pair follows a rule: the original price is
 * struck through and shown only when it formats differently from the discount price.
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

import com.taldabex.bean.Type;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;

import java.util.List;

public class BookListAdapter extends BaseAdapter {
    /**
     * Points at whichever row getView is currently filling; each call replaces it.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Type> dataList;

    /**
     * The adapter shares the caller's list object, so its size and contents decide what getCount
     * and getView return.
     */
    public BookListAdapter(List<Type> dataList, Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
        mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Gives zero rows for a null list as well as an empty one.
        return (dataList != null && dataList.size() != 0) ? dataList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Null when there is nothing in the list; otherwise returns the Type at that position.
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
            // Inflated without a parent; the holder is built only here, and recycled rows reuse it
            // from their tag.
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
            // Copies the image's layout height to the content column after setImageLayoutParams,
            // so text and cover line up in height.
            viewHolder.contentLy.getLayoutParams().height = viewHolder.bookImg.getLayoutParams().height;
            convertView.setTag(viewHolder);
        }

        Type type = dataList.get(position);

        BookShopUtil.showAsUrlToImageView(type.getCoverPage(), viewHolder.bookImg);//书籍图片

        viewHolder.bookName.setText(type.getTitle()); //书籍名称

        viewHolder.bookAuthor.setText(type.getAuthor()); //作者

        viewHolder.bookIntroduction.setText(type.getBodyText()); //简介

        String price = BookShopUtil.formatMoney(type.getPrice());//原价
        String discountPrice =  BookShopUtil.formatMoney(type.getDiscountPrice());//现在的价格
        // The check runs on formatted text. Raw values that format to the same string count as
        // equal, and the struck-through original price is hidden.
        if (price.equals(discountPrice)){//如果原价和现价一样就设置原价的控件不显示
            viewHolder.price.setVisibility(View.GONE);
        }else {
            viewHolder.price.setText(price);
            viewHolder.price.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG ); //中划线
            // Setting VISIBLE again is needed because this row may have been recycled from an item
            // where the price view was GONE.
            viewHolder.price.setVisibility(View.VISIBLE);
        }
        viewHolder.discountprice.setText(discountPrice); //价格

        viewHolder.eisbn.setText(type.getEisbn()); //辅助数据

        // The e-ISBN and id are written into the row's own views, so the row view carries them.
        viewHolder.goodId.setText(type.getId()); //辅助数据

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
