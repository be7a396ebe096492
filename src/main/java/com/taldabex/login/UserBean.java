package com.taldabex.login;

import java.io.Serializable;

/**
 * 用户bean
 */
public class UserBean implements Serializable{
	/**
	 * Result code of the user operation.
	 */
	public int result;//用户操作结果
	public String status;//用户状态
	public String name;//用户名
	public String password;//用户密码
	public String age;//用户年龄
	public String sex;//用户性别
	public String address;//用户地址
	public String tel;//用户固定电话
	public String phone;//用户手机
	public String email;//用户邮箱
	public String role;//角色
	public String nickName;//昵称
	public String realName;//姓名
	public String token;
	public String shareStatus;//是否可以分享
	public String message;
	/**
	 * Sent as the "ticket" field in plain form requests.
	 */
	public String ticket;//会话票据
	public String id;//用户ID
	public int downLoadNum;//可下载次数
	public String logoFile;//LOGO图标地址
	public String branckName;
}
