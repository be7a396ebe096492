/*
 * Integer codes for download and book states, saved in DownloadInfo and the database.
 */
package com.elnelio.download;

public interface DownloadState {
    int NOTDOWNLOAD = 0;
    int STARTED = 1;
    int WAITING = 2;
    int STOPPED = 3;
    int WIFISTOP = 4;
    int ERROR = 5;
    int UNZIP = 6;
    int FINISHED = 7;
}
