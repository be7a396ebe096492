/*
 * Draws one row of a video download list and keeps it in step with a download. applyData takes a
 * VideoBean and looks up the views for one of two layouts: a checkbox catalog row when isCatalog
 * is true, or otherwise a managed row with poster, progress, speed and size. setAppStatus then
 * paints those views for a numeric status and wires click handlers that pause, queue, restart or
 * play. While painting, the row registers itself with DownloadVideoManager under the bean's key
 * (always in the managed layout, only for catalogType 2 in the catalog one), and the
 * VideoDownLoadInter callbacks below update the shared bean and database before handing drawing to
 * mHandler. setFlag must be called before applyData.
 */
package com.elnelio.downloadvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.video.VideoActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.MediaDecryptUtil;
import com.elnelio.unity.Utils2_1;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Utility;

import java.io.File;
import java.text.DecimalFormat;

public class VideoItemView extends LinearLayout implements VideoDownLoadInter{

	protected Context mContext;
	private View contentView;
	protected LayoutInflater mInflater;
	/**
	 * Bean handed on to the adapters and DownloadVideoManager; the callbacks change its status,
	 * sizes and speed in place, and setAppStatus reads them back when painting.
	 */
	private VideoBean itemBean;
	/**
	 * Rebuilt by every applyData call; only the fields for the current mode are filled, and the
	 * rest stay null.
	 */
	private Holder holder;
	private VideoAdapter videoAdapter;
	private VideoManageAdapter videoManageAdapter;
	private boolean isCatalog = true;//是目录还是管理目录
	private boolean isDownloading = true;//是否显示 书名
	/**
	 * Optional button outside the row; in managed mode each repaint sets its text and clickability
	 * from the manager's queue.
	 */
	private TextView manageButton;

	/**
	 * Must be set before applyData: applyData fills only the holder fields for this mode and
	 * setAppStatus reads only those, so flipping it afterwards without another applyData makes
	 * setAppStatus dereference null views.
	 */
	public void setFlag(boolean isCatalog) {
		this.isCatalog = isCatalog;
	}

