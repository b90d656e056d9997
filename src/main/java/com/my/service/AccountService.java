/*
 * Fetches one page of account detail records from a web endpoint and stores them in the static
 * fields of AccountParameter, reporting the outcome through one callback. A client binds, takes
 * the instance from MyBinder, registers an ICallBack with setOnBackListener, then calls
 * getAccountDetail. That method posts the page number and size with a cookie, trims the reply to
 * its outer braces, parses the record count and the data array into string maps, and then either
 * replaces or extends the shared list, depending on the page. Each path through it ends in one
 * onGetAccountDetail call that carries a display message.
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
import com.file.datetime;
import com.my.parameter.AccountParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
 * 账户明细
 *
 */
public class AccountService extends Service {
	
	private static String TAG = "AccountService";
	
	/*绑定服务*/
	private final IBinder binder = new MyBinder();
	/**
	 * getService hands the bound client this same instance, so the client can set the listener and
	 * call the fetch directly.
	 */
	public class MyBinder extends Binder {
		public AccountService getService(){
			return AccountService.this;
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
	 * The listener must be set before a fetch, because getAccountDetail calls it without a null
	 * check.
	 */
	public void setOnBackListener(ICallBack callback){
		this.icallback = callback;
	}
    /**
     * Only a flag and a message come back here; on success the data itself is read from
     * AccountParameter.
     */
    public interface ICallBack{
    	public void onGetAccountDetail(boolean success, String msg);
    	
    }
	
	/*功能函数*/
    /**
     * 
     * @param spc
     * @param pageIndex
     *            当前页码
     * @param PageSize
     *            每一页显示条目数
     *
     */
    public synchronized void getAccountDetail(SharedPreferences spc, int pageIndex, int PageSize) {
        // Blocks the calling thread for the whole HTTP exchange. Because the method is
        // synchronized, two fetches on one instance do not interleave their writes to
        // AccountParameter.
        try {
            // 调用WebService
            String uriAPI = "https://m.carshop.example/api/myMoneyList";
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
                    // The body is cut from the first "{" to the last "}", so text around the
                    // object is dropped: prefix{"recordCount":"0","data":[]}suffix becomes just
                    // the object. If there is a "{" but no "}", the end index is -1 + 1 = 0, so
                    // substring throws and this is reported as a parse error.
                    if (strResult.contains("{")) {
						strResult = strResult.substring(
								strResult.indexOf("{"),
								strResult.lastIndexOf("}") + 1);
						
						JSONObject Ob = new JSONObject(strResult);
						
						// A non-numeric recordCount throws and ends as a parse error. A negative
						// count is reported as empty data, while zero carries on and yields an
						// empty list.
						int num = Integer.parseInt(Ob.getString("recordCount"));
						if (num < 0) {
							icallback.onGetAccountDetail(false, "获取数据为空");
							return;
						}
						// The count is stored before the items are parsed, so it stays updated
						// even if a later item throws.
						AccountParameter.accountNum = num;

						/* 账户明细列表 */
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					    JSONArray jsarray = Ob.getJSONArray("data");

						for (int i = 0; i < jsarray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject jsob = jsarray.getJSONObject(i);
							// Each key is copied only when present, so a map may lack any of these
							// entries.
							if (jsob.has("MemberMoneyListID"))
								map.put("MemberMoneyListID",
										jsob.getString("MemberMoneyListID"));
							if (jsob.has("MemberID"))
								map.put("MemberID", jsob.getString("MemberID"));
							if (jsob.has("MemberAccountID"))
								map.put("MemberAccountID",
										jsob.getString("MemberAccountID"));
							if (jsob.has("Title"))
								map.put("Title", jsob.getString("Title"));
							if (jsob.has("Amount"))
								map.put("Amount", jsob.getString("Amount"));
							if (jsob.has("CurrentBalance"))
								map.put("CurrentBalance",
										jsob.getString("CurrentBalance"));
							if (jsob.has("Sts"))
								map.put("Sts", jsob.getString("Sts"));
							if (jsob.has("RegTime")){
								map.put("RegTime", jsob.getString("RegTime"));
								
								Calendar cal = datetime
										.turnDateToCalendar(datetime
												.turnStringToDate(jsob.getString("RegTime")));
								// Calendar.MONTH counts from zero, hence the +1. MONTH 2 with DATE
								// 7 gives RegTimeD "3-7", and RegTimeM becomes the year plus 年,
								// then 3 plus 月.
								String regtimeM = (cal.get(Calendar.YEAR) + "年")
										+ (cal.get(Calendar.MONTH) + 1 + "月");
								String regtimeD = ((cal.get(Calendar.MONTH) + 1)
										+ "-")
										+ cal.get(Calendar.DATE);
								map.put("RegTimeM", regtimeM);
								map.put("RegTimeD", regtimeD);
							}
							if (jsob.has("Remark"))
								map.put("Remark", jsob.getString("Remark"));
							if (jsob.has("LastTime"))
								map.put("LastTime", jsob.getString("LastTime"));
							
							list.add(map);
						}
						// Page 1 replaces the stored list. Any other page is appended to whatever
						// list is already held.
						if (pageIndex == 1) {
							AccountParameter.setAccountList(list);
						} else {
							AccountParameter.accountList.addAll(list);
						}
						AccountParameter.accountPageIndex = pageIndex;
						icallback.onGetAccountDetail(true, "获取账户明细成功");
					} else {
						icallback.onGetAccountDetail(false, "获取数据为空");
					}
                } catch (Exception e) {
                    // The success callback sits inside this try, so an exception thrown by the
                    // listener also lands here and causes a second, failing callback.
                    e.printStackTrace();
                    icallback.onGetAccountDetail(false, "返回解析出错");
                }
            } else { 
            	icallback.onGetAccountDetail(false, "服务器返回出错");
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so it has to be caught first. All three
            // request-phase catches send the same unreachable-server message.
            e.printStackTrace();
            icallback.onGetAccountDetail(false, "无法访问到服务器，请检查网络或联系管理员");
        } catch (IOException e) {
            e.printStackTrace();
            icallback.onGetAccountDetail(false, "无法访问到服务器，请检查网络或联系管理员");
        } catch (Exception e) { 
            e.printStackTrace();
            icallback.onGetAccountDetail(false, "无法访问到服务器，请检查网络或联系管理员");
        }
    }
}
