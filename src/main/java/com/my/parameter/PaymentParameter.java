/*
 * Holds payment state in static fields shared across the process: setPaymap records the pay type
 * with the details entered for payment, setPaySuccessMap stores what a successful payment
 * returned, and clear resets all three. Both setters copy into the existing maps rather than
 * swapping them, so callers holding paymap or paySuccessMap see the current data.
 */
package com.my.parameter;

import java.util.HashMap;

public class PaymentParameter {
	/**
	 * 支付时填写的信息
	 */
	public static HashMap<String,String> paymap=new HashMap<String, String>();
	public static final String PAY_type="App_paytype";
	public static final String PAY_type_hotsaleReg="hotsaleReg",PAY_type_hotsaleOrder="hotsaleOrder",
			PAY_type_bargainReg="bargainReg",PAY_type_bargainOrder="bargainOrder";
	/**
	 * Expected to hold PAY_type_hotsaleReg, PAY_type_hotsaleOrder, PAY_type_bargainReg or
	 * PAY_type_bargainOrder, but nothing here enforces that.
	 */
	public static String paytype=null;//区分为活动报名or在线订购
	public static void setPaymap(String paytype,HashMap<String,String> map){
		try {
			// The pay type is stored before the map is checked, so it is updated even when a null
			// or empty map clears paymap.
			PaymentParameter.paytype=paytype;
			if (map!=null && !map.isEmpty()) {
				paymap.clear();
				paymap.putAll(map);
			}
			else {
				paymap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 支付成功后返回的信息
	 */
	public static HashMap<String,String> paySuccessMap=new HashMap<String, String>();
	public static final String PAY_Success_ActivityTime="ActivityTime",PAY_Success_Guid="Guid",
			PAY_Success_Pressing="Pressing",PAY_Success_Price="Price";
	public static void setPaySuccessMap(HashMap<String,String> map){
		try {
			if (map!=null && !map.isEmpty()) {
				paySuccessMap.clear();
				paySuccessMap.putAll(map);
			}
			else {
				paySuccessMap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void clear(){
		paytype=null;
		paymap.clear();
		paySuccessMap.clear();
	}
}
