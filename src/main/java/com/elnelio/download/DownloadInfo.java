/*
 * Serializable record for one book download. Its fields mirror a download row, and equals and
 * hashCode use only the download id and the absolute save path. This lets a HashSet or a list
 * lookup treat two instances with differently written paths as one download, whatever their id,
 * url or state.
 */
package com.elnelio.download;

import java.io.File;
import java.io.Serializable;

/**
 * One book download of the xUtils queue (a row of t_user_download). Two infos are the same
 * download when their download id and save file are equal (however the path is written).
 */
public class DownloadInfo implements Serializable {
    private long id;
    private String downloadId;
    private String url;
    private String fileSavePath;
    private String userId;
    private int state;
    private int fileDownloadState;
    private int fileType;
    /**
     * There are no setters for the two auto flags, so every instance resumes and never renames.
     */
    private boolean autoResume = true;
    private boolean autoRename = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFileDownloadState() {
        return fileDownloadState;
    }

    public void setFileDownloadState(int fileDownloadState) {
        this.fileDownloadState = fileDownloadState;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo other = (DownloadInfo) o;
        // id, url, userId and the state fields are ignored, so records that differ only in
        // progress are still equal.
        return equal(downloadId, other.downloadId) && equal(path(fileSavePath), path(other.fileSavePath));
    }

    /** The absolute form of a path: "root//1001.zip" and "root/1001.zip" are one file. */
    private static String path(String p) {
        return p == null ? null : new File(p).getAbsolutePath();
    }

    /**
     * Null-aware comparison: two nulls are equal, and null never equals a non-null string.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields, using the same absolute path as equals, so equal infos
        // hash alike. With both fields null the hash is 0.
        return 31 * (downloadId == null ? 0 : downloadId.hashCode())
                + (fileSavePath == null ? 0 : path(fileSavePath).hashCode());
    }
}
