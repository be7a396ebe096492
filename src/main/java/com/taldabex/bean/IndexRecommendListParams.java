/*
 * Request parameters for a paged list: user name, data type code, page index and page size, all
 * strings, plus a list of DataInfo items. fastjson writes them under capitalized keys, except
 * datainfo.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class IndexRecommendListParams extends BookShopBaseParams {
    private String userName; //用户名

    private String dataType; //栏目编号：1、推荐图书，2、销量镑话单，3、上周镑话榜，4、专栏一

    private String pageIndex; //页码，从1开始

    private String pageSize; //每页多少条

    private List<DataInfo> dataInfo;

    /**
     * dataInfo uses the lowercase key datainfo, unlike its neighbours such as PageIndex; if a key
     * does not match, parsing leaves the value null.
     */
    @JSONField(name = "datainfo")
    public List<DataInfo> getDataInfo() {
        return dataInfo;
    }

    @JSONField(name = "datainfo")
    public void setDataInfo(List<DataInfo> dataInfo) {
        this.dataInfo = dataInfo;
    }

    @JSONField(name = "DataType")
    public String getDataType() {
        return dataType;
    }

    @JSONField(name = "DataType")
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Page index and size are strings, so page 2 with 20 items per page goes out as "2" and "20".
     */
    @JSONField(name = "PageIndex")
    public String getPageIndex() {
        return pageIndex;
    }

    @JSONField(name = "PageIndex")
    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    @JSONField(name = "PageSize")
    public String getPageSize() {
        return pageSize;
    }

    @JSONField(name = "PageSize")
    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    @JSONField(name = "UserName")
    public String getUserName() {
        return userName;
    }

    @JSONField(name = "UserName")
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
