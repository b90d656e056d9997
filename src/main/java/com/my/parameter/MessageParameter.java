/*
 * Holds one page of member messages as shared static state with paging values; entries are string
 * maps keyed by the MESSAGE_ names.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageParameter{
	public static final String MESSAGE_MemberMessageID="MemberMessageID";
	public static final String MESSAGE_MemberID="MemberID";
	public static final String MESSAGE_MyGroup="MyGroup";
	public static final String MESSAGE_Title="Title";
	public static final String MESSAGE_Remark="Remark";
	public static final String MESSAGE_Sts="Sts";
	public static final String MESSAGE_RegTime="RegTime";
	
	public static ArrayList<HashMap<String,String>> messageList=new ArrayList<HashMap<String,String>>();
	public static int messageNum=0;
	public static int messagePageSize=20;//Number of each page
	public static int messagePageIndex=1;//Current page number
	
	//Set messageList
	public static void setMessageList(ArrayList<HashMap<String,String>>  messagelist){
		try{
			messageList.clear();
			// A null or empty argument leaves the list empty, and the same list object is kept.
			if(messagelist!=null&&!messagelist.isEmpty()){
				messageList.addAll(messagelist);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void clear(){
		messageList.clear();
	}
}
