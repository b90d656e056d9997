/*
 * Fetches one page of the member's message list in a bound Android service and caches it in
 * MessageParameter. A client binds, takes the instance from MyBinder.getService(), sets an
 * ICallBack with setOnBackListener, then calls getMessage. getMessage blocks on the POST, parses
 * the reply and reports through onGetMessage. Requests carry the cookie that MyCookie reads back
 * from the given SharedPreferences. Page 1 replaces the cached list while later pages append to
 * it, so pages are expected in ascending order.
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
import com.my.parameter.MessageParameter;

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

public class MessageService extends Service {
	private static String TAG="MessageService";
	private final IBinder binder=new MyBinder();
	/**
	 * Listener called on each outcome without a null check, so it has to be set before getMessage.
	 */
	ICallBack icallback=null;
	public interface ICallBack { //回调接口
		public void onGetMessage(boolean success,String msg);
	}
	
	public class MyBinder extends Binder
    {
        public MessageService getService()          
        { 
            return MessageService.this;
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
	 * Synchronized so that overlapping page loads on this instance cannot interleave their updates
	 * to MessageParameter.
	 */
	public synchronized void getMessage(SharedPreferences spc,int pageIndex,int pageSize){
		try {
			String uriAPI = "https://m.carsite.example/api/myMessageList";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageIndex", String.valueOf(pageIndex)));
			params.add(new BasicNameValuePair("PageSize", String.valueOf(pageSize)));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			// The cookie is read from spc on every call, so a session saved there earlier, for
			// example by registration, is reused here.
			httpRequest.addHeader("cookie", MyCookie.getCookie(spc));

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, ""+strResult);
				try
				{
					// Both braces are required; the object is cut from the first '{' to the last
					// '}' so surrounding text is ignored.
					if(strResult.contains("{")&&strResult.contains("}")){
						JSONObject Ob=new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
						// recordCount is read as a string and parsed; a non-numeric value throws
						// and reports a parse error, while a negative count reports failure
						// without touching the cache.
						int num=Integer.parseInt(Ob.getString("recordCount"));
						if(num>=0){
							// The total is stored before the data array is parsed, so a later
							// error in data can leave the new count beside the old list.
							MessageParameter.messageNum=num;
							ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
							JSONArray array=Ob.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								HashMap<String, String> map=new HashMap<String,String>();
								JSONObject object=array.getJSONObject(i);
								if(object.has("MemberMessageID")){
									map.put("MemberMessageID", object.getString("MemberMessageID"));
								}
								if(object.has("MemberID")){
									map.put("MemberID", object.getString("MemberID"));
								}
								if(object.has("MyGroup")){
									map.put("MyGroup", object.getString("MyGroup"));
								}
								if(object.has("Title")){
									map.put("Title", object.getString("Title"));
								}
								if(object.has("Remark")){
									map.put("Remark", object.getString("Remark"));
								}
								if(object.has("Sts")){
									map.put("Sts", object.getString("Sts"));
								}
								if(object.has("RegTime")){
									map.put("RegTime", object.getString("RegTime"));
								}
								list.add(map);
							}
							// Page 1 replaces the list and any other index appends: loading pages
							// 1, 2 and 3 with size 10 gives 30 entries, and loading page 2 again
							// adds its 10 entries a second time.
							if(pageIndex==1){
								MessageParameter.setMessageList(list); //保存请求数据
							}else{
								MessageParameter.messageList.addAll(list); //添加新请求数据
							}
							// Stores the index of the page just merged into the list.
							MessageParameter.messagePageIndex=pageIndex;
							
							icallback.onGetMessage(true, "获取成功"); //执行回调函数
						}else{
							icallback.onGetMessage(false, "获取失败");
						}
					}else{
						icallback.onGetMessage(false, "获取数据为空");
					}
				}catch(Exception e)
				{
					e.printStackTrace();
					icallback.onGetMessage(false, "返回解析出错");
				}
			}else{
				icallback.onGetMessage(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onGetMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onGetMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e){
			e.printStackTrace();
			icallback.onGetMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}
}
