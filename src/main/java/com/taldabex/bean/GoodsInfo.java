/*
 * Describes one store book for JSON transfer and builds the DownloadInfo used to fetch it.
 * fastjson fills most string fields through annotated setters, and several values have both a
 * plain and an annotated getter/setter pair that share one field. getDownloadInfo creates its
 * DownloadInfo lazily: it is keyed by id, saved as id.zip under ReaderUtil.rootPath, and given a
 * URL that carries the logged-in user name, the eisbn and device info as JSON, encrypted with
 * AESCrypt and URL-encoded. equals and hashCode rest on id, so the same book from different
 * responses matches in collections.
 */
package com.taldabex.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnelio.BaseApplication;
import com.elnelio.BasicConfig;
import com.elnelio.download.DownloadInfo;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.unity.AESCrypt;
import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.Logg;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Every non-transient field, including the cached downloadInfo, is part of the serialized form.
 */
public class GoodsInfo implements Serializable {
    // id
    private String id;
    // isComment
    private String iscomment;
    // disCountPrice
    private String discountprice;
    // isTryRead
    private String istryread;
    // eisbn
    private String eisbn;
    // title
    private String title;
    // author
    private String author;
    // booksize
    private String bookSize;
    // coverpage
    private String coverPage;
    // bodytext
    private String bodyText;
    // price
    private String price;
    // discountprice: three setters read this one JSON key and fastjson calls only one of them, so
    // each setter fills both fields
    private String discountPrice;
    // publishdate
    private String publishDate;
    // hitcount
    private String hitCount;

    /**
     * Null until the first getDownloadInfo call, then reused, so later changes to id, eisbn or
     * downstatus do not reach it.
     */
    private DownloadInfo downloadInfo;

    private String isOwner;

    private String favordate;

    private String authorname;

    private String bookname;

    private String logofile;

    private String hasfavor;

    private String catalogid;

    private String catalogInnercode;

    private int size;

    private String catalogName;

    private String ownertype;


    /**
     * downstatus is copied into the DownloadInfo state only when that object is first built.
     */
    public int downstatus = 0;
    public int fileType = 0;

    /**
     * Unannotated pairs such as this one are matched by fastjson through the bean property name of
     * the getter and setter, here catalogid.
     */
    public String getCatalogid() {
        return catalogid;
    }

    public void setCatalogid(String catalogid) {
        this.catalogid = catalogid;
    }

    public String getCatalogInnercode() {
        return catalogInnercode;
    }

    public void setCatalogInnercode(String catalogInnercode) {
        this.catalogInnercode = catalogInnercode;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getFavordate() {
        return favordate;
    }

    public void setFavordate(String favordate) {
        this.favordate = favordate;
    }

    /**
     * Shares the iscomment field with the annotated getIsComment and setIsComment, so either pair
     * sees the same value; getIstryread and setIstryread share istryread the same way.
     */
    public String getIscomment() {
        return iscomment;
    }

    public void setIscomment(String iscomment) {
        this.iscomment = iscomment;
    }

    public String getDiscountprice() {
        return discountprice;
    }

    /**
     * All three discount getters return the last value set through any of the three setters,
     * because each setter writes both fields.
     */
    public void setDiscountprice(String discountprice) {
        this.discountprice = discountprice;
        this.discountPrice = discountprice;
    }

    public String getIstryread() {
        return istryread;
    }

    public void setIstryread(String istryread) {
        this.istryread = istryread;
    }

    public String getHasfavor() {
        return hasfavor;
    }

    public void setHasfavor(String hasfavor) {
        this.hasfavor = hasfavor;
    }


    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getLogofile() {
        return logofile;
    }

    public void setLogofile(String logofile) {
        this.logofile = logofile;
    }

    @JSONField(name = "id")
    public String getId() {
        return id;
    }

    @JSONField(name = "id")
    public void setId(String id) {
        this.id = id;
    }

    @JSONField(name = "iscomment")
    public String getIsComment() {
        return iscomment;
    }

    @JSONField(name = "iscomment")
    public void setIsComment(String iscomment) {
        this.iscomment = iscomment;
    }

    @JSONField(name = "discountprice")
    public String getDisCountPrice() {
        return discountprice;
    }

    @JSONField(name = "discountprice")
    public void setDisCountPrice(String discountprice) {
        this.discountprice = discountprice;
        this.discountPrice = discountprice;
    }

    @JSONField(name = "istryread")
    public String getIsTryRead() {
        return istryread;
    }

    @JSONField(name = "istryread")
    public void setIsTryRead(String istryread) {
        this.istryread = istryread;
    }

    @JSONField(name = "eisbn")
    public String getEisbn() {
        return eisbn;
    }

    @JSONField(name = "eisbn")
    public void setEisbn(String eisbn) {
        this.eisbn = eisbn;
    }

    @JSONField(name = "title")
    public String getTitle() {
        return title;
    }

    @JSONField(name = "title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JSONField(name = "author")
    public String getAuthor() {
        return author;
    }

    @JSONField(name = "author")
    public void setAuthor(String author) {
        this.author = author;
    }

    @JSONField(name = "booksize")
    public String getBookSize() {
        return bookSize;
    }

    @JSONField(name = "booksize")
    public void setBookSize(String bookSize) {
        this.bookSize = bookSize;
    }

    @JSONField(name = "coverpage")
    public String getCoverPage() {
        return coverPage;
    }

    @JSONField(name = "coverpage")
    public void setCoverPage(String coverPage) {
        this.coverPage = coverPage;
    }

    @JSONField(name = "bodytext")
    public String getBodyText() {
        return bodyText;
    }

    @JSONField(name = "bodytext")
    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    @JSONField(name = "price")
    public String getPrice() {
        return price;
    }

    @JSONField(name = "price")
    public void setPrice(String price) {
        this.price = price;
    }

    @JSONField(name = "discountprice")
    public String getDiscountPrice() {
        return discountPrice;
    }

    @JSONField(name = "discountprice")
    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
        this.discountprice = discountPrice;
    }

    @JSONField(name = "publishdate")
    public String getPublishDate() {
        return publishDate;
    }

    @JSONField(name = "publishdate")
    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    @JSONField(name = "hitcount")
    public String getHitCount() {
        return hitCount;
    }

    @JSONField(name = "hitcount")
    public void setHitCount(String hitCount) {
        this.hitCount = hitCount;
    }

    @JSONField(name = "isowner")
    public String getIsOwner() {
        return isOwner;
    }

    @JSONField(name = "isowner")
    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
    }

