/*
 * Holds one page of withdrawal accounts as shared static state, with paging values, status and
 * message, plus one selected entry and a type. Entries are string maps keyed by the ATO_ names.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountTakeOutParameter {
	public static final String ATO_MemberAccountID="MemberAccountID";
	public static final String ATO_MemberID="MemberID";
	public static final String ATO_TrueName="TrueName";
	public static final String ATO_AccountNo="AccountNo";
	public static final String ATO_BankName="BankName";
	public static final String ATO_Sts="Sts";
	public static final String ATO_TypeID="TypeID";
	public static final String ATO_RegTime="RegTime";

	public static ArrayList<HashMap<String,String>> atoList=new ArrayList<HashMap<String,String>>();
	public static int atoNum=0;
	public static int atoPageSize=10;//每一页的数目
	public static int atoPageIndex=1;//当前所在页数
	public static boolean atoSuccess=false;//账户
	public static String atoMsg="";
	public static HashMap<String,String> atoSelectMap=new HashMap<String,String>();
	/**
	 * Written only by setAtoSelect when it gets a null map; a non-null map leaves the type as it
	 * was.
	 */
	public static int type=0;
	
	//设置Account链表
	public static void setAtoList(ArrayList<HashMap<String,String>> atolist){
		try{
			atoList.clear();
			if(atolist!=null){
				atoList.addAll(atolist);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	//设置选中位置
	public static void setAtoSelect(int type,HashMap<String,String> map){
		// A null map clears the selection and records type. A non-null map replaces the selection
		// with a copy of its entries.
		try{
			if(map!=null){
				atoSelectMap.clear();
				atoSelectMap.putAll(map);
			}else{
				atoSelectMap.clear();
				AccountTakeOutParameter.type=type;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void clear(){
		atoList.clear();
	}	
}
