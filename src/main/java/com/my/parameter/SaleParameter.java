/*
 * Static state for the sale list screens, split into hot sales, private cars, bargains, activity
 * review and advanced search. Each part pairs key-name constants for reading string-to-string rows
 * with a shared list or map, setters that replace their contents, and success flags with message
 * text from the last load. clear empties the paged lists and their counters, and getPerson derives
 * a displayed bargain participant count from a sell id.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

public class SaleParameter {
	/*
	 * 活动是否在线
	 */
	public static int Online=1;
	
	/*
	 * 热门车源
	 * 共同参数
	 */
	public static final String HOTSALE_ActivityID="ActivityID",//string
			HOTSALE_ActivityType="ActivityType",HOTSALE_AllCount="AllCount",//string,int
			HOTSALE_Guid="Guid",HOTSALE_Number="Number",HOTSALE_PicUrl="PicUrl",//int,string,int,string,
			HOTSALE_Price="Price",HOTSALE_SalesTitle="SalesTitle",//string,string
			HOTSALE_SignUpOverTime="SignUpOverTime",HOTSALE_SignUpStartTime="SignUpStartTime",//string,string
			HOTSALE_Title="Title",HOTSALE_WhichPeriod="WhichPeriod",HOTSALE_logo="logo";//string,string,string
	//list+map
	public static ArrayList<HashMap<String, String>> hotSalelist=new ArrayList<HashMap<String,String>>();
	/**
	 * Null or empty input clears the list; otherwise the old rows are replaced by a shallow copy
	 * of the new ones.
	 */
	public static void setHotSalelist(ArrayList<HashMap<String, String>> hotSaleList) {
		try {
			if (hotSaleList!=null && !hotSaleList.isEmpty()) {
				hotSalelist.clear();
				hotSalelist.addAll(hotSaleList);
			}
			else {
				hotSalelist.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 成功与否，返回的消息
	 * 提供对不同成功的不同编辑方式
	 */
	public static int hotSaleNum0=0,hotSaleNum1=0;
	/**
	 * Page size and current page for hot-sale loading; pages are counted from 1.
	 */
	public static int hotSalePageSize=20;
	public static int hotSalePageIndex=1;
	/**
	 * Result of the last hot-sale load, written only by setHotSaleMessage.
	 */
	public static boolean hotSaleSuccess = false;
	public static String hotSaleMsg = "";
	/**
	 * Always records the flag and message; the list is emptied and hotSaleNum1 reset only when the
	 * load failed, online is 1, ppage is 1 and isSame is false. For example (false, msg, 1, 1,
	 * false) clears the list, while (false, msg, 1, 2, false) keeps the rows already loaded from
	 * earlier pages.
	 */
	public static void setHotSaleMessage(boolean success, String msg,int online,int ppage,boolean isSame) {
		hotSaleSuccess = success;
		hotSaleMsg = msg;
		if (!success) {
			if (online==1) {
				if (ppage==1) {
					if (!isSame) {
						hotSalelist.clear();
						hotSaleNum1=0;
					}
				}
			}
		}
	}

	/*
	 * 私家车
	 * 共同参数
	 */
	public static final String PRIVATESALE_AllBrandID="AllBrandID",PRIVATESALE_AllBrandName="AllBrandName",PRIVATESALE_AutoHomeID="AutoHomeID",//string
			PRIVATESALE_BlockID="BlockID",PRIVATESALE_CarSeriesID="CarSeriesID",PRIVATESALE_ColumnID="ColumnID",//string
			PRIVATESALE_IsSell="IsSell",PRIVATESALE_MyOrder="MyOrder",PRIVATESALE_Num="Num",//int
			PRIVATESALE_ParentID="ParentID",PRIVATESALE_Photo="Photo",PRIVATESALE_SeriesName="SeriesName",PRIVATESALE_Sts="Sts";//string
	//transform
	public static final String PRIVATECAR_BrandIDs="BrandIDs",PRIVATECAR_BrnadNames="BrnadNames";//string,string[]
	//list+map
	public static ArrayList<HashMap<String, String>> privateSalelist=new ArrayList<HashMap<String,String>>();
	/**
	 * Same replace rule as setHotSalelist: null or empty input leaves privateSalelist empty.
	 */
	public static void setPrivateSalelist(ArrayList<HashMap<String, String>> pList) {
		try {
			if (pList!=null && !pList.isEmpty()) {
				privateSalelist.clear();
				privateSalelist.addAll(pList);
			}
			else {
				privateSalelist.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 成功与否，返回的消息
	 */
	public static int privateSaleNum=0;
	public static int privateSalePageSize=20;
	public static int privateSalePageIndex=1;
	public static boolean privateSaleSuccess=false;
	public static String privateSaleMsg="";
	/**
	 * Only records the flag and message; the list and privateSaleNum are left as they are.
	 */
	public static void setPrivateSaleMessage(boolean success, String msg,int ppage,boolean isSame) {
		privateSaleSuccess = success;
		privateSaleMsg = msg;
	}
	//map
	public static HashMap<String, String> privateCarMap=new HashMap<String, String>();
	/**
	 * Clears first, so null or empty input leaves privateCarMap empty.
	 */
	public static void setPrivateCarMap(HashMap<String, String> pMap) {
		try {
			privateCarMap.clear();
			if (pMap!=null && !pMap.isEmpty()) {
				privateCarMap.putAll(pMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static boolean privateCarSuccess=false;
	public static String privateCarMsg="";
	public static void setPrivateCarMessage(boolean success, String msg) {
		privateCarSuccess = success;
		privateCarMsg = msg;
	}
	
	/*
	 * 砍价购车
	 */
	public static final String BARGAIN_CarSeriesID="CarSeriesID",BARGAIN_SeriesName="SeriesName",BARGAIN_cnt="cnt",//string
			BARGAIN_maxPrice="maxPrice",BARGAIN_minPrice="minPrice",BARGAIN_name="name";//string
	//活动得到的分割list
	public static ArrayList<String> bargainNameList=new ArrayList<String>();
	/**
	 * Each inner list holds the rows of one group; the outer list is filled together with
	 * bargainNameList.
	 */
	public static ArrayList<ArrayList<HashMap<String, String>>> bargainDatalist=new ArrayList<ArrayList<HashMap<String,String>>>();
	/**
	 * Both lists are replaced only when both arguments are non-null and non-empty; otherwise both
	 * end up empty, so neither keeps stale data while the other is refreshed.
	 */
	public static void setbargainlist(ArrayList<String> nameList,ArrayList<ArrayList<HashMap<String, String>>> datalist) {
		try {
			if (nameList != null && datalist != null && !nameList.isEmpty() && !datalist.isEmpty()) {
				bargainNameList.clear();
				bargainDatalist.clear();
				bargainNameList.addAll(nameList);
				bargainDatalist.addAll(datalist);
			}
			else {
				bargainNameList.clear();
				bargainDatalist.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//在线订购的所有车到了bargainCarList
	public static ArrayList<HashMap<String, String>> bargainCarList=new ArrayList<HashMap<String,String>>();
	/**
	 * Clears first, so null or empty input leaves bargainCarList empty.
	 */
	public static void setbargainCarList(ArrayList<HashMap<String, String>> bCarList) {
		try {
			bargainCarList.clear();
			if (bCarList!=null && !bCarList.isEmpty()) {
				bargainCarList.addAll(bCarList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 成功与否，返回的消息
	 */
	public static boolean bargainSuccess=false;
	public static String bargainMsg="";
	public static void setbargainMessage(boolean success, String msg) {
		bargainSuccess = success;
		bargainMsg = msg;
	}
	
	
	//activityReview=actrf
	public static final String ACTIVITYREVIEW_ActivityTime="ActivityTime",//string
			ACTIVITYREVIEW_Guid="Guid",ACTIVITYREVIEW_Number="Number",ACTIVITYREVIEW_PicUrl="PicUrl",ACTIVITYREVIEW_SalesTitle="SalesTitle",//int,string,int,string
			ACTIVITYREVIEW_Title="Title",ACTIVITYREVIEW_WhichPeriod="WhichPeriod";//string,string
	//list+map
	public static ArrayList<HashMap<String, String>> activityReviewlist=new ArrayList<HashMap<String,String>>();
	/**
	 * Null or empty input clears activityReviewlist; otherwise its rows are replaced.
	 */
	public static void setActivityReviewlist(ArrayList<HashMap<String, String>> aReviewlist) {
		try {
			if (aReviewlist!=null && !aReviewlist.isEmpty()) {
				activityReviewlist.clear();
				activityReviewlist.addAll(aReviewlist);
			}
			else {
				activityReviewlist.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 成功与否，返回的消息
	 */
	public static int activityReviewNum=0;
	public static int activityReviewPageSize=20;
	public static int activityReviewPageIndex=1;
	public static boolean activityReviewSuccess=false;
	public static String activityReviewMsg="";
	/**
	 * Only records the flag and message; activityReviewlist is not touched here.
	 */
	public static void setActivityReviewMessage(boolean success, String msg,int ppage) {
		activityReviewSuccess = success;
		activityReviewMsg = msg;
	}
	
	//advacedSearchReview=asActivity
	public static final String searchType_area="area",//string
			searchType_car="car",searchType_month="month";//string,string
	/**
	 * Keys for rows of ARareaList; the AR_CAR_ and AR_MONTH_ keys below read ARcarList and
	 * ARmonthList rows, and several share the texts "Num" and "Prefix".
	 */
	public static final String AR_AREA_AreaID="AreaID",AR_AREA_AreaName="AreaName",AR_AREA_Num="Num",AR_AREA_Prefix="Prefix";//int,string,int,string
	public static final String AR_CAR_BrandName="BrandName",AR_CAR_CarBrandKindID="CarBrandKindID";//int,string
	public static final String AR_CAR_Num="Num",AR_CAR_Prefix="Prefix";//int,string
	public static final String AR_MONTH_Num="Num",AR_MONTH_RegTime="RegTime";//int,string
	public static boolean ARAdvancedSearchSuccess=false;
	public static String ARAdvancedSearchMsg="";
	//list
	public static ArrayList<HashMap<String, String>> ARareaList=new ArrayList<HashMap<String,String>>();
	/**
	 * No setter exists for ARcarList or ARmonthList in this class, so callers fill these lists
	 * directly.
	 */
	public static ArrayList<HashMap<String, String>> ARcarList=new ArrayList<HashMap<String,String>>();
	public static ArrayList<HashMap<String, String>> ARmonthList=new ArrayList<HashMap<String,String>>();
	/**
	 * Records the result of the last advanced search; the three lists are not changed.
	 */
	public static void setARAdvancedSearchMessage(boolean success, String msg) {
		ARAdvancedSearchSuccess = success;
		ARAdvancedSearchMsg = msg;
	}
	
	


	
	
	
	/*
	 * 外部调用的方法
	 */
	public static void clear(){
		//热门车源
		hotSalelist.clear();
		// Only hotSaleNum1 is reset; hotSaleNum0 and the page indexes keep their values.
		hotSaleNum1=0;
		//私家车
		privateSalelist.clear();
		privateSaleNum=0;
		//活动回顾
		activityReviewlist.clear();
		activityReviewNum=0;
		//砍价
		bargainNameList.clear();
		// The bargain lists are cleared, but bargainCarList, privateCarMap and the advanced-search
		// lists are not.
		bargainDatalist.clear();
	}
	
	
	/*
	 * 砍价购车
	 * 获得当前砍价的人数
	 */
	public  static int getPerson(String sellid,String cnt){
		// Nothing here catches errors: a non-numeric cnt or sellid makes Integer.parseInt throw
		// NumberFormatException to the caller, and an empty sellid goes to the else branch and
		// fails the same way.
		int count=Integer.parseInt(cnt);
		// Takes the last two characters of a longer id: cnt "5" with sellid "1203" gives tail 3,
		// and since 3 < 10 it adds 30, giving 35; with sellid "12345" the tail is 45, giving 50.
		if (sellid.length()>2) {
			int tail=Integer.parseInt(sellid.substring(sellid.length()-2,sellid.length()));
			if (tail<10) {
				count+=(tail*10);
			}
			else {
				count+=tail;
			}
		}
		else {
			// An id of one or two characters is parsed whole: sellid "7" adds 70, and "25" adds
			// 25.
			int tail=Integer.parseInt(sellid);
			if (tail<10) {
				count+=(tail*10);
			}
			else {
				count+=tail;
			}
		}
		return count;
	}
	
}
