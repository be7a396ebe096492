/*
 * Holds the books of one grid row; the cloud shelf fills each with at most three.
 */
package com.elnelio;

import java.util.ArrayList;

public class BookAdpterBean {
	ArrayList<BookBean> itemBeanList = new ArrayList<BookBean>();
}
