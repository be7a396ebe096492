/*
 * Binds one book to a shelf cell and keeps the cell in step with the book's download, unzip and
 * read state. applyData merges the stored database record into the bean and registers this object
 * with DownloadBooksManager as the listener for the bean's bookId. It loads the cover, then shows
 * either the cloud overlay for books not yet on the device or the state-specific layout from
 * setAppStatus. Download callbacks update the bean and the database, then reach the views through
 * mHandler, either as posted runnables or as messages whose arg1 is the status code. Unzip threads
 * are shared per bookId through DownloadBooksManager.zipThreads, so a rebound cell reuses a
 * running thread.
 */
package com.elnelio.itemview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BookBean;
import com.elnelio.bookcity.BookManger;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadbook.DownLoadInter;
import com.elnelio.downloadbook.DownloadBooksManager;
import com.elnelio.reader.ReaderActivity;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.ZipUtils;
import com.taltevel.common.imagecache.ImageFetcher;
import com.taltevel.common.imagecache.ImageWorker;
import com.taltevel.common.util.ImageUtil;
import com.taltevel.common.util.Logg;

import java.io.File;

public class BaseItemViewManager implements DownLoadInter {

	private Context			mContext	= null;
	private boolean isEditStates = false;
	/**
	 * Defaults to true, but applyData overwrites it for any non-null bean depending on whether the
	 * database holds a record, so a value from setLocal lasts only until that point.
	 */
	private boolean isLocal = true;
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	private Holder holder ;
	private class Holder {
		RelativeLayout unzipLayout;
		RelativeLayout downLayout;
		ImageView bookImg;
		TextView switchBt;
		ProgressBar progressBar;
		ImageView delete_img;
		RelativeLayout rlCloud;
		TextView tvProgress;
		TextView tvSpeed;
		ImageView imYangzhang;
	}

	/**
	 * Looks up every child by id, so contentView must come from a layout that contains all of
	 * them.
	 */
	public BaseItemViewManager(Context context,View contentView) {
		
		this.mContext = context;
		holder = new Holder();
		holder.unzipLayout = (RelativeLayout) contentView.findViewById(R.id.unzip_layout1);
		holder.downLayout = (RelativeLayout) contentView.findViewById(R.id.down_layout1);
		holder.switchBt =  (TextView) contentView.findViewById(R.id.swich_bt1);
		holder.bookImg =  (ImageView) contentView.findViewById(R.id.book_img1);
		holder.progressBar = (ProgressBar) contentView.findViewById(R.id.progress_id1);
		holder.delete_img =  (ImageView) contentView.findViewById( R.id.delete_img1);
		holder.rlCloud = (RelativeLayout) contentView.findViewById(R.id.rl_cloud);
		holder.tvProgress =  (TextView) contentView.findViewById(R.id.tv_progress);
		holder.tvSpeed =  (TextView) contentView.findViewById(R.id.tv_speed);
		holder.imYangzhang =  (ImageView) contentView.findViewById(R.id.im_yangzhang);

	}
	
