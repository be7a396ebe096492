/*
 * Plain holder for one article's identity, text and place in the book; fields are public and set
 * directly, and count starts at zero.
 */
package com.elnelio.reader;

/**
 * 文章Bean，记录文章的标识信息
 */
public class ArticleBean {
    public String id;
    public String title;
    public int type;
    public String content;
    public String eisbn;
    public String pageNum2;
    /** 属于哪组 ，指现在所处的一川级标题，比如栏目，组等 */
    public String belongTitle;
    public int count = 0;
    public String identifier;
}
