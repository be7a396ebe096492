/*
 * Manages books stored as "<bookId>.zip" archives under the reader root directory. The constructor
 * makes sure that directory exists, and getBookLength reports the size of one archive. deleteBook
 * asks the user to confirm, then deletes on a background thread: the database row, the download
 * task, the book's videos, its unpacked directory, the zip and a ".zip.tmp" file.
 * showProgressDialog and dismissProgressDialog share one dialog field, so deleteBook shows the
 * dialog before the task starts and closes it in onPostExecute. Listeners then learn of the
 * deletion through an EventBus event and a broadcast.
 */
package com.elnelio.bookcity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.elnelio.BaseApplication;
import com.elnelio.BookBean;
import com.elnelio.MainActivity;
import com.elnelio.db.DBAdapter;
import com.elnelio.download.BookEvent;
import com.elnelio.download.DownloadState;
import com.elnelio.download.DownloadManager;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.elnelio.unity.FileAcessUtil;
import com.taltevel.common.util.Logg;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BookManger {
	/**
	 * Root folder for book archives, copied from ReaderUtil.rootPath when the object is built.
	 */
	private String bookRootPath = "";
	private static BookManger instance = null;
	private   ProgressDialog  progressDialog;
	
	private BookManger() {
		bookRootPath = ReaderUtil.rootPath;
		File file = new File(bookRootPath);
		// mkdirs also creates any missing parent folders; its boolean result is not checked.
		if(!file.exists()) {
			file.mkdirs();
		}
	  Logg.d("devlog",bookRootPath);
		
	}
	public static BookManger getInstance() {
        // Returns instance when it is non-null; otherwise it builds a new BookManger, whose
        // constructor runs the directory check again.
        return instance == null ? new BookManger() : instance;
    }
	
	/**
	 * Only reads the full book list through DBAdapter; no status is written here.
	 */
	public ArrayList<BookBean> updateDownLoadStatus(Context context) {
		return DBAdapter.getInstance(context).getBookBeansData();
	}
	
	public long getBookLength(String bookId) {
		
		// For bookId "42" this is rootPath + "/42.zip"; -1 lets callers tell a missing archive
		// from an empty one.
		String  bookPath = bookRootPath + File.separator +bookId+".zip";
		File file = new File(bookPath);
		if(file.exists()) {
			return file.length();
		}else {
			return -1;
		}
	}
	/**
	 * Builds an AlertDialog, so it must be called on the UI thread with a context that can show
	 * dialogs; nothing is removed until the positive button is pressed.
	 */
	public  void deleteBook(final Context  context, final  BookBean  mBookBean) {
		AlertDialog.Builder  builder = new  AlertDialog.Builder(context);
		builder.setTitle(R.string.promption);
		builder.setMessage(R.string.certain_delete);
		builder.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shown on the UI thread before execute() so it covers the whole background
				// deletion.
				showProgressDialog(context,BaseApplication.getAppContext().getString(R.string.deleting));
				
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						// Any exception skips the remaining steps and yields false; steps that
						// already ran stay done.
						Boolean b;
						try {
							
							DBAdapter.getInstance(BaseApplication.getAppContext()).deleteBookBeanFromDb(mBookBean.bookId);
							DownloadManager.getInstance().removeDownload(mBookBean.getDownloadInfo());
							//删除所有视频的book
							DownloadVideoManager.getInstance().removeVideoByBookId(mBookBean.bookId);
							DBAdapter.getInstance(BaseApplication.getAppContext()).deleteVideo(mBookBean.bookId, null);
							
							FileAcessUtil.removeBookDirById(mBookBean.bookId);
							// Besides "42.zip", a sibling "42.zip.tmp" is removed when present.
							String  bookPathTemp = bookRootPath + File.separator +mBookBean.bookId+".zip.tmp";
							String	bookPath = bookRootPath + File.separator +mBookBean.bookId+".zip";
							File  file = new  File(bookPath);
							// The results of delete() are ignored, so a file that cannot be
							// removed still leads to true.
							if(file.exists()){
								file.delete();
							}
							File  tempFile = new  File(bookPathTemp);
							if(tempFile.exists()){
								tempFile.delete();
							}
						
							b = true;
						} catch (Exception e) {
							e.printStackTrace();
							b = false;
						}
						return b;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						dismissProgressDialog();
						// NOTDOWNLOAD for this bookId lets subscribers reset that book's download
						// state.
						EventBus.getDefault().post(new BookEvent(DownloadState.NOTDOWNLOAD, mBookBean.bookId));
						// the old shelf (MainActivity) reloads its books on this broadcast
						context.sendBroadcast(new Intent(MainActivity.ACITON_DELETEBOOK));
					}
				}.execute();
			}
		});
		// Cancel only closes the dialog; nothing is deleted.
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
	}
	/**
	 * The dialog is created once per BookManger with the first context given; later calls reuse it
	 * and only change the message. Non-cancelable so the back key cannot hide it during deletion.
	 */
	public  void  showProgressDialog(Context mContext,String messages){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		progressDialog.setMessage(messages);
		 progressDialog.setCancelable(false);
		 // Avoids calling show() on a dialog that is already visible.
		 if(!progressDialog.isShowing()){
			 progressDialog.show();			 
		 }
	}
	
	public  void  dismissProgressDialog(){
		// Does nothing if no dialog was ever created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	

}
