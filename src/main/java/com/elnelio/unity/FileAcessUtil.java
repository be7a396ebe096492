/*
 * Static helpers that find writable storage roots and build or delete the app's per-type folders
 * under them. getExtSDCardPaths combines the primary external directory with writable mount points
 * parsed from the mount command. getCustomDirectory puts a folder named by the root_path resource
 * under a given root and falls back to the Android/data/<package> tree when it cannot be made.
 * Both remove methods read DOWNLOAD_SELECT: 0 picks the DirectoryUtil TEMP folder, any other value
 * the TEMP folder under the first detected path.
 */
package com.elnelio.unity;

import android.os.Environment;

import com.taldabex.login.UserBean;
import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Logg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileAcessUtil {
    public static List<String> getExtSDCardPaths() {
        List<String> paths = new ArrayList<String>();
        //得到external sdcard路径
        String extFileStatus = Environment.getExternalStorageState();
        File extFile = Environment.getExternalStorageDirectory();
        // The primary directory is added only when the state string ends with MEDIA_UNMOUNTED and
        // the directory exists, is a directory and is writable.
        if (extFileStatus.endsWith(Environment.MEDIA_UNMOUNTED) && extFile.exists() && extFile.isDirectory()
                && extFile.canWrite()) {
            paths.add(extFile.getAbsolutePath());
        }

        try {
            // obtain executed result of command line code of 'mount', to judge
            // whether tfCard exists by the result
            Process process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // Mount lines are split on single spaces and the second column, index 1, is taken as
            // the mount point; for example "/dev/fuse /storage/sdcard1 fuse rw" yields
            // "/storage/sdcard1".
            int mountPathIndex = 1;
            // A line is kept only if it mentions fat, fuse or storage and none of secure, asec,
            // firmware, shell, obb, legacy or data.
            while ((line = br.readLine()) != null) {
                // format of sdcard file system: vfat/fuse
                if ((!line.contains("fat") && !line.contains("fuse") && !line.contains("storage"))
                        || line.contains("secure") || line.contains("asec") || line.contains("firmware")
                        || line.contains("shell") || line.contains("obb") || line.contains("legacy")
                        || line.contains("data")
                        ) {
                    continue;
                }
                String columns[] = line.split(" ");
                if (columns != null && columns.length > mountPathIndex) {
                    String mountPath = columns[mountPathIndex];
                    // Only paths containing a slash and neither data nor Data survive; a path
                    // equal to the primary directory is not added twice, but one mount point
                    // listed on two lines is.
                    if (mountPath.contains("/") && !mountPath.contains("data") && !mountPath.contains("Data")) {
                        File mountRoot = new File(mountPath);
                        if (mountRoot.exists() && mountRoot.isDirectory() && mountRoot.canWrite()) {
                            boolean equalsToPrimarySD = mountPath.equals(extFile.getAbsolutePath());
                            if (!equalsToPrimarySD) {
                                paths.add(mountPath);
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return paths;
    }


    public static File getCustomDirectory(String sdcard, String type) {
        // Example: root "/mnt/sd" and type "TEMP" give /mnt/sd/<root_path>/TEMP.
        File dir = new File(sdcard, "/" + BaseApplication.getInstance().getResources().getString(R.string.root_path) + "/" + type);
        if (!dir.exists()) {
            boolean isSuccess = dir.mkdirs();
            if (!isSuccess) {
                dir = getCustomDirectoryAndroid(sdcard, type);
            }
        }
        return dir;
    }

    public static File getCustomDirectoryAndroid(String sdcard, String type) {
        // The returned File is discarded; the call is kept for its side effect of having the
        // platform create the app-specific external files directory.
        BaseApplication.getInstance().getExternalFilesDir(null);
        Logg.d("packageName", BaseApplication.getInstance().getPackageName());
        File dir = new File(sdcard, "/Android/data/" + BaseApplication.getInstance().getPackageName() + "/" + BaseApplication.getInstance().getResources().getString(R.string.root_path) + "/" + type);
        if (!dir.exists()) {
            // The mkdirs result is ignored, so the returned directory may not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public static void removeDownloadBookDir() {
        int selectItem = PreferenceUtil.getInstance(BaseApplication.getInstance()).getInt(PreferenceUtil.DOWNLOAD_SELECT, 0);
        try {
            if (selectItem == 0) {
                File file = new File(DirectoryUtil.getInstance().getCustomDirectory("TEMP").getAbsolutePath());
                if (file.exists()) {
                    FileUtils.deleteDirectory(file);
                }
            } else {
                // If getExtSDCardPaths returns an empty list, get(0) throws and the catch below
                // swallows it, so nothing is deleted.
                File file = FileAcessUtil.getCustomDirectory(FileAcessUtil.getExtSDCardPaths().get(0), "TEMP");
                if (file.exists()) {
                    FileUtils.deleteDirectory(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeBookDirById(String bookId) {
        UserBean userBean = DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData();
        // Without a stored user nothing is deleted, since the book folder is keyed by the user's
        // ticket.
        if (userBean != null) {
            int selectItem = PreferenceUtil.getInstance(BaseApplication.getInstance()).getInt(PreferenceUtil.DOWNLOAD_SELECT, 0);
            try {
                if (selectItem == 0) {
                    // Example: bookId "42" gives <TEMP>/<ticket>/42; only that book's folder is
                    // removed, not the whole TEMP tree.
                    String fileName = DirectoryUtil.getInstance().getCustomDirectory("TEMP").getAbsolutePath() + File.separator + userBean.ticket
                            + File.separator + bookId;
                    File file = new File(fileName);
                    Logg.d("path", bookId);
                    if (file.exists()) {
                        FileUtils.deleteDirectory(file);
                    }
                } else {
                    String fileName = FileAcessUtil.getCustomDirectory(FileAcessUtil.getExtSDCardPaths().get(0), "TEMP").getAbsolutePath() + File.separator + userBean.ticket
                            + File.separator + bookId;
                    File file = new File(fileName);
                    Logg.d("path", bookId);
                    if (file.exists()) {
                        FileUtils.deleteDirectory(file);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
