/*
 * Turns a downloaded book's files into HTML for a script-driven reader page and manages the
 * decrypted media and video downloads around it. Every book path is built from the static
 * rootPath, then the book id, then the instance's relativePath, so initRootPath must run first.
 * Until it does, rootPath is null and paths start with the text "null". Catalog and article XML
 * are read and decrypted first. Then the regex rewriters each replace one custom self-closing tag
 * kind with an HTML fragment, often inlining decrypted images as base64 data URIs. The two static
 * maps let mediaFlush re-encrypt media files that were decrypted for playback, except the video
 * paths that were registered to be skipped.
 */
package com.elnelio.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.taldabex.login.UserBean;
import com.elnelio.BaseApplication;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadvideo.DownloadVideoManager;
import com.elnelio.downloadvideo.VideoBean;
import com.elnelio.downloadvideo.VideoUtil;
import com.elnelio.parse.ArticleParse;
import com.elnelio.parse.CatalogParse;
import com.elnelio.reader.catalog.CatalogBean;
import com.elnelio.reader.catalog.CatalogFragment;
import com.elnelio.reader.pic.HotImageBean;
import com.elnelio.shucheng.R;
import com.elnelio.unity.AESCryptArticle;
import com.elnelio.unity.FileAcessUtil;
import com.elnelio.unity.ImageDecryptUtil;
import com.elnelio.unity.MediaDecryptUtil;
import com.elnelio.unity.PreferenceUtil;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Logg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static helpers build a throwaway instance with an empty relativePath. A caller that needs a
 * sub-folder inside the book directory creates its own instance with that folder name.
 */
public class ReaderUtil {

    /**
     * Shared by every instance and static method, and set only by initRootPath. In the
     * internal-storage branch the value ends with a separator, so the path builders add a second
     * one. For example, ".../TEMP/t/" with book "b1" gives ".../TEMP/t//b1/".
     */
    public static String rootPath = null;
    /**
     * Sub-folder of the book directory that holds the encrypted article files read by
     * getArticleListById.
     */
    public static final String ARICLE_PATH = "xml";
    public static final String BOOK = "book.xml";
    /**
     * getCatalogListByBookId reads the front, body and back catalog files in that order and joins
     * them into one list. getCatalogListByBookId1 reads BOOK_CATALOG on its own instead.
     */
    public static final String FRONT_CATALOG = "front_catalog.xml";
    public static final String BODY_CATALOG = "body_catalog.xml";
    public static final String BACK_CATALOG = "back_catalog.xml";
    public static final String BOOK_CATALOG = "book_catalog.xml";
    /**
     * When non-empty, it is appended after the book id with a trailing slash. For example, "OEBPS"
     * turns ".../b1/" into ".../b1/OEBPS/".
     */
    public String relativePath = ""; // ZIP 包中后不要路径
    /**
     * Maps a media file path to the type code that MediaDecryptUtil.encryptMedia gets back. Both
     * mediaFlush variants walk this map.
     */
    public static HashMap<String,Integer> decryptMediaMap = new HashMap<String,Integer>();
    /**
     * changeVideoIdToName puts a key here for every video tag it renders, whatever the download
     * state. The no-argument mediaFlush skips these keys, so those files are not re-encrypted and
     * stay in decryptMediaMap.
     */
    public static HashMap<String,String> ingoreEncryptMediaMap = new HashMap<String,String>();

    public ReaderUtil(String path) {
        relativePath = path;
    }

    /**
     * 设置根路径,根据下载路径配置来获取根路径
     * 
     * @return
     */
    public static boolean initRootPath() {
        // Stays true when no user is logged in, in which case rootPath keeps whatever value it had
        // before. The result is false only when external storage is selected but no card path is
        // found.
        boolean exists = true;
        UserBean user = DBAdapter.getInstance(BaseApplication.getInstance()).getUserInfoData();
        if (user != null) {
            // The stored choice 0 (also the default) means the app's internal TEMP directory. Any
            // other value means the first external SD card path. In both cases the user's ticket
            // field becomes a sub-folder.
            int select = PreferenceUtil.getInstance(BaseApplication.getInstance())
                    .getInt("download_select", 0);
            if (select == 0) {
                rootPath = DirectoryUtil.getInstance().getCustomDirectory("TEMP").getAbsolutePath() + File.separator
                        + user.ticket + File.separator;
            } else {
                List<String> tfList = FileAcessUtil.getExtSDCardPaths();
                if (!tfList.isEmpty()) {
                    rootPath = FileAcessUtil
                            .getCustomDirectory(FileAcessUtil.getExtSDCardPaths().get(0), "TEMP" + File.separator + user.ticket  + File.separator)
                            .getAbsolutePath();
                } else {
                    // rootPath is left untouched here, so callers that ignore the false result
                    // keep working with the previous root or with null.
                    exists = false;
                }
            }
        }
        Logg.d("reader_log", "initRootPath=" + rootPath);
        return exists;
    }

    /**
     * 换行处理
     * 
     * @param pageNum
     * @return
     */
    public static String getPageNumStr(String pageNum) {
        // Stacks a page range vertically for display. For example, "12-13" becomes "12", then "
        // |", then "13" on separate lines. A null or dash-free value is returned unchanged.
        if (pageNum != null && pageNum.contains("-")) {
            return pageNum.replace("-", "\n |\n");
        }
        return pageNum;
    }

