/*
 * Holds a success flag, false by default, and a message to show.
 */
package com.taldabex.login;

public class ReturnBean {
    public boolean result = false;
    public String message;// 提示框中提示的信息
}
