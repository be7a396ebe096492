package com.elnelio.reader;

/**
 * An article that has shared notes: its id ("CHP" + the server's markposition) and its type.
 */
public class ShareBean {
	/**
	 * Holds the prefixed id: a markposition of 12 is stored as "CHP12".
	 */
	public String markPosition;
	public int articleType;
}
