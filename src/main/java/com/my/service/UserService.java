/*
 * Runs account operations as a bound Android service: an activity binds, gets the instance through
 * MyBinder, sets callback listeners, then calls one of the synchronized request methods. Each
 * request method posts a UTF-8 form with a fixed useragent header through a client from
 * MySSLwebControl, cuts the JSON object out of the reply between the first opening and last
 * closing brace, and reports a success flag plus a message to the matching listener. Successful
 * login, registration and password recovery store the phone number and password in the default
 * shared preferences after handing the editor and client to MyCookie.saveCookie. Password change
 * updates only the stored password. getCode1 and changePwd read the stored cookie back and send it
 * with their requests.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends Service {

	private String TAG = "userService";
	private Thread registThread;
	/**
	 * Single binder returned to every client from onBind, so all bound activities reach the same
	 * service instance.
	 */
	private final IBinder binder = new MyBinder();

	/**
	 * Static, so it is shared by every instance of the class; onCreate reassigns it from the
	 * default preferences of the service context.
	 */
	private static SharedPreferences spc;
	/**
	 * One editor kept for the life of the service; puts made by one request stay pending on it
	 * until the next commit, which writes them all together.
	 */
	private SharedPreferences.Editor spcSet;

	/**
	 * Listener slots, each null until its setter is called. Registration, code, recovery and
	 * sign-up-count results go to iregBack, login results to iloginBack and password change
	 * results to ichangeBack.
	 */
	IRegBack iregBack = null;
	ILoginBack iloginBack = null;
	IchangeBack ichangeBack = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Preferences must be loaded here before any request method runs, since every request
		// method reads or writes spc or spcSet.
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
		registThread = new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 功能描述：这里就是我们与Activity Bind的纽带，通过这个方法，我们就是实现在Activity中直接调用Service中的方法了
	 * 
	 */
	public class MyBinder extends Binder {
		/**
		 * Returns the outer service so a bound client can call its request methods and listener
		 * setters directly.
		 */
		public UserService getService() {
			return UserService.this;
		}
	}

	/**
	 * Replaces any earlier listener; passing null clears it, after which the methods that check
	 * for null skip their callbacks.
	 */
	public void setonRegListener(IRegBack iBack) {
		this.iregBack = iBack;
	}

	public void setonLoginListener(ILoginBack iBack) {
		this.iloginBack = iBack;
	}
	
	public void setonChangeListener(IchangeBack iBack) {
		this.ichangeBack = iBack;
	}

	/**
	 * msg carries either the server's msg field or a fixed local text; for onGetSignUpNum on
	 * success it carries the data field instead.
	 */
	public interface IRegBack {
		/**
		 * success true 是成功  msg 信息
		 * 
		 * @param success
		 * @param msg
		 */
		public void onRegistration(boolean success, String msg);

		public void onGetCode(boolean success, String msg);

		public void onGetPwd(boolean success, String msg);

		public void onGetSignUpNum(boolean success, String msg);
	}

	public interface ILoginBack {
		public void onLogin(boolean success, String msg);
	}
	
	public interface IchangeBack {
		public void onChange(boolean success, String msg);
	}

	/**
	 * Parses a reply string the caller already fetched and forwards the success flag and the msg
	 * field to onRegistration. Only JSONException is caught, so a string with no brace fails in
	 * substring and that exception reaches the caller. A missing success or msg key raises
	 * JSONException, and then no callback is sent.
	 */
	public void parseRegistration(String strResult) {

		try {
			// For the body x{"success":"true","msg":"ok"}y, indexOf gives 1 and lastIndexOf gives
			// 29, so substring(1, 30) keeps only the object and drops the text around it.
			JSONObject myJSONObject = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
			// getString coerces non-string values, so both a JSON boolean true and the string
			// "true" pass; any other value counts as failure.
			if (myJSONObject.getString("success").equals("true")) {
				iregBack.onRegistration(true,
						myJSONObject.getString("msg"));
			} else {
				iregBack.onRegistration(false,
						myJSONObject.getString("msg"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts an empty form and reports through onGetSignUpNum: the data field on success, otherwise
	 * the server msg or a fixed failure text. Like the other request methods, it blocks the
	 * calling thread for the whole exchange, and synchronized makes concurrent calls on one
	 * instance run one after another. It expects the registration listener to be set first.
	 */
	public synchronized void getSignUpNum() {
		try {

			String uriAPI = "http://m.carsite.example/api/getSignUpNum";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils.toString reads the whole body, using the charset from the response
				// headers and falling back to ISO-8859-1 when none is given.
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, "" + strResult);

				try {
					// With no opening brace, indexOf returns -1 and substring throws. The catch
					// below turns that, like a missing success key, into the parse-error callback.
					JSONObject myJSONObject = new JSONObject(strResult
							.substring(strResult.indexOf("{"),
									strResult.lastIndexOf("}") + 1));
					if (myJSONObject.getString("success").equals("true")) {
						// A reply that says success but has no data field is still reported as a
						// failure.
						if (myJSONObject.has("data")) {
							iregBack.onGetSignUpNum(true,
									myJSONObject.getString("data"));
						} else {
							iregBack.onGetSignUpNum(false, "获取失败");
						}

					} else {
						iregBack.onGetSignUpNum(false, myJSONObject
								.has("msg") ? myJSONObject.getString("msg")
								: "获取失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
					iregBack.onGetSignUpNum(false, "返回解析出错");
				}

			} else {
				// Any status other than 200, including redirects, ends here without reading the
				// body.
				iregBack.onGetSignUpNum(false, "服务器返回出错");
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught first for the
			// code to compile; all three handlers report the same unreachable-server text.
			e.printStackTrace();
			iregBack.onGetSignUpNum(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			iregBack.onGetSignUpNum(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			iregBack.onGetSignUpNum(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	/**
	 * 注册过程
	 * 
	 * @param TrueName
	 * @param Tel
	 * @param Passwd
	 * @param Passwd1
	 * @param Code
	 */
	public synchronized void userRegistration(String TrueName, String Tel,
			String Passwd, String Passwd1, String Code) {
		// No field is checked locally: all five go to the server as given, and its reply alone
		// decides which callback is sent.
		try {

			String uriAPI = "https://m.carsite.example/Customer/login/reg";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("TrueName", TrueName));
			params.add(new BasicNameValuePair("Tel", Tel));
			params.add(new BasicNameValuePair("Passwd", Passwd));
			params.add(new BasicNameValuePair("Passwd1", Passwd1));
			params.add(new BasicNameValuePair("Code", Code));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");

			// Kept in a variable because MyCookie.saveCookie is given this same client, the one
			// that ran the request, once the reply reports success.
			HttpClient httpClient = MySSLwebControl.getNewHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, "" + strResult);

				try {
					JSONObject myJSONObject = new JSONObject(strResult
							.substring(strResult.indexOf("{"),
									strResult.lastIndexOf("}") + 1));
					if (myJSONObject.getString("success").equals("true")) {

						// Called before the puts and the single commit below, so the cookie step
						// and the stored tel, name and password use one shared editor.
						MyCookie.saveCookie(spcSet, httpClient);

						spcSet.putString("setting_tel", Tel);
						spcSet.putString("setting_name", TrueName);
						spcSet.putString("setting_password", Passwd);

						// commit writes synchronously and returns false when the write fails.
						// Registration on the server has already succeeded by then, so the message
						// says so while the flag is false.
						if (spcSet.commit()) {
							iregBack.onRegistration(true, "注册成功");
						} else {
							iregBack.onRegistration(false, "注册成功，修改配置失败");
						}
					} else {
						iregBack.onRegistration(false,
								myJSONObject.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					iregBack.onRegistration(false, "返回解析出错");
				}

			} else {
				iregBack.onRegistration(false, "服务器返回出错");

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			iregBack.onRegistration(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			iregBack.onRegistration(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			iregBack.onRegistration(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	/**
	 * 登录过程
	 * 
	 * @param Mobile
	 * @param Password
	 */
	public synchronized void userLogin(String Mobile, String Password) {

		// Unlike registration, every callback here is guarded by a null check, so login can run
		// with no listener set and then only updates preferences.
		try {

			String uriAPI = "https://m.carsite.example/customer/login/check";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", Mobile));
			params.add(new BasicNameValuePair("pwd", Password));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");

			HttpClient httpClient = MySSLwebControl.getNewHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, "" + strResult);

				try {
					// Checking for both braces first sends a body without them to a plain
					// login-failed message instead of the parse-error path. A closing brace placed
					// before the first opening one still reaches substring and fails there.
					if (strResult.contains("{")&&strResult.contains("}")) {
						JSONObject myJSONObject = new JSONObject(strResult
								.substring(strResult.indexOf("{"),
										strResult.lastIndexOf("}") + 1));
						if (myJSONObject.getString("success").equals("true")) {

							MyCookie.saveCookie(spcSet, httpClient);

							// Stores the phone and password under the setting_ keys; registration
							// writes the same keys plus setting_name.
							spcSet.putString("setting_tel", Mobile);
							spcSet.putString("setting_password", Password);

							if (spcSet.commit()) {
								if (this.iloginBack != null) {
									this.iloginBack.onLogin(true, "登录成功");
								}
							} else {
								if (this.iloginBack != null) {
									this.iloginBack.onLogin(false,
											"登录成功，修改配置失败");
								}
							}
						} else {
							if (this.iloginBack != null) {
								this.iloginBack.onLogin(false,
										myJSONObject.getString("msg"));
							}
						}

					} else {
						if (this.iloginBack != null) {
							this.iloginBack.onLogin(false,
									"登录失败");
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					if (this.iloginBack != null) {
						this.iloginBack.onLogin(false, "返回解析出错");
					}
				}

			} else {
				if (this.iloginBack != null) {
					this.iloginBack.onLogin(false, "服务器返回出错");
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (this.iloginBack != null) {
				this.iloginBack.onLogin(false,
						"无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (this.iloginBack != null) {
				this.iloginBack.onLogin(false,
						"无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (this.iloginBack != null) {
				this.iloginBack.onLogin(false,
						"无法访问到服务器，请检查网络或联系管理员");
			}
		}

	}

	/**
	 * 得到验证码
	 * 
	 * @param tel
	 * @param token
	 * @param session
	 */
	public synchronized void getCode(String tel, String token, String session) {
		// token goes into the form as code and session goes in as a raw cookie header, each only
		// when not null, so a code can be requested with just the phone number.
		try {

			String uriAPI = "https://m.carsite.example/Customer/login/getcode";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Tel", tel));

			if (token != null) {
				params.add(new BasicNameValuePair("code", token));
			}

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			if (session != null) {
				httpRequest.addHeader("cookie", session);
			}

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, "getCode:" + strResult);

				try {

					JSONObject myJSONObject = new JSONObject(strResult
							.substring(strResult.indexOf("{"),
									strResult.lastIndexOf("}") + 1));
					if (myJSONObject.getString("success").equals("true")) {

						iregBack.onGetCode(true, "获取验证码成功");

					} else {
						iregBack.onGetCode(false, myJSONObject.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					iregBack.onGetCode(false, "返回解析出错");
				}

			} else {
				iregBack.onGetCode(false, "服务器返回出错");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	/**
	 * 得到验证码
	 * 
	 * @param tel
	 */
	public synchronized void getCode1(String tel) {
		// Differs from getCode by posting to a separate endpoint and taking its cookie from the
		// stored preferences through MyCookie instead of an argument. Results still go to
		// onGetCode, and each call is guarded against a null listener.
		try {

			String uriAPI = "https://m.carsite.example/Customer/login/getcode1";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Tel", tel));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			if (MyCookie.isCookie(spc)) {
				httpRequest.addHeader("cookie", MyCookie.getCookie(spc));
			}

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, "" + strResult);

				try {

					JSONObject myJSONObject = new JSONObject(strResult
							.substring(strResult.indexOf("{"),
									strResult.lastIndexOf("}") + 1));
					if (myJSONObject.getString("success").equals("true")) {
						if (iregBack != null) {
							iregBack.onGetCode(true, "获取验证码成功");
						}

					} else {
						if (iregBack != null) {
							iregBack.onGetCode(false,
									myJSONObject.getString("msg"));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (iregBack != null) {
						iregBack.onGetCode(false, "返回解析出错");
					}
				}

			} else {
				if (iregBack != null) {
					iregBack.onGetCode(false, "服务器返回出错");
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (iregBack != null) {
				iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (iregBack != null) {
				iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (iregBack != null) {
				iregBack.onGetCode(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}
	}

	/**
	 * 获取密码
	 * 
	 * @param Tel
	 * @param Code
	 * @param passwd
	 * @param passwd1
	 * 
	 */
	public synchronized void getPwd(String Tel, String Code, String passwd,
			String passwd1) {
		// Sets a new password using the verification code. On success it stores the cookie, phone
		// and password as login does and reports through onGetPwd. Unlike the other request
		// methods, it does not log the reply body.
		try {

			String uriAPI = "https://m.carsite.example/Customer/login/getpwd";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("Tel", Tel));
			params.add(new BasicNameValuePair("Code", Code));
			params.add(new BasicNameValuePair("passwd", passwd));
			params.add(new BasicNameValuePair("passwd1", passwd1));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");

			HttpClient httpClient = MySSLwebControl.getNewHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());

				try {

					JSONObject myJSONObject = new JSONObject(strResult
							.substring(strResult.indexOf("{"),
									strResult.lastIndexOf("}") + 1));
					if (myJSONObject.getString("success").equals("true")) {

						MyCookie.saveCookie(spcSet, httpClient);

						spcSet.putString("setting_tel", Tel);
						spcSet.putString("setting_password", passwd);

						if (spcSet.commit()) {
							iregBack.onGetPwd(true, "修改密码成功");
						} else {
							iregBack.onGetPwd(false, "修改密码成功，修改配置失败");
						}
					} else {
						iregBack.onGetPwd(false,
								myJSONObject.getString("msg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					iregBack.onGetPwd(false, "返回解析出错");
				}

			} else {
				iregBack.onGetPwd(false, "服务器返回出错");

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			iregBack.onGetPwd(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			iregBack.onGetPwd(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			iregBack.onGetPwd(false, "无法访问到服务器，请检查网络或联系管理员");
		}

	}
	
	public synchronized void changePwd(String oldpwd,String pwd,String pwd1) {
		// Sends the old password and the two new ones with the stored cookie attached, so it
		// relies on an earlier login, registration or recovery having saved a cookie.
		try {

			String uriAPI = "https://m.carsite.example/customer/main/savepwd";

			HttpPost httpRequest = new HttpPost(uriAPI);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("oldpwd", oldpwd));
			params.add(new BasicNameValuePair("pwd", pwd));
			params.add(new BasicNameValuePair("pwd1", pwd1));

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
			//设置请求头
			httpRequest.addHeader("useragent", "carsite.app.android");
			httpRequest.addHeader("cookie", MyCookie.getCookie(spc));
			
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG,strResult);
				try {
					// Only the opening brace is checked. If the closing one is missing,
					// lastIndexOf gives -1, the end index falls before the start, and substring
					// throws into the parse-error catch.
					if(strResult.contains("{")){
						JSONObject  ob = new JSONObject(strResult
								.substring(strResult.indexOf("{"),
										strResult.lastIndexOf("}") + 1));
						// has guards the key, so a reply without success becomes a plain failure
						// rather than a JSONException.
						if(ob.has("success")&&ob.getString("success").equals("true")){
							
							//修改密码
							spcSet.putString("setting_password", pwd);
							// The return value of commit is not used here; the success callback
							// follows either way.
							spcSet.commit();
							
							if(ichangeBack!=null){
								ichangeBack.onChange(true, "修改成功");
							}
							
						}else{
							if(ichangeBack!=null){
								ichangeBack.onChange(false, ob.has("msg")?ob.getString("msg"):"修改失败");
							}
						}
						
						
					}else{
						if(ichangeBack!=null){
							ichangeBack.onChange(false, "修改失败");
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					if(ichangeBack!=null){
						ichangeBack.onChange(false, "返回解析出错");
					}
				}
			}else{
				// Non-200 statuses are reported without reading the body, like the other request
				// methods.
				if(ichangeBack!=null){
					ichangeBack.onChange(false, "服务器返回出错");
				}
			}
			
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if(ichangeBack!=null){
				ichangeBack.onChange(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(ichangeBack!=null){
				ichangeBack.onChange(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(ichangeBack!=null){
				ichangeBack.onChange(false, "无法访问到服务器，请检查网络或联系管理员");
			}
		}

	}

}
