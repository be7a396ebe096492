/*
 * Drives a RecyclerView that mixes section-title rows and book rows in one list. getItemViewType
 * decides the row kind from each record: a record with a catalog name is a title, and one without
 * is a book. onCreateViewHolder inflates the matching layout and attaches a click listener.
 * onBindViewHolder asks for the type again and fills only the views that belong to that layout.
 * Clicks go to the registered OnItemClickListener with the row position and the view type as a
 * string.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.bean.GoodsInfo;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.taltevel.common.imagecache.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class BookHomePageRecyclerViewAdapter extends RecyclerView.Adapter<BookHomePageRecyclerViewAdapter.MyViewHolder> {

    private List<GoodsInfo> data = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener<String> mOnItemClickListener;
    private int clickPosition;


    public BookHomePageRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller must refresh
     * the view after changing data.
     */
    public void setData(List<GoodsInfo> list){
        this.data = list;
    }

    public void setOnItemClickListener(OnItemClickListener<String> l){
        this.mOnItemClickListener = l;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = null;
        // The viewType here is an ordinal from getItemViewType, so 0 picks the title layout and
        // any other value picks the book row layout.
        if(viewType == ITEM_TYPE.TITLE_ITEM.ordinal()){
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_page_title_item, parent, false);
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_item, parent, false);
        }

        final MyViewHolder holder = new MyViewHolder(view);
        // The listener captures the holder, not a position, so the position is read when the click
        // happens and stays current after rows move.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getPosition();
                int type = viewType;
                if(mOnItemClickListener != null){
                    // The type is passed as text, for example "0" for a title row and "1" for a
                    // book row, so listeners compare it against those ordinals.
                    mOnItemClickListener.onItemClick(position, String.valueOf(type), view);
                }
            }
        });
        return holder;
    }

    /**
     * item类型
     */
    public enum ITEM_TYPE{
        /**
         * The ordinals TITLE_ITEM = 0 and LIST_ITEM = 1 serve as the RecyclerView view type ids.
         */
        TITLE_ITEM,LIST_ITEM
    }

    @Override
    public int getItemViewType(int position) {
        // A null catalog name marks a book row; any non-null name, even an empty one, makes the
        // row a section title.
        if(data.get(position).getCatalogName()== null){
            return ITEM_TYPE.LIST_ITEM.ordinal();
        }else{
            return ITEM_TYPE.TITLE_ITEM.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int type = getItemViewType(position);
        if(type == ITEM_TYPE.TITLE_ITEM.ordinal()){
            String catalogDes = data.get(position).getCatalogName();
            holder.titleName.setText(catalogDes);
            // The title colour is chosen by comparing the catalog name against localized string
            // resources. A name that matches none of the four leaves the text colour unchanged.
            if(mContext.getResources().getString(R.string.reference_book).equals(catalogDes)){
                holder.titleName.setTextColor(mContext.getResources().getColor(R.color.blue_light));

            }else if (mContext.getResources().getString(R.string.science_books).equals(catalogDes)){
                holder.titleName.setTextColor(mContext.getResources().getColor(R.color.red_light));

            }else if(mContext.getResources().getString(R.string.ebooks).equals(catalogDes)){
                holder.titleName.setTextColor(mContext.getResources().getColor(R.color.green_light));

            }else if(mContext.getResources().getString(R.string.new_books).equals(catalogDes)){
                holder.titleName.setTextColor(mContext.getResources().getColor(R.color.yellow_light));
            }

        }else{
            holder.bookName.setText(data.get(position).getTitle());
            // The author line gets a fixed prefix, and the price gets a currency sign; both values
            // are used without formatting.
            holder.author.setText("主编："+data.get(position).getAuthor());
            holder.bookDes.setText(data.get(position).getBodyText());
            holder.bookPrice.setText("￥"+data.get(position).getDisCountPrice());
            // The cover address is formed by appending the record's cover path to a fixed base,
            // and ImageFetcher loads that address into the icon.
            ImageFetcher.getInstance(mContext).loadImage("http://covers.example/"+data.get(position).getCoverPage(),holder.bookIcon);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Stores the position and rebinds every row through notifyDataSetChanged.
     */
    public void setClickPosition(int position){
        this.clickPosition = position;
        notifyDataSetChanged();
    }

    /**
     * One holder type serves both layouts. findViewById returns null for views that are not in the
     * inflated layout, so binding touches only the fields that match the row type.
     */
    class MyViewHolder extends IViewHolder{
        RelativeLayout itemRl;
        TextView titleName;

        TextView bookName;
        TextView catalogDes;
        TextView author;
        TextView bookDes;
        TextView bookPrice;
        ImageView bookIcon;

        public MyViewHolder(View view) {
            super(view);
            this.titleName = (TextView) view.findViewById(R.id.tv_reference_book);
            //图书相关
            this.bookName = (TextView) view.findViewById(R.id.tv_book_name);
            this.catalogDes = (TextView) view.findViewById(R.id.tv_catalog_des);
            this.author = (TextView) view.findViewById(R.id.tv_book_author);
            this.bookDes = (TextView) view.findViewById(R.id.tv_book_description);
            this.bookPrice = (TextView) view.findViewById(R.id.tv_book_price);
            this.bookIcon = (ImageView) view.findViewById(R.id.iv_book_icon);
        }
    }
}
