/*
 * Sends two member requests, each answered through its own ICallBack method. One asks the server
 * to issue a verification code for a phone number, and the other submits a withdrawal amount
 * together with a code. A client binds, takes the instance from MyBinder, optionally registers a
 * listener, and calls either method. Both methods post a UTF-8 form, cut the reply to its outer
 * braces and test a "success" field, passing the server's "msg" text along where one exists. Every
 * callback here is null-guarded, so without a listener the results are simply dropped.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 提现
 *
 */

public class AccountTakeOutService1 extends Service {
	/*绑定服务*/
	private static String TAG = "AccountTakeOutService1";
	private final IBinder binder = new MyBinder();
	public class MyBinder extends Binder {
		public AccountTakeOutService1 getService(){
			return AccountTakeOutService1.this;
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
	 * Optional here: with no listener set, both requests still run, but their outcomes go nowhere.
	 */
	public void setOnBackListener(ICallBack callback){
		this.icallback = callback;
	}
    public interface ICallBack{
    	public void onTakeMoneySave(boolean success, String msg);
    	public void onGetCode(boolean success, String msg);
    }
	
	/*功能函数*/
    /**
     * 获取验证码是否成功
     * @param tel
     * @param code
     * @param cookies
     */
    public synchronized void getCode(String tel, String code, String cookies) {
        // Unlike TakeMoneySave, this takes the cookie as a ready string rather than reading it
        // from preferences. It blocks the calling thread and is synchronized on the instance.
        try {
            // 调用WebService
            String uriAPI = "https://m.carshop.example/Customer/login/getcode";
            HttpPost httpRequest = new HttpPost(uriAPI);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 将要调用的函数的参数添加进去
            params.add(new BasicNameValuePair("Tel", tel));
            // The code field is left out entirely when null, while Tel is always added.
            if (code!=null) {
            	params.add(new BasicNameValuePair("code", code));
			}
            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            httpRequest.addHeader("useragent", "carshop.app.android");
            // With a null cookie string the header is omitted, so the request goes out without
            // one.
            if (cookies!=null) {
            	httpRequest.addHeader("cookie", cookies);
            }
            // 执行
            HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
            // 返回成功
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
                // 获取返回数据
                String strResult = EntityUtils.toString(httpResponse.getEntity()); 
                Log.d(TAG, strResult + "");

                // 解析
                try {
					// Nothing checks for "{" first. If the body has none, indexOf returns -1,
					// substring throws, and a parse error is reported.
					JSONObject ob = new JSONObject(strResult.substring(
							strResult.indexOf("{"), strResult.lastIndexOf("}") + 1));
					// org.json's getString coerces values, so both a JSON true and the string
					// "true" pass. A missing success key throws and ends as a parse error.
					if (ob.getString("success").equals("true")) {
						if (icallback != null) {
							icallback.onGetCode(true, "获取验证码成功");
						}
					} else {
						if (icallback != null) {
							// If the failure reply has no msg key, getString throws, and the
							// listener receives the parse-error message instead.
							icallback.onGetCode(false, ob.getString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (icallback != null) {
						icallback.onGetCode(false, "返回解析出错");
					}
				}
            } else {
            	if (icallback != null) {
					icallback.onGetCode(false, "服务器返回出错");
				}
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            if (icallback != null) {
            	icallback.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (icallback != null) {
            	icallback.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
            }
        } catch (Exception e) {
            e.printStackTrace(); 
            if (icallback != null) {
            	icallback.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
            }
        }
    }
    
    /**
     * 提交提现申请
     * @param spc
     * @param Price
     * @param code
     */
    public synchronized void TakeMoneySave(SharedPreferences spc, String Price, String code) {
        // Price and code are forwarded exactly as given, and the cookie is read from the
        // preferences through MyCookie.
        try {
            // 调用WebService
            String uriAPI = "https://m.carshop.example/Customer/order/TakeMoneySave";
            HttpPost httpRequest = new HttpPost(uriAPI);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // 将要调用的函数的参数添加进去
            params.add(new BasicNameValuePair("Price", Price));
            params.add(new BasicNameValuePair("code", code));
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
					// A body with no braces at all is reported as a plain failure rather than a
					// parse error. A body such as "}x{" passes this check, but substring then
					// throws, which the catch reports.
					if (strResult.contains("{") && strResult.contains("}")) {
						JSONObject ob = new JSONObject(strResult.substring(
								strResult.indexOf("{"),
								strResult.lastIndexOf("}") + 1));
						// A reply without a success key counts as failure. On either outcome the
						// server's msg is used when present, and otherwise a fixed success or
						// failure text: {"success":true} gives success with the default text.
						if (ob.has("success")) {
							if (ob.getString("success").equals("true")) {
								if (icallback != null) {
									icallback.onTakeMoneySave(true, ob.has("msg")?ob
											.getString("msg"):"提现成功");
								}
							} else {
								if (icallback != null) {
									icallback.onTakeMoneySave(false,
											ob.has("msg")?ob
													.getString("msg"):"提现失败");
								}
							}
						} else {
							if (icallback != null) {
								icallback.onTakeMoneySave(false,
										ob.has("msg")?ob
												.getString("msg"):"提现失败");
							}
						}
					} else {
						if (icallback != null) {
							icallback.onTakeMoneySave(false, "提现失败");
						}
					}
				} catch (Exception e) {
					// Also reached when the listener itself throws inside the try, which follows
					// the first callback with a failing one.
					e.printStackTrace();
					if (icallback != null) {
						icallback.onTakeMoneySave(false, "返回解析出错");
					}
				}
            } else {
            	// A status other than 200 is reported without reading the body.
            	if (icallback != null) {
					icallback.onTakeMoneySave(false, "服务器返回出错");
				}
            }
        } catch (ClientProtocolException e) {
            // This catch must come before the IOException catch, since ClientProtocolException
            // extends IOException. All three catches send the same unreachable-server message.
            e.printStackTrace();
            if (icallback != null) {
            	icallback.onTakeMoneySave(false, "无法访问到服务器，请检查网络或联系管理员");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (icallback != null) {
            	icallback.onTakeMoneySave(false, "无法访问到服务器，请检查网络或联系管理员");
            }
        } catch (Exception e) {
            e.printStackTrace(); 
            if (icallback != null) {
            	icallback.onTakeMoneySave(false, "无法访问到服务器，请检查网络或联系管理员");
            }
        }
    }
}