	private BookBean mBookBean;
	
	
	public void applyData(Object entity) {
		mBookBean = (BookBean) entity;

		if(mBookBean!=null){
			// The stored record wins for sizes, status and read history, because the incoming bean
			// may be stale; finding a record is what marks the book as local.
			BookBean bookBean = DBAdapter.getInstance(mContext).getBookBeanData(mBookBean.bookId);
			if(bookBean != null){
				isLocal = true;
				mBookBean.completeSize = bookBean.completeSize;
				mBookBean.downstatus = bookBean.downstatus;
				mBookBean.readHistory = bookBean.readHistory;
				mBookBean.totalSize = bookBean.totalSize;
			}else {
				isLocal = false;
			}
			// Registration is keyed by bookId, so callbacks for this book from then on arrive at
			// this manager.
			DownloadBooksManager.getInstance().registerReceivedNotifyListener(mBookBean.bookId,this);
	     	if(isEditStates){
   				holder.delete_img.setVisibility(View.VISIBLE);
   			}else {
   				holder.delete_img.setVisibility(View.GONE);
   			}

			holder.delete_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					BookManger.getInstance().deleteBook(mContext, mBookBean);
				}
			});
     	ImageFetcher.getInstance(mContext).loadImage(mBookBean.cover, holder.bookImg, new ImageWorker.SimpleProcessCallback(){
			@Override
			public Bitmap resizerBitmap(Bitmap sourseBitmap) {
				// Before layout the view reports width and height of 0, and the bitmap is then
				// returned unscaled.
				if(holder.bookImg.getWidth()>0 && holder.bookImg.getHeight()>0){
					sourseBitmap = ImageUtil.imageZoom(sourseBitmap, holder.bookImg.getWidth(), holder.bookImg.getHeight());
				}
				return sourseBitmap;
			}

		});
     	
     	// A fileType of 1 shows the extra badge image; any other value hides it.
     	holder.imYangzhang.setVisibility(mBookBean.fileType==1 ? View.VISIBLE : View.GONE);
     	
     	if(isLocal){
     		holder.rlCloud.setVisibility(View.GONE);
     		setAppStatus(mBookBean.downstatus);
     	}else{
     		holder.rlCloud.setVisibility(View.VISIBLE);
     		holder.downLayout.setVisibility(View.GONE);
     		holder.unzipLayout.setVisibility(View.GONE);
     		holder.rlCloud.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.certain_to_download);
					builder.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing happens unless wifiCheck passes, and the dialog then stays
							// open. On success the book is marked waiting (5) and saved first, so
							// the applyData call that follows finds the record, treats the book as
							// local and draws the waiting state.
							if(DownloadBooksManager.getInstance().wifiCheck()){
			     				dialog.dismiss();
								mBookBean.downstatus = 5;
				    			DBAdapter.getInstance(mContext).saveBookBeanData(mBookBean);
				    			DownloadBooksManager.getInstance().addDownLoadToQueue(mBookBean);
				    			applyData(mBookBean);
								// A duration of 1 is the value of Toast.LENGTH_LONG.
								Toast.makeText(mContext,
										mContext.getString(R.string.download_promption),
										1).show();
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
				}
			});
     	}
	}
	}

	/**
	 * 解压线程句柄
	 */
	private UnzipFileThread unzipFileThread;
	/**
	 * Chooses the layout and click handlers from the status code; codes without a case, such as 4,
	 * leave the views as they were. Cases 1, 2 and 3 also write their code to the database.
	 */
	private void setAppStatus(int appStatus) {
		Logg.d("sumirrowu", "itemBean name = "+mBookBean.bookName+" appStatus= "+appStatus);
		switch (appStatus) {
		case 0:// 未下载
			holder.bookImg.setClickable(false);
     		holder.unzipLayout.setVisibility(View.GONE);
     		holder.downLayout.setVisibility(View.VISIBLE);
			// With an unknown total of 0 the bar falls back to a maximum of 100, so it still draws
			// rather than scaling against zero.
			holder.progressBar.setMax((int) (mBookBean.totalSize !=0 ? mBookBean.totalSize : 100));
			holder.progressBar.setProgress((int) mBookBean.completeSize);
			holder.switchBt.setText(R.string.click_start);
			holder.switchBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	     			if(DownloadBooksManager.getInstance().wifiCheck()){
						DownloadBooksManager.getInstance().restartStopDownload(mBookBean.bookId);
	     			}
				}
			});

			break;
		case 1:// 下载中
			holder.bookImg.setClickable(false);
     		holder.unzipLayout.setVisibility(View.GONE);
     		holder.downLayout.setVisibility(View.VISIBLE);
			holder.progressBar.setMax((int) (mBookBean.totalSize !=0 ? mBookBean.totalSize : 100));
			holder.progressBar.setProgress((int) mBookBean.completeSize);
			holder.switchBt.setText(R.string.click_pause);
			// Integer division shows whole megabytes, so 5,500,000 of 12,000,000 bytes reads
			// "5m/11m".
			holder.tvProgress.setText(mBookBean.completeSize/1024/1024 + "m/"+mBookBean.totalSize/1024/1024 + "m");

			DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 1);
			holder.switchBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pausing stops this book, records status 0, frees the downloading slot and
					// then starts the next waiting book, in that order.
					mBookBean.downstatus = 0;
					DownloadBooksManager.getInstance().pauseDownload(mBookBean.bookId);
					DownloadBooksManager.getInstance().updateStatus(mBookBean.bookId, 0);
					DownloadBooksManager.getInstance().clearDownloadingBean();
	     			DownloadBooksManager.getInstance().startNextWaitingDownload();
				}
			});
			break;
		case 2:// 解压
			holder.bookImg.setClickable(false);
     		holder.unzipLayout.setVisibility(View.VISIBLE);
     		holder.downLayout.setVisibility(View.GONE);
     		mBookBean.downstatus = 2;
     				DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 2);
     				// 获取解压线程句柄
     				if (DownloadBooksManager.getInstance().zipThreads != null
     						&& DownloadBooksManager.getInstance().zipThreads.containsKey(mBookBean.bookId)) {
     					unzipFileThread = DownloadBooksManager.getInstance().zipThreads.get(mBookBean.bookId);
     				}
     				// A new thread is started and registered only when none is found for this
     				// book; an existing one is started only if it reports it is not running.
     				// Exceptions from start are caught and printed.
     				try {
     					if (unzipFileThread == null) {
     						unzipFileThread = new UnzipFileThread(mBookBean.bookId);
     						// 添加进入解压队列
     						unzipFileThread.start();
     						if (DownloadBooksManager.getInstance().zipThreads != null) {
     							DownloadBooksManager.getInstance().zipThreads.put(mBookBean.bookId, unzipFileThread);
     						}
     					} else {
     						if (!unzipFileThread.isThreadRun()) {
     							unzipFileThread.start();
     						}
     					}
     				} catch (Exception e) {
     					e.printStackTrace();
     				}
			break;
		case 3:// 下载完成
			// Only a finished book makes the cover clickable; the tap opens ReaderActivity with
			// the book's id and eisbn as extras.
			holder.bookImg.setClickable(true);
     		holder.unzipLayout.setVisibility(View.GONE);
     		holder.downLayout.setVisibility(View.GONE);
     		holder.bookImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
    					Intent intent = new Intent(mContext, ReaderActivity.class);
    					intent.putExtra("bookId", mBookBean.bookId);
    					intent.putExtra("eisbn", mBookBean.eisbn);
    					mContext.startActivity(intent);
					}
				});
			DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 3);
			break;
		// Waiting state: the button shows the waiting label and its click does nothing.
		case 5:// 等待下载
			holder.bookImg.setClickable(false);
     		holder.unzipLayout.setVisibility(View.GONE);
     		holder.downLayout.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setMax((int) (mBookBean.totalSize !=0 ? mBookBean.totalSize : 100));
			holder.progressBar.setProgress((int) mBookBean.completeSize);
			holder.switchBt.setText(R.string.waiting_status);
			holder.switchBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			break;
		// Drawn exactly like case 5; pauseDownLoad sends this code for any paused status other
		// than 0 and 5.
		case 6:
			holder.bookImg.setClickable(false);
     		holder.unzipLayout.setVisibility(View.GONE);
     		holder.downLayout.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setMax((int) (mBookBean.totalSize !=0 ? mBookBean.totalSize : 100));
			holder.progressBar.setProgress((int) mBookBean.completeSize);
			holder.switchBt.setText(R.string.waiting_status);
			holder.switchBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * May run off the main thread, so the work is posted to mHandler. The bean takes the total and
	 * status 1 only when totalsize is above 0, but the database and the views switch to 1 either
	 * way.
	 */
	@Override
	public void beforeDownLoad(final long totalsize, final long downloaded,
			String downUrl) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (totalsize >0) {
					mBookBean.totalSize = totalsize;
					mBookBean.downstatus = 1;
				}
    			DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 1);
				setAppStatus(1);
			}
		});
	}
	/**
	 * The bar moves to a percentage scale with a maximum of 100; for example, 30 MB of 120 MB
	 * gives 25. The totalsize check keeps the division away from zero. The label takes its total
	 * from the bean, not from the parameter.
	 */
	@Override
	public void onProgress(final long totalsize, final long downloaded,
			String downUrl) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {	
				if (totalsize >0) {
					mBookBean.completeSize = downloaded;
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setMax(100);
					holder.progressBar.setProgress((int) (downloaded*100/totalsize));
					holder.tvProgress.setText((downloaded/1024/1024) + "/"+(mBookBean.totalSize/1024/1024)+"M");
				}
			}
		});
	
	}
	
	@Override
	public void onNetworkSpeed(final String speed4second) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {	
				// The speed string is shown as given, with "kb/s" appended.
				holder.tvSpeed.setText(speed4second+"kb/s");
			}
		});
	}
    
    /**
     * 内部线程,用于下载完成时更改对应的数据库状态和下载队列状态
     * 
     */
    
    public class UnzipFileThread extends Thread {
    	/**
    	 * Id of the book whose archive this thread extracts.
    	 */
    	String bookId = null;
    	public UnzipFileThread(String bookId) {
    		this.bookId = bookId;
    	}
		/**
		 * Set true when run begins and false after extraction or an exception; when the zip file
		 * is absent it stays true.
		 */
		private boolean isThreadRun = false;

		public boolean isThreadRun() {
			return isThreadRun;
		}

		@Override
		public void run() {
    				super.run();
    				try {
    						isThreadRun = true;
    						// The archive is expected at rootPath/bookId.zip and is extracted into
    						// rootPath/bookId once the old book directory is removed.
    						String zipName = new StringBuilder(String.valueOf(bookId)).append(".zip").toString();
    						File temp = new File(new StringBuilder(String.valueOf(ReaderUtil.rootPath)).append(File.separator).append(zipName).toString());
    						if(temp.exists()){
    							String  zipFilePath = new StringBuilder(String.valueOf(ReaderUtil.rootPath)).append(File.separator).append(bookId).toString();
    							FileAcessUtil.removeBookDirById(bookId);
    							Logg.d("sumirrowu","file->unzip"+temp.getAbsolutePath());
    							ZipUtils.upZipFile(temp, zipFilePath);
    		    			// The complete status is stored only after extraction returns, and the
    		    			// archive is deleted afterwards, so a failure leaves both the zip and
    		    			// status 2 in place.
    		    			DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 3);
    		    			temp.delete();
    		    			// 清除解压线程句柄集合
    						if (DownloadBooksManager.getInstance().zipThreads != null
    								&& DownloadBooksManager.getInstance().zipThreads.containsKey(bookId)) {
    							DownloadBooksManager.getInstance().zipThreads.remove(bookId);
    						}
							// arg1 3 makes the handler redraw the cell as complete on the
							// handler's thread.
							Message m = Message.obtain();
							// 通知数据库状态修改,即解压完成
							m.arg1 = 3;
							mHandler.sendMessage(m);
							isThreadRun = false;
    						}
	
    				} catch (Exception e) {
    					// On failure the status goes back to 2 and the thread leaves the shared
    					// map, so the next bind in state 2 creates a fresh thread.
    					DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 2);
    					if (DownloadBooksManager.getInstance().zipThreads != null) {
    						DownloadBooksManager.getInstance().zipThreads.remove(bookId);
    					}
    					isThreadRun = false;
    					e.printStackTrace();
    				}

		}
	}

	
    /**
     * 主线程handler
     */
	public  Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 carries a status code. Code 1 has no case here because downloading updates
			// arrive as posted runnables. The no-argument Handler binds to the looper of the
			// thread that builds this object, so the manager must be created on the main thread.
			switch (msg.arg1) {
			case 3:// 下载完成
    			setAppStatus(3);
				break;
			case 5:// 等待下载
				setAppStatus(5);
				break;
			case 6:
    			setAppStatus(6);			
				break;
			case 0:// 未下载
				setAppStatus(0);
				break;
			case 2:// 解压
				setAppStatus(2);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void afterDownLoad(Object result,String downUrl) {
		// Storing status 2 before moving on to the next download means a rebind during extraction
		// also shows the unzip state. The message then runs setAppStatus(2), which starts the
		// unzip thread.
		DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 2);
		DownloadBooksManager.getInstance().removeSuccess(mBookBean.bookId);
		DownloadBooksManager.getInstance().clearDownloadingBean();
		DownloadBooksManager.getInstance().startNextWaitingDownload();
		Message m = Message.obtain();
		m.arg1 = 2;
		mHandler.sendMessage(m);
	}
	
	@Override
	public void onFail(long totalsize,long downloaded,String downUrl) {
		// Failure resets the book to 0 in the database, in the manager and in the bean, and moves
		// the queue on to the next waiting book.
		DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, 0);
		DownloadBooksManager.getInstance().clearDownloadingBean();
		DownloadBooksManager.getInstance().startNextWaitingDownload();
		DownloadBooksManager.getInstance().updateStatus(mBookBean.bookId, 0);
		mBookBean.downstatus = 0;
		Message m = Message.obtain();
		m.arg1 = 0;
		mHandler.sendMessage(m);
	}
	/**
	 * Must be called before applyData, which is where it decides whether the delete icon is
	 * visible.
	 */
	public void setFlag(boolean b) {
		this.isEditStates = b;
	}
	@Override
	public void pauseDownLoad(int downloadStatus) {
		mBookBean.downstatus = downloadStatus;
		Message m = Message.obtain();
		// The given status is always stored; 5 and 0 are drawn as they are, and any other value,
		// such as 4, is stored unchanged but drawn as code 6.
		if(5==downloadStatus){
			DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, downloadStatus);
			m.arg1 = 5;
		}else {
			if(downloadStatus == 0){
				DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, downloadStatus);
				m.arg1 = 0;
			}else {
				DBAdapter.getInstance(mContext).updataBookStatusData(mBookBean.bookId, downloadStatus);
				m.arg1 = 6;
			}
		}
		mHandler.sendMessage(m);
	}
}
