/*
 * Wraps three blocking form POSTs to one backend inside a bound Android service: a car catalogue
 * lookup, a verification-code request and a registration submit. A client binds, takes the
 * instance from MyBinder.getService() and registers an ICallBack through setOnBackListener. It
 * then calls getCar, getCode or hotSaleReg, each of which reports its outcome through the matching
 * callback method rather than a return value. All three share the callback field and post through
 * a client from MySSLwebControl. getCar stores parsed results in CarParameter, and hotSaleReg may
 * persist the session cookie and user details into the SharedPreferences it is given.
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
import com.my.parameter.CarParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotSaleRegService extends Service {
	private static String TAG="HotSaleRegService";
	private final IBinder binder=new MyBinder();
	/**
	 * Single listener shared by all three requests; getCar and hotSaleReg call it without a null
	 * check, so it must be set before they run, while getCode skips the call when it is null.
	 */
	ICallBack icallback=null;
	/**
	 * Each method gets a success flag and a message text; onHotSaleReg also gets the order id,
	 * which is an empty string or null on some failure paths.
	 */
	public interface ICallBack { //回调接口
		public void onGetCar(boolean success,String msg);
		public void onHotSaleReg(boolean success,String msg,String orderid);
		public void onGetCode(boolean success,String msg);
	}

	/**
	 * Local binder that lets a client in the same process reach this instance directly to set the
	 * listener and call the request methods.
	 */
	public class MyBinder extends Binder
    {
        public HotSaleRegService getService()          
        { 
            return HotSaleRegService.this;
        }
    }
 
    @Override
    public IBinder onBind(Intent intent) 
    {          
        return binder;  
    }

	@Override
	public void onCreate() {
		super.onCreate();

	}
	public void setOnBackListener(ICallBack back) { //设置接口对象
		this.icallback = back;
	}
	/**
	 * Posts depth, pid, ids and the child flag as a UTF-8 form and blocks until the reply is
	 * parsed; synchronized, so concurrent calls on this instance run one at a time.
	 */
	public synchronized void getCar(int depth,String pid,String ids,boolean child){
		try {
			String uriAPI = "http://m.carsite.example/api/carget";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("depth", String.valueOf(depth)));
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("child", String.valueOf(child)));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, strResult);
				try{	
					// The text from the first '[' to the last ']' is parsed, so an array wrapped
					// in an object still works: for a reply like {"list":[{...}]} only [{...}] is
					// kept.
					if(strResult.contains("[")){
						JSONArray AR = new JSONArray(strResult.substring(strResult.indexOf("["), strResult.lastIndexOf("]")+1));
						ArrayList<HashMap<String,String>> onelist=new ArrayList<HashMap<String,String>>();
						HashMap<String,ArrayList<HashMap<String,String>>> secondMapList=new HashMap<String,ArrayList<HashMap<String,String>>>();
						for(int i=0;i<AR.length();i++){
						    JSONObject ob=AR.getJSONObject(i);
						    HashMap<String,String> onemap=new HashMap<String,String>();
						    // Only keys present in the item are copied, so readers of these maps
						    // must allow missing entries.
						    if(ob.has("id")){
						    	onemap.put("id", ob.getString("id"));
						    }
						    if(ob.has("name")){
						    	onemap.put("name", ob.getString("name"));
						    }
						    if(ob.has("letter")){
						    	onemap.put("letter", ob.getString("letter"));
						    }
						    if(ob.has("pid")){
						    	onemap.put("pid", ob.getString("pid"));
						    }
						    if(ob.has("dep")){
						    	onemap.put("dep", ob.getString("dep"));
						    }
						    if(ob.has("price")){
						    	onemap.put("price", ob.getString("price"));
						    }
						    // Children are not added to the top-level list; they go into
						    // secondMapList under the parent's id, which must exist or getString
						    // throws and the whole reply ends as a parse error.
						    if(ob.has("children")){
							    JSONArray secondAr=ob.getJSONArray("children");
							    ArrayList<HashMap<String,String>> secondlist=new ArrayList<HashMap<String,String>>();
							    for(int j=0;j<secondAr.length();j++){
							    	JSONObject secondOb=secondAr.getJSONObject(j);
								    HashMap<String,String> secondmap=new HashMap<String,String>();
								    if(secondOb.has("id")){
								    	secondmap.put("id", secondOb.getString("id"));
								    }
								    if(secondOb.has("name")){
								    	secondmap.put("name", secondOb.getString("name"));
								    }
								    if(secondOb.has("letter")){
								    	secondmap.put("letter", secondOb.getString("letter"));
								    }
								    if(secondOb.has("pid")){
								    	secondmap.put("pid", secondOb.getString("pid"));
								    }
								    if(secondOb.has("dep")){
								    	secondmap.put("dep", secondOb.getString("dep"));
								    }
								    if(secondOb.has("price")){
								    	secondmap.put("price", secondOb.getString("price"));
								    }
								    secondlist.add(secondmap);
							    }
							    secondMapList.put(ob.getString("id"), secondlist);
						    }
						    onelist.add(onemap);
						}
						// Results are stored per depth only after the whole array parsed, so each
						// depth keeps its own list and child map.
						CarParameter.setCarList(depth,onelist,secondMapList);
						icallback.onGetCar(true, "获取成功"); //执行回调函数
					}else{
						// A reply with no '[' clears the cached data for this depth before
						// reporting failure.
						CarParameter.clear(depth);
						icallback.onGetCar(false, "返回数据为空");
					}
			    	}catch(Exception e)
					{
						// A JSON or substring error lands here before setCarList runs, so the
						// cache for this depth is left as it was.
						e.printStackTrace();
						icallback.onGetCar(false, "返回解析出错");
					}
			}else{
				// Any status other than 200 skips parsing.
				icallback.onGetCar(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e){
			e.printStackTrace();
			icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}
	/**
	 * Requests a verification code for tel; code is sent only when non-null, and cookieSession,
	 * when given, goes out as a raw cookie header to keep the server session.
	 */
	public synchronized void getCode(String tel,String code,String cookieSession) {
		
		try {
			String uriAPI = "https://m.carsite.example/Customer/login/getcode";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Tel", tel));
			if(code!=null){
				params.add(new BasicNameValuePair("code", code));
			}

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			if(cookieSession!=null){
				httpRequest.addHeader("cookie", cookieSession);
			}

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, ""+strResult);
				try
				{
					// The object is cut from the first '{' to the last '}' and success is compared
					// as text, so both a JSON true and the string "true" pass; a reply with no '{'
					// makes substring throw and reports a parse error.
					JSONObject object=new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
					if(object.getString("success").equals("true")){
						if(icallback!=null){
							icallback.onGetCode(true, "获取验证码成功");
						}
					}else{
						if(icallback!=null){
							// The server's msg is forwarded; a failure reply without msg throws
							// and ends in the parse-error callback.
							icallback.onGetCode(false, object.getString("msg"));
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					if(icallback!=null){
						icallback.onGetCode(false, "返回解析出错");
					}
				}
			}else{
				if(icallback!=null){
					icallback.onGetCode(false, "服务器返回出错");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if(icallback!=null){
				icallback.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(icallback!=null){
				icallback.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e){
			e.printStackTrace();
			if(icallback!=null){
				icallback.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}
	
	}
	/**
	 * Submits a registration form and, on success when no cookie was passed in, stores the new
	 * session and user details in spc before reporting.
	 */
	public synchronized void hotSaleReg(SharedPreferences spc,String cookie,String ActivityID, String TrueName, String Tel,
			String BrandID, String Intention,String Code) {
		
		try {
			String uriAPI = "https://m.carsite.example/CustomerApi/reg";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ActivityID", ActivityID));
			// guid is always sent with a null value.
			params.add(new BasicNameValuePair("guid", null));
			params.add(new BasicNameValuePair("TrueName", TrueName));
			params.add(new BasicNameValuePair("Tel", Tel));
			params.add(new BasicNameValuePair("BrandID", BrandID));
			params.add(new BasicNameValuePair("Intention", Intention));
			params.add(new BasicNameValuePair("SourceType", "10"));
			//把SourceType强制设置为10
			if(Code!=null&&Code.length()>0){
				params.add(new BasicNameValuePair("Code", Code));
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			if(cookie!=null){
				httpRequest.addHeader("cookie", cookie);
			}
			
			// The client is kept in a variable because MyCookie.saveCookie later takes this same
			// client, the one that received the response.
			HttpClient client=MySSLwebControl.getNewHttpClient();
			HttpResponse httpResponse=client.execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, strResult);
				try
				{
					// A reply with no '{' is treated as a plain failure with a null order id
					// rather than as a parse error.
					if(strResult.contains("{")){
						JSONObject ob=new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
						// A missing success field takes the same failure path as a success value
						// other than "true".
						if(ob.has("success")){
							if (ob.getString("success").equals("true"))
							{
								// Credentials are written only for a caller without a cookie, and
								// commit runs before the success callback.
								if(cookie==null){
									SharedPreferences.Editor spcSet=spc.edit();
									MyCookie.saveCookie(spcSet, client);
									spcSet.putString("setting_tel", Tel);
									spcSet.putString("setting_name", TrueName);
									//设置默认密码为手机尾号后6位
									spcSet.putString("setting_password", Tel.substring(Tel.length()-6, Tel.length()));
									spcSet.commit();
								}
								icallback.onHotSaleReg(true, "提交成功",ob.has("orderid")?ob.getString("orderid"):"");
							}else{
								// Server-reported failures forward msg and orderid when present
								// and empty strings otherwise.
								icallback.onHotSaleReg(false, ob.has("msg")?ob.getString("msg"):"",ob.has("orderid")?ob.getString("orderid"):"");
							}
						}else{
							icallback.onHotSaleReg(false, ob.has("msg")?ob.getString("msg"):"",ob.has("orderid")?ob.getString("orderid"):"");
						}
					}
					else{
						// Failures before a JSON object is found pass null as the order id, unlike
						// the server-reported failures above, which pass an empty string.
						icallback.onHotSaleReg(false, "提交失败", null);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
					icallback.onHotSaleReg(false, "返回解析出错", null);
				}
			}else{
				icallback.onHotSaleReg(false, "服务器返回出错", null);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onHotSaleReg(false, "无法访问到服务器，请检查网络或联系管理员", null);
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onHotSaleReg(false, "无法访问到服务器，请检查网络或联系管理员", null);
		} catch (Exception e){
			e.printStackTrace();
			icallback.onHotSaleReg(false, "无法访问到服务器，请检查网络或联系管理员", null);
		}
	}
}
