/*
 * Static holders for the detail screens: the HSD, ARD and PSD groups each pair key-name constants,
 * used to read fields out of string-to-string maps, with shared maps and row lists filled by
 * setters. Each list setter clears its target before copying in the argument, so a null argument
 * leaves the target empty. The setters never reassign the collections, so a reference a caller
 * keeps goes on showing the latest data. Constants in different groups may share key text, such as
 * "Guid" or "Tel", because they index different maps.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

public class SaleDetailParameter {
	/**
	 * 详细（在线订购）
	 */
	//传值
	public static final String HSD_SeetheFlow="http://m.dealer.example/images/process.jpg";
	//返回参数：类型-变量
	public static final String HSD_ActivityAreas="ActivityAreas",//string
			HSD_ActivityContent="ActivityContent",HSD_ActivityID="ActivityID",HSD_ActivityTime="ActivityTime",//string
			HSD_ActivityTimeOver="ActivityTimeOver",HSD_ActivityType="ActivityType",HSD_AllCount="AllCount",//int
			HSD_BrandName="BrandName",HSD_CreateUser="CreateUser",HSD_DataHotCar="DataHotCar",//string
			HSD_Guid="Guid",HSD_Hits="Hits",HSD_LastTime="LastTime",HSD_LastUser="LastUser",HSD_MarketPrice="MarketPrice",//string
			HSD_MobileTitle="MobileTitle",HSD_MyOrder="MyOrder",HSD_Number="Number",HSD_OfferPrice="OfferPrice",//int
			HSD_PicUrl="PicUrl",HSD_Pressing="Pressing",HSD_Price="Price",HSD_RegTime="RegTime",//string
			HSD_Reward="Reward",HSD_SalesTitle="SalesTitle",HSD_SignUpOverTime="SignUpOverTime",//string
			HSD_SignUpStartTime="SignUpStartTime",HSD_SignUpType="SignUpType",//string
			HSD_Sts="Sts",HSD_Tags="Tags",HSD_Tel="Tel",HSD_Title="Title",HSD_WhichPeriod="WhichPeriod",HSD_logo="logo";//string
	/**
	 * Keys for the entries of the nested hot-car data, read from rows of HSD_DateHotCar_list;
	 * HSD_DateHotCar_MyOrder has the same text as HSD_MyOrder.
	 */
	public static final String HSD_DateHotCar_BrandID="BrandID",HSD_DateHotCar_Depth="Depth",//int
			HSD_DateHotCar_MyOrder="MyOrder",HSD_DateHotCar_TopPID="TopPID";//long
	/**
	 * HSD_Dealer names the dealer block, and the other keys read fields from each dealer row;
	 * HSD_Dealer_Tel has the same text "Tel" as HSD_Tel but indexes a dealer row, not HSDmap.
	 */
	public static final String HSD_Dealer="Dealer",HSD_Dealer_Address="Address",HSD_Dealer_DealerID="DealerID",//string
			HSD_Dealer_DealerName="DealerName",HSD_Dealer_Tel="Tel",HSD_Dealer_Lat="Lat",HSD_Dealer_Lng="Lng";//string,int,int
	/**
	 * HSD_datalist names the period list, and the other keys read each of its rows, as held in
	 * HSDdatalistlist.
	 */
	public static final String HSD_datalist="datalist",HSD_datalist_WhichPeriod="WhichPeriod",HSD_datalist_ActivityTime="ActivityTime",//string
			HSD_datalist_Guid="Guid",HSD_datalist_Number="Number",HSD_datalist_Title="Title";//int,string,string,string

	//转list relate
	//map
	public static HashMap<String, String> HSDmap=new HashMap<String, String>();
	/**
	 * Four independent row lists, each replaced only through its own setter below.
	 */
	public static ArrayList<HashMap<String, String>> HSD_DateHotCar_list=new ArrayList<HashMap<String,String>>(),HSDCarlist=new ArrayList<HashMap<String,String>>(),
			HSDDealerlist=new ArrayList<HashMap<String,String>>(),HSDdatalistlist=new ArrayList<HashMap<String,String>>();
	//方法
	public static void setHSDmap(HashMap<String, String> map) {
		try {
			// An empty map is still copied, which leaves HSDmap empty just as the null branch
			// does; only null and non-null differ in path, not in outcome for empty input.
			if (map!=null) {
				HSDmap.clear();
				HSDmap.putAll(map);
			}
			else {
				HSDmap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setHSD_DateHotCar_list(ArrayList<HashMap<String, String>> dateHotCarList) {
		try {
			// Clearing before the null check means a null argument always leaves the list empty
			// rather than keeping the old rows.
			HSD_DateHotCar_list.clear();
			if (dateHotCarList!=null) {
				HSD_DateHotCar_list.addAll(dateHotCarList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setHSDCarlist(ArrayList<HashMap<String, String>> hSDCarlist) {
		try {
			// Same clear-then-copy rule as the other list setters: old rows never survive a call.
			HSDCarlist.clear();
			if (hSDCarlist!=null) {
				HSDCarlist.addAll(hSDCarlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setHSDDealerlist(ArrayList<HashMap<String, String>> hSDDealerlist) {
		try {
			// The copy is shallow, so the row maps are shared with the caller's list and edits to
			// a row show up in both.
			HSDDealerlist.clear();
			if (hSDDealerlist!=null) {
				HSDDealerlist.addAll(hSDDealerlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setHSDdatalistlist(ArrayList<HashMap<String, String>> hSDdatalistlist) {
		try {
			// A null argument leaves HSDdatalistlist empty.
			HSDdatalistlist.clear();
			if (hSDdatalistlist!=null) {
				HSDdatalistlist.addAll(hSDdatalistlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 车市动态：活动详细
	 */
	public static final String ARD_ActivityContent="ActivityContent",ARD_ActivityID="ActivityID",ARD_ActivityTime="ActivityTime",//string
			ARD_Click="Click",ARD_CreateUser="CreateUser",ARD_Guid="Guid",ARD_HistoryActivityID="HistoryActivityID",//string,int,string,int
			ARD_Hits="Hits",ARD_LastTime="LastTime",ARD_LastUser="LastUser",ARD_Number="Number",ARD_PicUrl="PicUrl",//int,string,string,int,string
			ARD_RegTime="RegTime",ARD_SalesTitle="SalesTitle",ARD_Sts="Sts",ARD_Title="Title",ARD_WhichPeriod="WhichPeriod";//string,string,string,string,string
	//list
	public static final String ARD_actdata="actdata",ARD_actdata_Guid="Guid",ARD_actdata_PicUrl="PicUrl",//string
			ARD_actdata_link="link",ARD_actdata_Title="Title",ARD_actdata_f_count="f_count",ARD_actdata_f_type="f_type",//string,string,string,string
			ARD_actdata_CarSeriesID="CarSeriesID",//string
			ARD_datalist="datalist",ARD_datalist_WhichPeriod="WhichPeriod",ARD_datalist_ActivityTime="ActivityTime",//string
			ARD_datalist_Guid="Guid",ARD_datalist_Number="Number",ARD_datalist_Title="Title";//string,int,string,string,string

	//map
	public static HashMap<String, String> ARDmap=new HashMap<String, String>();
	//list
	public static ArrayList<HashMap<String, String>> ARDdatalistlist=new ArrayList<HashMap<String,String>>(),
			ARDactdatalist=new ArrayList<HashMap<String,String>>();
	//方法
	public static void setARDmap(HashMap<String, String> map) {
		// Same replace rule as setHSDmap: null or empty input both end with ARDmap empty.
		try {
			if (map!=null) {
				ARDmap.clear();
				ARDmap.putAll(map);
			}
			else {
				ARDmap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setARDdatalistlist(ArrayList<HashMap<String, String>> aRDdatalistlist) {
		try {
			// Rows are appended in the caller's order after the clear, so positions match the
			// argument list.
			ARDdatalistlist.clear();
			if (aRDdatalistlist!=null) {
				ARDdatalistlist.addAll(aRDdatalistlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setARDactdatalist(ArrayList<HashMap<String, String>> aRDactdatalist) {
		try {
			// ARDactdatalist rows are meant to be read with the ARD_actdata_ keys.
			ARDactdatalist.clear();
			if (aRDactdatalist!=null) {
				ARDactdatalist.addAll(aRDactdatalist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 配额活动
	 */
	public static ArrayList<HashMap<String, String>> PSDlist=new ArrayList<HashMap<String,String>>();
	/**
	 * Has no setter here; code that uses it writes the map directly.
	 */
	public static HashMap<String, String> PSDselectMap=new HashMap<String, String>();
	/**
	 * Replaces the quota-activity rows; null leaves PSDlist empty.
	 */
	public static void setPSDlist(ArrayList<HashMap<String, String>> pList) {
		try {
			PSDlist.clear();
			if (pList!=null) {
				PSDlist.addAll(pList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
