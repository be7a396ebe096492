/*
 * Holds the status, message and user data parsed from one reply.
 */
package com.taldabex.thirdpart.login;

import com.taldabex.login.UserBean;

public class ThirdpartBean {
	public boolean success;
	public String states; // 是否错误
	public String msg; // 出错信息
	public UserBean userBean;//用户信息
}
