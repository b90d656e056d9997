/*
 * Holds the logged-in member's info as a shared static string map and tells one registered
 * listener whenever it is set or cleared. setInfoMap copies the entries in, or empties the map for
 * null or empty input. The listener is called after the change, on the caller's thread.
 */
package com.my.parameter;

import java.util.HashMap;

public class MyParameter {
	/*
	 * Data source
	 */
	public static HashMap<String, String> infoMap = new HashMap<String, String>(); // Personal info
	
	public static final String INFO_MemberID = "MemberID";
    public static final String INFO_RegTime = "RegTime";
    public static final String INFO_OpenID = "OpenID";
    public static final String INFO_Sts = "Sts";
    public static final String INFO_MsgCount = "MsgCount";
    public static final String INFO_Tel = "Tel";
    public static final String INFO_LoginName = "LoginName";
    public static final String INFO_Passwd = "Passwd";
    public static final String INFO_TrueName = "TrueName";
    public static final String INFO_CurrentBalance = "CurrentBalance";
	
    /*
     * Static declaration
     */
    //Initial icallback
    private static MyParameterBack icallback = null;

    /*
     * Set datasource
     */
    // Personal info
    public static void setInfoMap(HashMap<String, String> infomap) {
    	try {
    		if (infomap != null && !infomap.isEmpty()) {
    			infoMap.clear();
    			infoMap.putAll(infomap);
    		} else {
    			infoMap.clear();
    		}
    		// Called even when the map was just emptied, so the listener must handle an empty
    		// infoMap.
    		if (icallback != null) {
    			icallback.onInfoUpdate();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    // Clear personal info
    public static void clear() {
    	infoMap.clear();
    	if (icallback != null) {
			icallback.onInfoUpdate();
		}
    }
	
    /*
     * Set callback listener
     */
    public static void setOnBackListener(MyParameterBack back) {
    	// Only one listener is kept; a new one replaces the old, and null stops notifications.
    	icallback = back;
    }
    /*
     * Custom interface
     */
    public interface MyParameterBack {
		void onInfoUpdate();
	}
}
