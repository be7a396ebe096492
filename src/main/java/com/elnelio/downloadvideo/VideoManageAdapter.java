/*
 * Backs a two-level expandable list of downloaded videos: each group is a book name, and its
 * children are that book's VideoBean entries. The data is held as parallel lists, where group i
 * owns child list i. The view-building and count methods read only the display pair, which
 * setFilterText points either at the full lists or at freshly built filtered copies. Child rows
 * open their video through a decrypt-then-launch step, or in edit mode toggle the bean in a shared
 * delete list via VideoUtil.AddDeleteVideo. addSuccessDownload appends new downloads to the full
 * lists.
 */
package com.elnelio.downloadvideo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.video.VideoActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.MediaDecryptUtil;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.DirectoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表适配器
 */
public class VideoManageAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Stores the caller's list objects by reference, so the display pair starts as the very same
	 * objects, and later additions through addSuccessDownload also change the caller's lists.
	 */
	public VideoManageAdapter(Context context, List<String> groupList,
			List<List<VideoBean>> childList) {
		super();
		this.mContext = context;
		this.groupList = groupList;
		this.displayGroupList = groupList;
		this.childList = childList;
		this.DisplayChildList = childList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

	}

	private Context mContext;
	/** 书名列表 */
	private List<String> groupList = new ArrayList<String>();
	/** 过滤后的目录名列表 */
	private List<String> filterGroupList = new ArrayList<String>();
	/** 要显示的目录名列表 */
	private List<String> displayGroupList = new ArrayList<String>();
	/** 所有目录列表 */
	private List<List<VideoBean>> childList = new ArrayList<List<VideoBean>>();
	/** 过滤后的所有目录列表 */
	private List<List<VideoBean>> filterChildList = new ArrayList<List<VideoBean>>();
	/** 要显示的所有目录列表*/
	private List<List<VideoBean>> DisplayChildList = new ArrayList<List<VideoBean>>();
	/**要删除视频列表*/
	private List<VideoBean> deleteList = new ArrayList<VideoBean> ();
	private LayoutInflater mInflater;
	/** 是否编辑状态*/
	private boolean isEditStates = false;
	private String filterText = "";
	private TextView deleteButton;
	
	/**
	 * Matches by case-sensitive substring on each child's name, and groups left with no match are
	 * dropped, so group positions shift. Example: groups [A, B] with children [[intro, lesson 1],
	 * [demo]] and the text "lesson" give groups [A] and children [[lesson 1]]. A null or empty
	 * text restores the full lists. The view is not refreshed here, so calling
	 * notifyDataSetChanged is left to the caller.
	 */
	public void setFilterText(String filterText){
		this.filterText = filterText;
		if(filterText!=null && !TextUtils.isEmpty(filterText)){
			// The filter lists are reused and cleared on each call, so the display pair is
			// repointed below even when nothing matched.
			filterChildList.clear();
			filterGroupList.clear();
			List<VideoBean> childerSecond = null;
			for (int i = 0; i < childList.size(); i++) {
				childerSecond = new ArrayList<VideoBean>();
				boolean ishave = false;
				for(int j = 0;j<childList.get(i).size();j++){
					if(childList.get(i).get(j).name.contains(filterText)){
						ishave = true;
						childerSecond.add(childList.get(i).get(j));
					}
				}
				if(ishave){
					filterChildList.add(childerSecond);
					filterGroupList.add(groupList.get(i));
				}
			}
			// An empty result still becomes the display set, so zero groups are shown along with
			// the toast.
			if(filterChildList.isEmpty()){
				Toast.makeText(mContext, "没有找到您要找的视频", Toast.LENGTH_SHORT).show();
			}
			DisplayChildList = filterChildList;
			displayGroupList = filterGroupList;
		}else{
			this.DisplayChildList = childList;
			this.displayGroupList = groupList;
		}
	}
	
	/**
	 * Only read in getChildView, so rows show the new state once the list redraws.
	 */
	public void setEditStates(boolean isEditStates){
		this.isEditStates = isEditStates;
	}
	
	public void setDeleteButton(TextView deleteButton){
		this.deleteButton = deleteButton;
	}
	
	public List<VideoBean> getDeleteList(){
		return deleteList;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Positions index the display lists, so while a filter is active they differ from
		// positions in the full lists.
		return DisplayChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new VideoItemView is built on every call and convertView is ignored, so no row state
		// survives recycling. The keyed tags store the group and child position. getGroupView
		// stores -1 under the child key, so code reading these tags can tell group rows from child
		// rows.
		final VideoBean videoBean = DisplayChildList.get(groupPosition).get(childPosition);
		VideoItemView itemView = new VideoItemView(mContext);
		itemView.setTag(R.id.tv_name, groupPosition);
		itemView.setTag(R.id.video_image,childPosition);
		itemView.setFlag(false);
		itemView.setDownloadFlag(false);//值区一次下载还是二次下载
		itemView.applyData(videoBean);
		convertView = itemView;
		
		RelativeLayout rlDelete = (RelativeLayout)itemView.findViewById(R.id.rl_delete);
		ImageView delete = (ImageView)itemView.findViewById(R.id.v_delete);
		if(isEditStates){
			rlDelete.setVisibility(View.VISIBLE);
		}else{
			rlDelete.setVisibility(View.GONE);
		}
		
		// The checkmark mirrors isDelete, which AddDeleteVideo keeps in step with membership in
		// deleteList.
		if(videoBean.isDelete){
			delete.setImageResource(R.drawable.v_checkmark_red);	
		}else{
			delete.setImageResource(R.drawable.v_checkmark_gray);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openDownloadedVedio(videoBean);
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are display positions, valid only for the filter in effect at click time.
				// deleteButton must already be set through setDeleteButton, since AddDeleteVideo
				// writes its label.
				videoBean.groupPosition = groupPosition;
				videoBean.childPosition = childPosition;
				VideoUtil.AddDeleteVideo(deleteList,videoBean, v,deleteButton,mContext);
			}
		});
		
		
		
		return convertView;
	}
	
	/**
	 * Resolves the file as rootPath + "/" + serviceBookId + "/" + path and passes its absolute
	 * path to MediaDecryptUtil.decryptMedia with argument 1. It then starts VideoActivity with
	 * that path, the current system date as begin_time, the ISBN, an empty title and the relative
	 * path. A null file does nothing, and any exception is only printed, so the user sees no
	 * message.
	 */
	private void openDownloadedVedio(VideoBean videoBean) {
		// 本地打开
		String path = videoBean.path;
		String bookId = videoBean.serviceBookId;
		String mEisbn = videoBean.isbn;
		String name = videoBean.name;
			try {
				File file = DirectoryUtil.getInstance().getFileByPath(
						ReaderUtil.rootPath,
						"/" + bookId + "/" + path);
				if(file!=null){
					MediaDecryptUtil.decryptMedia(file.getAbsolutePath(), 1);
					Intent intent = new Intent(mContext, VideoActivity.class);
					intent.putExtra("video_url", file.getAbsolutePath());
					intent.putExtra("begin_time", Utils2_1.getSystemDate());
					intent.putExtra("eisbn", mEisbn);
					intent.putExtra("title", "");
					intent.putExtra("path", path);
					mContext.startActivity(intent);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	}

	@Override
	public int getChildrenCount(int groupPosition) {	
		return DisplayChildList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return displayGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return displayGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		String name = displayGroupList.get(groupPosition);

		// The holder is stored as the view's plain tag on first inflation and read back from
		// recycled views; the keyed tags set afterwards sit alongside it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_video_group, null);
			holder = new GroupHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.imExpand = (ImageView) convertView
					.findViewById(R.id.im_expand);
			holder.tvExpand = (TextView) convertView
					.findViewById(R.id.tv_expand);
			holder.llExpand = (LinearLayout) convertView
					.findViewById(R.id.ll_expand);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		convertView.setTag(R.id.tv_name, groupPosition);
		convertView.setTag(R.id.video_image,-1);
		
		// The label and arrow icon follow the expansion state passed in on each bind, so recycled
		// views are always reset.
		if (isExpanded) {
			holder.tvExpand.setText(mContext.getResources().getString(R.string.expanded) );
			holder.imExpand.setImageResource(R.drawable.video_shrink);
		} else {
			holder.tvExpand.setText(mContext.getResources().getString(R.string.not_expand));
			holder.imExpand.setImageResource(R.drawable.video_expand);
		}
		
		
			holder.tvName.setText(name);
		

		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class GroupHolder {
		TextView tvName;
		ImageView imExpand;
		TextView tvExpand;
		LinearLayout llExpand;
	}

	/**
	 * Files the bean under the first group whose name equals bean.bookName; otherwise it appends a
	 * new group at the end. Returns true only when there were no groups before this call. It
	 * writes to the full lists, so while a filter is active the new bean is not shown until
	 * setFilterText runs again.
	 */
	public boolean addSuccessDownload(VideoBean bean) {
		boolean isExpand = false;
		boolean isHas = false;
		if (groupList.size() != 0) {
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).equals(bean.bookName)) {
					childList.get(i).add(bean);
					isHas = true;
					break;
				}
			}
		if (!isHas) {
				addNewGroup(bean);
			}
		} else {
			addNewGroup(bean);
			isExpand = true;
		}
		notifyDataSetChanged();
		return isExpand;
		
	}
	
	/**
	 * Adds the group name and its one-item child list together, so index i still pairs a name with
	 * its videos.
	 */
	private void addNewGroup(VideoBean bean){
	    groupList.add(bean.bookName);
	    List<VideoBean> videoList = new ArrayList<VideoBean>();
	    videoList.add(bean);
	    childList.add(videoList);
	}
}
