/*
 * Holds one log: its type code, the user it belongs to, and its JSON payload.
 */
package com.elnelio.reader.log;

public class LogBean {
	public int type;
	public String userName;
	public String json;
}