    /**
     * 拼接Js需要执行的方法
     * 
     * @param methodName
     *            方法名
     * @param params
     *            参数列表
     * @return
     */
    public static String loadJSMethod(String methodName, String... params) {
        // Builds a URL that the page's script engine can run. For example, ("go", "a", "b") gives
        // javascript:go("a","b"), and no params gives javascript:go(). Each parameter is inserted
        // as-is between double quotes.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(methodName);
        sb.append("(");
        for (int i = 0; i < params.length; i++) {
            sb.append("\"");
            sb.append(params[i]);
            sb.append("\"");
            if (i < params.length - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        Logg.d("reader_log", "loadJSMethod:" + sb.toString());
        return sb.toString();
    }

    /**
     * 将毫秒时间格式化为 yyyy-MM-dd HH:mm:ss
     * 
     * @param sysMills
     * @return
     */
    public static String getDateFromat(long sysMills) {

        Date d = new Date(sysMills);
        // A new formatter is built on every call. It uses the device's default time zone and
        // locale because none is given.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(d);
    }

    /**
     * 日期加5秒
     * 
     * @param time
     * @return
     */
    public static String addTime(String time) {
        // Returns null when the text does not match the pattern. Calendar carries the overflow, so
        // 23:59:58 becomes 00:00:03 on the following day.
        String returnTime = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = formatter.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            calendar.add(Calendar.SECOND, 5);
            returnTime = formatter.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnTime;
    }

    /**
     * 解析图片列表
     * 
     * @param inStream
     * @return
     */
    public ArrayList<ImageBean> parseImageList(InputStream inStream, String bookId) {

        // The list is only created at START_DOCUMENT. If setInput throws, the method returns null;
        // a later parse error returns the images collected up to that point.
        ArrayList<ImageBean> returnList = null;
        XmlPullParser parser = Xml.newPullParser();
        ImageBean currentBean = null;
        try {
            parser.setInput(inStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    returnList = new ArrayList<ImageBean>();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("image")) {
                        currentBean = new ImageBean();
                        // Attributes are read by position, so the XML must list name, description
                        // and source in that order. A missing third attribute throws, ending the
                        // parse with a partial list.
                        currentBean.imgName = parser.getAttributeValue(0);
                        currentBean.imgDesc = parser.getAttributeValue(1);
                        String src = parser.getAttributeValue(2);
                        // The source is resolved inside this instance's book directory. When
                        // getFileByPath finds nothing, imgPath stays unset while the name and
                        // description are still kept.
                        File file = DirectoryUtil.getInstance().getFileByPath(getBookPathByBookId(bookId), src);
                        if (file != null) {
                            currentBean.imgPath = file.getAbsolutePath();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equalsIgnoreCase("image")) {
                        if (currentBean != null) {
                            // A bean is only added at its closing tag, so an image element that
                            // never closes is not part of the result.
                            returnList.add(currentBean);
                            currentBean = null;
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnList;
    }

    /**
     * 解析热点列表
     * 
     * @param inStream
     * @return
     */
    public HotImageBean parseHotImageList(InputStream inStream, String bookId) {

        // The points element supplies the background image file. Each nested point becomes one
        // HotTypeBean, and the list is attached to the result only when the points element closes.
        ArrayList<HotImageBean.HotTypeBean> returnList = null;
        HotImageBean hotImageBean = null;
        XmlPullParser parser = Xml.newPullParser();
        HotImageBean.HotTypeBean currentBean = null;
        try {
            parser.setInput(inStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    hotImageBean = new HotImageBean();
                    returnList = new ArrayList<HotImageBean.HotTypeBean>();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("points")) {
                        String src = parser.getAttributeValue(0);
                        File file = DirectoryUtil.getInstance().getFileByPath(getBookPathByBookId(bookId), src);
                        if (file != null) {
                            hotImageBean.filePath = file.getAbsolutePath();
                        }
                    } else if (name.equalsIgnoreCase("point")) {
                        int attrCount = parser.getAttributeCount();
                        String file = null;
                        currentBean = new HotImageBean.HotTypeBean();
                        for (int i = 0; i < attrCount; i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if (attrName.toLowerCase().equals("x")) {
                                // Coordinates are parsed as floats and truncated toward zero, so
                                // x="12.7" becomes 12 and "-0.5" becomes 0.
                                float fx = Float.valueOf(attrValue);
                                currentBean.x = (int) fx;
                            }
                            if (attrName.toLowerCase().equals("y")) {
                                float fy = Float.valueOf(attrValue);
                                currentBean.y = (int) fy;
                            }
                            if (attrName.toLowerCase().equals("type")) {
                                currentBean.type = attrValue;
                            }
                            if (attrName.toLowerCase().equals("file")) {
                                file = attrValue;
                            }
                            if (attrName.toLowerCase().equals("name")) {
                                attrValue = attrValue == null ? "" : attrValue;
                                currentBean.name = attrValue;
                            }
                            if (attrName.toLowerCase().equals("desc")) {
                                attrValue = attrValue == null ? "" : attrValue;
                                currentBean.desc = attrValue;
                            }
                        }
                        // A "web" point keeps its file value as given, while other types get the
                        // book path prepended. If the type attribute is absent, equals throws, the
                        // catch below ends parsing, and the bean is returned without its list.
                        if (currentBean.type.equals("web")) {
                            currentBean.file = file;
                        } else {
                            currentBean.file = getBookPathByBookId(bookId) + file;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equalsIgnoreCase("point")) {
                        if (currentBean != null) {
                            returnList.add(currentBean);
                            currentBean = null;
                        }
                    }
                    if (parser.getName().equalsIgnoreCase("points")) {
                        // hotTypeList is set here and nowhere else, so a document with no closing
                        // points tag returns a bean whose list was never assigned.
                        hotImageBean.hotTypeList = returnList;
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hotImageBean;
    }

    /**
     * 解析目录列表
     * 
     * @param bookId
     * @return
     */
    public static ArrayList<CatalogBean> getCatalogListByBookId(String bookId) {

        // Each of the three catalog files is handled in its own try. A missing or unopenable part
        // is skipped and the remaining parts are still appended, so the result is empty rather
        // than null when none exist.
        ReaderUtil utils = new ReaderUtil("");
        ArrayList<CatalogBean> returnList = new ArrayList<CatalogBean>();
        try {
            File front = DirectoryUtil.getInstance().getFileByPath(utils.getBookPathByBookId(bookId), ReaderUtil.FRONT_CATALOG);
            if (front != null) {
                InputStream inStream = new FileInputStream(front);
                returnList.addAll(CatalogParse.getInstance().readFromXml(inStream));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            File body = DirectoryUtil.getInstance().getFileByPath(utils.getBookPathByBookId(bookId), ReaderUtil.BODY_CATALOG);
            if (body != null) {
                InputStream inStream = new FileInputStream(body);
                returnList.addAll(CatalogParse.getInstance().readFromXml(inStream));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            File back = DirectoryUtil.getInstance().getFileByPath(utils.getBookPathByBookId(bookId), ReaderUtil.BACK_CATALOG);
            if (back != null) {
                InputStream inStream = new FileInputStream(back);
                returnList.addAll(CatalogParse.getInstance().readFromXml(inStream));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return returnList;
    }

    /**
     * 解析非标准目录列表
     * 
     * @param bookId
     * @return
     */
    public static ArrayList<CatalogBean> getCatalogListByBookId1(String bookId) {

        // Same lookup as getCatalogListByBookId but for the single combined catalog file. It gives
        // an empty list when that file is absent.
        ReaderUtil utils = new ReaderUtil("");
        ArrayList<CatalogBean> returnList = new ArrayList<CatalogBean>();
        try {
            File front = DirectoryUtil.getInstance().getFileByPath(utils.getBookPathByBookId(bookId), ReaderUtil.BOOK_CATALOG);
            if (front != null) {
                InputStream inStream = new FileInputStream(front);
                returnList.addAll(CatalogParse.getInstance().readFromXml(inStream));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return returnList;
    }

    /**
     * 解析文章列表
     * 
     * @param bookId
     * @param handler
     *            接收解析进度
     * @return
     */
    public static ArrayList<ArticleBean> getArticleListById(String bookId, Handler handler) {

        // Returns null, not an empty list, when the xml folder is missing. The handler receives
        // one message per file with what=1 and the percentage in arg1.
        ReaderUtil utils = new ReaderUtil("");
        ArrayList<ArticleBean> articleList = null;
        File xmlFolder = DirectoryUtil.getInstance().getFileByPath(utils.getBookPathByBookId(bookId), ARICLE_PATH);
        if (xmlFolder != null && xmlFolder.exists()) {
            articleList = new ArrayList<ArticleBean>();
            File[] files = xmlFolder.listFiles();
            // 文件排序
            Arrays.sort(files, new Comparator<File>() {
                // Files are ordered by the number before the first underscore, so "10_2_a.xml"
                // sorts after "9_1_a.xml", where a plain string sort would put it first. A name
                // whose prefix is not an integer throws here, outside the per-file try, and the
                // exception leaves the method.
                public int compare(File f1, File f2) {
                    int l1 = Integer.valueOf(f1.getName().split("_")[0]);
                    int l2 = Integer.valueOf(f2.getName().split("_")[0]);
                    if (l1 > l2) {
                        return 1;
                    } else if (l1 == l2) {
                        return 0;
                    } else { // 1 < 2
                        return -1;
                    }
                }
            });
            // 文件解析
            for (int i = 0; i < files.length; i++) {
                // Progress is computed before file i is parsed, so with 4 files the messages carry
                // 0, 25, 50 and 75. This loop never reports 100.
                int progress = (i * 100 / files.length);
                try {
                    File file = files[i];
                    String name = file.getName();
                    // The decryption key comes from the file name, padded with '0' or cut to
                    // exactly 16 characters. For example, "12_3_c.xml" (10 characters) becomes
                    // "12_3_c.xml000000".
                    while (name.length() < 16) {
                        name = name + "0";
                    }
                    while (name.length() > 16) {
                        name = name.subSequence(0, 16).toString();
                    }
                    Logg.d("reader_log", "key=" + name);
                    String content = new AESCryptArticle(name).decrypt(Utils2_1.getFileBytes(file));
                    // The token after the first underscore must be a bare integer: "12_3_c.xml"
                    // gives 3. A name like "3_1.xml" yields "1.xml", which throws, and that file
                    // is skipped.
                    int fileType = Integer.valueOf(file.getName().split("_")[1]);
                    // getBytes uses the platform default charset, which must match the encoding
                    // the XML parser reads.
                    InputStream inStream = new ByteArrayInputStream(content.getBytes());
                    ArrayList<ArticleBean> tempList = ArticleParse.getInstance().readFromXml(inStream, fileType);
                    articleList.addAll(tempList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent even when the file failed to decrypt or parse, so the progress sequence is
                // the same length as the file list.
                handler.sendMessage(handler.obtainMessage(1, progress, 0));
            }
        }
        return articleList;
    }

    /**
     * 解密分组文章文件内容
     * 
     * @param bookId
     * @param path
     * @return
     */
    public String getGroupArticleList(String bookId, String path) {
        // Uses the same 16-character file-name key as getArticleListById, with the path resolved
        // inside the book directory. Returns the decrypted text, or null when the file is missing
        // or decryption throws.
        String content = null;
        try {
            Logg.d("getGroupArticleList", "file path:" + getBookPathByBookId(bookId) + path);
            File file = DirectoryUtil.getInstance().getFileByPath(getBookPathByBookId(bookId), path);
            if (file != null) {
                try {
                    String name = file.getName();
                    while (name.length() < 16) {
                        name = name + "0";
                    }
                    while (name.length() > 16) {
                        name = name.subSequence(0, 16).toString();
                    }
                    Logg.d("reader_log", "key=" + name);
                    content = new AESCryptArticle(name).decrypt(Utils2_1.getFileBytes(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 解密XML文章文件，只有一篇文章时返回该文章内容
     * 
     * @param bookId
     * @param path
     * @return
     */
    public String getXmlArticleList(String bookId, String path) {
        String content = null;
        try {
            InputStream inStream = null;
            // The path is looked up against an empty base rather than the book directory, so
            // callers pass a full path. The bookId argument takes no part in the lookup.
            File file = DirectoryUtil.getInstance().getFileByPath("", path);
            if (file != null) {
                try {
                    String name = file.getName();
                    while (name.length() < 16) {
                        name = name + "0";
                    }
                    while (name.length() > 16) {
                        name = name.subSequence(0, 16).toString();
                    }
                    Logg.d("reader_log", "key=" + name);
                    content = new AESCryptArticle(name).decrypt(Utils2_1.getFileBytes(file));
                    inStream = new ByteArrayInputStream(content.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns the decrypted raw text unless the parse produces exactly one article, in
                // which case only that article's content is returned.
                ArrayList<ArticleBean> tempList = ArticleParse.getInstance().readFromXml(inStream, 0);
                if (tempList != null && tempList.size() == 1) {
                    content = tempList.get(0).content;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 根据书籍ID拼接资源路径
     * 
     * @param bookId
     *            书籍ID
     * @return
     */
    public String getBookResourcePathById(String bookId) {
        StringBuilder sb = new StringBuilder();
        sb.append("file://").append(rootPath).append("/").append(bookId).append("/");
        sb.append(TextUtils.isEmpty(relativePath) ? "" : relativePath + "/");
        return sb.toString();
    }

    /**
     * 根据书籍ID拼接资源路径
     * 
     * @param bookId
     *            书籍ID
     * @return
     */
    public String getBookPathByBookId(String bookId) {
        StringBuilder sb = new StringBuilder();
        // Always ends with a slash, so callers that append "/pics" produce a doubled separator,
        // which file paths accept. The video helpers strip this exact prefix, so it must match the
        // form they saw.
        sb.append(rootPath).append("/").append(bookId).append("/");
        sb.append(TextUtils.isEmpty(relativePath) ? "" : relativePath + "/");
        return sb.toString();
    }

    /**
     * 查找路径下满足条件的文件名
     * 
     * @param keyword
     *            文件名查找关键字
     * @param filepath
     *            指定的路径
     */
    public static String searchFile(String keyword, File filepath) {
        // Compares the part of the name before the last dot with the keyword, or with the keyword
        // upper-cased, and returns the first match in listing order. filepath must be a listable
        // directory, because listFiles is dereferenced directly. A file name without a dot throws
        // in substring; that is caught and the file is skipped.
        String fileName = null;
        File[] files = filepath.listFiles();
        if (files.length > 0) {
            for (File temp : files) {
                if (temp.isDirectory()) {
                    if (temp.canRead()) {
                        searchFile(keyword, temp);
                    }
                } else {
                    try {
                        // 判断文件名是否与关键字匹配
                        if ((temp.getName().substring(0, temp.getName().lastIndexOf(".")).equals(keyword) || temp
                                .getName().substring(0, temp.getName().lastIndexOf(".")).equals(keyword.toUpperCase()))) {
                            fileName = temp.getName();
                            return fileName;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * 查找路径下满足条件的文件名
     * 
     * @param keyword
     *            文件名查找关键字
     * @param filepath
     *            指定的路径
     */
    public static String findFilePathById(String keyword, File filepath) {
        // Needs the same stem match as searchFile plus one of the listed media or office
        // extensions. For example, keyword "fig1" accepts "fig1.png" or "FIG1.jpg" but not
        // "fig1.txt". Returns null when nothing qualifies, and callers then build paths ending in
        // "null".
        String fileName = null;
        File[] files = filepath.listFiles();
        if (files.length > 0) {
            for (File temp : files) {
                if (temp.isDirectory()) {
                    if (temp.canRead()) {
                        searchFile(keyword, temp);
                    }
                } else {
                    try {
                        // 判断文件名是否与关键字匹配
                        if ((temp.getName().substring(0, temp.getName().lastIndexOf(".")).equals(keyword) || temp
                                .getName().substring(0, temp.getName().lastIndexOf(".")).equals(keyword.toUpperCase()))) {
                            // The extension test uses endsWith without a dot, so "jpg" also
                            // accepts a name ending "xjpg". "jpeg" and "docx" are listed
                            // separately because "jpg" and "doc" are not their suffixes.
                            if (temp.getName().toLowerCase().endsWith("jpg")
                                    || temp.getName().toLowerCase().endsWith("jpeg")
                                    || temp.getName().toLowerCase().endsWith("png")
                                    || temp.getName().toLowerCase().endsWith("gif")
                                    || temp.getName().toLowerCase().endsWith("mp4")
                                    || temp.getName().toLowerCase().endsWith("mp3")
                                    || temp.getName().toLowerCase().endsWith("doc")
                                    || temp.getName().toLowerCase().endsWith("docx")
                                    || temp.getName().toLowerCase().endsWith("ppt")
                                    || temp.getName().toLowerCase().endsWith("pptx")) {
                                fileName = temp.getName();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Logg.e("reader_log", "寻找:" + keyword + ",找到:" + fileName);
        return fileName;
    }

    /**
     * 获取路径下的文件内容
     * 
     * @param path
     * @return
     */
    public String getFileContentByPath(String path, String bookId) {
        // Resolves the path inside this instance's book directory. A missing file is logged and
        // null is returned, which callers such as parseTabs and changeSlidersXML then have to
        // handle.
        FileInputStream is = null;
        String fileContent = null;
        try {
            File tabfile = DirectoryUtil.getInstance().getFileByPath(getBookPathByBookId(bookId), path);
            if (tabfile == null) {
                Logg.e("reader_log", "缺失文件：" + path);
            } else {
                is = new FileInputStream(tabfile);
                fileContent = inputStream2String(is);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileContent;
    }

    /**
     * 获取路径下的文件内容
     * 
     * @param path
     * @return
     */
    public static String getFileContentByPath(String path) {
        // Takes a full filesystem path rather than a book-relative one. Any open or read failure
        // gives null.
        FileInputStream is = null;
        String fileContent = null;
        try {
            File file = new File(path);
            is = new FileInputStream(file);
            fileContent = inputStream2String(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContent;
    }

    /**
     * 将一个InputStream流转换成字符串
     * 
     * @param is
     * @return
     */
    public static String inputStream2String(InputStream is) throws IOException {
        // Copies one byte at a time until end of stream. The bytes are then decoded with the
        // platform default charset in toString.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = is.read()) != -1) {
            baos.write(i);
        }
        return baos.toString();
    }

    /**
     * 正则匹配字符串
     * 
     * @param content
     *            被匹配字符串
     * @param regString
     *            正则表达式
     */
    public static String getMatchesStr(String content, String regString) {
        // The pattern must contain a capture group, since group 1 is returned. For example, the
        // width pattern on <img width="300"/> gives "300". Without a match the result is null.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        String imageId = null;
        if (matcher.find()) {
            imageId = matcher.group(1);
        }
        return imageId;
    }

    /**
     * 字符串匹配
     * 
     * @param content
     *            被匹配字符串
     * @param regString
     *            正则表达式
     */
    public static boolean isMatcherStr(String content, String regString) {
        // find() succeeds on a match anywhere in the text, not only on a whole-string match.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        boolean result = false;
        if (matcher.find()) {
            result = true;
        }
        return result;
    }

    /**
     * 根据屏幕宽度计算图片实际显示大小
     * 
     * @param width
     *            图片宽度
     * @param height
     *            图片高度
     */
    public static int[] getMeasuredWidthAndHeight(int width, int height) {
        int[] s = new int[2];
        // Converts the screen width to density-independent units. For example, 1080 px at 480 dpi
        // gives 360, so the width cap is 288.
        int screenWidth = DeviceUtil.SCREEN_WIDTH * 160 / MainReaderFragment.screenDensity;
        // Only images wider than 80% of that width are scaled, keeping the aspect ratio. With a
        // cap of 288, an image of 400x300 becomes 288x216 and one of 200x100 is unchanged. A zero
        // width never reaches the division because 0 is not above the cap.
        if (width > screenWidth * 0.8) {
            int ww = (int) (screenWidth * 0.8);
            int hh = height * ww / width;
            s[0] = ww;
            s[1] = hh;
        } else {
            s[0] = width;
            s[1] = height;
        }
        return s;
    }

    /**
     * 改变图片宽高度
     * 
     * @param imgHtml
     * @return
     */
    public static String changeImageWidthHeight(String imgHtml) {
        // 屏幕宽度
        int screenWidth = DeviceUtil.SCREEN_WIDTH * 160 / MainReaderFragment.screenDensity;
        // width正则表达式
        String regStringWidht = "(?is)width=\"(.*?)\"";
        // height正则表达式
        String regStringHeight = "(?is)height=\"(.*?)\"";
        // A missing attribute leaves -1 in place, which feeds a negative value into the scaling
        // below. A width of 0 makes the integer division throw ArithmeticException.
        int width = -1, height = -1;
        if (isMatcherStr(imgHtml, regStringWidht)) {
            width = Integer.valueOf(getMatchesStr(imgHtml, regStringWidht));
        }
        if (isMatcherStr(imgHtml, regStringHeight)) {
            height = Integer.valueOf(getMatchesStr(imgHtml, regStringHeight));
        }
        // 设置imageView高宽，以720进行缩放
        int newWidht = (int) (screenWidth * 0.8 * width / 720);
        int newHeiht = newWidht * height / width;
        // The search text is rebuilt from the parsed integers, so only an attribute written
        // exactly as width="720" is rewritten.
        String src1 = String.format("width=\"%s\"", width);
        String des1 = String.format("width=\"%s\"", String.valueOf(newWidht));
        String src2 = String.format("height=\"%s\"", height);
        String des2 = String.format("height=\"%s\"", String.valueOf(newHeiht));
        return imgHtml.replace(src1, des1).replace(src2, des2);
    }

    /**
     * 根据屏幕宽度计算图片实际显示大小(以768进行缩放)
     * 
     * @param width
     *            图片宽度
     * @param height
     *            图片高度
     */
    public static int[] getMeasuredWidthAndHeight1(int width, int height) {
        // Works in physical pixels with a 768 reference width. With a 1080 px screen, width 768
        // gives 864 and height 384 gives 432. A width of 0 throws on the height division.
        int[] size = new int[2];
        int screenWidth = DeviceUtil.SCREEN_WIDTH;
        size[0] = (int) (screenWidth * 0.8 * width / 768);
        size[1] = size[0] * height / width;
        return size;
    }

    /**
     * 将文章中的imageid转换为可以加载的本地路径
     * 
     * @param content
     * @return
     */
    public String changeImageIdToName(String content, String bookId) {
        // 正则表达式
        String regString = "(?is)<IMG\\s+id=\"(.*?)\".*?/>";
        // Matches an IMG tag whose first attribute is id, up to the first "/>". The flags make it
        // case-insensitive and let it span lines. The matcher keeps scanning the original text,
        // while each rewrite is applied to the reassigned content.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group();
            String imageId = matcher.group(1);
            int width = -1, height = -1;

            String regStringWidht = "(?is)width=\"(.*?)\"";
            if (isMatcherStr(matchesString, regStringWidht)) {
                width = Integer.valueOf(getMatchesStr(matchesString, regStringWidht));
            }
            String regStringHeight = "(?is)height=\"(.*?)\"";
            if (isMatcherStr(matchesString, regStringHeight)) {
                height = Integer.valueOf(getMatchesStr(matchesString, regStringHeight));
            }

            // Without a pics directory the tag is left untouched and none of the rewrites below
            // happen.
            File file = DirectoryUtil.getInstance().getFileByPath(getBookPathByBookId(bookId), "/pics");
            String pathString;
            if (file != null && file.isDirectory()) {
                pathString = findFilePathById(imageId, file);
                Logg.d("reader_log", "imageId=" + imageId + " || imagePath=" + pathString);
                String des;
                try {
                    // The id attribute is replaced by an inline data URI plus a pics-relative
                    // path. Ids containing "pbz_" in either case also get the jr_pbz_image class.
                    // If decryption throws, the id stays and only the size and clearing steps
                    // apply.
                    String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(bookId) + "/pics/"
                            + pathString);
                    if (imageId.contains("pbz_") || imageId.contains("PBZ_")) {
                        des = String
                                .format("src=\"data:img/png;base64,%s\" path=\"pics/%s\" class=\"jr_pbz_image\" ",
                                        imgBase64Content, pathString);
                        matchesString = matchesString.replace(String.format("id=\"%s\"", imageId), des);
                    } else {
                        des = String.format("src=\"data:img/png;base64,%s\" path=\"pics/%s\"", imgBase64Content,
                                pathString);
                        matchesString = matchesString.replace(String.format("id=\"%s\"", imageId), des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Resizing needs both attributes. The new numbers come from
                // getMeasuredWidthAndHeight, so 400x300 becomes 288x216 at a 288-unit cap.
                if (width != -1 && height != -1) {
                    int[] s = getMeasuredWidthAndHeight(width, height);
                    String src1 = String.format("width=\"%s\"", width);
                    String des1 = String.format("width=\"%s\"", String.valueOf(s[0]));
                    matchesString = matchesString.replace(src1, des1);
                    String src2 = String.format("height=\"%s\"", height);
                    String des2 = String.format("height=\"%s\"", String.valueOf(s[1]));
                    matchesString = matchesString.replace(src2, des2);
                }

                // Images floated left or right get a clearing div after them so the text that
                // follows does not wrap beside them.
                if (matchesString.contains("jr_image_class_right") || matchesString.contains("jr_image_class_left")) {
                    matchesString = matchesString.replace("/>", "/><div class='clear'></div>");
                }

                Logg.d("reader_log", "imgage");
                // String.replace rewrites every identical copy of the original tag, so repeated
                // tags are all handled by the first match. Later finds of the same text then have
                // nothing left to replace.
                content = content.replace(matcher.group(0), matchesString);
            }
        }
        return content;
    }

    /**
     * 将文章中的table转换为图片
     * 
     * @param content
     * @return
     */
    public String changeTableToImage(String content, String bookId) {
        // 正则表达式
        String regString = "(?is)<TABLE\\s+id=\"(.*?)\".*?/>";
        // An upper- or lower-case TABLE tag whose first attribute is id is turned into a clickable
        // inline image. The image is found in pics by that id and opened large through
        // showBigImage.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group();
            Logg.d("targetHtml", matchesString);
            String tableId = matcher.group(1);
            String regName = "(?is)name=\"(.*?)\"";
            String textName = getMatchesStr(matchesString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);

            File imageFolder = DirectoryUtil.getInstance().getFileByPath(getBookPathByBookId(bookId), "/pics");
            if (imageFolder != null && imageFolder.isDirectory()) {
                String imagePath = findFilePathById(tableId, imageFolder);
                Logg.d("reader_log", "tableId=" + tableId + " || imagePath=" + imagePath);
                // des starts empty, so when decryption throws, the table tag is removed rather
                // than kept. A missing pics folder leaves the tag in place.
                String des = "";
                try {
                    String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(bookId) + "/pics/"
                            + imagePath);
                    des = String
                            .format("<IMG src=\"data:img/png;base64,%s\" path=\"pics/%s\" name=\"%s\" desc=\"%s\" onClick=\"showBigImage(event, 'pics/%s')\"/>",
                                    imgBase64Content, imagePath, textName == null ? "" : textName,
                                    desc == null ? "" : desc, imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                content = content.replace(matcher.group(0), des);
                Logg.d("reader_log", "table->imgage");
            }
        }
        return content;
    }

    /**
     * 将文章中的table转换为文件
     * 
     * @param content
     * @return
     */
    public String changeTableToFile(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<table\\s+file=\"(.*?)\"\\s*/>";
        // Matches only a table tag whose single attribute is file. Tags that carry a name as well
        // are left to parseTable.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        FileInputStream is = null;

        while (matcher.find()) {
            String filePath = matcher.group(1);
            try {
                File tabfile = DirectoryUtil.getInstance().getFileByPath(getBookPathByBookId(mBookId), filePath);
                if (tabfile == null) {
                    Logg.e("reader_log", "缺失文件：" + filePath);
                    // A missing file is logged and its tag left as written. The loop goes on to
                    // the next match.
                    continue;
                }
                is = new FileInputStream(tabfile);
                String fileContent = inputStream2String(is);
                content = content.replace(matcher.group(0), fileContent);
                Logg.d("reader_log", "table->file");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 将article文章中的音频标签转换为音频组件
     * 
     * @param content
     * @return
     */
    public String changeAudioIdToName(String content, String bookId) {
        // 正则表达式
        String regString = "(?is)<audio.*?/>";
        // Each audio tag becomes a titled player block. Attributes that are absent print as the
        // text "null", because %s formats a null argument that way.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String textName = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String pathString = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            try {
                // The book file is decrypted in place before the page refers to it. The audio path
                // passes type code 2 here, while the video path passes 1.
                MediaDecryptUtil.decryptMedia(getBookPathByBookId(bookId) + pathString,
                        2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String des = String
                    .format("<div class='jr_component_div jr_component_div_audio'><div class='jr_component_title_div'><img src='jr_source/jr_audio.png'><span>音频</span><p>%s</p><div class='clear'></div></div><audio src=\"%s\" name=\"%s\" desc=\"%s\" controls=\"controls\"></audio><div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            textName,
                            pathString, textName, desc, desc);
            content = content.replace(matcher.group(0), des);
            Logg.d("reader_log", "audio | path=" + pathString);
        }
        return content;
    }

    /**
     * 将article文章中的视频标签转换为视频组件
     * 
     * @param content
     * @return
     */
    public String changeVideoIdToName(String content, String bookId) {
        // 正则表达式
        String regString = "(?is)<video.*?/>";
        // The button depends on the stored download record and the local file. With no record and
        // a missing or empty file, it offers a download. With no record but a file present, or a
        // record with status 4, it decrypts the file and offers full screen. Any other record
        // status shows a disabled placeholder.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String textName = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String pathString = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String regPoster = "(?is)poster=\"(.*?)\"";
            String poster = getMatchesStr(matchesString, regPoster);
            String button_des;
            VideoBean videoBean = DBAdapter.getInstance(BaseApplication.getInstance()).getVideoBeanData(bookId,
                    pathString);
            File file = new File(getBookPathByBookId(bookId), pathString);
            if ((videoBean == null && (!file.exists() || file.length() == 0))) {
                button_des = String
                        .format("<button  type=\"button\" videoPath=\"%s\" bookId=\"%s\" onClick=\"downloadVideo(event);\">下载</button>",
                                pathString, bookId);
            } else if (videoBean == null
                    || (videoBean != null && videoBean.downLoadStatus == 4)) {
                try {
                    MediaDecryptUtil.decryptMedia(getBookPathByBookId(bookId) + pathString,
                            1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                button_des = String
                        .format("<button  type=\"button\" videoPath=\"%s\" bookId=\"%s\" name=\"%s\" desc=\"%s\" onClick=\"openVideo(event, '%s');\">全屏</button>",
                                pathString, bookId, textName, desc, pathString);
            } else {
                button_des = "<button type=\"button\" disabled＝\"disabled\">下载中</button>";
            }
            // Built from rootPath, separator, book id, separator and the tag's path, with no
            // relativePath. The no-argument mediaFlush compares its keys against this exact
            // string.
            String ingorePath = String.format("%s%s%s%s%s",rootPath,File.separator,bookId,File.separator,pathString);
            ingoreEncryptMediaMap.put(ingorePath, ingorePath);
            // Seven placeholders take seven arguments. The button lands in the title paragraph,
            // and the description paragraph under the video gets a single space instead of desc.
            String des = String
                    .format("<div class='jr_component_div jr_component_div_video' id='%s'>" +
                    		"<div class='jr_component_title_div'><img src='jr_source/jr_video.png'><span>视频</span><p>%s</p><div class='clear'></div></div>" +
                    		"<video src=\"%s\" name=\"%s\" desc=\"%s\" controls=\"controls\" poster=\"%s\" webkit-playsinline></video><div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            pathString,
                            button_des,
                            pathString, textName, desc, poster," ");
            content = content.replace(matcher.group(0), des);
            Logg.d("reader_log", "video | content=" + des);
            Logg.d("reader_log", "video | path=" + pathString);
        }
        return content;
    }

    /**
     * 将article文章中的ppt转换为图片
     * 
     * @param content
     * @return
     */
    public static String changePPTToImage(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<ppt.*?/>";
        // Each ppt tag becomes a card whose click calls showPPT with the file and name. The name
        // is shown in the title and the description under the icon. The four document converters
        // that follow differ only in the tag, icon and script function.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String pptName = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String pptPath = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String pptDesc = getMatchesStr(matchesString, regDesc);
            String des = String
                    .format("<div class='jr_cell_div' onClick=\"showPPT(event, '%s', '%s')\"><div class='jr_cell_div_title'> <span>%s</span> </div><IMG src='jr_source/cf_ppt_icon.png'/><p>%s</p><div class='clear'></div></div>",
                            pptPath, pptName, pptName, pptDesc);
            Logg.d("reader_log", "ppt");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 将article文章中的html转换为图片
     * 
     * @param content
     * @return
     */
    public static String changeHTMLToImage(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<webpage.*?/>";
        // A webpage tag becomes the same card layout, calling showHTML.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String pptName = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String pptPath = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String pptDesc = getMatchesStr(matchesString, regDesc);
            String des = String
                    .format("<div class='jr_cell_div' onClick=\"showHTML(event, '%s', '%s')\"><div class='jr_cell_div_title'> <span>%s</span> </div><IMG src='jr_source/cf_html_icon.png'/><p>%s</p><div class='clear'></div></div>",
                            pptPath, pptName, pptName, pptDesc);
            Logg.d("reader_log", "html");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 将article文章中的doc转换为图片
     * 
     * @param content
     * @return
     */
    public static String changeDOCToImage(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<word.*?/>";
        // A word tag becomes a card calling showDOC with the doc icon.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String docName = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String docPath = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String docDesc = getMatchesStr(matchesString, regDesc);
            String des = String
                    .format("<div class='jr_cell_div' onClick=\"showDOC(event, '%s','%s')\"><div class='jr_cell_div_title'> <span>%s</span></div><IMG src=\"jr_source/cf_doc_icon.png\"/><p>%s</p><div class=\"clear\"></div></div>",
                            docPath, docName, docName, docDesc);
            Logg.d("reader_log", "word|path=" + docPath);
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 将article文章中的excel转换为图片
     * 
     * @param content
     * @return
     */
    public static String changeXLSToImage(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<excel.*?/>";
        // An excel tag becomes a card calling showXSL.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String excelName = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String excelPath = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String excelDesc = getMatchesStr(matchesString, regDesc);
            String des = String
                    .format("<div class='jr_cell_div' onClick=\"showXSL(event, '%s','%s')\"><div class='jr_cell_div_title'> <span>%s</span></div><IMG src=\"jr_source/cf_xsl_icon.png\"/><p>%s</p><div class=\"clear\"></div></div>",
                            excelPath, excelName, excelName, excelDesc);
            Logg.d("reader_log", "excel");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 将article文章中的pdf转换为图片
     * 
     * @param content
     * @return
     */
    public static String changePDFToImage(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<pdf.*?/>";
        // A pdf tag becomes a card calling showPDF.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String pptName = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String pptPath = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String pptDesc = getMatchesStr(matchesString, regDesc);
            String des = String
                    .format("<div class='jr_cell_div' onClick=\"showPDF(event, '%s', '%s')\"><div class='jr_cell_div_title'> <span>%s</span> </div><IMG src='jr_source/cf_pdf_icon.png'/><p>%s</p><div class='clear'></div></div>",
                            pptPath, pptName, pptName, pptDesc);
            Logg.d("reader_log", "ppt");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 解析习题组件
     * 
     * @param content
     * @return
     */
    public static String parseQuestions(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<questions.*?/>";
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String path = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String regLocation = "(?is)location=\"(.*?)\"";
            String location = getMatchesStr(matchesString, regLocation);
            String regIsExam = "(?is)isExam=\"(.*?)\"";
            String strExam = getMatchesStr(matchesString, regIsExam);
            int isExam = 0;
            // An absent isExam, or the literal text "null", counts as 0. Any other non-integer
            // value throws NumberFormatException out of this method.
            if(strExam != null && !strExam.equals("null"))
            {
                isExam = Integer.valueOf(getMatchesStr(matchesString, regIsExam));
            }
            // isExam == 1 is formatted as the text true or false, so isExam="1" passes 'true' and
            // "2" passes 'false'. The card's element id is the file path.
            String des = String
                    .format("<div id='%s' class='jr_cell_div' onClick=\"showHomework(event, '%s','%s','%s','%s','%s','%s')\"><div class='jr_cell_div_title'> <span>%s</span></div><IMG src=\"jr_source/cf_homework_icon.png\"><p>%s</p><div class=\"clear\"></div></div>",
                            path, path, name, isExam == 1, name, desc, location, name, desc);
            Logg.d("reader_log", "questions");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 将Article文章中的插图加上样式
     * 
     * @param content
     * @return
     */
    public String addClassForBUZIImage(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<img\\s+src=\"(bz_.*?)\".*?/>";
        // Matches img tags whose src begins with "bz_" in either case, such as src="bz_3.png",
        // which is decrypted from pics/bz_3.png. The rebuilt tag keeps only the existing class, or
        // gets jr_bz_image when none is given.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String imageName = matcher.group(1);
            String regClass = "(?is)class=\"(.*?)\"";
            String imageClass = getMatchesStr(matchesString, regClass);
            Logg.d("reader_log", "BUZIImage=" + imageName);
            String des;
            try {
                String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(mBookId) + "/pics/"
                        + imageName);
                if (imageClass != null) {
                    des = String.format("<IMG src=\"data:img/png;base64,%s\" path=\"pics/%s\" class=\"%s\"/>",
                            imgBase64Content, imageName, imageClass);
                } else {
                    des = String.format(
                            "<IMG src=\"data:img/png;base64,%s\" path=\"pics/%s\" class=\"jr_bz_image\"/>",
                            imgBase64Content, imageName);
                }
            } catch (Exception e) {
                // A failed decryption removes the image tag from the content entirely.
                des = "";
                e.printStackTrace();
            }
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 将Article文章中的公式图片加上样式
     * 
     * @param content
     * @return
     */
    public String addClassForGONGSHIImage(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<img\\s+src=\"(PGS_.*?)\".*?/>";
        // Handles src values starting with PGS_ in either case. The whole tag is rebuilt with the
        // pgs_image class, so any other attributes such as width are dropped.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String imageName = matcher.group(1);
            Logg.d("reader_log", "GONGSHIImage=" + imageName);
            String des;
            try {
                String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(mBookId) + "/pics/"
                        + imageName);
                des = String.format("<IMG src=\"data:img/png;base64,%s\" path=\"pics/%s\" class=\"pgs_image\"/>",
                        imgBase64Content, imageName);

            } catch (Exception e) {
                des = "";
                e.printStackTrace();
            }
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 将Article文章中的PBUZI插图加上样式
     * 
     * @param content
     * @return
     */
    public String addClassForPBUZIImage(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<img\\s+src=\"(PBZ_.*?)\".*?/>";
        // Same rebuild for PBZ_ sources, with the jr_pbz_image class. The "bz_" pattern above
        // cannot take these tags, because it needs "bz_" right after the opening quote.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String imageName = matcher.group(1);
            Logg.d("reader_log", "PBUZIImage=" + imageName);
            String des;
            try {
                String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(mBookId) + "/pics/"
                        + imageName);
                des = String.format("<IMG src=\"data:img/png;base64,%s\" path=\"pics/%s\" class=\"jr_pbz_image\"/>",
                        imgBase64Content, imageName);
            } catch (Exception e) {
                des = "";
                e.printStackTrace();
            }
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 替换360reel的标签
     * 
     * @return
     */
    public static String parse360Reel(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<360reel.*?/>";
        // The tag is renamed to img, resized, and wrapped in a titled component block.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regWidth = "(?is)width=\"(.*?)\"";
            String width = getMatchesStr(matchesString, regWidth);
            String regHeight = "(?is)height=\"(.*?)\"";
            String height = getMatchesStr(matchesString, regHeight);
            // 根据屏幕宽度重新计算图片大小
            int[] reSize = getMeasuredWidthAndHeight(Integer.valueOf(TextUtils.isEmpty(width) ? "0" : width),
                    Integer.valueOf(TextUtils.isEmpty(height) ? "0" : height));

            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            // With a 288 cap, width="400" and height="300" become 288 and 216 inside the tag.
            matchesString = matchesString.replace(
                    String.format("width=\"%s\"", width),
                    String.format("width=\"%s\"", reSize[0]));
            matchesString = matchesString.replace(
                    String.format("height=\"%s\"", height),
                    String.format("height=\"%s\"", reSize[1]));
            matchesString = matchesString.replace("<360reel", "<img");

            String des = String
                    .format("<div class='jr_component_div jr_component_div_360reel'><div class='jr_component_title_div'><img src='jr_source/jr_360.png'><span>序列图</span><p>%s</p><div class='clear'></div></div>%s<div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            name, matchesString,
                            desc);
            Logg.d("reader_log", "360reel");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 替换全景图标签
     * 
     * @return
     */
    public static String parsePanorama(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<panorama.*?/>";
        // Same steps as parse360Reel for panorama tags, with the panorama title and icon.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regWidth = "(?is)width=\"(.*?)\"";
            String width = getMatchesStr(matchesString, regWidth);
            String regHeight = "(?is)height=\"(.*?)\"";
            String height = getMatchesStr(matchesString, regHeight);
            // 根据屏幕宽度重新计算图片大小
            int[] reSize = getMeasuredWidthAndHeight(Integer.valueOf(TextUtils.isEmpty(width) ? "0" : width),
                    Integer.valueOf(TextUtils.isEmpty(height) ? "0" : height));

            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);

            matchesString = matchesString.replace(
                    String.format("width=\"%s\"", width),
                    String.format("width=\"%s\"", reSize[0]));
            matchesString = matchesString.replace(
                    String.format("height=\"%s\"", height),
                    String.format("height=\"%s\"", reSize[1]));
            matchesString = matchesString.replace("<panorama", "<img");

            String des = String
                    .format("<div class='jr_component_div jr_component_div_panorama'><div class='jr_component_title_div'><img src='jr_source/jr_panorama.png'><span>全景图</span><p>%s</p><div class='clear'></div></div>%s<div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            name, matchesString,
                            desc);
            Logg.d("reader_log", "panorama");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 替换画廊的标签
     * 
     * @param content
     * @return
     */
    public String changeSlidersXML(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<slider.*?/>";
        // The slider's file is read and inlined. Inside it, img sources are decrypted, while image
        // sources only gain a pics-prefixed path and the metadata. The result is wrapped in a
        // titled component block.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String regFile = "(?is)file=\"(.*?)\"";
            String filePath = getMatchesStr(matchesString, regFile);

            // When the file is missing this is null. The inner matcher then throws, which is
            // caught, and the wrapper shows the text "null" where the slides would be.
            String fileContent = getFileContentByPath(filePath, mBookId);

            try// 替换其中的图片
            {
                String regImgTag = "(?is)<img.*?/>";
                Pattern p2 = Pattern.compile(regImgTag);
                // This matcher walks the file text as first read, while each replacement updates
                // the reassigned copy. A src that appears twice is rewritten once for all copies.
                Matcher matcher2 = p2.matcher(fileContent);
                while (matcher2.find()) {
                    String srcContent = matcher2.group();
                    String regImagePath = "(?is)src=\"(.*?)\"";
                    Pattern p1 = Pattern.compile(regImagePath);
                    Matcher matcher1 = p1.matcher(srcContent);
                    while (matcher1.find()) {
                        String imagePath = matcher1.group(1);
                        // The src is taken as relative to the book directory and has no pics
                        // prefix added, unlike the image tags handled below.
                        String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(mBookId)
                                + imagePath);
                        fileContent = fileContent.replace(
                                String.format("src=\"%s\"", imagePath),
                                String.format(
                                        "src=\"data:img/png;base64,%s\" path=\"%s\" name=\"%s\" desc=\"%s\" type=\"画廊\"",
                                        imgBase64Content, imagePath, name, desc));
                    }
                }
                String regImageTag = "(?is)<image.*?/>";
                Pattern imagePattern = Pattern.compile(regImageTag);
                Matcher matcher3 = imagePattern.matcher(fileContent);
                while (matcher3.find()) {
                    String srcContent = matcher3.group();
                    String regImagePath = "(?is)src=\"(.*?)\"";
                    Pattern p1 = Pattern.compile(regImagePath);
                    Matcher matcher1 = p1.matcher(srcContent);
                    while (matcher1.find()) {
                        String imagePath = matcher1.group(1);
                        // The src stays as written and the path attribute gets a "pics/" prefix.
                        // For example, src="a.png" gains path="pics/a.png".
                        fileContent = fileContent.replace(
                                String.format("src=\"%s\"", imagePath),
                                String.format(
                                        "src=\"%s\" path=\"pics/%s\" name=\"%s\" desc=\"%s\" type=\"画廊\"",
                                        imagePath, imagePath, name, desc));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String des = String
                    .format("<div class='jr_component_div jr_component_div_slider'><div class='jr_component_title_div'><img src='jr_source/jr_slider.png'><span>画廊</span><p>%s</p><div class='clear'></div></div>%s<div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            name, fileContent,
                            desc);
            Logg.d("reader_log", "slider");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 替换图片时间轴的标签
     * 
     * @param content
     * @return
     */
    public String changeImageSlidersXML(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<imageslider.*?/>";
        // The tag is renamed to img, given a showImageSlider click handler, and its src is swapped
        // for decrypted data. If decryption throws, the original src stays.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String regFile = "(?is)src=\"(.*?)\"";
            String imagePath = getMatchesStr(matchesString, regFile);
            String des = matchesString.replace("<imageslider", "<img");
            des = des.replace("/>", " onClick=\"showImageSlider(event)\"/>");

            try {
                // The src is resolved relative to the book directory, so it must already include
                // its folder.
                String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(mBookId) + imagePath);
                des = des.replace(
                        String.format("src=\"%s\"", imagePath),
                        String.format(
                                "src=\"data:img/png;base64,%s\" path=\"%s\" name=\"%s\" desc=\"%s\"",
                                imgBase64Content, imagePath, name, desc));
            } catch (Exception e) {
                e.printStackTrace();
            }

            des = String
                    .format("<div class='jr_component_div jr_component_div_imageslider'><div class='jr_component_title_div'><img src='jr_source/jr_imageslider.png'><span>图片时间轴</span><p>%s</p><div class='clear'></div></div>%s<div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            name,
                            des, desc);
            Logg.d("reader_log", "imageslider");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 替换图集的标签
     * 
     * @param content
     * @return
     */
    public String changeGalleriesXML(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<gallery.*?/>";
        // Same as changeImageSlidersXML but calls showGroupPhotos and also adds a type attribute
        // to the image.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String regFile = "(?is)src=\"(.*?)\"";
            String imagePath = getMatchesStr(matchesString, regFile);
            String des = matchesString.replace("<gallery", "<img");
            des = des.replace("/>", " onClick=\"showGroupPhotos(event)\"/>");

            try {
                String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(mBookId) + imagePath);
                des = des.replace(
                        String.format("src=\"%s\"", imagePath),
                        String.format(
                                "src=\"data:img/png;base64,%s\" path=\"%s\" name=\"%s\" desc=\"%s\" type=\"图集\"",
                                imgBase64Content, imagePath, name, desc));
            } catch (Exception e) {
                e.printStackTrace();
            }

            des = String
                    .format("<div class='jr_component_div jr_component_div_gallery'><div class='jr_component_title_div'><img src='jr_source/jr_gallery.png'><span>图集</span><p>%s</p><div class='clear'></div></div>%s<div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            name,
                            des, desc);
            Logg.d("reader_log", "gallery");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 将文章中的tabs标签替换为对应文件的内容
     * 
     * @param content
     * @return
     */
    public String parseTabs(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<tabs\\s+file=\"(.*?)\"\\s*/>";
        // The tag must be <tabs file="..."/> with nothing else in it. Its file's text replaces it
        // verbatim.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        String fileContent = null;
        while (matcher.find()) {
            String filePath = matcher.group(1);
            try {
                fileContent = getFileContentByPath(filePath, mBookId);
                // When the file is missing, fileContent is null and replace throws
                // NullPointerException. That is caught, so the tag stays in the content.
                content = content.replace(matcher.group(0), fileContent);
                Logg.d("reader_log", "tabs");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 将文章中的mathml标签替换为对应文件的内容
     * 
     * @param content
     * @return
     */
    public String parseMathML(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<mathml\\s+file=\"(.*?)\"\\s*/>";
        // Same inlining as parseTabs for mathml tags, with the same behaviour when a file is
        // missing.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        String fileContent = null;
        while (matcher.find()) {
            String filePath = matcher.group(1);
            try {
                fileContent = getFileContentByPath(filePath, mBookId);
                content = content.replace(matcher.group(0), fileContent);
                Logg.d("reader_log", "mathml");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 解析图文混排文件中的内容
     * 
     * @param content
     * @return
     */
    public String parsePicTextMixdArea(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<picTextMixArea\\s+file=\"(.*?)\"\\s*/>";
        // Inlines a mixed picture-and-text file and swaps each img src inside it for decrypted
        // data. The src is relative to the book directory.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        String fileContent = null;
        while (matcher.find()) {
            String filePath = matcher.group(1);
            try {
                fileContent = getFileContentByPath(filePath, mBookId);
                // An error inside the image pass still lets the partly rewritten file be inlined
                // below. A missing file fails there too and leaves the tag.
                try {// 替换其中的图片
                    String regImgTag = "(?is)<img.*?/>";
                    Pattern p2 = Pattern.compile(regImgTag);
                    Matcher matcher2 = p2.matcher(fileContent);
                    while (matcher2.find()) {
                        String srcContent = matcher2.group();
                        String regImagePath = "(?is)src=\"(.*?)\"";
                        Pattern p1 = Pattern.compile(regImagePath);
                        Matcher matcher1 = p1.matcher(srcContent);
                        while (matcher1.find()) {
                            String imagePath = matcher1.group(1);
                            String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(mBookId)
                                    + imagePath);
                            fileContent = fileContent.replace(
                                    String.format("src=\"%s\"", imagePath),
                                    String.format("src=\"data:img/png;base64,%s\" path=\"%s\"", imgBase64Content,
                                            imagePath));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                content = content.replace(matcher.group(0), fileContent);
                Logg.d("reader_log", "picTextMixArea");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 处理文章中的超链接效果
     * 
     * @param content
     * @return
     */
    public String parseLinks(String content, String bookId) {
        // 正则表达式
        String regString = "(?is)<link.*?/>";
        // Each link tag becomes a clickable text span with an icon. The click action is chosen by
        // the type attribute. A type not listed below leaves the tag unchanged.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matcherString = matcher.group(0);
            // Carriage returns are removed only from the copy used to read attributes. The
            // replacement still looks for the original text with matcher.group(0).
            matcherString = matcherString.replace("\r", "");
            String regType = "(?is)type=\"(.*?)\"";
            String type = getMatchesStr(matcherString, regType);
            String regSrc = "(?is)src=\"(.*?)\"";
            String src = getMatchesStr(matcherString, regSrc);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matcherString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matcherString, regDesc);
            String regText = "(?is)text=\"(.*?)\"";
            String text = getMatchesStr(matcherString, regText);
            String regShowPlayer = "(?is)showPlayer=\"(.*?)\"";
            String showPlayer = getMatchesStr(matcherString, regShowPlayer);
            // Every type except web gets the full local path, so src="media/v1.mp4" with rootPath
            // "/r" becomes "/r/b1/media/v1.mp4". A web link keeps src as given.
            String path = getBookPathByBookId(bookId) + src;
            String replaceStr = null;
            // A missing type attribute makes type null, and toLowerCase throws out of this method,
            // since no try surrounds it.
            if (type.toLowerCase().equals("web")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"openLink(event, 'web', '%s', null, null, null)\">%s<img class='jr_bz_image' src='jr_source/jr_link.png'/></span>",
                                src, text);
                Logg.d("reader_log", "link->web");
            } else if (type.toLowerCase().equals("audio")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"openLink(event, 'audio','%s', null, null, '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_audio.png\"/></span>",
                                path, showPlayer, text);
                Logg.d("reader_log", "link->audio");
            } else if (type.toLowerCase().equals("video")) {
                // The element id removes the book prefix again, so the example above gives the id
                // "media/v1.mp4".
                replaceStr = String
                        .format("<span class='jr_link_text_span' id='%s' onClick=\"openLink(event, 'video','%s', '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_video.png\"/></span>",
                                path.replace(getBookPathByBookId(bookId), ""),
                                path, name, desc == null ? "" : desc, text);
                Logg.d("reader_log", "link->video");
            } else if (type.toLowerCase().equals("text")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"openLink(event, 'text','%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_info.png\"/></span>",
                                path, text);
                Logg.d("reader_log", "link->text");
            } else if (type.toLowerCase().equals("image")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"openLink(event, 'image','%s', '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_image.png\"/></span>",
                                path, name, desc == null ? "" : desc, text);
                Logg.d("reader_log", "link->image");
            } else if (type.toLowerCase().equals("doc")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"showDOC(event, '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_doc.png\"/></span>",
                                path, name, text);
                Logg.d("reader_log", "link->doc");
            } else if (type.toLowerCase().equals("ppt")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"showPPT(event, '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_ppt.png\"/></span>",
                                path, name, text);
                Logg.d("reader_log", "link->ppt");
            } else if (type.toLowerCase().equals("xls")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"showXSL(event, '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_xsl.png\"/></span>",
                                path, name, text);
                Logg.d("reader_log", "link->excel");
            } else if (type.toLowerCase().equals("pdf")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"showPDF(event, '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/cf_pdf_icon.png\"/></span>",
                                path, name, text);
                Logg.d("reader_log", "link->excel");
            } else if (type.toLowerCase().equals("gallery")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"openLink(event, 'gallery','%s', '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_gallery.png\"/></span>",
                                path, name, desc == null ? "" : desc, text);
                Logg.d("reader_log", "link->gallery");
            } else if (type.toLowerCase().equals("slider")) {
                // A slider link opens with the 'imageslider' kind, not 'slider'.
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"openLink(event, 'imageslider','%s', '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_slider.png\"/></span>",
                                path, name, desc == null ? "" : desc, text);
                Logg.d("reader_log", "link->slider");
            } else if (type.toLowerCase().equals("group")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"openLink(event, 'group','%s', '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/cf_group_icon.png\"/></span>",
                                path, name, desc == null ? "" : desc, text);
                Logg.d("reader_log", "link->group");
            } else if (type.toLowerCase().equals("xml")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"showXmlWidget(event, '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/cf_xml_icon.png\"/></span>",
                                path, name, text);
            } else if (type.toLowerCase().equals("html")) {
                replaceStr = String
                        .format("<span class='jr_link_text_span' onClick=\"showHTML(event, '%s', '%s')\">%s<img class='jr_bz_image' src=\"jr_source/jr_html.png\"/></span>",
                                path, name, text);
            }
            if (replaceStr != null) {
                content = content.replace(matcher.group(0), replaceStr);
            }
        }
        return content;
    }

    /**
     * 将article文章中的表格标签替换为表格标题和对应文件的内容
     * 
     * @param content
     * @return
     */
    public String parseTable(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<table\\s+name=\"(.*?)\"\\s+file=\"(.*?)\"\\s*/>";
        // Needs name before file, separated only by whitespace. The table name becomes a titled
        // paragraph followed by the file's raw text. A missing file prints as "null" after the
        // title.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String name = matcher.group(1);
            String file = matcher.group(2);
            String tableContent = getFileContentByPath(file, mBookId);
            String des = String.format("<p class='t_title'>%s</p>%s", name, tableContent);
            content = content.replace(matcher.group(0), des);
            Logg.d("reader_log", "table");
        }
        return content;
    }

    /**
     * 替换hotimage标签
     * 
     * @param content
     * @return
     */
    public String parseHotImageXML(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<hotimage[^<>]*?/>";
        // [^<>] stops a match from running on into a later tag, unlike the .*? patterns elsewhere.
        // The tag becomes a clickable img inside a titled block, and its file attribute becomes
        // the id of the title icon.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String regWidht = "(?is)width=\"(.*?)\"";
            String width = getMatchesStr(matchesString, regWidht);
            String regHeight = "(?is)height=\"(.*?)\"";
            String height = getMatchesStr(matchesString, regHeight);
            String regFile = "(?is)src=\"(.*?)\"";
            String imagePath = getMatchesStr(matchesString, regFile);
            String regXmlFile = "(?is)file=\"(.*?)\"";
            String filePath = getMatchesStr(matchesString, regXmlFile);
            String des = matchesString.replace("<hotimage", "<img");
            des = des.replace("/>", " onClick=\"showHotImage(event);\" />");
            // Both sizes are needed for scaling. A non-numeric width or height throws
            // NumberFormatException out of this method.
            if (width != null && height != null) {
                int[] size = getMeasuredWidthAndHeight(Integer.valueOf(width), Integer.valueOf(height));
                des = des.replace(String.format("width=\"%s\"", width), String.format("width=\"%s\"", size[0]));
                des = des.replace(String.format("height=\"%s\"", height), String.format("height=\"%s\"", size[1]));
            }

            try {
                // The image is decrypted from the book path plus src, while the path attribute
                // written out is "pics/" plus src.
                String imgBase64Content = ImageDecryptUtil.decryptImage(getBookPathByBookId(mBookId) + imagePath);
                des = des.replace(
                        String.format("src=\"%s\"", imagePath),
                        String.format("src=\"data:img/png;base64,%s\" path=\"pics/%s\" name=\"%s\" desc=\"%s\"",
                                imgBase64Content,
                                imagePath,
                                name == null ? "" : name,
                                desc == null ? "" : desc));
            } catch (Exception e) {
                e.printStackTrace();
            }

            des = String
                    .format("<div class='jr_component_div jr_component_div_hotimage'><div class='jr_component_title_div'><img src='jr_source/jr_hotimage.png' id='%s'><span>图片热区</span><p>%s</p><div class='clear'></div></div>%s<div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            filePath, name,
                            des, desc);
            Logg.d("reader_log", "hotimage");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 替换3d模型的标签
     * 
     * @param content
     * @return
     */
    public static String parse3dModelXML(String content, String mBookId) {
        // 正则表达式
        String regString = "(?is)<3dModel.*?/>";
        // Renames the tag to img with a show3DModel click handler and resizes it like
        // parseHotImageXML. No file is decrypted here.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String regWidth = "(?is)width=\"(.*?)\"";
            String width = getMatchesStr(matchesString, regWidth);
            String regHeight = "(?is)height=\"(.*?)\"";
            String height = getMatchesStr(matchesString, regHeight);
            String des = matchesString.replace("<3dModel", "<img");
            des = des.replace("/>", " onClick=\"show3DModel(event);\" />");

            if (width != null && height != null) {
                int[] size = getMeasuredWidthAndHeight(Integer.valueOf(width), Integer.valueOf(height));
                des = des.replace(String.format("width=\"%s\"", width),
                        String.format("width=\"%s\"", size[0]));
                des = des.replace(String.format("height=\"%s\"", height),
                        String.format("height=\"%s\"", size[1]));
            }

            des = String
                    .format("<div class='jr_component_div jr_component_div_3dmodel'><div class='jr_component_title_div'><img src='jr_source/jr_3dmodel.png'><span>3D模型</span><p>%s</p><div class='clear'></div></div>%s<div class=\"jr_component_desc_div\"><p>%s</p></div></div>",
                            name, des,
                            desc);
            Logg.d("reader_log", "3dModel");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 替换Group小部件的标签
     * 
     * @param content
     * @return
     */
    public static String parseGroup(String content) {

        // 正则表达式
        String regString = "(?is)<jy-group.*?>.*?</jy-group>";
        // Unlike the other tags, this one is matched as an opening tag, content and closing tag,
        // and the lazy match stops at the first closing tag. Attributes are taken from the first
        // name, file and desc found anywhere in that block, which may be inside the content.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String path = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String des = String
                    .format("<div class='jr_cell_div' onClick=\"showGroupWidget(event, '%s', '%s')\"><div class='jr_cell_div_title'> <span>%s</span> </div><IMG src='jr_source/cf_group_icon.png'/><p>%s</p><div class='clear'></div></div>",
                            path, name, name, desc);
            Logg.d("reader_log", "group");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * 替换XML小部件的标签
     * 
     * @param content
     * @return
     */
    public static String parseXML(String content) {
        // 正则表达式
        String regString = "(?is)<jy-xml.*?/>";
        // A self-closing jy-xml tag becomes a card calling showXmlWidget, the same function used
        // by links of type xml.
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            String matchesString = matcher.group(0);
            String regName = "(?is)name=\"(.*?)\"";
            String name = getMatchesStr(matchesString, regName);
            String regFile = "(?is)file=\"(.*?)\"";
            String path = getMatchesStr(matchesString, regFile);
            String regDesc = "(?is)desc=\"(.*?)\"";
            String desc = getMatchesStr(matchesString, regDesc);
            String des = String
                    .format("<div class='jr_cell_div' onClick=\"showXmlWidget(event, '%s', '%s')\"><div class='jr_cell_div_title'> <span>%s</span> </div><IMG src='jr_source/cf_xml_icon.png'/><p>%s</p><div class='clear'></div></div>",
                            path, name, name, desc);
            Logg.d("reader_log", "xml");
            content = content.replace(matcher.group(0), des);
        }
        return content;
    }

    /**
     * Wraps every exact, case-sensitive occurrence in a highlight span, including text inside tags
     * and attributes. Searching "cell" would also change the class name "jr_cell_div".
     */
    public static String stringByReplacingOccurrencesOfString(String searchText, String content, String mBookId) {
        String replaceString = String.format("<span class='cf_search_highlight'>%s</span>", searchText);
        replaceString = content.replace(searchText, replaceString);
        return replaceString;
    }

	/**
	 * Re-encrypts every tracked file, including those listed in ingoreEncryptMediaMap. It then
	 * clears the whole map, even for files whose encryption threw.
	 */
	public static void mediaFlush(String mBookID) {
		if(!decryptMediaMap.isEmpty())
		{
			Iterator<Map.Entry<String, Integer>> iter = decryptMediaMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
			    String filePath = entry.getKey();
			    int mineType = entry.getValue();
			    try {
					MediaDecryptUtil.encryptMedia(filePath,mineType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			decryptMediaMap.clear();
		}
	}
	
	/**
	 * Skips ignored video paths. A file is removed from tracking only when encryptMedia returned
	 * without throwing, so failed entries are retried on the next flush.
	 */
	public static void mediaFlush() {
		if(!decryptMediaMap.isEmpty())
		{
			Iterator<Map.Entry<String, Integer>> iter = decryptMediaMap.entrySet().iterator();
			List<String> needRemoveKeyList = new ArrayList<String>();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
			    String filePath = entry.getKey();
			    int mineType = entry.getValue();
			    try {
			    	if(ingoreEncryptMediaMap.get(filePath) == null)
			    	{
			    		MediaDecryptUtil.encryptMedia(filePath,mineType);
			    		needRemoveKeyList.add(filePath);
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Removal waits until iteration ends, because removing during the entry-set walk would
			// make the iterator fail.
			if(needRemoveKeyList.size() > 0)
			{
				for (String key : needRemoveKeyList) {
					decryptMediaMap.remove(key);
				}
			}
		}
	}
	
	/**
	 * 判断视频是否已经下载
	 * @param videoPath
	 * @return
	 */
	public boolean isVideoDownloaded(final String bookId,final String videoPath,final boolean isShowConfirm,final Activity activity, final Handler mHandler)
	{
		// Returns false when the video is missing or still downloading, and true otherwise. In the
		// first case a download request is posted to mHandler; in the second a toast is shown.
		Logg.d("video->isVideoDownloaded", videoPath);
		boolean isDownloaded = true;
		if(videoPath==null)return false;
		// A full path is reduced to a book-relative path for the record lookup. A path that is
		// already relative passes through unchanged.
		String fileDir = videoPath.replace(getBookPathByBookId(bookId), "");
		File file = new File(getBookPathByBookId(bookId), fileDir);
		VideoBean videoBean = DBAdapter.getInstance(BaseApplication.getInstance()).getVideoBeanData(bookId,fileDir);
		// When a record is null the file must exist, so the else-if short-circuits on
		// !file.exists() before videoBean is read.
		if(videoBean == null && !file.exists())
		{
			// The queueing, which may show a dialog, is posted to mHandler rather than run inline.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					addVideoToDownloadQueue(bookId,videoPath,isShowConfirm,activity);
				}
			});
			isDownloaded = false;
		}else if(!file.exists() && (videoBean.downLoadStatus == 2 
				|| videoBean.downLoadStatus == 3
				|| videoBean.downLoadStatus == 1))
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.v_downloading_comfirm), Toast.LENGTH_LONG).show();
			isDownloaded = false;
		}
		return isDownloaded;
	}
	
	/**
	 * With isShowConfirm the request is queued only after the user confirms. Otherwise videoPath
	 * is passed on exactly as given and compared with VideoBean.path.
	 */
	public void addVideoToDownloadQueue(final String bookId,final String videoPath,final boolean isShowConfirm,final Activity activity)
	{
		if(isShowConfirm)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.v_download_comfirm);
			builder.setPositiveButton(R.string.certain, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Collapses the doubled separator that rootPath plus "/" can produce. After
					// that, the book prefix can be stripped to get the relative path.
					String temp = videoPath.replace(File.separator + File.separator, File.separator);
					String fileDir = temp.replace(getBookPathByBookId(bookId), "");
					addVideoToDownloadQueue(bookId,fileDir,activity);
				}
			});
			builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			addVideoToDownloadQueue(bookId,videoPath,activity);
		}
	}
	
	private static void addVideoToDownloadQueue(String bookId,String videoPath,Activity activity)
	{
		// Looks up the video in the list held by CatalogFragment.instante. The path is URL-decoded
		// first, so "v%20a.mp4" and "v+a.mp4" both become "v a.mp4".
		List<VideoBean> mList = CatalogFragment.instante.getVideoList();
		videoPath = URLDecoder.decode(videoPath);
		if(mList != null && mList.size() > 0)
		{
			for(VideoBean videoBean : mList)
			{
				if(bookId.equals(videoBean.serviceBookId) && videoPath.equals(videoBean.path))
				{
					// Status 3 is one of the values isVideoDownloaded treats as in progress. Later
					// taps on this video show the downloading toast instead of queueing it again.
					videoBean.downLoadStatus = 3;
					videoBean.isCheck = true;
					videoBean.isClickalbe = false;
					VideoUtil.setParentNodeChecked(videoBean, false);
					DownloadVideoManager.getInstance().addDownLoadToQueue(videoBean,true);
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.v_added_to_queue), Toast.LENGTH_SHORT).show();
					// Only the first record with a matching book id and path is queued. When none
					// matches, nothing happens and no message is shown.
					break;
				}
			}
		}
	}
	
	/**
	 * 获取class
	 * @param desc
	 * @return
	 */
	private static String getDescClass(String desc)
	{
		String descClass;
		// A null or empty description selects the empty-description class.
		if(TextUtils.isEmpty(desc))
		{
			descClass = "jr_component_desc_div_empty";
		}else{
			descClass = "jr_component_desc_div";
		}
		return descClass;
	}

	/**
	 * 搜索是转换为字符串
	 * @param content
	 * @return
	 */
	public static String createStringForSearch(String content, String mBookId) {
		// The order matters. Tabs, picture-text areas and tables are inlined after the document
		// and question converters run, so tags inside those files are not converted by them. Tabs
		// run before links, so links inside tab files are converted.
		ReaderUtil util = new ReaderUtil("");
		content = changePPTToImage(content,mBookId);
		content = changeDOCToImage(content,mBookId);
		content = changeXLSToImage(content,mBookId);
		content = changePDFToImage(content, mBookId);
		content = changeHTMLToImage(content,mBookId);
		content = parseQuestions(content, mBookId);
		content = util.parseTabs(content, mBookId);
		content = util.parseLinks(content, mBookId);
		content = parsePicTextMixdAreaForSearch(content, mBookId);
		content = util.parseTable(content, mBookId);
		return content;
	}
	
	/**
     * 搜索时解析图文混排文件中的内容
     * 
     * @param content
     * @return
     */
    public static String parsePicTextMixdAreaForSearch(String content, String mBookId) {
        // Same inlining as parsePicTextMixdArea but without decryption. The image path stands
        // where the base64 data would go, so src="pics/a.png" becomes
        // src="data:img/png;base64,pics/a.png" path="pics/a.png".
        ReaderUtil util = new ReaderUtil("");
        // 正则表达式
        String regString = "(?is)<picTextMixArea\\s+file=\"(.*?)\"\\s*/>";
        Pattern p = Pattern.compile(regString);
        Matcher matcher = p.matcher(content);
        String fileContent = null;
        while (matcher.find()) {
            String filePath = matcher.group(1);
            try {
                fileContent = util.getFileContentByPath(filePath, mBookId);
                try {// 替换其中的图片
                    String regImgTag = "(?is)<img.*?/>";
                    Pattern p2 = Pattern.compile(regImgTag);
                    Matcher matcher2 = p2.matcher(fileContent);
                    while (matcher2.find()) {
                        String srcContent = matcher2.group();
                        String regImagePath = "(?is)src=\"(.*?)\"";
                        Pattern p1 = Pattern.compile(regImagePath);
                        Matcher matcher1 = p1.matcher(srcContent);
                        while (matcher1.find()) {
                            String imagePath = matcher1.group(1);
                            fileContent = fileContent.replace(
                                    String.format("src=\"%s\"", imagePath),
                                    String.format("src=\"data:img/png;base64,%s\" path=\"%s\"", imagePath,
                                            imagePath));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                content = content.replace(matcher.group(0), fileContent);
                Logg.d("reader_log", "picTextMixArea");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }
    public void resetCommonCSS(String bookId) {
    	// Moves the media-query breakpoint in the book's common.css from 767/768 to 1080/1081
    	// device pixels. A second run finds no 767 or 768 text and writes the file back unchanged.
    	String cssPath = getBookPathByBookId(bookId)+"/jr_source/common.css";
    	try {
    		File commonCSSFile = new File(cssPath);
    		if(commonCSSFile != null && commonCSSFile.exists())
    		{
    			String commonCssContent = Utils2_1.getFileContent(commonCSSFile);
    			if(!TextUtils.isEmpty(commonCssContent))
    			{
    				commonCssContent = commonCssContent.replace("max-device-width: 767px", "max-device-width: 1080px");
    				commonCssContent = commonCssContent.replace("min-device-width: 768px", "min-device-width: 1081px");
    			}
    			 // The file is overwritten in place with the edited text. Empty content is written
    			 // back as empty, because the replacements are skipped for it.
    			 FileWriter fw = new FileWriter(cssPath); 
    			 fw.write(commonCssContent, 0, commonCssContent.length());
    			 fw.flush();
    			 commonCssContent = Utils2_1.getFileContent(commonCSSFile);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
