/*
 * Binds one thumbnail per ImageBean for the horizontal PPT strip. The item at currentPosition is
 * outlined in the selected color and the rest in white, and taps are reported through
 * OnItemClickListener. Each thumbnail comes from a file at imgPath plus ".short" when that
 * decodes. Otherwise it is built from the decrypted full image, bounded to 100 by 120 dp, and
 * passed with that file to compressImageWithQualityAndSave. Callers set currentPosition and then
 * call notifyDataSetChanged so every item re-binds with the new outline.
 */
package com.elnelio.reader.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnelio.reader.ImageBean;
import com.elnelio.shucheng.R;
import com.elnelio.unity.BitmapUtils;
import com.elnelio.unity.ImageDecryptUtil;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.DeviceUtil;

import java.io.File;
import java.util.List;

public class ThumbnailRecyclerViewAdapter extends RecyclerView.Adapter<ThumbnailRecyclerViewAdapter.ViewHolder> {
    private List<ImageBean> mDatas;
    /**
     * Index of the outlined item; setting it alone redraws nothing.
     */
    private int currentPosition;
    private Context mContext;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imThumb ;
        RelativeLayout rlBorder;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    private OnItemClickListener mItemClickListener;

    public void setmItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public ThumbnailRecyclerViewAdapter(Context context, List<ImageBean> datas) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip instead of failing.
        if (mDatas==null){
            return 0;
        }else{
            return mDatas.size();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        ImageBean imBean = mDatas.get(position);
        Bitmap bm = null;
        try {
            // BitmapFactory.decodeFile returns null when the cached file is missing or unreadable,
            // which sends binding down the build path below.
            bm = BitmapFactory.decodeFile(imBean.imgPath+".short");
            if (bm==null){
                //初始化压缩图片
                byte[] bitmapByte = Base64.decode(ImageDecryptUtil.decryptImageToByte(imBean.imgPath), Base64.DEFAULT);
                // dip2px turns the 100 by 120 dp bounds into pixels for the current screen
                // density.
                bm = BitmapUtils.getImageWithBounds(bitmapByte, DeviceUtil.dip2px(100), DeviceUtil.dip2px(120));
                if (bm!=null) {
                    bm = BitmapUtils.compressImageWithQualityAndSave(bm, 20, imBean, new File(imBean.imgPath + ".short"));
                }
            }
        } catch (Exception e) {
            // Any failure leaves bm null, so the thumbnail shows empty while the outline and click
            // are still bound.
            e.printStackTrace();
        }
        if (position == currentPosition){
            viewHolder.rlBorder.setBackgroundDrawable(Utils2_1.getShape(mContext.getResources().getColor(R.color.ppt_selected)));
        }else{
            viewHolder.rlBorder.setBackgroundDrawable(Utils2_1.getShape(mContext.getResources().getColor(R.color.white)));
        }
        viewHolder.imThumb.setImageBitmap(bm);
        // The listener keeps the position from this bind, which stays current because the activity
        // re-binds every item on each change.
        viewHolder.imThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(viewHolder.imThumb, position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ppt_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(convertView);
        // Child views are looked up once here; the ViewHolder constructor leaves both fields null
        // until this runs.
        viewHolder.imThumb = convertView.findViewById(R.id.im_ppt_item);
        viewHolder.rlBorder=convertView.findViewById(R.id.rl_border);
        return viewHolder;
    }
}
