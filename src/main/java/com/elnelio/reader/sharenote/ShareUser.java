/*
 * One user who shared notes, with the account name used in detail requests and the real name.
 */
package com.elnelio.reader.sharenote;

public class ShareUser {
	/**
	 * 账号
	 */
	public String userName;
	/**
	 * 真实姓名
	 */
	public String realName;
}
