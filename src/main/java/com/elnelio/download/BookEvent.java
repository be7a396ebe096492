/*
 * Event carrying a DownloadState code and a book id; UnzipFileThread posts it on EventBus with
 * FINISHED once a book's archive has been extracted.
 */
package com.elnelio.download;

public class BookEvent {
    /*
    @NOTDOWNLOAD = 0;
    @STARTED = 1;
    @WAITING = 2;
    @STOPPED = 3;
    @WIFISTOP = 4;
    @ERROR = 5;
    @UNZIP = 6;
    @FINISHED = 7;
    * */
    private int status;
    private String bookId;

    public BookEvent(int status, String bookId) {
        this.status = status;
        this.bookId = bookId;
    }

    public int getStatus() {
        return status;
    }

    public String getBookId() {
        return bookId;
    }

}
