/*
 * Fills rows of a ListView with goods records, one list item each. getView either inflates a fresh
 * row and caches its child views in a ViewHolder stored as the row's tag, or reuses a scrolled-off
 * row and reads that holder back. It then copies the record at that position into the cached
 * views. The original price is shown struck through only when it formats differently from the
 * discount price.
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

import com.taldabex.bean.GoodsInfo;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;

import java.util.List;

public class BookGoodsInfoAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call to the holder of the row being filled, so it is meaningful
     * only during that call.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<GoodsInfo> dataList;

    /**
     * Keeps a reference to the caller's list rather than a copy, and gets the inflater from the
     * context's layout inflater service.
     */
    public BookGoodsInfoAdapter(List<GoodsInfo> dataList, Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
        mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never asked for a position in that
        // case.
        return (dataList != null && dataList.size() != 0) ? dataList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; otherwise returns the list element at that
        // position.
        return (dataList != null && dataList.size() != 0) ? dataList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView was built by the else branch below, so its tag is always a
        // ViewHolder from this adapter.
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
            // Reads the image height after setImageLayoutParams has run, so the text column is
            // sized to the same height as the cover.
            viewHolder.contentLy.getLayoutParams().height = viewHolder.bookImg.getLayoutParams().height;
            convertView.setTag(viewHolder);
        }

        GoodsInfo goodsInfo = dataList.get(position);

        BookShopUtil.showAsUrlToImageView(goodsInfo.getCoverPage(), viewHolder.bookImg);//书籍图片

        viewHolder.bookName.setText(goodsInfo.getTitle()); //书籍名称

        viewHolder.bookAuthor.setText(goodsInfo.getAuthor()); //作者

        viewHolder.bookIntroduction.setText(goodsInfo.getBodyText()); //简介

        String price = BookShopUtil.formatMoney(goodsInfo.getPrice());//原价
        String discountPrice =  BookShopUtil.formatMoney(goodsInfo.getDiscountPrice());//现在的价格
        // Both prices are compared as formatted strings, so values that format to the same text
        // count as equal and only the discount price stays visible.
        if (price.equals(discountPrice)){//如果原价和现价一样就设置原价的控件不显示
            viewHolder.price.setVisibility(View.GONE);
        }else {
            viewHolder.price.setText(price);
            viewHolder.price.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG ); //中划线
            // VISIBLE must be set again because a recycled row may still carry GONE from an
            // earlier item whose two prices matched.
            viewHolder.price.setVisibility(View.VISIBLE);
        }
        // The discount price is shown in both branches, so every row displays at least one price.
        viewHolder.discountprice.setText(discountPrice); //价格

        viewHolder.eisbn.setText(goodsInfo.getEisbn()); //辅助数据

        // The e-ISBN and id are written into the row's own text views, so they can be read back
        // from the row view itself.
        viewHolder.goodId.setText(goodsInfo.getId()); //辅助数据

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