	public void setDownloadFlag(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	/**
	 * Read only on the finish path, to drop the finished bean from this adapter; it may stay null.
	 */
	public void setAdapter(VideoAdapter videoAdapter) {
		this.videoAdapter = videoAdapter;
	}

	/**
	 * Read only on the finish path, to add the finished bean to this adapter; it may stay null.
	 */
	public void setVideoManageAdapter(VideoManageAdapter videoManageAdapter) {
		this.videoManageAdapter = videoManageAdapter;
	}

	public void setManageButton(TextView manageButton) {
		this.manageButton = manageButton;
	}


	/**
	 * The mHandler field initializer has already run by this point, so that Handler is bound to
	 * the Looper of the thread constructing the view.
	 */
	public VideoItemView(Context context) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	protected void initView() {
		// Inflating with a null root discards the layout root's own size params, so addView
		// supplies full width and wrap-content height.
		contentView = mInflater.inflate(R.layout.adapter_video, null);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

	}

	/**
	 * Returns early on null; any other non-VideoBean entity throws ClassCastException at the cast.
	 * Otherwise it looks up the views and paints the bean's stored status.
	 */
	public void applyData(Object entity) {
		if(entity==null){
			return;
		}
		itemBean =(VideoBean) entity;
		// A fresh Holder on each call, so references from a bind in the other mode do not carry
		// over.
		holder = new Holder();
		holder.rlCatalog = (RelativeLayout) contentView.findViewById(R.id.rl_catalog);
		holder.rlVideo= (RelativeLayout) contentView.findViewById(R.id.rl_video_manager);
		if(isCatalog)
		{
			holder.rlVideoCheck = (RelativeLayout) contentView.findViewById(R.id.rl_video_check);
			holder.videoCheck = (ImageView) contentView.findViewById(R.id.video_check);
			holder.tvName = (TextView) contentView.findViewById(R.id.tv_name);
			holder.downLoadStatus = (TextView) contentView.findViewById(R.id.download_status);
		}else{
			holder.videoImage= (ImageView) contentView.findViewById(R.id.video_image);
			holder.progressId1 = (ProgressBar) contentView.findViewById(R.id.progress_id1);
			holder.catalogName = (TextView) contentView.findViewById(R.id.catalog_name);
			holder.videoName = (TextView) contentView.findViewById(R.id.video_name);
			holder.speed = (TextView) contentView.findViewById(R.id.speed);
			holder.downloadLength= (TextView) contentView.findViewById(R.id.download_length);
			holder.rlStatus = (RelativeLayout) contentView.findViewById(R.id.rl_status);
			holder.imageStatus = (ImageView) contentView.findViewById(R.id.image_status);
			holder.tvStatus= (TextView) contentView.findViewById(R.id.tv_status);
			holder.imSpeed= (ImageView) contentView.findViewById(R.id.im_speed);
			holder.imSize= (ImageView) contentView.findViewById(R.id.im_size);
			holder.rlBookName = (RelativeLayout) contentView.findViewById(R.id.rl_bookname);
			holder.tvBookName= (TextView) contentView.findViewById(R.id.tv_bookname);
			holder.speedRl = (RelativeLayout) contentView.findViewById(R.id.rl_speed);
			holder.sizeRl = (RelativeLayout) contentView.findViewById(R.id.rl_size);
		}
		setAppStatus(itemBean.downLoadStatus);

	}


	/**
	 * Paints status changes sent by the callbacks, with arg1 carrying the status. An arg1 of 0,
	 * which pauseDownLoad sends for a status other than 3 or 5, reaches default and draws nothing.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.arg1){

				case 1:
					setAppStatus(1);
					break;
				case  3:
                  setAppStatus(3);
				case  5:
					setAppStatus(5);
					break;
				// Finish path: moves the bean from the in-progress adapter to the managed one and
				// tells any update view that itemBean.path is finished. It then repaints as 4, and
				// clears the manager's current bean before asking it for the next waiting
				// download.
				case 4:
					if(videoAdapter!=null) {
						videoAdapter.removeSuccess(itemBean);
					}
					if(videoManageAdapter!=null) {
						videoManageAdapter.addSuccessDownload(itemBean);
					}
					if(DownloadVideoManager.getInstance().getUpdateViewInterface()!=null){
						DownloadVideoManager.getInstance().getUpdateViewInterface().
								notifyReloadVideo(itemBean.path,itemBean.path, "finished");
					}
					setAppStatus(4);
					DownloadVideoManager.getInstance().clearDownLoadBean();
					DownloadVideoManager.getInstance().startNextWaitingDownload();
					break;

				default:
					break;
			}
		}
	};


	/************下载 开始*************/
	@Override
	public void beforeDownLoad(final long totalsize, final long downloaded,
							   String downUrl) {
		// The bean and the database take status 2 on the download thread, before the redraw is
		// posted, so the row never renders a status the database does not yet hold, and
		// afterDownLoad's status 4, written later on the same thread, is never overwritten.
		itemBean.videoSize = totalsize;
		itemBean.completeSize = downloaded;
		itemBean.downLoadStatus=2;
		// isCheck true with isClickalbe false makes the catalog row draw the disabled checkbox and
		// stop accepting taps while this item runs.
		itemBean.isCheck=true;
		itemBean.isClickalbe=false;
		DBAdapter.getInstance(mContext).updateVideoStatusData(itemBean.
				serviceBookId, itemBean.path, 2);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setAppStatus(2);

			}
		});

	}

	@Override
	public void onProgress(final long totalsize, final long downloaded, String downUrl) {
		// completeSize is written both on the calling thread and inside the posted runnable. The
		// UI part runs only when the total is positive, which also keeps the percentage division
		// away from zero.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(totalsize>0) {
					itemBean.videoSize = totalsize;
					itemBean.completeSize = downloaded;
					if(!isCatalog) {
						holder.progressId1.setVisibility(View.VISIBLE);
						holder.progressId1.setMax(100);
						// Long arithmetic before the int cast: 5242880 of 20971520 bytes gives
						// 524288000 / 20971520 = 25.
						holder.progressId1.setProgress((int) (100 * downloaded/totalsize));
						// The done part has no unit and the total has one, so 5242880 and 20971520
						// read "5.0/20.0MB".
						holder.downloadLength.setText(changSizeDisplay(itemBean.completeSize,false)+"/"+changSizeDisplay(
								itemBean.videoSize,true));
						holder.downloadLength.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		if(totalsize>0) {
			itemBean.completeSize = downloaded;
		}
	}

	@Override
	public void onNetworkSpeed(final String speed4second) {
		// The speed is kept only in managed mode, and it is stored on the bean so a later status-2
		// repaint can show it again.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if(!isCatalog) {
					itemBean.speed = speed4second;
					holder.speed.setText(speed4second+"kb/s");
					holder.speed.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onFail(long totalsize, long downloaded, Object failObj) {
		// Only a VideoBean failure object updates the bean, marks it 3 in the manager and moves
		// the queue on. The status-3 message is sent either way, so the row repaints even when the
		// failure object is something else.
		if(failObj!=null && failObj instanceof VideoBean) {
			itemBean.downLoadStatus=3;
			itemBean.completeSize =downloaded;
			DownloadVideoManager.getInstance().updateStatus((VideoBean) failObj,3,-1);
			DownloadVideoManager.getInstance().clearDownLoadBean();
			DownloadVideoManager.getInstance().startNextWaitingDownload();
		}
		Message msg = Message.obtain();
		msg.arg1 = 3;
		mHandler.sendMessage(msg);
	}


	/***************下载完成***************/
	@Override
	public void afterDownLoad(Object result, String downUrl) {
		// Unregisters this row from the manager under the bean's key first, then records status 4
		// in the database on the calling thread.
		DownloadVideoManager.getInstance().unregisterReceivedNotifyListener(itemBean.getKeyString());
		DBAdapter.getInstance(mContext).updateVideoStatusData(itemBean.
				serviceBookId, itemBean.path, 4);
		// The finished size comes from the result bean when one is given; otherwise completeSize
		// keeps the last progress value.
		if(result!=null && result instanceof VideoBean){
			itemBean.completeSize =((VideoBean) result).completeSize;
			DownloadVideoManager.getInstance().removeSuccess((VideoBean) result,-1);
		}
		// Set before the message, so the bean already reads 4 when the handler runs the finish
		// path.
		itemBean.downLoadStatus=4;
		Message msg = Message.obtain();
		msg.arg1 = 4;
		mHandler.sendMessage(msg);
	}


	/***************暂停、重试*****************/
	@Override
	public void pauseDownLoad(int status) {
		// The database and the bean take any status given, but only 3 and 5 get a repaint; any
		// other value leaves arg1 at 0, which the handler ignores.
		DBAdapter.getInstance(mContext).
				updateVideoStatusData(itemBean.serviceBookId, itemBean.path, status);
		itemBean.downLoadStatus=status;
		Message msg = Message.obtain();
		if(3==status){
			msg.arg1 = 3;
		}else if(5==status){
			msg.arg1 = 5;
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Binds the parts shared by every status for the current mode, then the switch paints the
	 * status-specific views and handlers. appStatus is passed in rather than read from the bean,
	 * so the painted status can differ from itemBean.downLoadStatus.
	 */
	private void setAppStatus(int appStatus) {

		if(isCatalog)
		{
			holder.rlCatalog.setVisibility(View.VISIBLE);
			holder.rlVideo.setVisibility(View.GONE);
			holder.tvName.setText(itemBean.name);
			((RelativeLayout.LayoutParams) holder.rlVideoCheck.getLayoutParams()).leftMargin=Utility.dip2pix(mContext.getApplicationContext(),15)*(itemBean._id.split("_").length);
			if(itemBean.isCheck)
			{
				if(!itemBean.isClickalbe) {
					holder.videoCheck.setImageResource(R.drawable.v_checkbox_disabled);
					holder.rlVideoCheck.setClickable(false);
				}else{
					holder.videoCheck.setImageResource(R.drawable.v_checkbox_selected);
					holder.rlVideoCheck.setClickable(true);
				}
			}else{
				holder.videoCheck.setImageResource(R.drawable.v_checkbox);
				holder.rlVideoCheck.setClickable(true);
			}
			// Only catalogType 2 rows are greyed and registered for download callbacks; other
			// catalog rows are painted in black and never listen.
			if(itemBean.catalogType==2) {
				holder.tvName.setTextColor(mContext.getResources().getColor(R.color.grey));
				DownloadVideoManager.getInstance().registerReceivedNotifyListener(itemBean.getKeyString(),this);
			}else{
				holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}else {
			holder.rlCatalog.setVisibility(View.GONE);
			holder.rlVideo.setVisibility(View.VISIBLE);
			// Status 4 hides tvStatus and speedRl and puts a play listener on imageStatus. These
			// lines undo that on every repaint, so a row repainted with another status does not
			// keep them.
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.speedRl.setVisibility(View.VISIBLE);
			holder.imageStatus.setOnClickListener(null);
			holder.imageStatus.setClickable(false);
			holder.videoName.setText(itemBean.name);
			holder.catalogName.setText(itemBean.catalogName);
			if(isDownloading) {
				holder.rlBookName.setVisibility(View.VISIBLE);
				holder.tvBookName.setText(itemBean.bookName);
			}else{
				holder.rlBookName.setVisibility(View.GONE);
			}
			// With downloads queued, the button offers all_start when nothing is running and
			// all_stop otherwise; with an empty queue only its clickability changes, and its text
			// and visibility stay as they were.
			if(manageButton!=null) {
				if(DownloadVideoManager.getInstance().getDownLoadSize()>0) {
					if (DownloadVideoManager.getInstance().getDownloadingBean() == null) {
						manageButton.setText(mContext.getResources().getString(R.string.all_start));
						manageButton.setClickable(true);
						manageButton.setVisibility(View.VISIBLE);
					} else {
						manageButton.setVisibility(View.VISIBLE);
						manageButton.setClickable(true);
						manageButton.setText(mContext.getResources().getString(R.string.all_stop));
					}
				}else{
					manageButton.setClickable(false);
				}
			}
			// An empty or null poster leaves the image view unchanged. Otherwise a local poster
			// file is preferred over fetching itemBean.poster.
			if(itemBean.poster==null || "".equals(itemBean.poster)){
			}else{
				File file = new File(itemBean.getVideoImagePath());
				if(file.exists()){
					try {
						ImageLoader.getInstance().displayImage(
								"file://"+itemBean.getVideoImagePath(),holder.videoImage,BaseApplication.getInstance().videoOptions);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else {
					ImageFetcher.getInstance(mContext).loadImage(itemBean.poster, holder.videoImage);
				}
			}
				// Managed rows register on every repaint, always under the same bean key.
				DownloadVideoManager.getInstance().registerReceivedNotifyListener(itemBean.getKeyString(),this);

		}
		switch (appStatus) {

			case 1:
				if(isCatalog) {
					holder.downLoadStatus.setText(mContext.getResources().getString(R.string.v_status_downloading));
				}else {
					holder.progressId1.setVisibility(View.VISIBLE);
					holder.progressId1.setMax(100);
					holder.speed.setVisibility(View.INVISIBLE);
					// A size of 0 is divided by 1 instead, so nothing throws before the size is
					// known; the size text is hidden in that case.
					holder.progressId1.setProgress((int) (100 * itemBean.completeSize / (itemBean.videoSize==0?1:itemBean.videoSize)));
					if (itemBean.videoSize == 0) {
						holder.downloadLength.setVisibility(View.INVISIBLE);
					} else {
						holder.downloadLength.setText(changSizeDisplay(itemBean.completeSize, false) + "/" +
								changSizeDisplay(itemBean.videoSize, true));
						holder.downloadLength.setVisibility(View.VISIBLE);
					}
					holder.tvStatus.setText(mContext.getResources().getString(R.string.v_status_stop));
					holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.v_red));
					holder.imageStatus.setImageResource(R.drawable.video_task_paused_icon);
					holder.imageStatus.setVisibility(View.VISIBLE);
					// Tapping a status-1 row queues it as 3 and updates the manager; the next
					// waiting download is started only when the manager reports none running.
					holder.rlStatus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							itemBean.downLoadStatus = 3;
							setAppStatus(3);
							DownloadVideoManager.getInstance().updateStatus(itemBean,3,-1);
							if(DownloadVideoManager.getInstance().getDownloadingBean()==null){
								DownloadVideoManager.getInstance().startNextWaitingDownload();
							}
						}
					});
				}
				break;
			case 2:
				if(isCatalog) {
					holder.downLoadStatus.setText(mContext.getResources().getString(R.string.v_status_downloading));
				}else {
					holder.progressId1.setVisibility(View.VISIBLE);
					holder.progressId1.setMax(100);
					holder.progressId1.setProgress((int) (100 * itemBean.completeSize / (itemBean.videoSize==0?1:itemBean.videoSize)));
					if (itemBean.speed != null && !"".equals(itemBean.speed)) {
						holder.speed.setVisibility(View.VISIBLE);
						holder.speed.setText(itemBean.speed + "kb/s");
					} else {
						holder.speed.setVisibility(View.INVISIBLE);
					}
					if (itemBean.videoSize == 0) {
						holder.downloadLength.setVisibility(View.INVISIBLE);
					} else {
						holder.downloadLength.setText(changSizeDisplay(itemBean.completeSize, false) + "/" +
								changSizeDisplay(itemBean.videoSize, true));
						holder.downloadLength.setVisibility(View.VISIBLE);
					}
					holder.tvStatus.setText(mContext.getResources().getString(R.string.v_status_downloading));
					holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.v_green));
					holder.imageStatus.setImageResource(R.drawable.video_task_downloading_icon);
					holder.imageStatus.setVisibility(View.VISIBLE);
					holder.rlStatus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Order: stop the transfer, clear the manager's current bean, store 1
							// in the database and the bean, update the manager, start the next
							// waiting item, then repaint this row as 1.
							DownloadVideoManager.getInstance().pauseDownload(itemBean.getKeyString());
							DownloadVideoManager.getInstance().clearDownLoadBean();
							DBAdapter.getInstance(mContext).updateVideoStatusData(itemBean.
									serviceBookId, itemBean.path, 1);
							itemBean.downLoadStatus = 1;
							// clearDownLoadBean has already run, so the paused row's own bean is
							// passed to updateStatus.
							DownloadVideoManager.getInstance().updateStatus(itemBean,1,-1);
							DownloadVideoManager.getInstance().startNextWaitingDownload();
							setAppStatus(1);
						}
					});
				}
				break;
			case 3:
				if(isCatalog) {
					holder.downLoadStatus.setText(mContext.getResources().getString(R.string.v_status_downloading));
					holder.downLoadStatus.setTextColor(mContext.getResources().getColor(R.color.v_catalog_grey));
				}else {
					holder.progressId1.setVisibility(View.INVISIBLE);
					holder.speed.setVisibility(View.INVISIBLE);
					if (itemBean.videoSize == 0) {
						holder.downloadLength.setVisibility(View.INVISIBLE);
					} else {
						holder.downloadLength.setText(changSizeDisplay(itemBean.completeSize, false) + "/" +
								changSizeDisplay(itemBean.videoSize, true));
						holder.downloadLength.setVisibility(View.VISIBLE);
					}
					holder.speed.setVisibility(View.INVISIBLE);
					holder.tvStatus.setText(mContext.getResources().getString(R.string.v_status_waiting));
					holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.v_catalog_grey));
					holder.imageStatus.setVisibility(View.VISIBLE);
					holder.imageStatus.setImageResource(R.drawable.video_task_wait_icon);

					holder.rlStatus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Restarts only if the manager's wifiCheck passes; otherwise the tap
							// does nothing.
							if (DownloadVideoManager.getInstance().wifiCheck()) {
								DownloadVideoManager.getInstance().restartClickWatingDownload(itemBean);
							}
						}
					});
				}
				break;

			case 4:
				if(isCatalog) {
					holder.downLoadStatus.setText(mContext.getResources().getString(R.string.v_catalog_downloaded));
				}else{
					holder.progressId1.setVisibility(View.INVISIBLE);
					holder.speed.setVisibility(View.INVISIBLE);
					// Finished rows show only the completed size with its unit, e.g. 20971520
					// bytes gives "20.0MB".
					holder.downloadLength.setText(changSizeDisplay(itemBean.completeSize, true));
					holder.tvStatus.setVisibility(View.GONE);
					holder.speedRl.setVisibility(View.GONE);
					holder.imageStatus.setVisibility(View.VISIBLE);
					holder.imageStatus.setImageResource(R.drawable.play_video);
					holder.imageStatus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The file is resolved under ReaderUtil.rootPath at
								// /serviceBookId/path and passed through decryptMedia before
								// VideoActivity receives its absolute path. A null file, or any
								// exception, means nothing opens beyond a printed stack trace.
								File file = DirectoryUtil.getInstance().getFileByPath(ReaderUtil.rootPath,
										"/" + itemBean.serviceBookId + "/" + itemBean.path);
								if (file != null) {
									MediaDecryptUtil.decryptMedia(file.getAbsolutePath(), 1);
									Intent intent = new Intent(mContext, VideoActivity.class);
									intent.putExtra("video_url", file.getAbsolutePath());
									intent.putExtra("begin_time", Utils2_1.getSystemDate());
									intent.putExtra("eisbn", itemBean.isbn);
									intent.putExtra("title", "");
									intent.putExtra("path", itemBean.path);
									mContext.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case 5:
				if(isCatalog) {
					holder.downLoadStatus.setText(mContext.getResources().getString(R.string.v_status_downloading));
					holder.downLoadStatus.setTextColor(mContext.getResources().getColor(R.color.v_catalog_grey));
				}else {
					holder.progressId1.setVisibility(View.INVISIBLE);
					holder.speed.setVisibility(View.INVISIBLE);
					if (itemBean.videoSize == 0) {
						holder.downloadLength.setVisibility(View.INVISIBLE);
					} else {
						holder.downloadLength.setText(changSizeDisplay(itemBean.completeSize, false) + "/" +
								changSizeDisplay(itemBean.videoSize, true));
						holder.downloadLength.setVisibility(View.VISIBLE);
					}
					holder.speed.setVisibility(View.INVISIBLE);
					holder.tvStatus.setText(mContext.getResources().getString(R.string.v_status_waiting));
					holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.v_catalog_grey));
					holder.imageStatus.setVisibility(View.VISIBLE);
					holder.imageStatus.setImageResource(R.drawable.video_task_wait_icon);
					holder.rlStatus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Same as status 3: a restart is requested only when wifiCheck passes.
							if (DownloadVideoManager.getInstance().wifiCheck()) {
								DownloadVideoManager.getInstance().restartClickWatingDownload(itemBean);
							}
						}
					});
				}
				break;

			default:
				// Statuses outside 1 to 5 change only the catalog text: catalogType 2 rows show
				// the not-downloaded string and others go blank. Managed rows keep just the shared
				// binding.
				if(isCatalog) {
						if(2==itemBean.catalogType){
						holder.downLoadStatus.setText(mContext.getResources().getString(R.string.v_status_not_download));
					}else{
						holder.downLoadStatus.setText("");
					}
				}
				break;
		}

	}

	/**
	 * Scales by powers of 1024 into B, KB, MB or GB with one decimal from "#.0". withUnit false
	 * drops the suffix but keeps the same scale choice.
	 */
	private String changSizeDisplay(long totalSizeLong,boolean withUnit) {
		String totalSize;
		DecimalFormat df = new DecimalFormat("#.0");

		// Zero is handled on its own because "#.0" would format it as ".0".
		if(totalSizeLong == 0){
			if(withUnit)
				totalSize = "0B";
			else
				totalSize = "0";
		}else if ( totalSizeLong < 1024) {
			// Below 1024 the byte count still gets a decimal: 512 gives "512.0B".
			if (withUnit)
				totalSize = df.format((double) totalSizeLong) + "B";
			else
				totalSize = df.format((double) totalSizeLong);
		} else if (totalSizeLong < 1024 * 1024) {
			if (withUnit)
				totalSize = df.format((double) totalSizeLong / 1024) + "KB";
			else {
				totalSize = df.format((double) totalSizeLong / 1024);
			}
		} else if (totalSizeLong < 1024 * 1024 * 1024) {
			if (withUnit)
				totalSize = df.format((double) totalSizeLong / (1024 * 1024)) + "MB";
			else
				totalSize = df.format((double) totalSizeLong / (1024 * 1024));
		} else {
			// Example: 1610612736 / 1073741824 = 1.5, giving "1.5GB".
			if (withUnit)
				totalSize = df.format((double) totalSizeLong / (1024 * 1024 * 1024)) + "GB";
			else
				totalSize = df.format((double) totalSizeLong / (1024 * 1024 * 1024));
		}

		return totalSize;
	}
	/**
	 * View references for one bind; applyData fills only the group for the current mode and leaves
	 * the other group null.
	 */
	class Holder{
		RelativeLayout rlCatalog;
		RelativeLayout sizeRl,rlStatus,speedRl;
		RelativeLayout rlVideo;
		RelativeLayout rlVideoCheck;
		TextView tvName;
		TextView downLoadStatus;
		ImageView videoImage,videoCheck;
		TextView catalogName;
		TextView videoName;
		TextView speed;
		TextView downloadLength;
		ProgressBar progressId1;
		RelativeLayout rlBookName;
		ImageView imageStatus,imSize,imSpeed;
		TextView tvBookName,tvStatus;
	}

}
