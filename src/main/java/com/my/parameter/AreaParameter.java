/*
 * Holds the shared area list as static state: each entry is a string map keyed by the ADDRESS_
 * names, and clear empties it in place.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaParameter {
	public static final String ADDRESS_id="AreaID";
	public static final String ADDRESS_name="AreaName";
	public static final String ADDRESS_jc="jc";
	public static final String ADDRESS_parant="parant";
	public static final String ADDRESS_parantName="parantName";
	public static final String ADDRESS_parantPosition="parantPosition";
	public static final String ADDRESS_IsHot="IsHot";
	public static final String ADDRESS_IsSite="IsSite";
	
	public static ArrayList<HashMap<String,String>> arealist=new ArrayList<HashMap<String,String>>();
	
	
	public static void clear(){
		arealist.clear();
	}
}
