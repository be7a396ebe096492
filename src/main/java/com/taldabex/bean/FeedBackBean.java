/*
 * A feedback entry in public fields; replyList nests entries of this same type.
 */
package com.taldabex.bean;

import java.util.List;

public class FeedBackBean {
    public String userName;

    public String content;

    public String time;

    public int replyCount;

    public List<FeedBackBean> replyList;
}
