/*
 * Holds a single hotword string behind a getter and setter, with no JSON name annotation.
 */
package com.taldabex.bean;

public class HotWordsBean {
	private String hotword;

	public String getHotword() {
		return hotword;
	}

	public void setHotword(String hotword) {
		this.hotword = hotword;
	}


}
