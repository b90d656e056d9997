/*
 * Bound service that posts cancellation requests, either for an appointment order or for a
 * deposit, and reports each result through the single listener method onSetOrders. A client binds,
 * takes the instance from MyBinder.getService, registers an ICallBack with setOnBackListener, then
 * calls setOrders or setBargainOrders. The request runs on the caller's thread and the callback
 * fires before the method returns. Both methods are synchronized on the service instance, so they
 * never overlap. A reply is accepted either as JSON with a success field or as plain text
 * containing a fixed success phrase.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//取消订单
public class OrderApplyCancelService extends Service {

	private static String TAG = "OrderApplyCancelService";
	/**
	 * Returned by every onBind call, so all bound clients reach this one instance through
	 * getService.
	 */
	private final IBinder binder = new MyBinder();
	
	// 接口方法
	public interface ICallBack {
		/**
		 * success says whether the server accepted the request; msg is a fixed local message, the
		 * server's msg field, or the raw reply body.
		 */
		public void onSetOrders(boolean success,String msg); //设置订单回调方法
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
		public OrderApplyCancelService getService() {
			return OrderApplyCancelService.this;
		}
	}

	// 设置回调监听
	public void setOnBackListener(ICallBack back) { 
		// Replaces any earlier listener; passing null silences results, since every report below
		// is guarded by a null check.
		icallback = back;
	}
	
	
	//申请取消预约单
	public synchronized void setOrders(SharedPreferences spc,String ids,String BackType,String BackReason) {
		try {
			final String uriAPI = "https://m.carshop.example/Customer/order/setorder";
			HttpPost httpRequest =new HttpPost(uriAPI);
			List <NameValuePair> params=new ArrayList<NameValuePair>();
			// All three arguments are sent as form fields under exactly these names.
			params.add(new BasicNameValuePair("ids",ids));
			params.add(new BasicNameValuePair("BackType",BackType));
			params.add(new BasicNameValuePair("BackReason",BackReason));
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			httpRequest.addHeader("useragent","carshop.app.android");
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			//得到httpclient
			HttpResponse httpResponse=MySSLwebControl.getNewHttpClient().execute(httpRequest); 

			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){ 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);
				try{ 
					// Without both braces the body is treated as plain text: it counts as success
					// only if it contains the success phrase, otherwise the whole body becomes the
					// failure message.
					if(strResult.contains("{") && strResult.contains("}"))
					{
						// Drops any text outside the outermost braces, e.g. prefix{...}suffix
						// becomes {...}.
						JSONObject object = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
						// A missing success key, or a missing msg on failure, makes getString
						// throw, which is reported as a parse error.
						if(object.getString("success").equals("true"))
						{
							if(icallback!=null)
								icallback.onSetOrders(true, "申请成功");
						}else{
							if(icallback!=null)
								icallback.onSetOrders(false, object.getString("msg"));
						}
			        }else{ 
			        	if(strResult!=null && strResult.contains("操作成功"))
						{
							if(icallback!=null)
								icallback.onSetOrders(true, "操作成功");
						}
						else
						{
							if(icallback!=null) 
							{
								icallback.onSetOrders(false, strResult);
							}
						}
			        }
					}catch(Exception e){	
						e.printStackTrace();
						if(icallback!=null)
							icallback.onSetOrders(false, "返回解析出错");
					}	
			}else{ 
				if(icallback!=null)
					icallback.onSetOrders(false, "服务器返回出错");
			} 
		} catch (ClientProtocolException e) { 
			e.printStackTrace();
			if(icallback!=null)
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) { 
			e.printStackTrace();
			if(icallback!=null)
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		}catch(Exception e){
			e.printStackTrace();
			if(icallback!=null)
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		} 
	}

	//申请取消订金
	public synchronized void setBargainOrders(SharedPreferences spc,String id,String Price,String backType,String backReason,String txtReason) {
		try {
			final String uriAPI = "https://m.carshop.example/Customer/Bargain/ApplyBack";
			HttpPost httpRequest =new HttpPost(uriAPI);
			List <NameValuePair> params=new ArrayList<NameValuePair>();
			// Unlike setOrders, this endpoint takes a single id plus price and three reason
			// fields, with the lowercase keys backType and backReason.
			params.add(new BasicNameValuePair("id",id));
			params.add(new BasicNameValuePair("Price",Price));
			params.add(new BasicNameValuePair("backType",backType));
			params.add(new BasicNameValuePair("backReason",backReason));
			params.add(new BasicNameValuePair("txtReason",txtReason));
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			httpRequest.addHeader("useragent","carshop.app.android");
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			//得到httpclient
			HttpResponse httpResponse=MySSLwebControl.getNewHttpClient().execute(httpRequest); 

			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){ 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);
				try{ 
					// Reply handling matches setOrders, and both results arrive through the same
					// onSetOrders callback, so a listener can only tell them apart by which
					// request it last made.
					if(strResult.contains("{") && strResult.contains("}"))
					{
						JSONObject object = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
						if(object.getString("success").equals("true"))
						{
							if(icallback!=null) 
								icallback.onSetOrders(true, "申请成功");
						}else{
							if(icallback!=null) 
								icallback.onSetOrders(false, object.getString("msg"));
						}
					}else{ 
						if(strResult!=null && strResult.contains("操作成功"))
						{
							if(icallback!=null)
								icallback.onSetOrders(true, "操作成功");
						}
						else
						{
							if(icallback!=null) 
							{
								icallback.onSetOrders(false, strResult);
							}
						}
					}
			}catch(Exception e){	
				e.printStackTrace();
				if(icallback!=null)
					icallback.onSetOrders(false, "返回解析出错");
			}	
			}else{ 
				if(icallback!=null)
					icallback.onSetOrders(false, "服务器返回出错");
			} 
		} catch (ClientProtocolException e) { 
			e.printStackTrace();
			if(icallback!=null)
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) { 
			e.printStackTrace();
			if(icallback!=null)
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		}catch(Exception e){
			e.printStackTrace();
			if(icallback!=null)
				icallback.onSetOrders(false, "无法访问到服务器，请检查网络或联系管理员");
		} 
	}
}
