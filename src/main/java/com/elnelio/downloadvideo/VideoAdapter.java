/*
 * Supplies VideoBean rows to a list view and builds a fresh VideoItemView for each row. In catalog
 * mode, tapping a row toggles its selection through VideoUtil.setNodeChecked into checkedList. It
 * also enables or greys out the external download button and reports the all-selected state
 * through the manager's UpdateViewInterface. Outside catalog mode, rows show delete markers while
 * in edit state, and taps feed deleteList through VideoUtil.AddDeleteVideo. removeSuccess takes a
 * deleted bean out of both the data and the delete selection and refreshes the delete button's
 * count.
 */
package com.elnelio.downloadvideo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter{

    private Context mContext;

    private boolean isCatalog=true;//区分目录和管理栏目界面（true目录，false管理）
    private boolean isDownloading=true;//区分正在下载和已下载（true下载中，false已下载）
    // 视频章节目录列表信息
    private ArrayList<VideoBean> mData = new ArrayList<VideoBean>();
    /**
     * The button set by setButtonView. The click handler casts it to Button.
     */
    private View view;
    private TextView manageButton;
    /**
     * Filled by VideoUtil.setNodeChecked. Its size decides whether the download button is enabled.
     */
    private List<VideoBean>checkedList=new ArrayList<VideoBean>();
    private TextView deleteButton;
    private boolean isEditStates=false;//（false 非编辑状态，true 编辑状态）
    /**
     * Beans marked for deletion. removeSuccess keeps this list and the delete button label in step
     * with mData.
     */
    private List<VideoBean>deleteList=new ArrayList<VideoBean>();
    private NotifyDownloadedUpdate notifyDownloadedUpdate;
    public VideoAdapter(Context con) {
        mContext = con;
    }



    public void setEditStates(boolean isEditStates) {
        this.isEditStates = isEditStates;
    }



    public void setDeleteButton(TextView deleteButton) {
        this.deleteButton = deleteButton;
    }



    public List<VideoBean> getDeleteList() {
        return deleteList;
    }



    public void setNotifyDownloadedUpdate(
            NotifyDownloadedUpdate notifyDownloadedUpdate) {
        this.notifyDownloadedUpdate = notifyDownloadedUpdate;
    }

    public ArrayList<VideoBean> getmData() {
        return mData;
    }



    public void setmData(ArrayList<VideoBean> mData) {
        this.mData = mData;
    }



    /**
     * 区分目录和管理栏目界面
     * @param flag
     */
    public void setCatalogFlg(boolean flag){
        isCatalog=flag;
    }
    /**
     * 区分下载已下载界面
     * @param flag
     */
    public void setDownloadingFlg(boolean flag){
        isDownloading=flag;
    }
    /**
     * 设置按钮对象
     * @param view
     */
    public void setButtonView(View view){
        this.view=view;
    }

    public void setManageButton(TextView manageButton) {
        this.manageButton = manageButton;
    }



    public List<VideoBean> getCheckedList() {
        return checkedList;
    }



    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    class Holder{
        TextView tvName;
        TextView downloadStatus;
        ImageView videoCheck;
        RelativeLayout rlVideoCheck;
        ImageView delete;
        RelativeLayout rlDelete;
    }
    @Override
    public View getView(final int position,View convertView, ViewGroup parent) {
        final VideoBean item = mData.get(position);
        // convertView is ignored and a new VideoItemView is built on every call, so no row view is
        // recycled and the Holder lives only for this call.
        convertView = new VideoItemView(mContext);

        Holder holder=new Holder();
        holder.rlVideoCheck=(RelativeLayout) convertView.findViewById(R.id.rl_video_check);
        holder.videoCheck=(ImageView) convertView.findViewById(R.id.video_check);
        holder.delete=(ImageView) convertView.findViewById(R.id.v_delete);
        holder.rlDelete=(RelativeLayout) convertView.findViewById(R.id.rl_delete);
        ((VideoItemView) convertView).setFlag(isCatalog);

        ((VideoItemView) convertView).setManageButton(manageButton);

        ((VideoItemView) convertView).applyData(item);//设置item各个控件的数据

        ((VideoItemView) convertView).setDownloadFlag(isDownloading);


        holder.rlVideoCheck.setClickable(isCatalog);
        if(isCatalog){
            holder.rlVideoCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mData at click time using the captured position. The new check state
                    // is the opposite of vb.isCheck.
                    VideoBean vb=mData.get(position);

                    boolean check=true;
                    if(vb.isCheck){
                        check=false;
                    }
                    VideoUtil.setNodeChecked(vb,check,true,checkedList);//改变选择事件
                    if(view!=null){
                        // A non-empty checkedList makes the button clickable with white text and
                        // the normal background. An empty one disables it, with grey text and the
                        // disabled background.
                        if(checkedList!=null&&checkedList.size()>0){
                            view.setClickable(true);
                            ((Button)view).setTextColor(mContext.getResources().getColor(R.color.white));
                            view.setBackgroundResource(R.drawable.download_video);
                        }else{
                            view.setClickable(false);
                            ((Button)view).setTextColor(mContext.getResources().getColor(R.color.grey));
                            view.setBackgroundResource(R.drawable.video_download_disable_bg);
                        }
                    }
                    // Both branches report only when the manager has an UpdateViewInterface set.
                    if(VideoUtil.isAllCheck(mData)){
                        if(DownloadVideoManager.getInstance().getUpdateViewInterface()!=null)
                            DownloadVideoManager.getInstance().getUpdateViewInterface().notifyUpdateAllCheck(true);
                    }else{
                        if(DownloadVideoManager.getInstance().getUpdateViewInterface()!=null)
                            DownloadVideoManager.getInstance().getUpdateViewInterface().notifyUpdateAllCheck(false);
                    }
                    // Redraws every row to show the new check state.
                    notifyDataSetChanged();
                }

            });

        }else{
            ((VideoItemView) convertView).setAdapter(this);

            // Delete markers are visible only in edit state. The red mark means the bean's
            // isDelete is set; otherwise the mark is grey.
            if(isEditStates){
                holder.rlDelete.setVisibility(View.VISIBLE);
            }else{
                holder.rlDelete.setVisibility(View.GONE);
            }
            // The position is stored as the tag and parsed back in onClick.
            holder.delete.setTag(position);
            if(item.isDelete){
                holder.delete.setImageResource(R.drawable.v_checkmark_red);
            }else{
                holder.delete.setImageResource(R.drawable.v_checkmark_gray);
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoBean vb=mData.get(Integer.parseInt(v.getTag().toString()));
                    VideoUtil.AddDeleteVideo(deleteList, vb, v, deleteButton, mContext);
                }

            });
        }

        // This runs after setOnClickListener, which itself makes the view clickable. The bean's
        // isClickalbe flag therefore decides the final clickable state in both modes.
        holder.rlVideoCheck.setClickable(item.isClickalbe);
        return convertView;
    }

    /**
     * 删除成功操作集合中的数据
     * @param videoBean
     */
    public void removeSuccess(VideoBean videoBean){
        mData.remove(videoBean);
        // The bean leaves mData before the list is invalidated and the registered callback runs.
        notifyDataSetInvalidated();//更新已下载界面
        if(notifyDownloadedUpdate!=null){
            notifyDownloadedUpdate.notifyDownloadedUpdate(videoBean);//更新下载完成后台
        }
        if(deleteList.contains(videoBean)){
            deleteList.remove(videoBean);//集合中删除，下次选中再编辑提示上次有选中
            // The label becomes the v_delete string plus the remaining count in parentheses. For
            // example, three marked beans minus one deleted shows "(2)". deleteButton must be set
            // whenever deleteList holds the bean.
            if(deleteList.size()>0){
                deleteButton.setText(mContext.getResources().getString(R.string.v_delete)+"("+deleteList.size()+")");
            }else{
                deleteButton.setText(mContext.getResources().getString(R.string.v_delete));
            }

        }
    }

    /**
     * Called from removeSuccess after a bean leaves the list.
     */
    public interface NotifyDownloadedUpdate
    {
        /**
         * 已下载视频删除后刷新
         */
        void notifyDownloadedUpdate(VideoBean bean);

    }
}
