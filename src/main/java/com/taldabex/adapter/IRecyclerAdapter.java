/*
 * Binds a list of goods to RecyclerView rows with title, author, description, price and cover, and
 * lets the user cancel a book's collection from its row. A tap on the collection icon sends a
 * cancel request through BookDetailRequest. The reply goes to an inner listener, which finds the
 * book's current index in mData, stores it in the shared position field and hands the reply to the
 * adapter's own onResult. onResult parses the JSON reply and, when its result is "1", removes the
 * book at that stored index, refreshes the list and shows the reply's message as a toast. Taps
 * elsewhere on the row go to the listener from setOnItemClickListener.
 */
package com.taldabex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldabex.bean.GoodsInfo;
import com.taldabex.login.UserBean;
import com.taldabex.request.BookDetailRequest;
import com.taldabex.utils.BookShopConstants;
import com.taldabex.utils.BookShopUtil;
import com.elnelio.BaseApplication;
import com.elnelio.recyclerview.IViewHolder;
import com.elnelio.recyclerview.OnItemClickListener;
import com.elnelio.shucheng.R;
import com.taltevel.common.http.TaskEntity;
import com.taltevel.common.imagecache.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IRecyclerAdapter extends  RecyclerView.Adapter<IViewHolder> implements TaskEntity.OnResultListener {
    private List<GoodsInfo> mData = new ArrayList<GoodsInfo>();
    private Context mContext;
    /**
     * Index read by onResult to choose the row to remove; the reply listener sets it to the book's
     * current index just before calling onResult.
     */
    private int position;

    public IRecyclerAdapter(Context context){
        mContext=context;
    }

    public void setData(List<GoodsInfo> data){
        // Keeps the caller's list, so the removals done by onResult also change the caller's list.
        this.mData = data;
    }

    // 点击事件回调
    private OnItemClickListener<GoodsInfo> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<GoodsInfo> listener){
        this.mOnItemClickListener = listener;
    }


    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_listview_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position through getIAdapterPosition at click time, because this
                // listener is attached once per created holder and outlives rebinds.
                int position = holder.getIAdapterPosition();
                GoodsInfo item = mData.get(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, item, v);
                }
            }
        });

        return holder;

    }

    @Override
    public void onBindViewHolder(IViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        GoodsInfo item = mData.get(position);
        if (item!=null) {
        	// The title prefers bookname and falls back to title when bookname is empty.
        	if (BookShopUtil.isEmpty(item.getBookname())) {
        		viewHolder.title.setText(item.getTitle());
			} else {
				viewHolder.title.setText(item.getBookname());
			}
        	
        	// The author line uses author first, then authorname. When both are empty, setText is
        	// not called.
        	if (BookShopUtil.isEmpty(item.getAuthor())) {
				if (!BookShopUtil.isEmpty(item.getAuthorname())) {
					viewHolder.author.setText("主编："+item.getAuthorname());
				}
			} else {
				viewHolder.author.setText("主编："+item.getAuthor());
			}
        	
        	// The description falls back to the ISBN when the body text is empty.
        	if (BookShopUtil.isEmpty(item.getBodyText())) {
				viewHolder.des.setText("ISBN："+item.getEisbn());
			} else {
				viewHolder.des.setText(item.getBodyText());
			}
        	
        	
        	// The price is set only when the discount price is non-null and non-empty;
        	// BookShopUtil.formatMoney produces the shown text.
        	if (item.getDisCountPrice() != null
        			&& !item.getDisCountPrice().equals("")) {
        		viewHolder.disPrice.setText(BookShopUtil.formatMoney(item
        				.getDisCountPrice()));
        	}

        	// A non-null favour date marks the item as collected. The price view is reused to show
        	// the formatted date, overwriting any price set above, and the cancel icon is made
        	// visible.
        	if (item.getFavordate() != null) {
        		viewHolder.disPrice.setText(String.format(mContext.getResources().getString(R.string.favor_date), item.getFavordate()));
        		viewHolder.collection.setVisibility(View.VISIBLE);
        	}
        	// 封面地址未变时不重新加载
            String tag = (String) viewHolder.bookIcon.getTag(R.id.coverpage_uri);
            String imageUrl = "http://covers.shop.example/" + item.getCoverPage();
            // The tag holds the URL last requested for this ImageView. On a mismatch the
            // placeholder is set first, clearing the previous item's cover, then the tag is
            // updated and a new load starts.
            if(!(imageUrl.equals(tag))){
                viewHolder.bookIcon.setImageResource(R.drawable.timg);
                viewHolder.bookIcon.setTag(R.id.coverpage_uri,imageUrl);
                ImageFetcher.getInstance(mContext).loadImage(imageUrl, viewHolder.bookIcon);
            }

            // The listener is replaced on every bind and captures the position this row was bound
            // at.
            viewHolder.collection.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// The request keeps this row's book, and its current position is looked up
        			// again when the server confirms.
        			sendCancelCollectionRequest(position);
        			setPositon(position);
        		}
        	});
		}

    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    private class ViewHolder extends IViewHolder {

        TextView title;
        TextView author;
        TextView des;
        TextView disPrice;
        ImageView bookIcon;
        ImageView collection;

        public ViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.tv_book_name);
            author = (TextView) convertView.findViewById(R.id.tv_book_author);
            des = (TextView) convertView.findViewById(R.id.tv_book_description);
            disPrice = (TextView) convertView.findViewById(R.id.tv_book_price);
            bookIcon = (ImageView) convertView.findViewById(R.id.iv_book_icon);
            collection = (ImageView) convertView.findViewById(R.id.iv_colletion);
        }

    }

    /**
     * 发送取消收藏的请求
     */
    private void sendCancelCollectionRequest(int position) {
        UserBean loginUser = BaseApplication.getInstance().getLoginUserData();
        // CANCEL_COLLECTION_TASK marks this request; onResult acts only on replies with that id.
        final GoodsInfo item = mData.get(position);
        // Sends the ISBN, user id, a null argument, the goods id and the user name. The inner
        // listener sits between the request and this adapter so the index can be recomputed before
        // onResult runs.
        BookDetailRequest.sendRequest(item.getEisbn(), loginUser.id, null, item.getId(), loginUser.name, BookShopConstants.CANCEL_COLLECTION_TASK, new TaskEntity.OnResultListener() {
            @Override
            public void onResult(Object result) {
                // indexOf on the captured item finds where the book sits now. If it was at 3 and
                // an earlier cancel removed row 1, it is now at 2. If the book is gone (index -1),
                // the reply is dropped and no toast is shown.
                int index = mData.indexOf(item);
                if (index >= 0) {
                    setPositon(index);
                    IRecyclerAdapter.this.onResult(result);
                }
            }

            @Override
            public void onError(Object result) {
                // Errors go to the adapter's onError, whose body is empty.
                IRecyclerAdapter.this.onError(result);
            }
        });

    }

    private void setPositon(int position){
        this.position = position;
    }

    @Override
    public void onResult(Object result) {

        if (result != null) {
            // taskId selects which reply this is, and outObject carries its JSON text.
            TaskEntity sendOrder = (TaskEntity) result;
            if (sendOrder.taskId == BookShopConstants.CANCEL_COLLECTION_TASK && sendOrder.outObject != null) {
                try {
                    JSONObject jsonObject = new JSONObject(sendOrder.outObject.toString());

                    // Only a result of "1" removes the row; any other value still leads to the
                    // server's message toast.
                    if ("1".equals(jsonObject.getString("result"))) {
                        // 从列表中删除
                        mData.get(position).setHasfavor("0");
                        mData.remove(position);
                        // A full refresh rebinds every row, which also renews the positions
                        // captured by the collection listeners after the shift.
                        notifyDataSetChanged();

                    }
                    // Shown whether or not a removal happened. A reply missing result or message
                    // throws JSONException, which is caught below, so no toast appears.
                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    @Override
    public void onError(Object result) {

    }

}
