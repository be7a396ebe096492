package com.taltevel.common.util;

import android.os.Environment;

import com.elnelio.unity.FileAcessUtil;

import java.io.File;

/**
 * The app's folders on the device's storage: <storage>/<root_path>/<type>.
 */
public class DirectoryUtil {
	private static DirectoryUtil instance;

	public static synchronized DirectoryUtil getInstance() {
		if (instance == null) {
			instance = new DirectoryUtil();
		}
		return instance;
	}

	public File getCustomDirectory(String type) {
		return FileAcessUtil.getCustomDirectory(Environment.getExternalStorageDirectory().getAbsolutePath(), type);
	}

	/**
	 * The file at relPath under dir (relPath alone when dir is empty), or null when it does not exist.
	 */
	public File getFileByPath(String dir, String relPath) {
		File file = dir == null || dir.length() == 0 ? new File(relPath) : new File(dir, relPath);
		return file.exists() ? file : null;
	}

	public boolean canReadSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
