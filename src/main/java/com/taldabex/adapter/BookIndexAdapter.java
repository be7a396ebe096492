/*
 * Fills grid or list cells for a book index from Type records, showing a cover, a title, one price
 * and two auxiliary values. getView reuses a recycled cell's cached ViewHolder through its tag, or
 * inflates a new cell and caches its views, then binds the record at that position. Which price is
 * shown depends on a BookShopUtil.isEmpty check on the record's original price.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldabex.bean.Type;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.shucheng.R;

import java.util.List;

public class BookIndexAdapter extends BaseAdapter{
    /**
     * Overwritten on each getView call with the holder of the cell being bound; it has no meaning
     * between calls.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Type> dataList;

    public BookIndexAdapter(List<Type> dataList, Context mContext) {
        this.dataList = dataList;
        this.mContext = mContext;
        mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Null and empty lists both report zero cells.
        return (dataList != null && dataList.size() != 0) ? dataList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise returns the Type at that position.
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
            // Uses the home-page book item layout, which is a different layout from the one used
            // by the list adapters in this package.
            convertView = mInflater.inflate(R.layout.shop_home_page_book_item, null);
            viewHolder = new ViewHolder();
            viewHolder.bookImage = (ImageView) convertView.findViewById(R.id.bookImg);
            // The image layout params are set once, when the cell is created, so recycled cells
            // keep that size.
            BookShopUtil.setImageLayoutParams(viewHolder.bookImage, 5, 4, 3, 0 ,0);
            viewHolder.bookName = (TextView) convertView.findViewById(R.id.bookName);
            viewHolder.bookPrice = (TextView) convertView.findViewById(R.id.bookPrice);
            viewHolder.eisbn = (TextView) convertView.findViewById(R.id.eisbn);
            viewHolder.goodId = (TextView) convertView.findViewById(R.id.goodId);
            convertView.setTag(viewHolder);
        }

        // Reads directly from dataList, relying on getCount to keep positions inside the list.
        Type type = dataList.get(position);
        BookShopUtil.showAsUrlToImageView(type.getCoverPage(),viewHolder.bookImage);
        viewHolder.bookName.setText(type.getTitle()); //书籍名称
        if (BookShopUtil.isEmpty(type.getPrice())){
            viewHolder.bookPrice.setText(BookShopUtil.formatMoney(type.getPrice()));
        }else {
            viewHolder.bookPrice.setText(BookShopUtil.formatMoney(type.getDiscountPrice()));
        }

        // The e-ISBN and id are stored in the cell's own text views, so the cell carries the
        // record's identifiers.
        viewHolder.eisbn.setText(type.getEisbn()); //辅助数据
        viewHolder.goodId.setText(type.getId()); //辅助数据
        return convertView;
    }

    private class ViewHolder {
        ImageView bookImage; //书籍图片
        TextView bookName;
        TextView bookPrice;
        TextView eisbn; // 辅助数据1
        TextView goodId; // 辅助数据2
    }

}
