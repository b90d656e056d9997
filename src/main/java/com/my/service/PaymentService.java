/*
 * Performs balance payments and fetches post-payment order details over HTTPS form POSTs as a
 * bindable Android service. Bound clients get the instance through MyBinder.getService and
 * register one ICallBack with setOnBackListener. Each request sends a fixed user-agent header and
 * a cookie header built from the caller's SharedPreferences, blocks the calling thread until the
 * response arrives, then parses the body and reports through the listener. PaySuccessGet also
 * stores the parsed details in PaymentParameter before notifying the listener. Every public
 * request method is synchronized on the service, and every callback is null-checked, so the
 * methods can run with no listener set.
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
import com.my.parameter.PaymentParameter;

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
import org.json.JSONObject;

/**
 * 支付业务
 */
public class PaymentService extends Service {
	/**
	 * Returned from every onBind call, so all bound clients share this one instance, its listener
	 * and its lock.
	 */
	private final IBinder binder = new MyBinder();
	private static String TAG = "PaymentService";
	/**
	 * A single listener slot; each setOnBackListener call overwrites the previous one.
	 */
	ICallBack icallback = null;
	
	public class MyBinder extends Binder {
		public PaymentService getService() { 
			return PaymentService.this;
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
	 * Both balance payment methods report through onBalancePay, so the listener cannot tell which
	 * endpoint produced the result.
	 */
	public interface ICallBack {
		public void onBalancePay(boolean issuccess,String result);
		public void onPaySuccessGet(boolean issuccess,String result);
    } 
	public void setOnBackListener(ICallBack cb) {
		icallback = cb;
	}
	
	/**
	 * 余额支付
	 */
	public synchronized void balancePay(SharedPreferences spc,String orderid,long orderticks,String singpid){
		// Pays for an order from the account balance; the order is identified in the URL path, not
		// in the form body.
		try {
			String uriAPI;
			// A non-null orderid is used as the path segment as it is; otherwise ticks and sign-up
			// id are joined with a dash, so orderticks 123 and singpid "45" give the segment
			// 123-45.
			if(orderid != null){
				uriAPI = "https://m.carshop.example/Customer/pay/BalancePay/" + orderid;
			}else{
				uriAPI = "https://m.carshop.example/Customer/pay/BalancePay/" + String.valueOf(orderticks) + "-" + singpid;
			}
			Log.d(TAG,""+uriAPI);
			HttpPost httpRequest = new HttpPost(uriAPI);
			 
			// Left empty, so the POST carries an empty form body.
			List<NameValuePair> params=new ArrayList<NameValuePair>();
					
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
			httpRequest.addHeader("useragent", "carshop.app.android");
			
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			
			// Blocks the calling thread; connection and protocol failures fall through to the
			// outer catch blocks, which share one message.
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);  

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);  
				
				try {
					// Handles a JSON reply with success and msg fields, or a bare text reply;
					// braces are trimmed so that only the outermost object is parsed.
					if(strResult.contains("{")){
						strResult = strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1);
						JSONObject json = new JSONObject(strResult);  
						// A missing "success" key makes getString throw, and that exception is
						// reported as a parse error.
						if(json.getString("success").equals("true")){
							if (icallback != null){
								icallback.onBalancePay(true, "支付成功");
	                		}
						}else{
							if (icallback != null){
								icallback.onBalancePay(false, json.getString("msg"));
	                		}
						}
					}else{
						// Plain text counts as success only when it is exactly "ok"; any other
						// text is forwarded unchanged as the failure message.
						if(strResult != null && strResult.equals("ok")){
							if (icallback != null){
								icallback.onBalancePay(true, "支付成功");
	                		}
						}else{
							if (icallback != null){
								icallback.onBalancePay(false, strResult);
	                		}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (icallback != null){
						icallback.onBalancePay(false, "返回解析出错");
                	}
				}
				
			} else {
				if (icallback != null){
					icallback.onBalancePay(false, "服务器返回出错");
                }
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onBalancePay(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onBalancePay(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onBalancePay(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}
	}
	/**
	 * 余额支付1
	 */
	public synchronized void balancePay1(SharedPreferences spc,String orderid,long orderticks,String singpid){
		// Same request and response handling as balancePay, differing only in the endpoint path it
		// posts to.
		try {
			String uriAPI;
			if(orderid != null){
				uriAPI = "https://m.carshop.example/Customer/pay/BalancePay1/" + orderid;
			}else{
				uriAPI = "https://m.carshop.example/Customer/pay/BalancePay1/" + String.valueOf(orderticks) + "-" + singpid;
			}
			Log.d(TAG,""+uriAPI);
			HttpPost httpRequest = new HttpPost(uriAPI);
			 
			List<NameValuePair> params=new ArrayList<NameValuePair>();
					
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
			httpRequest.addHeader("useragent", "carshop.app.android");
			
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);  

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);  
				
				try {
					if(strResult.contains("{")){
						strResult = strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1);
						JSONObject json = new JSONObject(strResult);  
						if(json.getString("success").equals("true")){
							if (icallback != null){
								icallback.onBalancePay(true, "支付成功");
	                		}
						}else{
							if (icallback != null){
								icallback.onBalancePay(false, json.getString("msg"));
	                		}
						}
					}else{
						if(strResult != null && strResult.equals("ok")){
							if (icallback != null){
								icallback.onBalancePay(true, "支付成功");
	                		}
						}else{
							if (icallback != null){
								icallback.onBalancePay(false, strResult);
	                		}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (icallback != null){
						icallback.onBalancePay(false, "返回解析出错");
                	}
				}
				
			} else {
				if (icallback != null){
					icallback.onBalancePay(false, "服务器返回出错");
                }
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onBalancePay(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onBalancePay(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onBalancePay(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}
	}
	
	/**
	 * Fetches details for one sign-up after payment, stores them in PaymentParameter and reports
	 * through onPaySuccessGet.
	 */
	public synchronized void PaySuccessGet(SharedPreferences spc,String singpid){
		try {
			String uriAPI = "https://m.carshop.example/api/getSignUpInfo";
			HttpPost httpRequest = new HttpPost(uriAPI);
		   
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			
			//要传递的参数
			params.add(new BasicNameValuePair("SignUpID", singpid));
						
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
			httpRequest.addHeader("useragent", "carshop.app.android");
			
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);  

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);  
				
				try {
					// Requires both braces before trimming; a body such as {"a":1 without a
					// closing brace is reported as a fetch failure instead of raising a parse
					// exception.
					if(strResult.contains("{")&&strResult.contains("}")){
						strResult = strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1);
						JSONObject json = new JSONObject(strResult);  
						// The has checks mean a reply with no "success" or no "data" key takes the
						// failure branch with a message instead of throwing.
						if(json.has("success") && json.getString("success").equals("true") && json.has("data")){
							JSONObject orderjson = json.getJSONObject("data");  
							HashMap<String, String> map = new HashMap<String, String>();
							
							// Only these four fields are kept, and each only if present, so the
							// stored map may be missing keys.
							if(orderjson.has("Guid")){
	        					map.put("Guid", orderjson.getString("Guid"));
	        				}
	        				if(orderjson.has("Pressing")){
	        					map.put("Pressing", orderjson.getString("Pressing"));
	        				}
	        				if(orderjson.has("Price")){
	        					map.put("Price", orderjson.getString("Price"));
	        				}
	        				if(orderjson.has("ActivityTime")){
	        					map.put("ActivityTime", orderjson.getString("ActivityTime"));
	        				}
							// Stored before the callback, so the listener can read the new map as
							// soon as it is notified of success.
							PaymentParameter.setPaySuccessMap(map);
                		
							if (icallback != null){
								icallback.onPaySuccessGet(true, "获取订单信息成功");
	                		}	
						}else{
							if (icallback != null){
								// Uses the server's msg when one is given and falls back to a
								// generic fetch-failure message otherwise.
								icallback.onPaySuccessGet(false, json.has("msg")?json.getString("msg"):"获取订单信息失败");
	                		}
						}
					}else{
						if (icallback != null){
							icallback.onPaySuccessGet(false, "获取订单信息失败");
                		}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (icallback != null){
						icallback.onPaySuccessGet(false, "返回解析出错");
                	}
				}
				
			} else {
				// A non-200 status reports the server-error message without reading the body.
				if (icallback != null){
					icallback.onPaySuccessGet(false, "服务器返回出错");
                }
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onPaySuccessGet(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onPaySuccessGet(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (icallback != null){
				icallback.onPaySuccessGet(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}
	}

}
