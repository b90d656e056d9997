/*
 * Fetches car-selection data, bargain series data and two kinds of registration from an HTTP API,
 * and reports each outcome through a listener. Bound clients get the instance via MyBinder,
 * register an ICallBack with setOnBackListener, then call one of the four synchronized request
 * methods. Each method blocks its calling thread for the network round trip and parses the body
 * with org.json. Parsed lists are stored in CarParameter or SaleParameter, and callers then read
 * them from there. Because every request method is synchronized on this instance, concurrent
 * requests from different threads run one after another, never in parallel.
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
import com.my.parameter.SaleParameter;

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

public class PrivateSaleDetailService extends Service {
	private static String TAG = "PrivateSaleDetailService";
	private final IBinder binder = new MyBinder();

	/**
	 * Local clients cast the IBinder returned by onBind to this type and call getService to reach
	 * this same service instance.
	 */
	public class MyBinder extends Binder {
		public PrivateSaleDetailService getService() {
			return PrivateSaleDetailService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public interface ICallBack {
		public void onGetCar(boolean success, String msg);

		public void onBargainReg(boolean success, String msg, String orderid);

		public void onPrivateReg(boolean success, String msg);

		public void onGetBargainSeriesData(boolean success, String msg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Must be set through setOnBackListener before any request method runs, because every success
	 * and failure path reports through it with no null check.
	 */
	ICallBack icallback = null;

	public void setOnBackListener(ICallBack call) {
		icallback = call;
	}

	/**
	 * Posts the selection filters as a UTF-8 form, then turns the first level of the returned
	 * array into onelist and any "children" arrays into secondMapList. Both are handed to
	 * CarParameter under the same depth. An array with no elements still counts as success and
	 * stores empty collections.
	 */
	public synchronized void getCar(int depth, String pid, String ids,
			boolean child, boolean show) {
		try {
			String uriAPI = "http://m.autosale.example/api/carget";
			// 创建httppost
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("depth", String.valueOf(depth)));
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("child", String.valueOf(child)));
			// child is sent as "true" or "false", whereas show is sent as "Y" or "N".
			params.add(new BasicNameValuePair("show", show ? "Y" : "N"));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "autosale.app.android");
			// 取得HttpResponse
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出返回字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, strResult);
				try {
					// Only the text from the first '[' through the last ']' is parsed, so a body
					// such as {"data":[...]} still yields the array. A body with no brackets takes
					// the empty-data path.
					if (strResult.contains("[") && strResult.contains("]")) {
						JSONArray AR = new JSONArray(strResult.substring(
								strResult.indexOf("["),
								strResult.lastIndexOf("]") + 1));
						ArrayList<HashMap<String, String>> onelist = new ArrayList<HashMap<String, String>>();
						// Maps each parent's id to the list of its children. Parents with no
						// "children" key get no entry.
						HashMap<String, ArrayList<HashMap<String, String>>> secondMapList = new HashMap<String, ArrayList<HashMap<String, String>>>();
						int i = 0;
						for (i = 0; i < AR.length(); i++) {
							JSONObject ob = AR.getJSONObject(i);
							HashMap<String, String> onemap = new HashMap<String, String>();
							if (ob.has("id"))
								onemap.put("id", ob.getString("id"));
							if (ob.has("name"))
								onemap.put("name", ob.getString("name"));
							if (ob.has("letter"))
								onemap.put("letter", ob.getString("letter"));
							if (ob.has("pid"))
								onemap.put("pid", ob.getString("pid"));
							if (ob.has("dep"))
								onemap.put("dep", ob.getString("dep"));
							if (ob.has("price"))
								onemap.put("price", ob.getString("price"));

							if (ob.has("children")) {
								JSONArray secondAr = ob
										.getJSONArray("children");
								ArrayList<HashMap<String, String>> secondlist = new ArrayList<HashMap<String, String>>();
								int j = 0;
								for (j = 0; j < secondAr.length(); j++) {
									JSONObject secondOb = secondAr
											.getJSONObject(j);
									HashMap<String, String> secondmap = new HashMap<String, String>();
									if (secondOb.has("id"))
										secondmap.put("id",
												secondOb.getString("id"));
									if (secondOb.has("name"))
										secondmap.put("name",
												secondOb.getString("name"));
									if (secondOb.has("letter"))
										secondmap.put("letter",
												secondOb.getString("letter"));
									if (secondOb.has("pid"))
										secondmap.put("pid",
												secondOb.getString("pid"));
									if (secondOb.has("dep"))
										secondmap.put("dep",
												secondOb.getString("dep"));
									if (secondOb.has("price"))
										secondmap.put("price",
												secondOb.getString("price"));
									secondlist.add(secondmap);
								}
								// A parent that has children but no "id" makes getString throw
								// here, so the whole response is reported as a parse error.
								secondMapList.put(ob.getString("id"), secondlist);
							}

							onelist.add(onemap);
						}
						CarParameter.setCarList(depth, onelist, secondMapList);

						icallback.onGetCar(true, "获取成功");
					} else {
						// With no array in the body, any stored list for this depth is cleared, so
						// stale results are not shown.
						CarParameter.clear(depth);
						icallback.onGetCar(false, "返回数据为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
					icallback.onGetCar(false, "返回解析出错");
				}
			} else {
				icallback.onGetCar(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	/**
	 * Fetches per-series price ranges and counts for SeriesID. Unlike getCar, an empty array is
	 * reported as failure, and SaleParameter is then left as it was.
	 */
	public synchronized void getBargainSeriesData(String SeriesID) {
		try {
			String uriAPI = "http://m.autosale.example/api/BargainSeriesData";
			// 创建httppost
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("SeriesID", SeriesID));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "autosale.app.android");
			// 取得HttpResponse
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出返回字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, strResult + "");
				try {
					if (strResult.contains("[") && strResult.contains("]")) {
						JSONArray array = new JSONArray(strResult.substring(
								strResult.indexOf("["),
								strResult.lastIndexOf("]") + 1));
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						int i = 0;
						for (i = 0; i < array.length(); i++) {
							JSONObject ob = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							if (ob.has("CarSeriesID"))
								map.put("CarSeriesID",
										ob.getString("CarSeriesID"));
							if (ob.has("SeriesName"))
								map.put("SeriesName", ob.getString("SeriesName"));
							if (ob.has("minPrice"))
								map.put("minPrice", ob.getString("minPrice"));
							if (ob.has("maxPrice"))
								map.put("maxPrice", ob.getString("maxPrice"));
							if (ob.has("cnt"))
								map.put("cnt", ob.getString("cnt"));
							list.add(map);
						}
						// Given "[]", the loop adds nothing, so the callback gets false and the
						// previously stored bargain list stays in place.
						if (list.isEmpty()) {
							icallback.onGetBargainSeriesData(false, "数据为空");
						} else {
							SaleParameter.setbargainCarList(list);
							icallback.onGetBargainSeriesData(true, "获取成功");
						}
					} else {
						icallback.onGetBargainSeriesData(false, "获取失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					icallback.onGetBargainSeriesData(false, "返回解析出错");
				}
			} else {
				icallback.onGetBargainSeriesData(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onGetBargainSeriesData(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onGetBargainSeriesData(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			icallback.onGetBargainSeriesData(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	/**
	 * Sends a registration form with SourceType fixed at "10". It attaches the stored cookie when
	 * there is one, and reports success only when the response JSON says success is "true".
	 */
	public synchronized void privateReg(SharedPreferences spc,
			String TrueName, String Tel, String BrandID) {
		try {
			String uriAPI = "https://m.autosale.example/CustomerApi/PrivateReg";
			// 创建httppost
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("TrueName", TrueName));
			params.add(new BasicNameValuePair("Tel", Tel));
			params.add(new BasicNameValuePair("BrandID", BrandID));
			params.add(new BasicNameValuePair("SourceType", "10"));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "autosale.app.android");
			
			// The cookie header is added only when MyCookie.isCookie says spc holds one. Otherwise
			// the request goes out without a session cookie.
			if (MyCookie.isCookie(spc)) {
				httpRequest.addHeader("cookie", MyCookie.getCookie(spc));
			}
			
			
			// 取得HttpResponse
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出返回字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, strResult);
				try {
					// The object parsed is the text from the first '{' to the last '}'. A body
					// containing '{' but no '}' makes substring or the parser throw, and that is
					// reported as a parse error.
					if (strResult.contains("{")) {
						JSONObject ob = new JSONObject(strResult.substring(
								strResult.indexOf("{"),
								strResult.lastIndexOf("}") + 1));
						// The value's string form is compared with "true". In any other case the
						// server's "msg" is passed on when present, else a generic failure text.
						if (ob.has("success")
								&& ob.getString("success").equals("true")) {
							icallback.onPrivateReg(true, "提交成功");
						} else if (ob.has("msg")) {
							icallback.onPrivateReg(false, ob.getString("msg"));
						} else {
							icallback.onPrivateReg(false, "提交失败");
						}
					} else {
						icallback.onPrivateReg(false, "提交失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					icallback.onPrivateReg(false, "返回解析出错");
				}
			} else {
				icallback.onPrivateReg(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onPrivateReg(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onPrivateReg(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			icallback.onPrivateReg(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	/**
	 * Posts to the same endpoint as privateReg, adding IsLoan and the fixed fields MyGroup "1" and
	 * Price "99". On success it returns the server's orderid.
	 */
	public synchronized void bargainReg(SharedPreferences spc,
			String TrueName, String Tel, String BrandID, String IsLoan) {
		try {
			String uriAPI = "https://m.autosale.example/CustomerApi/PrivateReg";
			// 创建httppost
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("TrueName", TrueName));
			params.add(new BasicNameValuePair("Tel", Tel));
			params.add(new BasicNameValuePair("BrandID", BrandID));
			params.add(new BasicNameValuePair("IsLoan", IsLoan));
			params.add(new BasicNameValuePair("MyGroup", "1"));
			params.add(new BasicNameValuePair("Price", "99"));
			params.add(new BasicNameValuePair("SourceType", "10"));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "autosale.app.android");
			
			if (MyCookie.isCookie(spc)) {
				httpRequest.addHeader("cookie", MyCookie.getCookie(spc));
			}
			
			
			// 取得HttpResponse
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出返回字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.d(TAG, strResult);
				try {
					if (strResult.contains("{")) {
						JSONObject ob = new JSONObject(strResult.substring(
								strResult.indexOf("{"),
								strResult.lastIndexOf("}") + 1));
						if (ob.has("success")
								&& ob.getString("success").equals("true")) {
							// On success orderid is "" when the response has none. Every failure
							// path passes null instead, so callers can tell the two cases apart.
							icallback.onBargainReg(true, "提交成功", ob
									.has("orderid") ? ob.getString("orderid")
									: "");
						} else if (ob.has("msg")) {
							icallback
									.onBargainReg(false, ob.getString("msg"),
											null);
						} else {
							icallback.onBargainReg(false, "提交失败", null);
						}
					} else {
						icallback.onBargainReg(false, "提交失败", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					icallback.onBargainReg(false, "返回解析出错", null);
				}
			} else {
				icallback.onBargainReg(false, "服务器返回出错", null);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onBargainReg(false, "无法访问到服务器，请检查网络或联系管理员", null);
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onBargainReg(false, "无法访问到服务器，请检查网络或联系管理员", null);
		} catch (Exception e) {
			e.printStackTrace();
			icallback.onBargainReg(false, "无法访问到服务器，请检查网络或联系管理员", null);
		}
	}

}
