/*
 * Background thread that extracts the archive named after a download id under ReaderUtil.rootPath
 * into a folder of that id, then marks the book FINISHED in the database and posts a BookEvent.
 * stopUnZipThread only clears the running flag, which run checks once after extraction. On each
 * path through run the thread removes its own entry from DownloadManager.zipMap.
 */
package com.elnelio.download;

import android.content.Context;

import com.elnelio.db.DBAdapter;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.ZipUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UnzipFileThread extends Thread {
    private String fileId = null;
    private Context mContext = null;
    /**
     * True from the start of run until it ends; DownloadManager checks it before starting the
     * thread.
     */
    private boolean isRuning = false;

    public UnzipFileThread(String fileId, Context context) {
        this.fileId = fileId;
        this.mContext = context;
    }

    public boolean isRuning() {
        return isRuning;
    }

    public void stopUnZipThread() {
        this.isRuning = false;
    }

    public void run() {
        super.run();
        try {
            isRuning = true;
            String zipPath = fileId + ".zip";
            File zipFile = new File(ReaderUtil.rootPath + File.separator + zipPath);
            // With no archive present nothing is extracted, but the zipMap entry is still removed
            // below.
            if (zipFile.exists()) {

                String filePath = ReaderUtil.rootPath + File.separator + fileId;

                FileAcessUtil.removeBookDirById(fileId);

                ZipUtils.upZipFile(zipFile, filePath);
                //解压完成，下载状态改为7
                if (isRuning) {
                    // The flag is false here only if stopUnZipThread was called during extraction;
                    // then the archive is still deleted but no FINISHED status or event follows.
                    DBAdapter.getInstance(mContext)
                            .updataBookStatusData(fileId, DownloadState.FINISHED);
                    //下载完成
                    EventBus.getDefault().post(new BookEvent(DownloadState.FINISHED, fileId));
                }
                //删除压缩包
                zipFile.delete();
            }
            // 解压完了就删除zip列表相关的文件
            DownloadManager.getInstance().zipMap.remove(fileId);
            isRuning = false;
        } catch (Exception e) {
            // After an exception the book is marked stopped, so the shelf offers to download it
            // again, and the entry is removed from zipMap, so that download unzips in a new thread.
            DBAdapter.getInstance(mContext)
                    .updataBookStatusData(fileId, DownloadState.STOPPED);
            DownloadManager.getInstance().zipMap.remove(fileId);
            isRuning = false;
            e.printStackTrace();
        }

    }
}