    /**
     * ownertype is separate from isOwner and uses its own property name as the key.
     */
    public String getOwnertype() {
        return ownertype;
    }

    public void setOwnertype(String ownertype) {
        this.ownertype = ownertype;
    }

    public DownloadInfo getDownloadInfo() {
        // Later calls return the cached object unchanged, so the values below reflect the state at
        // the first call only.
        if (downloadInfo != null)
            return downloadInfo;
        else
            downloadInfo = new DownloadInfo();
        // The goods id is also the zip file name: id 1024 with a root of /books and separator /
        // gives /books/1024.zip.
        downloadInfo.setDownloadId(id);
        downloadInfo
                .setFileSavePath(String.format("%s%s%s%s", ReaderUtil.rootPath, File.separator, id,
                        ".zip"));
        // downstatus becomes the initial download state.
        downloadInfo.setState(downstatus);
        downloadInfo.setState(downstatus);
        // This runs outside the try block, so a null getLoginUserData result throws out of the
        // method before any URL is set.
        downloadInfo.setUserId(BaseApplication.getInstance().getLoginUserData().ticket);
        try {
            // org.json drops a key whose value is null, so a null eisbn leaves EISBN out of the
            // request.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("UserName", BaseApplication.getInstance().getLoginUserData().name);
            jsonObj.put("EISBN", eisbn);
            jsonObj.put("deviceinfo", Utils2_1.getDeviceInfo());
            Logg.d("getDownloadInfo", "json:" + jsonObj.toString());
            // No separator is added between BOOKDOWN_URL and json=, so BOOKDOWN_URL supplies
            // whatever must come before the query key.
            downloadInfo.setUrl(String.format("%s%s%s", BasicConfig.BOOKDOWN_URL, "json="
                    , URLEncoder.encode(AESCrypt.getInstance("AES_KEY_PLACEHOLDER")
                    .encrypt(jsonObj.toString()))));
        } catch (Exception e) {
            // On any failure the URL stays unset, but the DownloadInfo is already cached and is
            // returned, so later calls do not retry.
            e.printStackTrace();
        }
        return downloadInfo;
    }

    /**
     * Two items are equal only when they are the same object or both have the same non-empty id;
     * hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        // Example: two instances with id "7" are equal; two distinct instances with empty ids are
        // not, even when every other field matches; a null argument gives false.
        if (this != o && (!(o instanceof GoodsInfo) || TextUtils.isEmpty(id)
                || !id.equals(((GoodsInfo) o).id)))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // An empty or null id falls back to the identity hash, which agrees with equals, where
        // such items equal only themselves.
        return TextUtils.isEmpty(id) ? super.hashCode() : id.hashCode();
    }
}
