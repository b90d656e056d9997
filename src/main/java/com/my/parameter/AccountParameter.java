/*
 * Holds one page of member account money records as shared static state, along with paging values
 * and the last request's success flag and message. Entries are string maps keyed by the ACCOUNT_
 * names.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountParameter {
	public static final String ACCOUNT_MemberAccountID="MemberAccountID";
	public static final String ACCOUNT_MemberMoneyListID="MemberMoneyListID";
	public static final String ACCOUNT_MemberID="MemberID";
	public static final String ACCOUNT_Title="Title";
	public static final String ACCOUNT_Amount="Amount";
	public static final String ACCOUNT_CurrentBalance="CurrentBalance";
	public static final String ACCOUNT_Sts="Sts";
	public static final String ACCOUNT_RegTime="RegTime";
	public static final String ACCOUNT_RegTimeD="RegTimeD";
	public static final String ACCOUNT_RegTimeM="RegTimeM";
	public static final String ACCOUNT_Remark="Remark";
	public static final String ACCOUNT_LastTime="LastTime";
	
	public static ArrayList<HashMap<String,String>> accountList=new ArrayList<HashMap<String,String>>();
	public static int accountNum=0;
	public static int accountPageSize=20;//每一页的数目
	public static int accountPageIndex=1;//当前所在页数
	public static boolean accountSuccess=false;//账户
	public static String accountMsg="";

	//设置Account链表
	public static void setAccountList(ArrayList<HashMap<String,String>> accountlist){
		try{
			// Clearing and refilling keeps the same list object, so adapters bound to accountList
			// see the change; a null argument leaves it empty.
			accountList.clear();
			if(accountlist!=null){
				accountList.addAll(accountlist);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	public static void clear(){
		accountList.clear();
	}	
}
