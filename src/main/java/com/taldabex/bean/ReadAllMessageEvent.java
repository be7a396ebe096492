/*
 * Immutable event that carries a single boolean, set once in the constructor and read back through
 * getIsAllRead.
 */
package com.taldabex.bean;

public class ReadAllMessageEvent {
	private boolean isAllRead;
	
	public ReadAllMessageEvent(boolean isAllRead) {
		super();
		this.isAllRead = isAllRead;
	}

	
	public boolean getIsAllRead() {
		return isAllRead;
	}

}
