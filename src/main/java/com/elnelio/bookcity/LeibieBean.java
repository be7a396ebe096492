/*
 * Holds one category's id and name, plus the highlight flag that the left list reads.
 */
package com.elnelio.bookcity;

public class LeibieBean {
	public String cId;
	public String cName;
	public boolean isSelected=false;
}
