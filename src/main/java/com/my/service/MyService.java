/*
 * Sends two synchronous HTTPS form posts for the account and reports each outcome through public
 * static fields, not return values. userReLogin sets ReLoginSuccess and ReLoginMsg; getMyInfo sets
 * infoSuccess and infoMsg. Callers run a method and then read the matching pair. Both methods are
 * static synchronized, so they lock the class and one call finishes before the other starts. On
 * success userReLogin stores cookies and credentials through the given preferences editor, and
 * getMyInfo sends a cookie header built from preferences. Every failure path ends in a message
 * string instead of an exception.
 */
package com.my.service;

import android.content.SharedPreferences;
import android.util.Log;

import com.file.MyCookie;
import com.file.MySSLwebControl;
import com.my.parameter.MyParameter;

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
import org.json.JSONObject;

public class MyService {

	private static final String TAG = "MyService";
	
	/**
	 * Every exit path of getMyInfo overwrites this flag and infoMsg, so read them only after that
	 * call returns.
	 */
	public static boolean infoSuccess = false;
	public static String infoMsg = null;
	/**
	 * Every exit path of userReLogin overwrites this flag and ReLoginMsg.
	 */
	public static boolean ReLoginSuccess = false;
	public static String ReLoginMsg = null;
	
	public static void setMyInfoMessage(boolean success,String msg)
	{
		infoSuccess = success;
		infoMsg = msg;
	}
	
	public static void setUserReLoginMessage(boolean success,String msg)
	{
		ReLoginSuccess = success;
		ReLoginMsg = msg;
	}

	//重新登录
	public static synchronized void userReLogin(SharedPreferences.Editor spcSet, String tel,String passwd) {
		try {
			final String uriAPI = "https://m.carshop.example/customer/login/check"; 
			HttpPost httpRequest =new HttpPost(uriAPI);
			
			// Credentials go as the form fields id and pwd, encoded as UTF-8 a few lines below so
			// non-ASCII input is kept intact.
			List <NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id",tel));
			params.add(new BasicNameValuePair("pwd",passwd));
			Log.d(TAG, "tel:"+tel);

			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			httpRequest.addHeader("useragent","carshop.app.android");
			//得到httpclient
			HttpClient client = MySSLwebControl.getNewHttpClient();
			// The client is held in a variable so MyCookie.saveCookie can later read cookies from
			// the same instance that received the login response.
			HttpResponse httpResponse=client.execute(httpRequest); 

			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){ 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,""+strResult);
				try{
					// Keeps only the text from the first brace to the last, e.g. xx{"a":1}yy
					// becomes {"a":1}. If the body has no brace, indexOf gives -1 and substring
					// throws, which the inner catch reports as a parse error.
					JSONObject object = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
					// getString throws when success is missing, which also ends in the parse-error
					// message; success must be the literal string true.
					if(object.getString("success").equals("true"))
					{
						MyCookie.saveCookie(spcSet, client);
						spcSet.putString("setting_tel", tel);
						spcSet.putString("setting_password", passwd);
						// commit returns false when the write fails, and then the flag is false
						// even though the server accepted the login.
						if (spcSet.commit()) {
							setUserReLoginMessage(true,"登录成功");
						}else{
							setUserReLoginMessage(false,"登录成功，修改配置失败");
						}
					}else{
						setUserReLoginMessage(false,object.getString("msg"));
					}
					}catch(Exception e){	
						e.printStackTrace();
						setUserReLoginMessage(false,"返回解析出错");
					}	
			}else{ 
				setUserReLoginMessage(false,"服务器返回出错");
			}  
		} catch (ClientProtocolException e) { 
			e.printStackTrace();
			setUserReLoginMessage(false,"无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) { 
			e.printStackTrace();
			setUserReLoginMessage(false,"无法访问到服务器，请检查网络或联系管理员");
		}catch(Exception e){
			e.printStackTrace();
			setUserReLoginMessage(false,"无法访问到服务器，请检查网络或联系管理员");
		} 
	}
	
	public static synchronized void getMyInfo(SharedPreferences spc) {
		try {
			final String uriAPI = "https://m.carshop.example/api/myInfo"; 
			HttpPost httpRequest =new HttpPost(uriAPI);
			List <NameValuePair> params=new ArrayList<NameValuePair>();
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
			httpRequest.addHeader("useragent","carshop.app.android");
			httpRequest.addHeader("cookie",MyCookie.getCookie(spc));
			//得到httpclient
			HttpResponse httpResponse=MySSLwebControl.getNewHttpClient().execute(httpRequest); 

			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){ 
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,"账户信息:"+strResult);
				try{ 
					// Unlike userReLogin, a body without braces is reported as empty instead of as
					// a parse error.
					if(strResult.contains("{") && strResult.contains("}"))
					{
						JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
						
						// Only keys present in the reply are copied, each as a string, so a reply
						// with none of them leaves the map empty.
						HashMap<String,String> map = new HashMap<String,String>();
						if(ob.has("MemberID"))
							map.put("MemberID", ob.getString("MemberID"));
						if(ob.has("LoginName"))
							map.put("LoginName", ob.getString("LoginName"));
						if(ob.has("Passwd"))
							map.put("Passwd", ob.getString("Passwd"));
						if(ob.has("OpenID"))
							map.put("OpenID", ob.getString("OpenID"));
						if(ob.has("TrueName"))
						{
							// TrueName is also persisted as setting_name; the commit result is not
							// checked, so the map and flag are set even if that write fails.
							SharedPreferences.Editor spcset = spc.edit();
							spcset.putString("setting_name", ob.getString("TrueName"));
							spcset.commit();
							map.put("TrueName", ob.getString("TrueName"));
						}
						if(ob.has("Tel"))
							map.put("Tel", ob.getString("Tel"));
						if(ob.has("CurrentBalance"))
							map.put("CurrentBalance", ob.getString("CurrentBalance"));
						if(ob.has("Sts"))
							map.put("Sts", ob.getString("Sts"));
						if(ob.has("RegTime"))
							map.put("RegTime", ob.getString("RegTime"));
						if(ob.has("MsgCount"))
							map.put("MsgCount", ob.getString("MsgCount"));
						// MyParameter.setInfoMap is called only when at least one key was found;
						// an empty result leaves it untouched.
						if(!map.isEmpty())
						{
							MyParameter.setInfoMap(map);
							setMyInfoMessage(true,"获取成功");
						}
						else
						{
							setMyInfoMessage(false,"获取为空");
						}
					}
					else
					{
						setMyInfoMessage(false,"获取为空");
					}
					}catch(Exception e){ 
						e.printStackTrace();
						setMyInfoMessage(false,"返回解析出错");
					}	
			}else{ 
				setMyInfoMessage(false,"服务器返回出错");
			}
		} catch (ClientProtocolException e) { 
			e.printStackTrace();
			setMyInfoMessage(false,"无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) { 
			e.printStackTrace();
			setMyInfoMessage(false,"无法访问到服务器，请检查网络或联系管理员");
		}catch(Exception e){
			e.printStackTrace();
			setMyInfoMessage(false,"无法访问到服务器，请检查网络或联系管理员");
		} 
	}
}
