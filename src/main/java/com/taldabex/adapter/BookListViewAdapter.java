/*
 * A ListView adapter that reports three rows whenever it holds any data, and none when the list is
 * null or empty. getView inflates or reuses the row layout and returns it without writing any
 * record data into it. The holder class has no fields.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldabex.bean.GoodsInfo;
import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

public class BookListViewAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private ViewHolder viewHolder;
    /**
     * Starts as an empty list, so getCount returns 0 until setData supplies a non-empty one.
     */
    private List<GoodsInfo> mData = new ArrayList<>();

    public BookListViewAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged.
     */
    public void setData(List<GoodsInfo> mData){
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // The row count is fixed at 3 for any non-empty list, whatever its actual size; for
        // example, a list of 10 items still shows 3 rows.
        return (mData !=null && mData.size()!=0)?3:0;
    }

    @Override
    public Object getItem(int position) {
        // Null for a null or empty list; otherwise returns the element of mData at that position.
        return (mData != null && mData.size() != 0) ? mData.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row gets its tag back, and a new row is inflated and tagged. The row content
        // comes only from the layout.
        if(convertView != null){
            viewHolder = (ViewHolder)convertView.getTag();
        }else{
            convertView = mInflater.inflate(R.layout.layout_listview_item, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    private class ViewHolder{
    }
}
