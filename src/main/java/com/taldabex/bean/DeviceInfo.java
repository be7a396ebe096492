/*
 * Describes the calling device and app under capitalized keys such as SiteID, AppVersion,
 * TerminalType, Mac and Resolution. BookShopBaseParams sends an array of these under deviceinfo
 * with each request. All ten values are Strings set by the caller, and nothing here fills or
 * checks them.
 */
package com.taldabex.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DeviceInfo {

	/**
	 * The field is spelled SiteId with a capital S, but the annotations bind it to the key SiteID.
	 */
	private String SiteId;
	private String appVersion;
	private String appId;
	private String appType;
	private String terminalType;
	private String sysVersion;
	private String mac;
	private String netType;
	private String terminalModel;
	private String resolution;

	@JSONField(name = "SiteID")
	public String getSiteId() {
		return SiteId;
	}

	@JSONField(name = "SiteID")
	public void setSiteId(String siteId) {
		// No this. is needed because the parameter siteId and the field SiteId differ in case, so
		// the parameter does not shadow the field.
		SiteId = siteId;
	}

	@JSONField(name = "AppVersion")
	public String getAppVersion() {
		return appVersion;
	}

	@JSONField(name = "AppVersion")
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	@JSONField(name = "TerminalType")
	public String getTerminalType() {
		return terminalType;
	}

	@JSONField(name = "TerminalType")
	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	@JSONField(name = "SysVersion")
	public String getSysVersion() {
		return sysVersion;
	}

	@JSONField(name = "SysVersion")
	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	@JSONField(name = "Mac")
	public String getMac() {
		return mac;
	}

	@JSONField(name = "Mac")
	public void setMac(String mac) {
		this.mac = mac;
	}

	@JSONField(name = "NetType")
	public String getNetType() {
		return netType;
	}

	@JSONField(name = "NetType")
	public void setNetType(String netType) {
		this.netType = netType;
	}

	/**
	 * DeviceManagerParse reads TerminalModel from each device's deviceinfojson text, which is the
	 * same key written here.
	 */
	@JSONField(name = "TerminalModel")
	public String getTerminalModel() {
		return terminalModel;
	}

	@JSONField(name = "TerminalModel")
	public void setTerminalModel(String terminalModel) {
		this.terminalModel = terminalModel;
	}

	@JSONField(name = "Resolution")
	public String getResolution() {
		return resolution;
	}

	@JSONField(name = "Resolution")
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	@JSONField(name = "AppId")
	public String getAppId() {
		return appId;
	}

	@JSONField(name = "AppId")
	public void setAppId(String appId) {
		this.appId = appId;
	}

}
