/*
 * Wraps HTTP POST calls to a vehicle-sale remind backend in a bound Android service. The calls
 * fetch areas, car models, hot car brands, the subscriber count and a user's subscriptions, and
 * submit a subscription or a remind on/off switch. Each public method builds a form-encoded
 * request, runs it synchronously through MySSLwebControl's client, parses the JSON body into
 * static collections on saleRemindParameter, and reports the outcome to a listener held in a
 * field. getArea, getCar, getHotCars and saleRemindReg report to submitback; getPerson,
 * getSaleRemind and setSts report to getRemindBack. Clients bind, get the instance through
 * MyBinder, register listeners, then call the methods from a thread that can wait on network I/O.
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
import com.my.parameter.saleRemindParameter;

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

public class SaleRemindService extends Service {
	private static String TAG = "SaleRemindService";
	
	
	/**
	 * Returned to every binding client; it holds no state of its own, only a way back to this
	 * service instance.
	 */
	private final IBinder binder = new MyBinder();
	
	/**
	 * Receives the results of getArea, getCar, getHotCars and saleRemindReg; while it is null
	 * those methods still run and still write saleRemindParameter where they would, but their
	 * outcome reaches no one.
	 */
	ICallBack submitback=null;
	/**
	 * Receives the results of getPerson, getSaleRemind and setSts, with the same null handling as
	 * submitback.
	 */
	IGetRemindBack getRemindBack=null;
	
	/**
	 * Local-binder pattern: getService hands out the service object itself rather than a proxy, so
	 * it only works for clients in the same process.
	 */
	public class MyBinder extends Binder  
	{  
	    public SaleRemindService getService()   
	    {  
	        return SaleRemindService.this;  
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
	 * Replaces any earlier listener; there is a single slot, so a second registrant takes over the
	 * callbacks the first one was getting.
	 */
	public void setOnRemindSumbitListener(ICallBack cBack)
	{
		this.submitback=cBack;
	}
	
	/**
	 * Same single-slot rule as setOnRemindSumbitListener, for the remind, person-count and switch
	 * callbacks.
	 */
	public void setOnGetRemindListener(IGetRemindBack cBack)
	{
		this.getRemindBack=cBack;
	}
	
	
	
	/**
	 * Each callback gets a success flag and a message that is either a fixed Chinese status text
	 * or, where the server sent one, its msg field; on success the data itself is read from
	 * saleRemindParameter, not passed here.
	 */
	public interface ICallBack {  
        void onGetAreas(boolean success, String message);  
        void onGetCars(boolean success, String message);
        void onGetHotCars(boolean success, String message);
        void onSumbit(boolean success, String message);
	}  
	
	/**
	 * onSetSts echoes the switch value that was requested, whether the call succeeded or failed,
	 * so the listener knows which state was asked for.
	 */
	public interface IGetRemindBack {  
        void onGetRemind(boolean success, String message);  
        void onGetPerson(boolean success, String message);
        void onSetSts(boolean success, String message,boolean sts);
	}  
	
/** 获取城市----------------------------------------------------------------------------------*/
	public synchronized void getArea()
	{
		/**
		IsHot   是否热门
		IsSite  是否有站点
		AreaID   id   
		AreaName  名称
		jc 简拼
		*/
		try {
			 
			  // getArea posts an empty form, so the server receives no filter and the response
			  // alone decides which areas appear. Every public request method here is synchronized
			  // on this instance, so two calls run one after the other and a slow request delays
			  // the next.
			  String uriAPI = "http://m.autodeal.example/api/getarea";
	 		  HttpPost httpRequest = new HttpPost(uriAPI);
	 		  List<NameValuePair> params = new ArrayList<NameValuePair>(); 
 	   		  httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
 	   		  // The custom header name "useragent" (not the standard User-Agent) is sent on every
 	   		  // request in this class.
 	   		  httpRequest.addHeader("useragent", "autodeal.app.android"); 
 			  HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest); 
	 		  // Any status other than 200 skips parsing and reports "服务器返回出错"; the body is then
	 		  // never read.
	 		  if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
	 		  String strResult = EntityUtils.toString(httpResponse.getEntity());
	 		  Log.d(TAG, ""+strResult);
	 		  try
	 		  {
	 			  // Slices from the first '[' through the first ']', e.g. body
	 			  // 'ok[{"AreaID":"1"}]' gives '[{"AreaID":"1"}]'. A body without '[' makes
	 			  // indexOf return -1, substring throws, and the catch below reports "返回解析出错".
	 			  JSONArray array = new JSONArray(strResult.substring(strResult.indexOf("["), strResult.indexOf("]")+1));
	 			  // arealist is emptied before the loop and refilled only after it, so a parse
	 			  // error partway through leaves it empty rather than holding the previous areas.
	 			  saleRemindParameter.arealist.clear();
	 			  ArrayList<HashMap<String, String>> alllist = new ArrayList<HashMap<String,String>>();
	 			  for(int i=0; i<array.length(); i++)
	 			  {
	 				  	JSONObject object = array.getJSONObject(i);
	 				  	
	 				  	/**只显示有站点数据*/
	 				  	if(!object.has("IsSite") || !object.getString("IsSite").equals("Y"))
	 				  		continue;
	 				  	
	 	 				  	 // Only entries whose IsSite is exactly "Y" get here; any key missing
	 	 				  	 // from the JSON is simply absent from the map, so readers of arealist
	 	 				  	 // must expect partial maps.
	 	 				  	 HashMap<String, String> map = new HashMap<String, String>();
	 			 			 if(object.has("AreaID"))
	 			 			 {
	 			 				 map.put("AreaID", object.getString("AreaID"));
	 			 			 }
	 			 			if(object.has("AreaName"))
	 			 			 {
	 			 				 map.put("AreaName", object.getString("AreaName"));
	 			 			 }
	 			 			if(object.has("IsSite"))
	 			 			 {
	 			 				 map.put("IsSite", object.getString("IsSite"));
	 			 			 }
	 			 			if(object.has("IsHot"))
	 			 			 {
	 			 				 map.put("IsHot", object.getString("IsHot"));
	 			 			 }
	 			 			if(object.has("jc"))
	 			 			 {
	 			 				 String data = object.getString("jc");
	 			 				 map.put("jc",data);
	 			 				 // The first character of jc is stored under both parant and
	 			 				 // parantName, e.g. jc "bj" gives parant "b"; an empty jc adds
	 			 				 // neither key.
	 			 				 if(data!=null && data.length()>0)
	 			 				 {
	 			 					 data = data.substring(0,1);
	 			 					 map.put("parant",data);
	 			 					 map.put("parantName",data);
	 			 				 }
	 			 			 }
	 			 			 
	 			 			alllist.add(map);
	 				  	
	 			  }
	 			  
	 			 saleRemindParameter.arealist.addAll(alllist);
	 			 if(submitback!=null)
	 			 {
	 				 submitback.onGetAreas(true, "获取地址成功");
	 			 }
	 		  }
	 		  catch (Exception e) {
	 			 e.printStackTrace();
	 			if(submitback!=null)
				 {
					 submitback.onGetAreas(false, "返回解析出错");
				 }
	 		  } 
		 			  
	 		  }
			 else
			 {
				 if(submitback!=null)
				 {
					 submitback.onGetAreas(false, "服务器返回出错");
				 }
			 }
	 		  } catch (ClientProtocolException e) {
	 		  // Both transport exception types map to the same network message, so the listener
	 		  // cannot tell them apart.
	 		  e.printStackTrace(); 
	 		  if(submitback!=null)
			 {
				 submitback.onGetAreas(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  } catch (IOException e) {
	 		  e.printStackTrace(); 
	 		  if(submitback!=null)
			 {
				 submitback.onGetAreas(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  }catch (Exception e) {
				  e.printStackTrace();
			}
			
	}
	
/** 获取车辆----------------------------------------------------------------------------------*/
/**	
	          //父ID  						参数： pid 
              //父级别  					参数： depth
              //子节点加载情况  		参数： ids 多个用逗号(,)分割
              //是否包含子节点 			参数： child        true 或 false  
              //是否只显示最后一级   	参数： show         true 或 false  
*/
	public synchronized void  getCar(int depth,String pid,String ids,boolean child,boolean show)
	{
		try {
			 
			  String uriAPI = "http://m.autodeal.example/api/carget";
	 		  HttpPost httpRequest = new HttpPost(uriAPI);
	 		  List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	           
	           // getCar is the only lookup that sends caller-supplied fields; all five go into the
	           // form in this order.
	           params.add(new BasicNameValuePair("depth", String.valueOf(depth)));
	           params.add(new BasicNameValuePair("pid", pid));
	           params.add(new BasicNameValuePair("ids", ids));
	           
	           // child is sent as "true"/"false" but show as "Y"/"N"; e.g. getCar(1, "0", "",
	           // true, false) posts depth=1, pid=0, ids=, child=true, show=N.
	           params.add(new BasicNameValuePair("child", String.valueOf(child)));
	           params.add(new BasicNameValuePair("show", show?"Y":"N"));
	           
 	   		  httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
 	   		  httpRequest.addHeader("useragent", "autodeal.app.android"); 
 			  HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest); 
	 		  if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
	 		  String strResult = EntityUtils.toString(httpResponse.getEntity());
	 		  Log.d(TAG, strResult);
	 		  try
	 		  {
	 			 // Both brackets must be present, or the result is "返回数据为空" instead of a parse
	 			 // error. The slice then runs from the first '[' to the last ']', so nested
	 			 // children arrays stay inside it.
	 			 if(strResult.contains("[") && strResult.contains("]")) 
	 			 {
	 				    JSONArray AR = new JSONArray(strResult.substring(strResult.indexOf("["), strResult.lastIndexOf("]")+1));
	 					ArrayList<HashMap<String, String>> onelist = new ArrayList<HashMap<String, String>>();
	 					// Children arrays are grouped under their parent's id in this local map;
	 					// only onelist, the top-level entries, is copied into carList.
	 					HashMap<String, ArrayList<HashMap<String, String>>> secondMapList =new HashMap<String, ArrayList<HashMap<String, String>>>();
	 					
	 					for(int i=0; i<AR.length(); i++)
	 					 {
	 					 		JSONObject ob = AR.getJSONObject(i);
	 					 		HashMap<String, String> onemap = new HashMap<String, String>();
	 				        	if(ob.has("id"))
	 				        	{
	 				        		onemap.put("id", ob.getString("id"));
	 				        	}
	 				        	
	 				        	if(ob.has("name"))
	 				        	{
	 				        		onemap.put("name", ob.getString("name"));
	 				        	}
	 				        	
	 				        	if(ob.has("letter"))
	 				        	{
	 				        		onemap.put("letter", ob.getString("letter"));
	 				        	}
	 				        	
	 				        	if(ob.has("pid"))
	 				        	{
	 				        		onemap.put("pid", ob.getString("pid"));
	 				        	}
	 				        	
	 				        	if(ob.has("dep"))
	 				        	{
	 				        		onemap.put("dep", ob.getString("dep"));
	 				        	}
	 				        	
	 				        	if(ob.has("price"))
	 				        	{
	 				        		onemap.put("price", ob.getString("price"));
	 				        	}
	 				        	
	 				        	if(ob.has("children"))
	 				        	{
	 				        		 JSONArray secondAr = ob.getJSONArray("children");
	 				        		 ArrayList<HashMap<String, String>> secondlist = new ArrayList<HashMap<String, String>>();
	 				        		 for(int j=0; j<secondAr.length(); j++)
	 				        		 {
	 				        			 JSONObject secondOb = secondAr.getJSONObject(j);
	 				        			 HashMap<String, String> secondmap = new HashMap<String, String>();
	 				        			 if(secondOb.has("id"))
	 				        			 {
	 				        				secondmap.put("id", secondOb.getString("id"));
	 				        			 }
	 				        			if(secondOb.has("name"))
	 				        			 {
	 				        				secondmap.put("name", secondOb.getString("name"));
	 				        			 }
	 				        			if(secondOb.has("letter"))
	 				        			 {
	 				        				secondmap.put("letter", secondOb.getString("letter"));
	 				        			 }
	 				        			if(secondOb.has("pid"))
	 				        			 {
	 				        				secondmap.put("pid", secondOb.getString("pid"));
	 				        			 }
	 				        			if(secondOb.has("dep"))
	 				        			 {
	 				        				secondmap.put("dep", secondOb.getString("dep"));
	 				        			 }
	 				        			if(secondOb.has("price"))
	 				        			 {
	 				        				secondmap.put("price", secondOb.getString("price"));
	 				        			 }

	 				        			secondlist.add(secondmap);
	 				        		 }
	 				        		 // ob.getString("id") throws if a parent that has children has
	 				        		 // no id, and the whole response then fails with "返回解析出错".
	 				        		 secondMapList.put(ob.getString("id"), secondlist);
	 				        	}
	 				        	
					        	onelist.add(onemap); 
	 					}
	 					
	 					// carList is replaced only after every entry has parsed, so on a parse
	 					// error it keeps its previous content, unlike arealist in getArea.
	 					saleRemindParameter.carList.clear();
	 					saleRemindParameter.carList.addAll(onelist);
	 					if(submitback!=null)
			 			 {
			 				 submitback.onGetCars(true, "获取成功");
			 			 }
	 			 }
	 			 else
	 			 {
	 				 if(submitback!=null)
		 			 {
		 				 submitback.onGetCars(false, "返回数据为空");
		 			 }
	 			 }
	 			}
	 		  catch (Exception e) {
	 			 e.printStackTrace();
	 			if(submitback!=null)
				 {
					 submitback.onGetCars(false, "返回解析出错");
				 }
	 		  } 
		 			  
	 		  }
			 else
			 {
				 if(submitback!=null)
				 {
					 submitback.onGetCars(false, "服务器返回出错");
				 }
			 }
	 		  } catch (ClientProtocolException e) {
	 		  e.printStackTrace(); 
	 		  if(submitback!=null)
			 {
				 submitback.onGetCars(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  } catch (IOException e) {
	 		  e.printStackTrace(); 
	 		  if(submitback!=null)
			 {
				 submitback.onGetCars(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  }catch (Exception e) {
				  e.printStackTrace();
	 		  if(submitback!=null)
			 {
				 submitback.onGetCars(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
			}
		
	}
	
/** 获取热门车系别----------------------------------------------------------------------------------*/	
	public synchronized void  getHotCars()
	{
		// 返回字段 CarBrandID, BrandName
		
		try {
			 
			  // Expects an object wrapper with success and a data array, unlike the bare arrays
			  // that getArea and getCar parse.
			  String uriAPI = "http://m.autodeal.example/api/subscribeHotCar";
	 		  HttpPost httpRequest = new HttpPost(uriAPI);
	 		  
	 		  List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	            
	 		 httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
  	   		 httpRequest.addHeader("useragent", "autodeal.app.android"); 
  			  HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest); 
	 		   if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
	 		   String strResult = EntityUtils.toString(httpResponse.getEntity());
	 		   Log.d(TAG, ""+strResult);
	 		   try
	 		   {
	 			   
	 			   if(strResult.contains("{"))
	 			   {
	 				   // Slices from the first '{' to the last '}', ignoring any text around the
	 				   // object; a body with '{' but no '}' gives lastIndexOf -1, substring
	 				   // throws, and the result is "返回解析出错".
	 				   JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
	 				   
	 				   // getString turns a JSON boolean true into "true", so both true and "true"
	 				   // pass; any other value, or a missing success key, takes the failure
	 				   // branch, which prefers the server's msg over the fixed text.
	 				   if(ob.has("success") && ob.getString("success").equals("true"))
	 				   {
	 					  JSONArray array = ob.getJSONArray("data");
	 					  ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	 					  for(int i=0; i<array.length(); i++)
	 					  {
	 						  JSONObject object = array.getJSONObject(i);
	 			 			  HashMap<String, String> map = new HashMap<String, String>();
	 			 			
	 			 			 // Brand keys are renamed to id and name, the same keys used by
	 			 			 // carList and by the car maps built in getSaleRemind, so all car
	 			 			 // lists share one map shape.
	 			 			 if(object.has("CarBrandID"))
	 			 			 {
	 			 				 map.put("id", object.getString("CarBrandID"));
	 			 			 }
	 			 			 
	 			 			if(object.has("BrandName"))
	 			 			 {
	 			 				 map.put("name", object.getString("BrandName"));
	 			 			 }
	 				 			
	 			 			  list.add(map);
	 					  }
	 				  
	 					  
	 					  // An empty data array still reports success, but HotCarList keeps its
	 					  // previous entries instead of being cleared.
	 					  if(!list.isEmpty())
	 					  {
	 						        saleRemindParameter.HotCarList.clear();
	 						        saleRemindParameter.HotCarList.addAll(list);
	 			 			 
	 					  }
	 					  if(submitback!=null)
	 					  {
	 						  submitback.onGetHotCars(true,"获取成功");
	 					   }
	 				   }
	 				   else
	 				   {
	 					   if(ob.has("msg"))
	 					   {
	 						   if(submitback!=null)
	 						   {
	 							   submitback.onGetHotCars(false, ob.getString("msg"));
	 						   }
	 					   }
	 					   else
	 					   {
	 						   if(submitback!=null)
	 						     submitback.onGetHotCars(false, "获取失败");
	 					   }
	 				   }
	 			   }
	 			   else
	 			   {
	 				   if(submitback!=null)
	 					    submitback.onGetHotCars(false, "获取失败");
	 			   }
	 				   
	 		   }
	 		   catch (Exception e) {
	 			   e.printStackTrace();
	 			   if(submitback!=null)
				 {
					 submitback.onGetHotCars(false, "返回解析出错");
				 }
	 		   } 
			 			  
	 		   }
			 else
			 {
				 if(submitback!=null)
				 {
					 submitback.onGetHotCars(false, "服务器返回出错");
				 }
			 }
	 		  } catch (ClientProtocolException e) {
	 		  e.printStackTrace(); 
	 		  if(submitback!=null)
			 {
				 submitback.onGetHotCars(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  } catch (IOException e) {
	 		  e.printStackTrace(); 
	 		  if(submitback!=null)
			 {
				 submitback.onGetHotCars(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  }catch (Exception e) {
				  e.printStackTrace();
	 		  if(submitback!=null)
			 {
				 submitback.onGetHotCars(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
			}
		
	}
	
	
/** 订阅 ----------------------------------------------------------------------------------*/	
	/**citys,cars,tel*/
	public synchronized void  saleRemindReg(SharedPreferences spc,String citys,String cars,String tel)
	{
		  //success:成功，msg：描述信息
		try {
			 
			  // citys and cars are sent as given, so their format is the caller's job. The request
			  // uses https, unlike the three lookups above, and a successful submit writes nothing
			  // to saleRemindParameter.
			  String uriAPI = "https://m.autodeal.example/api/saveSubscribe";
	 		  HttpPost httpRequest = new HttpPost(uriAPI);
	 		  
	 		  List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	            
	 		  params.add(new BasicNameValuePair("citys", citys));
	 		  params.add(new BasicNameValuePair("cars", cars));
	 		  params.add(new BasicNameValuePair("tel", tel));
	 		  
	 		  Log.d(TAG, "citys="+citys+" cars"+cars+" tel"+tel);
	 		 httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
  	   		 httpRequest.addHeader("useragent", "autodeal.app.android"); 
  	   		 
  	   		// The cookie is attached only when MyCookie reports one stored in spc, so the submit
  	   		// still goes out without it; getSaleRemind and setSts add it unconditionally.
  	   		if (MyCookie.isCookie(spc))
 			{
  	   			httpRequest.addHeader("cookie", MyCookie.getCookie(spc)); 
 			}              
			
  			  HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest); 
	 		   if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
	 		   String strResult = EntityUtils.toString(httpResponse.getEntity());
	 		   Log.d(TAG, strResult);
	 		   try
	 		   {
	 			   
	 			   if(strResult.contains("{"))
	 			   {
	 				   JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
	 				   
	 				   // Same success and msg rules as getHotCars; success carries no data, only
	 				   // the callback.
	 				   if(ob.has("success") && ob.getString("success").equals("true"))
	 				   {
	 					  if(submitback!=null)
	 					  {
	 						  submitback.onSumbit(true,"提交成功");
	 					   }
	 				   }
	 				   else
	 				   {
	 					   if(ob.has("msg"))
	 					   {
	 						   if(submitback!=null)
	 						   {
	 							   submitback.onSumbit(false, ob.getString("msg"));
	 						   }
	 					   }
	 					   else
	 					   {
	 						   if(submitback!=null)
	 						      submitback.onSumbit(false, "提交失败");
	 					   }
	 				   }
	 			   }
	 			   else
	 			   {
	 				   if(submitback!=null)
	 					    submitback.onSumbit(false, "提交失败");
	 			   }
	 				   
	 		   }
	 		   catch (Exception e) {
	 			   e.printStackTrace();
	 			   if(submitback!=null)
				 {
					 submitback.onSumbit(false, "返回解析出错");
				 }
	 		   } 
			 			  
	 		   }
			 else
			 {
				 if(submitback!=null)
				 {
					 submitback.onSumbit(false, "服务器返回出错");
				 }
			 }
	 		  } catch (ClientProtocolException e) {
	 		  e.printStackTrace(); 
	 		  if(submitback!=null)
			 {
				 submitback.onSumbit(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  } catch (IOException e) {
	 		  e.printStackTrace(); 
	 		  if(submitback!=null)
			 {
				 submitback.onSumbit(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  }catch (Exception e) {
				  e.printStackTrace();
	 		  if(submitback!=null)
			 {
				 submitback.onSumbit(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
			}
		
	}
	
/** 获取订阅人数 ----------------------------------------------------------------------------------*/	
	public synchronized void  getPerson()
	{
		/**Num*/
		try {
			 
			  // getPerson sends no cookie; the count is stored in saleRemindParameter.remindPerson
			  // before onGetPerson fires.
			  String uriAPI = "http://m.autodeal.example/api/subscribePerson";
	 		  HttpPost httpRequest = new HttpPost(uriAPI);
	 		  
	 		  List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	            
	 		 httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
  	   		 httpRequest.addHeader("useragent", "autodeal.app.android"); 
  	   		 
  	   			 
			
  			  HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest); 
	 		   if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
	 		   String strResult = EntityUtils.toString(httpResponse.getEntity());
	 		   Log.d(TAG, strResult);
	 		   try
	 		   {
	 			   
	 			   if(strResult.contains("{"))
	 			   {
	 				   JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
	 				   
	 				   if(ob.has("success") && ob.getString("success").equals("true"))
	 				   {
	 					  // A missing Num counts as 0, and {"success":"true","Num":"128"} stores
	 					  // 128. A non-numeric Num makes parseInt throw NumberFormatException,
	 					  // which the catch below reports as "返回解析出错", and remindPerson keeps its
	 					  // old value.
	 					  saleRemindParameter.remindPerson = Integer.parseInt((ob.has("Num")?ob.getString("Num"):"0"));
	 					  if(getRemindBack!=null)
	 					  {
	 						  getRemindBack.onGetPerson(true,"获取成功");
	 					   }
	 				   }
	 				   else
	 				   {
	 					   if(ob.has("msg"))
	 					   {
	 						   if(getRemindBack!=null)
	 						   {
	 							   getRemindBack.onGetPerson(false, ob.getString("msg"));
	 						   }
	 					   }
	 					   else
	 					   {
	 						   if(getRemindBack!=null)
	 						      getRemindBack.onGetPerson(false, "获取失败");
	 					   }
	 				   }
	 			   }
	 			   else
	 			   {
	 				   if(getRemindBack!=null)
	 					    getRemindBack.onGetPerson(false, "获取失败");
	 			   }
	 				   
	 		   }
	 		   catch (Exception e) {
	 			   e.printStackTrace();
	 			   if(getRemindBack!=null)
				 {
					 getRemindBack.onGetPerson(false, "返回解析出错");
				 }
	 		   } 
			 			  
	 		   }
			 else
			 {
				 if(getRemindBack!=null)
				 {
					 getRemindBack.onGetPerson(false, "服务器返回出错");
				 }
			 }
	 		  } catch (ClientProtocolException e) {
	 		  e.printStackTrace(); 
	 		  if(getRemindBack!=null)
			 {
				 getRemindBack.onGetPerson(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  } catch (IOException e) {
	 		  e.printStackTrace(); 
	 		  if(getRemindBack!=null)
			 {
				 getRemindBack.onGetPerson(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  }catch (Exception e) {
				  e.printStackTrace();
	 		  if(getRemindBack!=null)
			 {
				 getRemindBack.onGetPerson(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
			}
		
	}
	
/** 获取订阅提醒----------------------------------------------------------------------------------*/
	
	/**
	  Activity	List<user-activity>		活动
	  
          已订阅活动
        user-activity
            Guid	    活动guid
 			WhichPeriod	哪期
 			Title	    活动标题
			BrandName 
			

	  Subscribe	List<user-subscribe>	地区车型等订阅提醒
	    
	      
	  user-subscribe
            Sts:	是否接收订阅提醒
            正常地区
            AreaID
            AreaName

            正常车系
            CarBrandID
            BrandName
	 */
	 
	public synchronized void  getSaleRemind(SharedPreferences spc)
	{
		try {
			 
			  // getSaleRemind relies on the login cookie in spc; the response carries the
			  // Subscribe and Activity arrays laid out in the field notes above.
			  String uriAPI = "https://m.autodeal.example/Customer/Subscribe/ajaxGetList";
	 		  HttpPost httpRequest = new HttpPost(uriAPI);
	 		  
	 		  List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	            
	 		 httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
  	   		 httpRequest.addHeader("useragent", "autodeal.app.android"); 
  	   		 httpRequest.addHeader("cookie", MyCookie.getCookie(spc)); 
  	   		     
  			  HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest); 
	 		  if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
	 		  String strResult = EntityUtils.toString(httpResponse.getEntity());
	 		  Log.d(TAG, strResult);
	 		  try
	 		  {
	 			  // Both braces must be present, or the result is "数据为空" with no local state
	 			  // touched.
	 			  if(strResult.contains("{") && strResult.contains("}"))
				   {
					   JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
					   
					   if(ob.has("success") && ob.getString("success").equals("true"))
					   {
						   // remindClear0 runs before any entry is added, and only when success is
						   // true, so a failed call writes nothing to saleRemindParameter.
						   saleRemindParameter.remindClear0();
						   if(ob.has("Subscribe"))
						   {
							   
							   JSONArray array = ob.getJSONArray("Subscribe");
							   for(int i=0; i<array.length();i++)
							   {
								   JSONObject object = array.getJSONObject(i);
								   
								   // One Subscribe entry may carry an area, a car brand, or both.
								   // keyArea0 and keyCar0 record ids already added, so repeats are
								   // skipped and first-seen order is kept; e.g. AreaIDs 1, 2, 1
								   // add areas 1 and 2.
								   if(object.has("AreaID") && !saleRemindParameter.keyArea0.contains(object.getString("AreaID")))
								   {
									   HashMap<String, String> map = new HashMap<String, String>();
									   map.put("AreaID", object.getString("AreaID"));
									   // AreaName and BrandName are read with getString, so an
									   // entry with an id but no name throws. That ends the parse
									   // with "返回解析出错" after the earlier entries were already
									   // added.
									   map.put("AreaName", object.getString("AreaName"));
									   
									   saleRemindParameter.keyArea0.add(object.getString("AreaID"));
									   saleRemindParameter.remindAreaList0.add(map);
									   
									   // isRemind comes only from the Sts of the first entry, and
									   // only if that entry added an area or a car; when it added
									   // both, the car branch sets the same value again. A first
									   // entry without Sts throws in the same way.
									   if(i==0)
									   {
										   saleRemindParameter.isRemind = object.getString("Sts").equals("Y");
									   }
								   }
								   
								   if(object.has("CarBrandID") && !saleRemindParameter.keyCar0.contains(object.getString("CarBrandID")))
								   {
									   HashMap<String, String> map = new HashMap<String, String>();
									   map.put("id", object.getString("CarBrandID"));
									   map.put("name", object.getString("BrandName"));
									   
									   saleRemindParameter.keyCar0.add(object.getString("CarBrandID"));
									   saleRemindParameter.remindCarList0.add(map);
									   
									   if(i==0)
									   {
										   saleRemindParameter.isRemind = object.getString("Sts").equals("Y");
									   }
								   }
							   }
						   }
						   
						   // Activity entries are not deduplicated; every element is appended to
						   // remindActivityList with whichever of its four keys are present.
						   if(ob.has("Activity"))
						   {
							   JSONArray array = ob.getJSONArray("Activity");
							   for(int i=0; i<array.length();i++)
							   {
								   JSONObject object = array.getJSONObject(i);
								   
								   HashMap<String, String> map = new HashMap<String, String>();
								   if(object.has("Guid"))
								   {
									   map.put("Guid", object.getString("Guid"));
								   }
								   if(object.has("Title"))
								   {
									   map.put("Title", object.getString("Title"));
								   }
								   if(object.has("WhichPeriod"))
								   {
									   map.put("WhichPeriod", object.getString("WhichPeriod"));
								   }
								   if(object.has("BrandName"))
								   {
									   map.put("BrandName", object.getString("BrandName"));
								   }
								   
								   saleRemindParameter.remindActivityList.add(map);
							   }
						   }
						   
						   // onGetRemind(true) fires after both arrays are processed, even when
						   // neither key was in the response.
						   if(getRemindBack!=null)
 						  {
 							  getRemindBack.onGetRemind(true,"获取成功");
 						   }
					   }
					   else
					   {
						   if(ob.has("msg"))
						   {
							   if(getRemindBack!=null)
 							   {
 								  getRemindBack.onGetRemind(false, ob.getString("msg"));
 							   }
						   }
						   else
						   {
							   if(getRemindBack!=null)
							       getRemindBack.onGetRemind(false, "获取失败");
						   }
					   }
				   }
				   else
				   {
					   if(getRemindBack!=null)
						    getRemindBack.onGetRemind(false, "数据为空");
				   }
				   
				   
				   
	 			}
	 		  catch (Exception e) {
	 			 e.printStackTrace();
	 			if(getRemindBack!=null)
				 {
					 getRemindBack.onGetRemind(false, "返回解析出错");
				 }
	 		  } 
		 			  
	 		  }
			 else
			 {
				 if(getRemindBack!=null)
				 {
					 getRemindBack.onGetRemind(false, "服务器返回出错");
				 }
			 }
	 		  } catch (ClientProtocolException e) {
	 		  e.printStackTrace(); 
	 		 if(getRemindBack!=null)
			 {
				 getRemindBack.onGetRemind(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  } catch (IOException e) {
	 		  e.printStackTrace(); 
	 		 if(getRemindBack!=null)
			 {
				 getRemindBack.onGetRemind(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
	 		  }catch (Exception e) {
				  e.printStackTrace();
	 		 if(getRemindBack!=null)
			 {
				 getRemindBack.onGetRemind(false, "无法访问到服务器，请检查网络或联系管理员");
			 }
			}
		
	}
	
	
/** 设置提醒开关----------------------------------------------------------------------------------*/	
	
	public synchronized void  setSts(SharedPreferences spc,boolean Sts)
	{
		
		
		try {
			 
			  String uriAPI = "https://m.autodeal.example/Customer/Subscribe/setSts";
	 		  HttpPost httpRequest = new HttpPost(uriAPI);
	 		  
	 		  List<NameValuePair> params = new ArrayList<NameValuePair>(); 
	            
	 		  // Sts goes out as "Y" or "N", e.g. setSts(spc, false) posts Sts=N; the cookie from
	 		  // spc ties the switch to the logged-in user.
	 		  params.add(new BasicNameValuePair("Sts", Sts?"Y":"N"));
	 		  
	 		 httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
  	   		 httpRequest.addHeader("useragent", "autodeal.app.android"); 
  	   		 httpRequest.addHeader("cookie", MyCookie.getCookie(spc)); 
  	   		     
  			  HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest); 
	 		  if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
	 		  String strResult = EntityUtils.toString(httpResponse.getEntity());
	 		  Log.d(TAG, strResult);
	 		  try
	 		  {
	 			  if(strResult.contains("{"))
				   {
					   JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
					   
					   // A successful call does not change saleRemindParameter.isRemind; the Sts
					   // echoed to onSetSts is what tells the listener the new value.
					   if(ob.has("success") && ob.getString("success").equals("true"))
					   {
						   if(getRemindBack!=null)
 						   {
 								  getRemindBack.onSetSts(true, "设置成功",Sts);
 						   }
					   }
					   else
					   {
						   if(ob.has("msg"))
						   {
							   if(getRemindBack!=null)
 							   {
 								  getRemindBack.onSetSts(false, ob.getString("msg"),Sts);
 							   }
						   }
						   else
						   {
							   if(getRemindBack!=null)
							       getRemindBack.onSetSts(false, "设置失败",Sts);
						   }
					   }
				   }
				   else
				   {
					   if(getRemindBack!=null)
						    getRemindBack.onSetSts(false, "设置失败",Sts);
				   }
			}
	 		  catch (Exception e) {
	 			 e.printStackTrace();
	 			if(getRemindBack!=null)
				 {
					 getRemindBack.onSetSts(false, "返回解析出错",Sts);
				 }
	 		  } 
		 			  
	 		  }
			 else
			 {
				 if(getRemindBack!=null)
				 {
					 getRemindBack.onSetSts(false, "服务器返回出错",Sts);
				 }
			 }
	 		  } catch (ClientProtocolException e) {
	 		  e.printStackTrace(); 
	 		 if(getRemindBack!=null)
			 {
				 getRemindBack.onSetSts(false, "无法访问到服务器，请检查网络或联系管理员",Sts);
			 }
	 		  } catch (IOException e) {
	 		  e.printStackTrace(); 
	 		 if(getRemindBack!=null)
			 {
				 getRemindBack.onSetSts(false, "无法访问到服务器，请检查网络或联系管理员",Sts);
			 }
	 		  }catch (Exception e) {
				  e.printStackTrace();
	 		 if(getRemindBack!=null)
			 {
				 getRemindBack.onSetSts(false, "无法访问到服务器，请检查网络或联系管理员",Sts);
			 }
			}
		
	
	}
	
	
	
	
}
