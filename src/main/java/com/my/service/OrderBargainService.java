/*
 * Bound service that fetches one page of deposit orders, turns each record into a string map and
 * keeps the running result in static fields of OrderParameter, then signals completion through
 * onGetBargainOrders. A client binds, gets the instance via MyBinder.getService and must register
 * a listener with setOnBackListener before calling getBargainOrders, because the listener is
 * invoked here without a null check. Page 1 replaces the stored list and later pages append to it,
 * so pages must be requested in order for the list to stay consistent.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBargainService extends Service {

	private static String TAG = "OrderBargainService";
	private final IBinder binder = new MyBinder();
	
	// 接口方法
	public interface ICallBack {
		public void onGetBargainOrders(boolean success,String msg); //订金订单回调方法
	}
	
	// 回调方法实例对象
	ICallBack icallback = null; 
	
	@Override
	public IBinder onBind(Intent intent) { 
		return binder;
	}
 
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public class MyBinder extends Binder {
		public OrderBargainService getService() {
			return OrderBargainService.this;
		}
	}

	// 设置回调监听
	public void setOnBackListener(ICallBack back) { 
		icallback = back;
	}
	
    //分页获取诚意金订单
	public synchronized void getBargainOrders(SharedPreferences spc,int pageIndex,int pageSize) {
		try {
			final String uriAPI = "https://m.carshop.example/api/myBargain";
			HttpPost httpRequest =new HttpPost(uriAPI);
			List <NameValuePair> params=new ArrayList<NameValuePair>(); 
			// Sent as text form fields; the keys pageIndex and PageSize differ in case and are
			// sent exactly as written.
			params.add(new BasicNameValuePair("pageIndex",String.valueOf(pageIndex)));
			params.add(new BasicNameValuePair("PageSize",String.valueOf(pageSize)));
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			httpRequest.addHeader("useragent","carshop.app.android");
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			//得到httpclient
			HttpResponse httpResponse=MySSLwebControl.getNewHttpClient().execute(httpRequest); 

			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){ 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);
				try{
					if(strResult.contains("{") && strResult.contains("}"))
					{
						JSONObject Ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
						// success must be present and literally true; otherwise the server's msg
						// is passed on, or a fixed failure message when msg is absent.
						if(Ob.has("success") && Ob.getString("success").equals("true"))
						{
							ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
							// getJSONArray throws when data is missing or is not an array, which
							// the inner catch reports as a parse error.
							JSONArray array = Ob.getJSONArray("data");
							// The total prefers recordCount, e.g. recordCount "37" with a 10-item
							// page stores 37; without it the total falls back to this page's
							// length, 10. A non-numeric recordCount makes parseInt throw, which is
							// reported as a parse error.
							if(Ob.has("recordCount"))
								OrderParameter.orderBargainNum = Integer.parseInt(Ob.getString("recordCount"));
							else
								OrderParameter.orderBargainNum = array.length();
							for(int i=0; i<array.length(); i++){
								HashMap<String,String> map = new HashMap<String,String>();
								JSONObject object = array.getJSONObject(i);
								// Only keys present in each record are copied, so maps in one list
								// can have different key sets.
								if(object.has("PrivateSignUpID"))
									map.put("PrivateSignUpID", object.getString("PrivateSignUpID"));
								if(object.has("BrandID"))
									map.put("BrandID", object.getString("BrandID"));
								if(object.has("BrandIDDepth2"))
									map.put("BrandIDDepth2", object.getString("BrandIDDepth2"));
								if(object.has("BrandIDs"))
									map.put("BrandIDs", object.getString("BrandIDs"));
								if(object.has("BrandName"))
									map.put("BrandName", object.getString("BrandName"));
								if(object.has("IsOffer"))
									map.put("IsOffer", object.getString("IsOffer"));
								if(object.has("PaySts"))
									map.put("PaySts", object.getString("PaySts"));
								if(object.has("Price"))
									map.put("Price", object.getString("Price"));
								if(object.has("RegTime"))
									map.put("RegTime", object.getString("RegTime"));
								if(object.has("Sts"))
									map.put("Sts", object.getString("Sts"));
								if(object.has("TrueName"))
									map.put("TrueName", object.getString("TrueName"));
								if(object.has("Tel"))
									map.put("Tel", object.getString("Tel"));
								if(object.has("Ticks"))
									map.put("Ticks", object.getString("Ticks"));
								list.add(map);
							}
							// Page 1 resets the list and any other page appends, e.g. pages 1 then
							// 2 of 10 items leave 20 entries. Appending requires orderBargainList
							// to be non-null already.
							if(pageIndex==1)
								OrderParameter.setOrderBargainList(list);
							else
								OrderParameter.orderBargainList.addAll(list);
							// Set only after the list update, so a failed request keeps the
							// previous page index.
							OrderParameter.orderBargainPageIndex = pageIndex;
							icallback.onGetBargainOrders(true, "获取订单成功");
						}else{
							icallback.onGetBargainOrders(false, Ob.has("msg") ? Ob.getString("msg") : "获取失败");
						}
					}else{
						icallback.onGetBargainOrders(false, "获取失败");
					}
				}catch(Exception e){	
					e.printStackTrace();
					icallback.onGetBargainOrders(false, "返回解析出错");
				}	
			}else{ 
				icallback.onGetBargainOrders(false, "服务器返回出错");
			} 
		} catch (ClientProtocolException e) { 
			e.printStackTrace();
			icallback.onGetBargainOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) { 
			e.printStackTrace();
			icallback.onGetBargainOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		}catch(Exception e){
			e.printStackTrace();
			icallback.onGetBargainOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		} 
	}
}
