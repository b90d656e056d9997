/*
 * Fetches a user's order list and submits order requests over HTTPS form POSTs as a bindable
 * Android service; bound clients reach the instance through MyBinder.getService. Each request
 * method builds a UTF-8 form body, adds a fixed user-agent header and a cookie header built from
 * the caller's SharedPreferences, and runs synchronously on the calling thread. Parsed order data
 * goes into static state on OrderParameter, and the outcome is reported through the single
 * ICallBack set by setOnBackListener. Both request methods are synchronized on the service, so
 * overlapping calls on one instance run one after another.
 */
package com.my.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.file.MyCookie;
import com.file.MySSLwebControl;
import com.my.parameter.OrderParameter;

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

public class OrderService extends Service {
	/**
	 * Returned from every onBind call, so every bound client receives the same binder and
	 * therefore the same service instance, listener and lock.
	 */
	private final IBinder binder = new MyBinder();
	private static String TAG = "OrderService";
	/**
	 * Holds one listener at a time; each setOnBackListener call replaces the previous one, and
	 * both request methods report to whichever is set when they finish.
	 */
	ICallBack icallback = null;
	
	public class MyBinder extends Binder {
		public OrderService getService() { 
			return OrderService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	/**
	 * Each outcome carries a success flag and a user-facing message; on success the actual data is
	 * read from OrderParameter rather than from the message.
	 */
	public interface ICallBack {
		public void onGetOrders(boolean issuccess,String result);
		public void onSetOrders(boolean issuccess,String result);
    } 
	public void setOnBackListener(ICallBack cb) {
		icallback = cb;
	}
	
	/**
	 * A listener must be set before calling this, because every path here calls icallback without
	 * a null check. pageIndex is sent to the server and also decides whether results replace or
	 * extend the stored list.
	 */
	public synchronized void getOrders(SharedPreferences spc,int pageIndex,int pagesize){
		try {
			String uriAPI = "https://m.carshop.example/api/myOrder";
			
			HttpPost httpRequest = new HttpPost(uriAPI);
			 
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
			params.add(new BasicNameValuePair("PageSize", String.valueOf(pagesize)));
			
			// Form keys are case-sensitive as written: "pageIndex" but "PageSize".
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
			httpRequest.addHeader("useragent", "carshop.app.android");
			
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			
			// Blocks the calling thread until the response arrives; any failure to connect
			// surfaces in the outer catch blocks.
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);  

			// Any non-200 status reports the server-error message without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);  
				
				try {
					if(strResult.contains("{")){
						// Keeps only the outermost braces, dropping any text around them; for a
						// body of xx{"a":1}yy, indexOf gives 2 and lastIndexOf plus one gives 9,
						// leaving {"a":1}. A body with "{" but no "}" makes the substring or JSON
						// parse throw, which lands in the parse-error catch.
						strResult = strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1);
						JSONObject json = new JSONObject(strResult);  
						// recordCount is read as a string and parsed, so a non-numeric value
						// throws NumberFormatException and is reported as a parse error.
						int num = Integer.parseInt(json.getString("recordCount"));
						// A count of zero or below reports the empty-data message and leaves
						// OrderParameter untouched, including orderNum and the stored list.
						if(num > 0){
							OrderParameter.orderNum = num;
							ArrayList<HashMap<String, String>> temporderlist = new ArrayList<HashMap<String, String>>(); 
							JSONArray jsonarray = json.getJSONArray("data");
		        			for(int i=0;i<jsonarray.length();i++){
		        				// Each key is added only if the server sent it, so consumers of
		        				// these maps must handle absent keys; values are kept as strings
		        				// even when the JSON holds numbers.
		        				HashMap<String, String> map = new HashMap<String, String>();
		        				JSONObject orderjson = jsonarray.getJSONObject(i);
		        				if(orderjson.has("SignUpID")){
		        					map.put("SignUpID", orderjson.getString("SignUpID"));
		        				}
		        				if(orderjson.has("PaySts")){
		        					map.put("PaySts", orderjson.getString("PaySts"));
		        				}
		        				if(orderjson.has("RegTime")){
		        					map.put("RegTime", orderjson.getString("RegTime"));
		        				}
		        				if(orderjson.has("OrderSts")){
		        					map.put("OrderSts", orderjson.getString("OrderSts"));
		        				}
		        				if(orderjson.has("AuditSts")){
		        					map.put("AuditSts", orderjson.getString("AuditSts"));
		        				}
		        				if(orderjson.has("UseSts")){
		        					map.put("UseSts", orderjson.getString("UseSts"));
		        				}
		        				if(orderjson.has("Price")){
		        					map.put("Price", orderjson.getString("Price"));
		        				}
		        				if(orderjson.has("Guid")){
		        					map.put("Guid", orderjson.getString("Guid"));
		        				}
		        				if(orderjson.has("TrueName")){
		        					map.put("TrueName", orderjson.getString("TrueName"));
		        				}
		        				if(orderjson.has("Tel")){
		        					map.put("Tel", orderjson.getString("Tel"));
		        				}
		        				if(orderjson.has("Intention")){
		        					map.put("Intention", orderjson.getString("Intention"));
		        				}
		        				if(orderjson.has("SignUpOverTime")){
		        					map.put("SignUpOverTime", orderjson.getString("SignUpOverTime"));
		        				}
		        				if(orderjson.has("Sts")){
		        					map.put("Sts", orderjson.getString("Sts"));
		        				}
		        				if(orderjson.has("ActivityTimeOver")){
		        					map.put("ActivityTimeOver", orderjson.getString("ActivityTimeOver"));
		        				}
		        				if(orderjson.has("ActivityType")){
		        					map.put("ActivityType", orderjson.getString("ActivityType"));
		        				}
		        				if(orderjson.has("Guid2")){
		        					map.put("Guid2", orderjson.getString("Guid2"));
		        				}
		        				if(orderjson.has("Title")){
		        					map.put("Title", orderjson.getString("Title"));
		        				}
		        				if(orderjson.has("ActivityTime")){
		        					map.put("ActivityTime", orderjson.getString("ActivityTime"));
		        				}
		        				temporderlist.add(map);
		        			}
		        			// Page 1 replaces the stored list, while any other page appends to it;
		        			// loading page 2 after page 1 of size 10 yields up to 20 entries.
		        			if(pageIndex == 1){
		        				OrderParameter.setOrderList(temporderlist);
		        			}else{
		        				OrderParameter.orderList.addAll(temporderlist);
		        			}
		        			// Recorded only after a successful merge, so a failed page load keeps
		        			// the last page index that did succeed.
		        			OrderParameter.orderPageIndex = pageIndex;
		        			icallback.onGetOrders(true, "获取订单成功");
						}else{
							icallback.onGetOrders(false, "获取数据为空");
						}
					}else{
						icallback.onGetOrders(false, "获取数据为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
					icallback.onGetOrders(false, "返回解析出错");
				}
				
			} else {
				icallback.onGetOrders(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onGetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onGetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			icallback.onGetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}
	/**
	 * Submits the given order id or ids as one form field and reports the result through
	 * onSetOrders. Unlike getOrders, every callback here is null-checked, so it can run with no
	 * listener set.
	 */
	public synchronized void setOrders(SharedPreferences spc,String id){
		try {
			//订单申请
			String uriAPI = "https://m.carshop.example/Customer/order/setorder";
			
			HttpPost httpRequest = new HttpPost(uriAPI);
			 
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			
			 //要传递的参数
			params.add(new BasicNameValuePair("ids", id));
			
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
			httpRequest.addHeader("useragent", "carshop.app.android");
			
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);  

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);  
				
				try {
					// The server may answer with JSON carrying success and msg, or with a bare
					// text body; both shapes are handled.
					if(strResult.contains("{")){
						strResult = strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1);
						JSONObject json = new JSONObject(strResult);  
						// A missing "success" key makes getString throw, which is reported as a
						// parse error rather than a failure message.
						if(json.getString("success").equals("true")){
							if (icallback != null){
								icallback.onSetOrders(true, "申请成功");
	                		}
						}else{
							if (icallback != null){
								icallback.onSetOrders(false, json.getString("msg"));
	                		}
						}
					}else{
						// Plain text counts as success only on an exact match with the expected
						// text; any other text is passed on unchanged as the failure message.
						if(strResult != null && strResult.equals("操作成功")){
							if (icallback != null){
								icallback.onSetOrders(true, "申请成功");
	                		}
						}else{
							if (icallback != null){
								icallback.onSetOrders(false, strResult);
	                		}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (icallback != null){
						icallback.onSetOrders(false, "返回解析出错");
                	}
				}
				
			} else {
				if (icallback != null){
					icallback.onSetOrders(false, "服务器返回出错");
                }
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}
	}
}
