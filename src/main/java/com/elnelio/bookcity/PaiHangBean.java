/*
 * Plain holder of an id, a name and a selection flag that starts false.
 */
package com.elnelio.bookcity;

public class PaiHangBean {
	public String cId;
	public String cName;
	public boolean isSelected=false;
}
