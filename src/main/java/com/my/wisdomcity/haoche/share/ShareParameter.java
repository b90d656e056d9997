/*
 * Holds string constants for QQ, WeChat and Sina Weibo authorization, each pairing an app id or
 * key with a key or secret.
 */
package com.my.wisdomcity.haoche.share;

public class ShareParameter {

	/**
	 * QQ授权
	 */
	public static final String QQ_appid = "YOUR_QQ_APP_ID";	
	public static final String QQ_appkey = "YOUR_QQ_APP_KEY";	
	
	/**
	 * 微信授权
	 */
	public static final String WX_appid = "YOUR_WX_APP_ID";
	/**
	 * As static final String literals, these are inlined into any class that reads them.
	 */
	public static final String WX_appsecret = "YOUR_WX_APP_SECRET";
	
	/**
	 * 新浪微博授权
	 */
	public static final String SINA_appkey = "YOUR_SINA_APP_KEY";
	public static final String SINA_appsecret = "YOUR_SINA_APP_SECRET";
	
}
