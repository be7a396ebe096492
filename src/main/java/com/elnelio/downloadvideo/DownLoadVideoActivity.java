/*
 * Runs a two-tab screen for video downloads. The pending tab shows the DownloadVideoManager
 * singleton's download list through VideoAdapter. The downloaded tab rebuilds groupList and
 * childList from the database, one group per book, and shows them through VideoManageAdapter. Each
 * tab keeps its own edit flag, its own selection list (held by its adapter), a select-all toggle
 * and a batch delete. Every delete path removes the database row and the file on disk, and calls
 * the manager's update-view interface when one is set. VideoAdapter passes beans back through
 * notifyDownloadedUpdate, and the search box filters only the downloaded adapter.
 */
package com.elnelio.downloadvideo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class DownLoadVideoActivity extends BaseActivity implements VideoAdapter.NotifyDownloadedUpdate {
	// View references filled by findView; every listener and initData below dereferences them, so
	// findView must have run first.
	private RelativeLayout llDownloading, llDownloaded, rlDownloading, rlDownloaded;
	private ExpandableListView lvDownloaded;
	private ListView lvDownloading;
	private ImageView back, imDownloadingLine, imDownloadedLine,imageDivider,imClear;
	private TextView tvDownloading, tvDownloaded, manageButton, firstDeleteVideo, firstVideoEdit, secondDeleteVideo,
			secondVideoEdit,firstAllCheck,secondAllCheck,title,cancelSearch;
	// Book names, one per group; childList holds each group's videos at the same index. These same
	// list objects go to VideoManageAdapter in initData, and this class only clears and refills
	// them, never reassigns them.
	private List<String> groupList = new ArrayList<String>();
	private List<List<VideoBean>> childList = new ArrayList<List<VideoBean>>();
	private VideoAdapter videoAdapter;
	private VideoManageAdapter videoManageAdapter;
	// Edit mode of the pending tab (first) and the downloaded tab (second); setTabBackground reads
	// them to restore select-all visibility when tabs switch.
	private boolean isFirstEdit = false,isSecondEdit = false;
	private AutoCompleteTextView inputSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_video_manage);
	}

	@Override
	protected void findView() {
		llDownloading = (RelativeLayout) findViewById(R.id.ll_downloading);
		llDownloaded = (RelativeLayout) findViewById(R.id.ll_downloaded);
		lvDownloaded = (ExpandableListView) findViewById(R.id.lv_downloaded);
		lvDownloading = (ListView) findViewById(R.id.lv_downloading);
		rlDownloading = (RelativeLayout) findViewById(R.id.rl_downloading);
		rlDownloaded = (RelativeLayout) findViewById(R.id.rl_downloaded);
		back = (ImageView) findViewById(R.id.title_back);
		tvDownloading = (TextView) findViewById(R.id.tv_downloading);
		imDownloadingLine = (ImageView) findViewById(R.id.im_downloading_line);
		tvDownloaded = (TextView) findViewById(R.id.tv_downloaded);
		imDownloadedLine = (ImageView) findViewById(R.id.im_downloaded_line);
		manageButton = (TextView) findViewById(R.id.manage_button);
		// 待下载一个编辑和删除
		firstVideoEdit = (TextView) findViewById(R.id.first_video_edit);
		firstDeleteVideo = (TextView) findViewById(R.id.first_delete_button);
		// 已下载一个编辑和删除
		secondVideoEdit = (TextView) findViewById(R.id.second_video_edit);
		secondDeleteVideo = (TextView) findViewById(R.id.second_delete_button);
		firstAllCheck = (TextView) findViewById(R.id.first_all_check);
		secondAllCheck = (TextView) findViewById(R.id.second_all_check);
		imageDivider = (ImageView) findViewById(R.id.image_divider);
		inputSearch = (AutoCompleteTextView) findViewById(R.id.vedio_search_input);
		imClear = (ImageView) findViewById(R.id.im_clear);
		cancelSearch = (TextView)findViewById(R.id.cancle_search);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	protected void setListener() {
		llDownloading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard makes a tap on the tab already shown do nothing; only a real switch
				// restyles and reloads the list.
				if (rlDownloading.getVisibility() == View.GONE) {
					setTabBackground(true);
					setDownloadingList();
				}
			}
		});
		llDownloaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to this tab rebuilds the downloaded list from the database every time.
				if (rlDownloaded.getVisibility() == View.GONE) {
					setTabBackground(false);
					setDownloadedList();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadVideoActivity.this.finish();
			}
		});

		lvDownloaded.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter stores the group and child positions as tags on the row view under
				// these ids. A child position of -1 shows no dialog.
				final int groupPos = (Integer) view.getTag(R.id.tv_name);
				final int childPos = (Integer) view.getTag(R.id.video_image);
				if (childPos != -1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadVideoActivity.this);
					builder.setMessage(R.string.delete_choose_video);
					builder.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							dialog.dismiss();
							// The indices captured at long-click time are used when the user
							// confirms, to find the bean in childList.
							VideoBean vb = childList.get(groupPos).get(childPos);
							deleteVideoFile(groupPos,vb);
							videoManageAdapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				// Returning true consumes the long click for every row, including rows whose child
				// position is -1.
				return true;
			}
		});

		lvDownloading.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadVideoActivity.this);
				builder.setMessage(R.string.delete_choose_video);
				builder.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						// The bean is read before removeSuccess is called with the same position,
						// so the reference stays usable for the file, database and notify steps
						// below.
						final VideoBean vb = DownloadVideoManager.getInstance().getDownloadList().get(position);
						DownloadVideoManager.getInstance().removeSuccess(null, position);
						// Per the comment below, status 2 is the item in progress. Only then is
						// its thread paused, the manager's current bean cleared and the next
						// waiting item started.
						if(vb.downLoadStatus==2){
							//删除正在下载项时，停止下载线程，清空下载bean，并开启下一个下载项
							DownloadVideoManager.getInstance().pauseDownload(vb.getKeyString());
							DownloadVideoManager.getInstance().clearDownLoadBean();
							DownloadVideoManager.getInstance().startNextWaitingDownload();
						}
						DBAdapter.getInstance(DownLoadVideoActivity.this).deleteVideo(vb.serviceBookId, vb.path);
						videoAdapter.notifyDataSetChanged();
						// A pending item is deleted by its temporary path (getFilePathTmp),
						// whereas deleteVideoFile uses getFilePath for finished videos.
						File videoFile = new File(vb.getFilePathTmp());
						if (videoFile.exists()) {
							videoFile.delete();
						}
						// The bean is reset to unselected with no progress, in case the same
						// object is still shown elsewhere.
						vb.isDelete = false;
						vb.completeSize = 0;
						// The update-view interface may be unset; when present it gets the path
						// with the "undownload" state and the bean for catalog removal.
						if (DownloadVideoManager.getInstance().getUpdateViewInterface() != null) {
							DownloadVideoManager.getInstance().getUpdateViewInterface().notifyReloadVideo(vb.path, vb.path, "undownload");
							DownloadVideoManager.getInstance().getUpdateViewInterface().notifyVideoCatalogDelete(vb);
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
		});

		manageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own text picks the mode: if it equals all_start this branch starts
				// everything, otherwise everything stops. The text must therefore stay in step
				// with the queue; it is set here and in initData, and VideoAdapter also receives
				// the button.
				if (getResources().getString(R.string.all_start).equals(((TextView) v).getText())) {
					//判断是否是流量环境
					if(!DownloadVideoManager.getInstance().wifiCheck()){
						return;
					}
					//等待刚点全部开始时，循环加入等待队列，并开始第一个视频的下载
					for (int i=0; i < DownloadVideoManager.getInstance().getDownloadList().size(); i++) {
						VideoBean bean = DownloadVideoManager.getInstance().getDownloadList().get(i);
						bean.downLoadStatus = 3;
						DownloadVideoManager.getInstance().updateStatus(null, 3, i);
						DBAdapter.getInstance(DownLoadVideoActivity.this).updateVideoStatusData(bean.serviceBookId, bean.path, 3);
					}
					DownloadVideoManager.getInstance().startNextWaitingDownload();
					manageButton.setText(getResources().getString(R.string.all_stop));
				} else {
					//全部停止是停止下载线程，清空下载bean变量，将队列状态设置为暂停
					for (int i=0; i < DownloadVideoManager.getInstance().getDownloadList().size(); i++) {
						VideoBean bean = DownloadVideoManager.getInstance().getDownloadList().get(i);
						bean.downLoadStatus = 1;
						DownloadVideoManager.getInstance().updateStatus(null, 1, i);
						DBAdapter.getInstance(DownLoadVideoActivity.this).updateVideoStatusData(bean.serviceBookId, bean.path, 1);
						DownloadVideoManager.getInstance().pauseDownload(bean.getKeyString());
					}
					DownloadVideoManager.getInstance().clearDownLoadBean();
					manageButton.setText(getResources().getString(R.string.all_start));
				}
				// Both branches change statuses, so the list is redrawn either way.
				videoAdapter.notifyDataSetChanged();
			}
		});

		firstVideoEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering edit mode shows delete and select-all and hides the start/stop button.
				// A selection kept from earlier shows its count: with 3 beans selected the label
				// reads v_delete plus "(3)".
				if (isFirstEdit == false) {
					firstDeleteVideo.setVisibility(View.VISIBLE);
					firstAllCheck.setVisibility(View.VISIBLE);
					manageButton.setVisibility(View.INVISIBLE);
					isFirstEdit = true;
					if (videoAdapter.getDeleteList().size() > 0) {
						firstDeleteVideo.setText(getResources().getString(R.string.v_delete)+"("+videoAdapter.getDeleteList().size()+")");
					}
					((TextView) v).setText(getResources().getString(R.string.complete));

				} else {
					// Leaving edit mode drops the whole selection through clearVideoDeleteChoose,
					// which unmarks each bean and resets the label.
					firstDeleteVideo.setVisibility(View.GONE);
					firstAllCheck.setVisibility(View.GONE);
					manageButton.setVisibility(View.VISIBLE);
					isFirstEdit = false;
					((TextView) v).setText(getResources().getString(R.string.v_delete));
					clearVideoDeleteChoose(videoAdapter.getDeleteList(), firstDeleteVideo);
				}
				// The adapter gets the new flag after the toggle above, then redraws.
				videoAdapter.setEditStates(isFirstEdit);
				videoAdapter.notifyDataSetChanged();
			}
		});

		secondVideoEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle for the downloaded tab, with the divider shown or hidden in step;
				// the start/stop button is not touched here.
				if (isSecondEdit == false) {
					secondDeleteVideo.setVisibility(View.VISIBLE);
					secondAllCheck.setVisibility(View.VISIBLE);
					imageDivider.setVisibility(View.VISIBLE);
					isSecondEdit = true;
					if(videoManageAdapter.getDeleteList().size()>0){
						secondDeleteVideo.setText(getResources().getString(R.string.v_delete)+"("+videoManageAdapter.getDeleteList().size()+")");
					}
					((TextView) v).setText(getResources().getString(R.string.complete));
				} else {
					secondDeleteVideo.setVisibility(View.GONE);
					secondAllCheck.setVisibility(View.GONE);
					imageDivider.setVisibility(View.GONE);
					isSecondEdit = false;
					((TextView) v).setText(getResources().getString(R.string.v_delete));
					clearVideoDeleteChoose(videoManageAdapter.getDeleteList(), secondDeleteVideo);
				}
				videoManageAdapter.setEditStates(isSecondEdit);
				videoManageAdapter.notifyDataSetChanged();
			}
		});

		firstDeleteVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected the tap does nothing, not even a toast.
				if(videoAdapter.getDeleteList().size()>0){
					for (VideoBean vb : videoAdapter.getDeleteList()) {
						// An item in progress is paused and the manager's current bean cleared
						// before it leaves the queue.
						if(vb.downLoadStatus==2){
							//删除正在下载项时，停止下载线程，清空下载bean
							DownloadVideoManager.getInstance().pauseDownload(vb.getKeyString());
							DownloadVideoManager.getInstance().clearDownLoadBean();
						}
						// Removal is by object, not index, so the order of the selection does not
						// matter.
						DownloadVideoManager.getInstance().getDownloadList().remove(vb);
						DBAdapter.getInstance(DownLoadVideoActivity.this).deleteVideo(vb.serviceBookId, vb.path);
						File videoFile = new File(vb.getFilePathTmp());
						if (videoFile.exists()) {
							videoFile.delete();
						}
						vb.isDelete = false;
						vb.completeSize = 0;
						if (DownloadVideoManager.getInstance().getUpdateViewInterface() != null) {
							DownloadVideoManager.getInstance().getUpdateViewInterface().notifyReloadVideo(vb.path, vb.path, "undownload");
							DownloadVideoManager.getInstance().getUpdateViewInterface().notifyVideoCatalogDelete(vb);
						}
					}
					// After the loop, if no bean is downloading (for example the one in progress
					// was just deleted), the next waiting item starts.
					videoAdapter.getDeleteList().clear();
					if(DownloadVideoManager.getInstance().getDownloadingBean()==null){
						DownloadVideoManager.getInstance().startNextWaitingDownload();
					}
					firstDeleteVideo.setText(getResources().getString(R.string.v_delete));
					Toast.makeText(DownLoadVideoActivity.this, getResources().getString(R.string.v_deleted), Toast.LENGTH_LONG).show();
					videoAdapter.notifyDataSetChanged();
				}
			}
		});

		// 全选
		firstAllCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle: if every pending bean is already checked, all are unchecked and the
				// selection emptied; otherwise all are checked. Beans already in the selection are
				// not added twice, so with 4 items and 2 checked the result is 4 entries and the
				// label "(4)".
				if (VideoUtil.isAllDeleteCheck(DownloadVideoManager.getInstance().getDownloadList())) {
					for (VideoBean bean : DownloadVideoManager.getInstance().getDownloadList()) {
						bean.isDelete = false;
					}
					videoAdapter.getDeleteList().clear();
				} else {
					for (VideoBean bean : DownloadVideoManager.getInstance().getDownloadList()) {
						bean.isDelete = true;
						if (videoAdapter.getDeleteList().contains(bean)) {
							
						} else {
							videoAdapter.getDeleteList().add(bean);
						}
					}
				}
				if (videoAdapter.getDeleteList().size() > 0) {
					firstDeleteVideo.setText(getResources().getString(R.string.v_delete)+"("+videoAdapter.getDeleteList().size()+")");
				} else {
					firstDeleteVideo.setText(getResources().getString(R.string.v_delete));
				}
				videoAdapter.notifyDataSetChanged();
			}
		});

		secondDeleteVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each selected bean goes through deleteVideoFile, which can remove whole groups
				// and shift later group indices.
				if(videoManageAdapter.getDeleteList().size()>0){
					for (VideoBean vb : videoManageAdapter.getDeleteList()) {
						// The group index is looked up at the time of removal, so beans from
						// different books are removed from the right child list.
						int groupPos = vb.groupPosition;
						for (int g = 0; g < childList.size(); g++) {
							if (childList.get(g).contains(vb)) {
								groupPos = g;
								break;
							}
						}
						deleteVideoFile(groupPos,vb);
					}
					videoManageAdapter.getDeleteList().clear();
					secondDeleteVideo.setText(getResources().getString(R.string.v_delete));
					videoManageAdapter.notifyDataSetChanged();
					Toast.makeText(DownLoadVideoActivity.this, getResources().getString(R.string.v_deleted), Toast.LENGTH_LONG).show();
				}
			}
		});

		// 全选
		secondAllCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All-checked holds only when childList has groups and every group is fully
				// checked. With no groups it is false, so the else branch runs over nothing and
				// the label falls back to plain v_delete.
				boolean isAllCheck = true;
				if(childList!=null&&childList.size()>0){
					for(List<VideoBean> child : childList){
						if(!VideoUtil.isAllDeleteCheck(child)){
							isAllCheck = false;
							break;
						}
					}
				}else{
					isAllCheck = false;
				}
				if (isAllCheck) {
					for(List<VideoBean> child : childList){
						for (VideoBean bean : child) {
							bean.isDelete = false;
						}
					}
					videoManageAdapter.getDeleteList().clear();
				} else {
					// Every child in every group is marked and added once, skipping beans already
					// in the selection.
					for(List<VideoBean> child : childList){
						for (VideoBean bean : child) {
							bean.isDelete = true;
							if (videoManageAdapter.getDeleteList().contains(bean)) {
								
							} else {
								videoManageAdapter.getDeleteList().add(bean);
							}
						}
					}
				}
				if (videoManageAdapter.getDeleteList().size() > 0) {
					secondDeleteVideo.setText(getResources().getString(R.string.v_delete)+"("+videoManageAdapter.getDeleteList().size()+")");
				} else {
					secondDeleteVideo.setText(getResources().getString(R.string.v_delete));
				}
				videoManageAdapter.notifyDataSetChanged();
			}
		});
		
		// The search is applied only on the keyboard's search action (see mEditorActionListener),
		// not as the user types.
		inputSearch.setOnEditorActionListener(mEditorActionListener);
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible exactly when the box holds text.
				String inputText = s.toString();
				if(TextUtils.isEmpty(inputText)){
					imClear.setVisibility(View.INVISIBLE);
				}else{
					imClear.setVisibility(View.VISIBLE);
				}
			}
		});
		
		imClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the box also removes the adapter's filter, so the full downloaded list
				// returns.
				inputSearch.setText("");
				videoManageAdapter.setFilterText("");
				videoManageAdapter.notifyDataSetChanged();
			}
		});
		
		cancelSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel resets the filter but leaves the typed text in the box.
				videoManageAdapter.setFilterText("");
				videoManageAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initData() {
		// VideoAdapter gets this activity as its callback and references to the start/stop and
		// delete buttons.
		videoAdapter = new VideoAdapter(this);
		videoAdapter.setNotifyDownloadedUpdate(this);
		videoAdapter.setDownloadingFlg(true);
		videoAdapter.setManageButton(manageButton);
		videoAdapter.setDeleteButton(firstDeleteVideo);
		lvDownloading.setAdapter(videoAdapter);

		// The adapter receives the same groupList and childList that setDownloadedList and
		// deleteVideoFile change in place.
		videoManageAdapter = new VideoManageAdapter(DownLoadVideoActivity.this, groupList, childList);
		videoManageAdapter.setDeleteButton(secondDeleteVideo);
		lvDownloaded.setAdapter(videoManageAdapter);
		
		// With a non-empty queue the button is shown and clickable: all_start when nothing is
		// downloading, all_stop while something is. With an empty queue it is only made
		// unclickable; its text and visibility are left as they are.
		if (DownloadVideoManager.getInstance().getDownLoadSize() > 0) {
			if (DownloadVideoManager.getInstance().getDownloadingBean() == null) {
				manageButton.setText(getResources().getString(R.string.all_start));
				manageButton.setClickable(true);
				manageButton.setVisibility(View.VISIBLE);
			} else {
				manageButton.setVisibility(View.VISIBLE);
				manageButton.setClickable(true);
				manageButton.setText(getResources().getString(R.string.all_stop));
			}
		} else {
			manageButton.setClickable(false);
		}
		// The screen opens on the pending tab.
		setTabBackground(true);
		setDownloadingList();
	}

	/**
	 * 设置已下载列表
	 */
	private void setDownloadedList() {
		rlDownloading.setVisibility(View.GONE);
		rlDownloaded.setVisibility(View.VISIBLE);
		groupList.clear();
		childList.clear();
		// 保留已选中的删除项，重新加载后按书号和路径恢复选中状态
		List<VideoBean> deleteCloneList = (List<VideoBean>)((ArrayList<VideoBean>)videoManageAdapter.getDeleteList()).clone();
		videoManageAdapter.getDeleteList().clear();
		// Group i's book name goes to groupList[i] and its videos to childList[i], keeping both
		// lists aligned.
		final List<VideoBean> groupBeanList = DBAdapter.getInstance(DownLoadVideoActivity.this).getBookNameList(4);
		for (int i = 0; i < groupBeanList.size(); i++) {
			groupList.add(groupBeanList.get(i).bookName);
			
			List<VideoBean> videoList = DBAdapter.getInstance(DownLoadVideoActivity.this).getVideoBeanList(groupBeanList.get(i).serviceBookId, false);
			
			for (int j = 0; j < videoList.size(); j++) {
				for(VideoBean bean : deleteCloneList){
					if(bean.serviceBookId.equals(videoList.get(j).serviceBookId)&&bean.path.equals(videoList.get(j).path)){
						videoList.get(j).isDelete = bean.isDelete;
						videoManageAdapter.getDeleteList().add(videoList.get(j));
						deleteCloneList.remove(bean);
						break;
					}
				}
			}
			childList.add(videoList);
		}
		// Groups are expanded after the adapter is notified, one call per group it reports.
		videoManageAdapter.notifyDataSetChanged();
		// 展开所有的项
		final int groupCount = videoManageAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			lvDownloaded.expandGroup(i);
		}
	}

	/**
	 * 设置待下载列表
	 */
	private void setDownloadingList() {
		rlDownloading.setVisibility(View.VISIBLE);
		rlDownloaded.setVisibility(View.GONE);
		// The manager reloads its queue first; its list is then handed to the adapter, which
		// relies on the list being an ArrayList for the cast.
		DownloadVideoManager.getInstance().reloadDownLoadVedio();
		videoAdapter.setmData((ArrayList<VideoBean>)DownloadVideoManager.getInstance().getDownloadList());
		videoAdapter.setCatalogFlg(false);
		videoAdapter.notifyDataSetChanged();
	}

	/**
	 * 改变按钮标签背景
	 * 
	 * @param isFirstTab
	 */
	private void setTabBackground(boolean isFirstTab) {
		// Restyles the two tab headers and shows the edit button of the active tab only.
		// Select-all for the active tab follows that tab's edit flag; the other tab's select-all
		// is always hidden.
		if (isFirstTab) {
			tvDownloading.setBackgroundResource(R.drawable.video_tab_btn);
			tvDownloading.setTextColor(getResources().getColor(R.color.white));
			imDownloadingLine.setBackgroundColor(getResources().getColor(R.color.green_light));
			tvDownloaded.setBackground(null);
			tvDownloaded.setTextColor(getResources().getColor(R.color.black));
			imDownloadedLine.setBackgroundColor(getResources().getColor(R.color.v_tab_line));
			firstVideoEdit.setVisibility(View.VISIBLE);
			secondVideoEdit.setVisibility(View.GONE);
			
			if(isFirstEdit){
				firstAllCheck.setVisibility(View.VISIBLE);
			}else{
				firstAllCheck.setVisibility(View.GONE);
			}
			secondAllCheck.setVisibility(View.GONE);
		} else {
			tvDownloading.setBackground(null);
			tvDownloading.setTextColor(getResources().getColor(R.color.black));
			imDownloadingLine.setBackgroundColor(getResources().getColor(R.color.v_tab_line));
			tvDownloaded.setBackgroundResource(R.drawable.video_tab_btn);
			tvDownloaded.setTextColor(getResources().getColor(R.color.white));
			imDownloadedLine.setBackgroundColor(getResources().getColor(R.color.green_light));
			firstVideoEdit.setVisibility(View.GONE);
			secondVideoEdit.setVisibility(View.VISIBLE);
			
			if(isSecondEdit){
				secondAllCheck.setVisibility(View.VISIBLE);
			}else{
				secondAllCheck.setVisibility(View.GONE);
			}
			firstAllCheck.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 删除视频
	 * @param groupPosition
	 * @param vb
	 */
	private void deleteVideoFile(int groupPosition,VideoBean vb){
		// Deletes the database row and the finished file, notifies the update-view interface if
		// set, then removes the bean from its group. If the group becomes empty, the name and
		// child list at that index are both removed and later groups move down: with groups A, B,
		// C, deleting B's last video leaves C at index 1. This is why the batch delete looks each
		// bean's group up again.
		DBAdapter.getInstance(DownLoadVideoActivity.this).deleteVideo(vb.serviceBookId, vb.path);
		File videoFile = new File(vb.getFilePath());
		if (videoFile.exists()) {
			videoFile.delete();
		}
		if (DownloadVideoManager.getInstance().getUpdateViewInterface() != null) {
			DownloadVideoManager.getInstance().getUpdateViewInterface().notifyReloadVideo(vb.path, vb.path, "undownload");
			DownloadVideoManager.getInstance().getUpdateViewInterface().notifyVideoCatalogDelete(vb);
		}
		childList.get(groupPosition).remove(vb);
		vb.isDelete = false;
		vb.completeSize = 0;
		if (childList.get(groupPosition).size() == 0) {
			groupList.remove(groupPosition);
			childList.remove(groupPosition);
		}
	}

	@Override
	protected void onDestroy() {
		// Beans in the pending selection come from DownloadVideoManager's download list, so their
		// isDelete flags are reset here rather than left marked.
		super.onDestroy();
		// 选中的设为非选中状态
		if (videoAdapter.getDeleteList().size() > 0) {
			for (VideoBean bean : videoAdapter.getDeleteList()) {
				bean.isDelete = false;
			}
		}
		videoAdapter.getDeleteList().clear();
		// Called after the selection is reset; what mediaFlush does is defined in ReaderUtil.
		ReaderUtil.mediaFlush();
	}

	@Override
	public void notifyDownloadedUpdate(final VideoBean bean) {
		// The body is posted to a Handler bound to the calling thread's looper, so it runs after
		// the current callback returns. When addSuccessDownload returns true, the first group is
		// expanded.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				bean.isDelete = false;
				boolean isExpand = videoManageAdapter.addSuccessDownload(bean);
				if (isExpand) {
					lvDownloaded.expandGroup(0);
				}
			}
		});
	}
	
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event ) {
	        // Only the IME search action is handled. An empty keyword leaves the current filter
	        // unchanged, but the keyboard is hidden either way.
	        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        	String keyWord =  v.getText().toString();
	        	if(!TextUtils.isEmpty(keyWord)){
	        		videoManageAdapter.setFilterText(keyWord);
					videoManageAdapter.notifyDataSetChanged();
	        	}
	        	CommonUtils.hideKeyboard(DownLoadVideoActivity.this,inputSearch);
	        }
			// Returning false leaves the action unconsumed, so default handling still runs.
			return false;
	    }
	};
	
	// Shared by both tabs: unmarks each selected bean, empties the given selection and resets the
	// given button's label to plain v_delete.
	private void clearVideoDeleteChoose(List<VideoBean> deleteList,TextView deleteButton){
		for (VideoBean bean : deleteList) {
			bean.isDelete = false;
		}
		deleteList.clear();
		deleteButton.setText(getResources().getString(R.string.v_delete));
	}
}
