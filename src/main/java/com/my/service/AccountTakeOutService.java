/*
 * Fetches a page of withdrawal accounts, sent by the server as a bare JSON array, and keeps them
 * in the static fields of AccountTakeOutParameter, reporting through onGetAccountTakeOut. Use
 * follows the same sequence as the account detail service: bind, get the instance from MyBinder,
 * set the listener, then call getAccountTakeOut. The reply is trimmed to its outer brackets, and
 * each element becomes a map of whichever known keys it carries. Page 1 replaces the stored list
 * and later pages extend it. Each path ends in exactly one callback with a display message.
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
import com.my.parameter.AccountTakeOutParameter;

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

/**
 * 提现账户
 *
 */
public class AccountTakeOutService extends Service {
	
	private static String TAG = "AccountTakeOutService";
	
	/*绑定服务*/
	private final IBinder binder = new MyBinder();
	public class MyBinder extends Binder {
		public AccountTakeOutService getService(){
			return AccountTakeOutService.this;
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
	
	/*接口*/
	ICallBack icallback = null;
	/**
	 * Set this before fetching, because every callback below is invoked without a null check.
	 */
	public void setOnBackListener(ICallBack callback){
		this.icallback = callback;
	}
    public interface ICallBack{
    	public void onGetAccountTakeOut(boolean success, String msg);
    }
	
	/*功能函数*/
    /**
     * 获取账户列表
     * @param spc
     * @param pageIndex
     * @param PageSize
     */
    public synchronized void getAccountTakeOut(SharedPreferences spc, int pageIndex, int PageSize) {
        // Runs the blocking request on the calling thread. Being synchronized, overlapping calls
        // on one instance wait for each other.
        try {
            // 调用WebService
            String uriAPI = "https://m.carshop.example/api/myAccountHistory";
            HttpPost httpRequest = new HttpPost(uriAPI);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 将要调用的函数的参数添加进去
            params.add(new BasicNameValuePair("pageIndex",
                    String.valueOf(pageIndex) ));
            params.add(new BasicNameValuePair("PageSize", String
                    .valueOf(PageSize) ));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            httpRequest.addHeader("useragent", "carshop.app.android");
            httpRequest.addHeader("cookie", MyCookie.getCookie(spc));
            // 执行
            HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
            // 返回成功
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
                // 获取返回数据 
                String strResult = EntityUtils.toString(httpResponse.getEntity()); 
                Log.d(TAG, strResult + "");
                
                // 解析
                try {
                    // The body is cut from the first "[" to the last "]": x[{"AccountNo":"1"}]y
                    // becomes the array alone. If there is a "[" without any "]", substring
                    // receives an end of 0 and throws, which is reported as a parse error.
                    if (strResult.contains("[")) {
						strResult = strResult.substring(
								strResult.indexOf("["),
								strResult.lastIndexOf("]") + 1);
						
						JSONArray jsarray = new JSONArray(strResult);
						
						// An empty array is reported as empty data, and the stored list, count and
						// page index are left as they were.
						if (jsarray.length() > 0) {
							// atoNum is the element count of this page only. For example, a second
							// page of 4 items sets it to 4, whatever earlier pages held.
							AccountTakeOutParameter.atoNum = jsarray.length();
							ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < jsarray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jsob = jsarray.getJSONObject(i);
								// Keys are copied only when present, so readers of the maps must
								// allow for missing entries.
								if (jsob.has("MemberAccountID"))
									map.put("MemberAccountID",
											jsob.getString("MemberAccountID"));
								if (jsob.has("MemberID"))
									map.put("MemberID", jsob.getString("MemberID"));
								if (jsob.has("TypeID"))
									map.put("TypeID",
											jsob.getString("TypeID"));
								if (jsob.has("AccountNo"))
									map.put("AccountNo", jsob.getString("AccountNo"));
								if (jsob.has("TrueName"))
									map.put("TrueName", jsob.getString("TrueName"));
								if (jsob.has("Sts"))
									map.put("Sts",
											jsob.getString("Sts"));
								if (jsob.has("RegTime"))
									map.put("RegTime", jsob.getString("RegTime"));
								if (jsob.has("BankName"))
									map.put("BankName", jsob.getString("BankName"));
								
								list.add(map);
							}
							// Page 1 starts the stored list afresh. Any other page index appends
							// to the existing list.
							if (pageIndex == 1) {
								AccountTakeOutParameter.setAtoList(list);
							} else {
								AccountTakeOutParameter.atoList.addAll(list);
							}
							AccountTakeOutParameter.atoPageIndex = pageIndex;
							icallback.onGetAccountTakeOut(true, "获取成功");
						}else {
							icallback.onGetAccountTakeOut(false, "获取数据为空");
						}
					} else {
						icallback.onGetAccountTakeOut(false, "获取数据为空");
					}
                } catch (Exception e) {
                    // This also catches exceptions thrown by the listener during the success
                    // callback, which would then be followed by a failing callback.
                    e.printStackTrace();
                    icallback.onGetAccountTakeOut(false, "返回解析出错");
                }
            } else { 
            	// Any status other than 200 is reported without reading the body.
            	icallback.onGetAccountTakeOut(false, "服务器返回出错");
            }
        } catch (ClientProtocolException e) {
            // This catch precedes the IOException catch because ClientProtocolException is its
            // subclass.
            e.printStackTrace();
            icallback.onGetAccountTakeOut(false, "无法访问到服务器，请检查网络或联系管理员");
        } catch (IOException e) {
            e.printStackTrace();
            icallback.onGetAccountTakeOut(false, "无法访问到服务器，请检查网络或联系管理员");
        } catch (Exception e) { 
            e.printStackTrace();
            icallback.onGetAccountTakeOut(false, "无法访问到服务器，请检查网络或联系管理员");
        }
    }
}
