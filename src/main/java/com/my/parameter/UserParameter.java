/*
 * Integer codes telling a registration apart from a password change.
 */
package com.my.parameter;

/**
 * @ 注册信息的标识
 * 
 */
public class UserParameter {
	public static final int OperateReg = 1; //注册
	public static final int OperateModify = 2; //修改密码
}
