/*
 * Runs the steps for moving an account's bound phone number to a new one: it requests verification
 * codes, checks the old number's code, and saves the new binding. Each step is an HTTP form POST
 * whose result goes to the registered IRegBack listener. A client binds to the service, gets the
 * instance through MyBinder.getService, and registers a listener with setonRegListener before
 * calling the request methods. Each request runs on the calling thread and blocks it until the
 * server replies. The methods are synchronized, so calls on one instance run one at a time. The
 * check and save calls read a cookie from the default preferences opened in onCreate, and a
 * successful save writes the new number back into them.
 */
package com.my.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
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

public class ChangeBindService extends Service {
	private String TAG = "ChangeBindService";
	@Override
	public void onCreate() {
		super.onCreate();
		// check and save read the cookie through spc, and save writes through spcSet, so both
		// depend on these being set here before any request runs.
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
	}
	private SharedPreferences spc;
	private SharedPreferences.Editor spcSet;
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	/**
	 * Hands the service object itself to a client that binds from the same process, so the client
	 * can call getCode, check, save and the other methods directly.
	 */
	public class MyBinder extends Binder {
		public ChangeBindService getService() {
			return ChangeBindService.this;
		}
	}

	private final IBinder binder = new MyBinder();
	// set回调接口,当回调接口收到就调用实现的功能函数
	public interface IRegBack {
		public void onGetCode(boolean isok, String msg);
		public void onGetCode1(boolean isok, String msg);
		public void onVerify(boolean isok, String msg);
		public void onBind(boolean isok, String msg);
	}

	/**
	 * Only one listener is held, and each setonRegListener call replaces it. Every callback site
	 * checks for null, so while none is set the results are dropped.
	 */
	IRegBack iregBack = null;

	public void setonRegListener(IRegBack iBack) {
		this.iregBack = iBack;
	}

	/**
	 * Sends Tel always and code only when it is non-null, and adds the cookie header only when
	 * cookie is non-null. The outcome is reported through onGetCode.
	 */
	public synchronized void getCode(String tel, String code, String cookie) {
		try {
			String uriAPI = "https://m.carsite.example/Customer/login/getcode";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Tel", tel));
			if (code != null) {
				params.add(new BasicNameValuePair("code", code));
			}
			// The form is encoded as UTF-8, so non-ASCII field values are sent as UTF-8
			// percent-escapes.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			if (cookie != null) {
				httpRequest.addHeader("cookie", cookie);
			}

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// Only status 200 has its body read. Any other status, such as 302 or 500, goes
			// straight to the server-error callback.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, ""+strResult);
				try {
					// Keeps the text from the first "{" to the last "}", dropping anything around
					// the JSON. For example, abc{"success":"true"}xyz becomes {"success":"true"}.
					// With no "{" in the body, indexOf gives -1 and substring throws, which the
					// catch below reports as a parse error.
					JSONObject Ob = new JSONObject(strResult.substring(
							strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1));
					
					// A missing success key makes getString throw, so that case ends in the
					// parse-error callback and not in the failure branch.
					if (Ob.getString("success").equals("true")) {
						if (iregBack!=null) {
							iregBack.onGetCode(true, "获取验证码成功");
						}
					} else {
						if (iregBack!=null) {
							iregBack.onGetCode(false, Ob.getString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (iregBack!=null) {
						iregBack.onGetCode(false, "返回解析出错");
					}
				}
			} else {
				if (iregBack!=null) {
					iregBack.onGetCode(false, "服务器返回出错");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}
	}

	/**
	 * Follows the same flow as getCode, but sends only Tel with no cookie and reports through
	 * onGetCode1.
	 */
	public synchronized void getCode1(String tel) {
		try {
			String uriAPI = "https://m.carsite.example/Customer/login/getcode1";//解绑获取解绑的code1
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Tel", tel));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, ""+strResult);
				try {
					JSONObject Ob = new JSONObject(strResult.substring(
							strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1));

					if (Ob.getString("success").equals("true")) {
						if (iregBack!=null) {
							iregBack.onGetCode1(true, "获取验证码成功");
						}
					} else {
						if (iregBack!=null) {
							iregBack.onGetCode1(false, Ob.getString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (iregBack!=null) {
						iregBack.onGetCode1(false, "返回解析出错");
					}
				}
			} else {
				if (iregBack!=null) {
					iregBack.onGetCode1(false, "服务器返回出错");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onGetCode1(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onGetCode1(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onGetCode1(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}
	}

	/**
	 * Sends code1 with the cookie that MyCookie.getCookie returns for the default preferences, and
	 * reports through onVerify.
	 */
	public synchronized void check(String code1){
		try {
			String uriAPI = "https://m.carsite.example/Customer/modifyInfo/check";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("code1", code1));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			httpRequest.addHeader("cookie", MyCookie.getCookie(spc));

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, strResult);
				try{
					// Checking for "{" first keeps substring from receiving -1. A body without
					// JSON is then reported as a plain verification failure and not as a parse
					// error.
					if (strResult.contains("{")) {
						JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
						// has is tested before getString, so a missing success key counts as a
						// failure. A missing msg likewise falls back to the fixed text in place of
						// throwing.
						if (ob.has("success") && ob.getString("success").equals("true")) {
							if (iregBack!=null) {
								iregBack.onVerify(true,"验证成功");
							}
						}else {
							if (iregBack!=null) {
								iregBack.onVerify(false, ob.has("msg")?ob.getString("msg"):"验证失败");
							}
						}
					}else {
						if (iregBack!=null) {
							iregBack.onVerify(false, "验证失败");
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					if (iregBack!=null) {
						iregBack.onVerify(false, "返回解析出错");
					}
				}
			} else {
				if (iregBack!=null) {
					iregBack.onVerify(false, "服务器返回出错");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onVerify(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onVerify(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onVerify(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}		
	}

	/**
	 * Sends the old and new numbers, each with its code, together with the stored cookie. Parsing
	 * follows check, and the outcome is reported through onBind.
	 */
	public synchronized void save(String Tel1, String Code1, String Tel2, String Code2){
		try {
			String uriAPI = "https://m.carsite.example/Customer/modifyInfo/save";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Tel1", Tel1));
			params.add(new BasicNameValuePair("Code1", Code1));
			params.add(new BasicNameValuePair("Tel2", Tel2));
			params.add(new BasicNameValuePair("Code2", Code2));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			httpRequest.addHeader("cookie", MyCookie.getCookie(spc));

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, strResult);
				try{
					if (strResult.contains("{")) {
						JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
						if (ob.has("success") && ob.getString("success").equals("true")) {
							// The new number is stored under setting_tel before onBind(true)
							// fires. commit writes synchronously, so a listener that reads the
							// preference in the callback already sees Tel2. The boolean that
							// commit returns is not checked.
							spcSet.putString("setting_tel", Tel2);
							spcSet.commit();
							
							if (iregBack!=null) {
								iregBack.onBind(true, "绑定成功");
							}
						}else {
							if (iregBack!=null) {
								iregBack.onBind(false, ob.has("msg")?ob.getString("msg"):"绑定失败");
							}
						}
					}else {
						if (iregBack!=null) {
							iregBack.onBind(false, "绑定失败");
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					if (iregBack!=null) {
						iregBack.onBind(false, "返回解析出错");
					}
				}
			} else {
				if (iregBack!=null) {
					iregBack.onBind(false, "服务器返回出错");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onBind(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onBind(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (iregBack!=null) {
				iregBack.onBind(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}		
	}
}
