/*
 * Bound Android service that loads a city list from a web API into the shared
 * AreaParameter.arealist and resolves the device's current city from location fixes. getArea must
 * run first: it rebuilds the list with a placeholder at index 0, and the current-area methods only
 * overwrite that entry once the list holds more than the placeholder. Results reach the client
 * through the single ICallBack, on whichever thread made the call. openLocation registers network
 * and GPS listeners whose fixes, on new threads, store coordinates in preferences and call the
 * geocoding request; unbinding removes the listeners.
 */
package com.my.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.file.MySSLwebControl;
import com.my.parameter.AreaParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WisdomCityService extends Service{

	private String TAG = "WisdomCityService";
	/**
	 * Default preferences and one shared editor, created in onCreate and reused by every write,
	 * including writes from listener threads.
	 */
	public SharedPreferences spc;
	public SharedPreferences.Editor spcSet;
	
	private LocationManager locationManager;
	private LocationListener NetWorkListener,GpsListener;
	
	/**
	 * 1 while the matching listener is registered and 0 otherwise; openLocation and closeLocation
	 * check these so repeated calls neither register nor remove a listener twice.
	 */
	private int NetWorkListenerStatus = 0,GpsListenerStatus = 0;
	
	/**
	 * Last fix from either listener, so the pair holds whichever provider reported most recently.
	 */
	private double Latitude = 0;
	private double Longitude = 0;
	
	
	private final IBinder binder = new MyBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		spc = PreferenceManager.getDefaultSharedPreferences(this);
   	 	spcSet = spc.edit();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Two separate instances, so each provider's listener can be removed on its own.
		NetWorkListener = new MyLocationListner();
		GpsListener = new MyLocationListner();
		Log.d(TAG, "wisdomcityservice oncreate");
	}
	@Override
	public boolean onUnbind(Intent intent) {
		closeLocation();
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	ICallBack icallback=null;
	/**
	 * A client in the same process calls getService to reach this instance and then its public
	 * methods directly.
	 */
	public class MyBinder extends Binder{
        public WisdomCityService getService(){
            return WisdomCityService.this;
        }
    }
	
	/**************************对外接口********************************/
	//设置回调
	public void setOnBackListener(ICallBack back){
		// Set this before calling getArea or getCurrentArea; every reporting path calls it with no
		// null check.
		icallback=back;
	}
	public interface ICallBack{
		public void onGetAreaBack(boolean isSuccess,String errorMessage);
		public void onGetCurrentAreaBack(boolean isSuccess,String errorMessage);
	}
	
	/**
	 * Posts an empty form and blocks on the network, so it must run off the main thread; being
	 * synchronized, it queues with the other public methods on this service. Any non-200 status,
	 * I/O failure or parse failure reports false through onGetAreaBack.
	 */
	public synchronized void getArea(){
		String uriAPI = "https://m.autoapp.example/api/getarea";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
    	try{
        httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
        httpRequest.addHeader("useragent", "autoapp.app.android");
        HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
        	String strResult = EntityUtils.toString(httpResponse.getEntity());
       	 	Log.d(TAG, strResult+"");
       	 	try{
       	 		// Parses only the text from the first "[" through the first "]"; e.g.
       	 		// {"data":[...]} yields the array. clear runs only after this succeeds, so an
       	 		// unparsable body reaches the catch before the list is touched.
       	 		JSONArray json = new JSONArray(strResult.substring(strResult.indexOf("["), strResult.indexOf("]")+1));	
       	 		AreaParameter.clear();
       	 		
       	 		// Placeholder at index 0 with parant "@" and position 0, ahead of the hot group
       	 		// ("#", position 1) and the letter groups (from 2).
       	 		HashMap<String,String> autoMap = new HashMap<String,String>();
       	 		autoMap.put("AreaID", "");
       	 		autoMap.put("IsHot", "N");
       	 		autoMap.put("IsSite", "N");
       	 		autoMap.put("jc", "@");
       	 		autoMap.put("AreaName", "正在定位中..");
       	 		autoMap.put("parant", "@");
       	 		autoMap.put("parantName", "当前城市");
       	 		autoMap.put("parantPosition", "0");
       	 		AreaParameter.arealist.add(autoMap);
       	 		
       	 		ArrayList<HashMap<String,String>> hotlist = new ArrayList<HashMap<String,String>>();
       	 		ArrayList<HashMap<String,String>> alllist = new ArrayList<HashMap<String,String>>();
       	 		
       	 		// The nationwide entry always heads the hot group, so a loaded list has at least
       	 		// two entries; the size() > 1 checks elsewhere use this to tell it from the lone
       	 		// placeholder.
       	 		HashMap<String,String> CNMap = new HashMap<String,String>();
       	 		CNMap.put("AreaID", "0");
				CNMap.put("IsHot", "Y");
				CNMap.put("IsSite", "Y");
				CNMap.put("jc", "QG");
				CNMap.put("AreaName", "全国");
				CNMap.put("parant", "#");
				CNMap.put("parantName", "热门城市");
				CNMap.put("parantPosition", String.valueOf(1));
				hotlist.add(CNMap);
				int hotListPosition=2;
       	 		for(int i=0;i<json.length();i++){
       	 			JSONObject Ob = json.getJSONObject(i);
       	 			// Only entries with IsSite "Y" are listed; others are skipped even if hot.
       	 			if(Ob.has("IsSite") && Ob.getString("IsSite").equals("Y")){
       	 				HashMap<String,String> map = new HashMap<String,String>();
       	 				if(Ob.has("AreaID"))
       	 					map.put("AreaID", Ob.getString("AreaID"));
       	 				if(Ob.has("AreaName"))
       	 					map.put("AreaName", Ob.getString("AreaName"));
       	 				if(Ob.has("IsSite"))
       	 					map.put("IsSite", Ob.getString("IsSite"));
       	 				if(Ob.has("IsHot"))
       	 					map.put("IsHot", Ob.getString("IsHot"));
       	 				if(Ob.has("jc")){
       	 					String jc = Ob.getString("jc");
       	 					map.put("jc", jc);
       	 					if(jc!=null&&jc.length()>0){
       	 						String firstLetter = jc.substring(0, 1);
       	 						map.put("parant", firstLetter);
       	 						map.put("parantName", firstLetter);
       	 						// A new number starts whenever the first letter differs from the
       	 						// previous entry's parant: jc values BJ, BD, CS get 2, 2, 3.
       	 						// Groups stay contiguous only if the server orders entries by jc.
       	 						// An entry with missing or empty jc gets no parant or position, so
       	 						// the entry after it compares against null and always starts a new
       	 						// number.
       	 						if(!alllist.isEmpty()){
       	 							String previousLetter = alllist.get(alllist.size()-1).get("parant");
       	 	       	 				if(!firstLetter.equals(previousLetter))
       	 	       	 					hotListPosition++;
       	 						}
       	 						
       	 						map.put("parantPosition", String.valueOf(hotListPosition));
       	 					}
       	 				}
       	 				alllist.add(map);
       	 				// Hot sites are copied into a second map under "#", so each appears twice:
       	 				// in the hot group and under its letter.
       	 				if(Ob.has("IsHot") && Ob.getString("IsHot").equals("Y")){
       	 					HashMap<String,String> hotmap = new HashMap<String,String>();
       	 					if(Ob.has("AreaID"))
       	 						hotmap.put("AreaID", Ob.getString("AreaID"));
       	 					if(Ob.has("AreaName"))
       	 						hotmap.put("AreaName", Ob.getString("AreaName"));
       	 					if(Ob.has("IsSite"))
       	 						hotmap.put("IsSite", Ob.getString("IsSite"));
       	 					if(Ob.has("IsHot"))
       	 						hotmap.put("IsHot", Ob.getString("IsHot"));
       	 					if(Ob.has("jc")){
       	 						String jc = Ob.getString("jc");
       	 						hotmap.put("jc", jc);
       	 					}
       	 					hotmap.put("parant", "#");
       	 					hotmap.put("parantName", "热门城市");
       	 					hotmap.put("parantPosition", String.valueOf(1));
       	 					hotlist.add(hotmap);
       	 				}
       	 			}
       	 		}
       	 		
       	 		// Final order is placeholder, hot group, then all sites in server order, matching
       	 		// the position numbering.
       	 		AreaParameter.arealist.addAll(hotlist);
       	 		AreaParameter.arealist.addAll(alllist);
       	 		
       	 		icallback.onGetAreaBack(true,"获取地址成功");
			}catch(Exception e){
				e.printStackTrace();
				icallback.onGetAreaBack(false,"返回解析出错");
			}
        }else{
        	icallback.onGetAreaBack(false,"服务器返回出错");
        }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onGetAreaBack(false,"无法访问到服务器，请检查网络或联系管理员");
		}catch (IOException e) {
			e.printStackTrace();
			icallback.onGetAreaBack(false,"无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			icallback.onGetAreaBack(false,"无法访问到服务器，请检查网络或联系管理员");
		}
	}
	
	
	/**
	 * Sleeps three seconds while holding the service monitor, delaying the other synchronized
	 * methods, then writes fixed values into the placeholder; nothing is reported if the list is
	 * not loaded.
	 */
	public synchronized void getCurrentArea(){
		try{
			Thread.sleep(3000);
			if(AreaParameter.arealist.size()>1){
				AreaParameter.arealist.get(0).put("AreaID", "0");
				AreaParameter.arealist.get(0).put("IsSite", "N");
				AreaParameter.arealist.get(0).put("AreaName", "福州");
				AreaParameter.arealist.get(0).put("jc", "FZ");
				icallback.onGetCurrentAreaBack(true, "获取成功");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public synchronized void getCurrentArea(double Latitude,double Longitude){
		String uriAPI = "https://m.autoapp.example/api/geocoder";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			// Sends the fix as one "lat,lng" field; 30.5 and 114.25 become "30.5,114.25".
			params.add(new BasicNameValuePair("location",Latitude+","+Longitude));
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			httpRequest.addHeader("useragent", "autoapp.app.android");
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				try{
					// Takes text from the first "{" to the last "}"; a body with no braces throws
					// and is reported as a parse error.
					JSONObject Ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
					// A missing success key throws into the parse-error branch; any value other
					// than "true" reports failure without touching preferences or the list.
					if(Ob.getString("success").equals("true")){
						if(Ob.has("AreaID")&&Ob.has("AreaName")){
							// IsSite is read with no has() check, so a reply lacking it throws
							// before commit and reports a parse error.
							spcSet.putString("Current_areaId", Ob.getString("AreaID"));
							spcSet.putString("Current_areaName", Ob.getString("AreaName"));
							spcSet.putString("Current_IsSite",Ob.getString("IsSite"));
							spcSet.commit();
						}
						
						// The city is saved to preferences even before the list loads; only the
						// placeholder update waits for it. Unlike the no-argument version, jc at
						// index 0 is left unchanged.
						if(AreaParameter.arealist.size()>1){
							if(Ob.has("AreaID"))
								AreaParameter.arealist.get(0).put("AreaID", Ob.getString("AreaID"));
							if(Ob.has("AreaName"))
								AreaParameter.arealist.get(0).put("AreaName", Ob.getString("AreaName"));
							if(Ob.has("IsSite"))
								AreaParameter.arealist.get(0).put("IsSite", Ob.getString("IsSite"));
							icallback.onGetCurrentAreaBack(true, "获取当前地址成功");
						}else{
							icallback.onGetCurrentAreaBack(false, "获取时机不对");
						}
					}
					else
						icallback.onGetCurrentAreaBack(false, "获取当前地址失败");
				}catch(Exception e){
					e.printStackTrace();
					icallback.onGetCurrentAreaBack(false, "返回解析出错");
				}
			}else{
				icallback.onGetCurrentAreaBack(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onGetCurrentAreaBack(false,"无法访问到服务器，请检查网络或联系管理员");
		}catch (IOException e) {
			e.printStackTrace();
			icallback.onGetCurrentAreaBack(false,"无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			icallback.onGetCurrentAreaBack(false,"无法访问到服务器，请检查网络或联系管理员");
		}
	}

	
	/************************** LBS位置定位 ********************************/
	private class MyLocationListner implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
        	Latitude = location.getLatitude();
        	Longitude = location.getLongitude();
        	//当定位到地点时，获取当前定位地址；
        	if(AreaParameter.arealist.size()>1){
				// Network access is moved off the listener's callback thread. The pair is taken here,
				// so a later fix cannot mix into it.
				final double lat = Latitude, lng = Longitude;
				// Each qualifying fix starts its own thread; the synchronized getCurrentArea runs
				// their requests one at a time, not necessarily in fix order.
				new Thread(){
					@Override
					public void run() {
            			spcSet.putString("Latitude", String.valueOf(lat));
            			spcSet.putString("Longitude", String.valueOf(lng));
            			spcSet.commit();
						getCurrentArea(lat, lng);
					}
				}.start();
        	}
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    } 
	
	/**打开LBS定位***/
	public synchronized void openLocation(){
		try{
			if(NetWorkListenerStatus==0){
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, NetWorkListener);
            	NetWorkListenerStatus=1;
            	Log.d("location", "open Lbs Listener");
			}
			// If the GPS request throws, the network flag stays 1 and a later call retries only
			// GPS.
			if(GpsListenerStatus==0){
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, GpsListener);
            	GpsListenerStatus=1;
            	Log.d("location", "open gps Listener");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**关闭LBS定位***/
	public synchronized void closeLocation(){
		try{
			if(NetWorkListenerStatus==1){
				locationManager.removeUpdates(NetWorkListener);
				NetWorkListenerStatus=0;
				Log.d("location", "close Lbs Listener");
			}
			if(GpsListenerStatus==1){
				locationManager.removeUpdates(GpsListener);
				GpsListenerStatus=0;
				Log.d("location", "close gps Listener");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
