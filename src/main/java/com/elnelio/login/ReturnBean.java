/*
 * Holds a success flag, false unless set, and a message.
 */
package com.elnelio.login;

public class ReturnBean {
	public boolean result = false;
	public String message;
}
