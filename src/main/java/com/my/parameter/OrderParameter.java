package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two independent list states, general orders and bargain orders. Each has its own total, page
 * size, page index, success flag and message.
 */
public class OrderParameter {
	/*
	 * Static declaration
	 */
	public static final String ORDER_Guid = "Guid"; // Order number
	public static final String ORDER_Guid2 = "Guid2"; // Order ID
	public static final String ORDER_Title = "Title"; // Order name
	public static final String ORDER_TrueName = "TrueName"; // true name
	public static final String ORDER_Tel = "Tel"; // telephone
	public static final String ORDER_Price = "Price"; // Order price
	public static final String ORDER_PaySts = "PaySts"; // Order payment status
	public static final String ORDER_AuditSts = "AuditSts"; // Order audit status
	public static final String ORDER_OrderSts = "OrderSts"; // Order status
	public static final String ORDER_UseSts = "UseSts"; // Order use status
	public static final String ORDER_Sts = "Sts"; // Order status flag
	public static final String ORDER_RegTime = "RegTime"; // Order register time
	public static final String ORDER_SignUpOverTime = "SignUpOverTime"; // Sign-up end time
	public static final String ORDER_SignUpID = "SignUpID"; // Sign-up ID
	public static final String ORDER_ActivityTime = "ActivityTime"; // Activity start time
	public static final String ORDER_ActivityTimeOver = "ActivityTimeOver"; // Activity end time
	public static final String ORDER_Intention = "Intention"; // Order intention name
	public static final String ORDER_ActivityType = "ActivityType"; // Order types
	/**
	 * The following are bargain parameters
	 */
	public static final String ORDER_BARGAIN_PrivateSignUpID = "PrivateSignUpID"; // bargain number
	public static final String ORDER_BARGAIN_BrandID = "BrandID"; // Car brand
	public static final String ORDER_BARGAIN_BrandIDs = "BrandIDs"; // Car brand
	public static final String ORDER_BARGAIN_BrandIDDepth2 = "BrandIDDepth2"; // Car brand
	public static final String ORDER_BARGAIN_BrandName = "BrandName"; // Car manufacturer
	/**
	 * Several bargain keys share strings with the order keys (Price, TrueName, Tel, PaySts, Sts,
	 * RegTime), so either constant reads the same map entry.
	 */
	public static final String ORDER_BARGAIN_Price = "Price"; // Car price
	public static final String ORDER_BARGAIN_TrueName = "TrueName"; // true name
	public static final String ORDER_BARGAIN_Tel = "Tel"; // telephone
	public static final String ORDER_BARGAIN_PaySts = "PaySts"; // Order payment status
	public static final String ORDER_BARGAIN_IsOffer = "IsOffer"; // Whether an offer was made
	public static final String ORDER_BARGAIN_Sts = "Sts"; // Order status
	public static final String ORDER_BARGAIN_RegTime = "RegTime"; // Order register time
	public static final String ORDER_BARGAIN_Ticks = "Ticks"; // Order serial number
	
	/*
	 * data source
	 */
	public static ArrayList<HashMap<String, String>> orderList = new ArrayList<HashMap<String, String>>(); // Order list
	/**
	 * Total across all pages. With orderPageSize 20, 45 orders span 3 pages.
	 */
	public static int orderNum = 0; // Total number of order data
	public static int orderPageSize = 20; // The number of items per page of the list of orders
	public static int orderPageIndex = 1; // Current page number
	public static boolean orderSuccess = false; // access status
	public static String orderMsg = "";
		
	/**
	 * Kept separate from orderList and filled only by setOrderBargainList.
	 */
	public static ArrayList<HashMap<String, String>> orderBargainList = new ArrayList<HashMap<String, String>>(); // Order list
	public static int orderBargainNum = 0; // Total number of order data
	public static int orderBargainPageSize = 20; // The number of items per page of the list of orders
	public static int orderBargainPageIndex = 1; // Current page number
	public static boolean orderBargainSuccess = false; // access status
	public static String orderBargainMsg = "";
	
	/*
	 * Set datasource
	 */
	// Order list
	public static void setOrderList(ArrayList<HashMap<String, String>> orderlist) {
		// Null or empty input leaves the list empty. The instance is kept, so references to
		// orderList stay valid.
		try {
			orderList.clear();
			if ((orderlist != null) && (!orderlist.isEmpty()))
				orderList.addAll(orderlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Bargain order list
	public static void setOrderBargainList(ArrayList<HashMap<String, String>> orderlist) {
		// Same rules as setOrderList, applied to the bargain list.
		try {
			orderBargainList.clear();
			if ((orderlist != null) && (!orderlist.isEmpty()))
				orderBargainList.addAll(orderlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Clear order data
	public static void clear(){
		// Empties both lists only. Totals, page indices, success flags and messages keep their
		// values.
		orderList.clear();
		orderBargainList.clear();
	}
}
