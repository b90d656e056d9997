/*
 * Fetches car-sale data from a remote HTTP API, parses the JSON replies and publishes the results
 * into static state held by SaleParameter. Each method follows the same steps: build URL-encoded
 * form fields, add a custom header, and execute a POST on a client from MySSLwebControl. On status
 * 200 it cuts the JSON out of the body and copies a fixed set of keys from each entry into
 * HashMap<String, String> rows. It then stores the rows and reports a success flag with a message
 * through a matching SaleParameter setter. Paged methods replace the stored list on the first page
 * and append on later pages, so page 1 must be loaded before later pages. Every method is static
 * synchronized, so calls are serialized on the class and each blocks the calling thread for the
 * whole network round trip.
 */
package com.my.service;

import android.content.SharedPreferences;
import android.util.Log;

import com.file.MyCookie;
import com.file.MySSLwebControl;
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

//网络访问
public class SaleService{

	private  static String TAG = "SaleService";
	/**
	 * hotSaleAreaId and privateSaleAreaId hold the area of the last first page loaded, and later calls compare
	 * against them.
	 */
	public static String hotSaleAreaId = "", privateSaleAreaId = "", Aareaid = "";// 热卖所在区域id

	// 特卖底部列表 获取热卖活动
	public static synchronized void getHotSale(String areaId, int pageIndex,
			int pageSize, int Online) {
		// Loads one page of hot-sale activities. Online selects which total counter is updated
		// and, together with pageIndex 1, whether the stored list is replaced. Errors are caught
		// here and reported through setHotSaleMessage instead of being thrown.
		try {
			String uriAPI = "http://m.carsale.example/api/getActivityList";

			HttpPost httpRequest = new HttpPost(uriAPI);
			// 添加post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Form keys are sent exactly as written, with mixed casing such as pageIndex and
			// PageSize, so the field names must not be normalized.
			params.add(new BasicNameValuePair("pageIndex", String
					.valueOf(pageIndex)));
			params.add(new BasicNameValuePair("PageSize", String
					.valueOf(pageSize)));
			params.add(new BasicNameValuePair("AreaID", areaId));
			params.add(new BasicNameValuePair("Online", String.valueOf(Online)));
			Log.d(TAG, areaId + ";" + pageIndex + ";" + pageSize + ";" + Online);
			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Each method sets this header named useragent; it is a separate header from the
			// standard User-Agent.
			httpRequest.addHeader("useragent", "carsale.app.android");

			// A client is obtained anew on every call, and execute blocks until the response
			// arrives or an IOException is thrown into the outer catches.
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 返回200，虚拟机和服务器建立了http连接表明一切是好的
			// 这时取回response的字符串
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The whole body is read into memory as one string before parsing.
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				Log.d(TAG, strResult + "");
				// 去掉前后数据，得到JSON数据
				try {
					// Only bodies that start with "(" are parsed. The JSON is taken from the first
					// "{" to the last "}", so a body of ({"recordCount":"2","data":[...]}) loses
					// its surrounding parentheses.
					if (strResult.startsWith("(")) {
						JSONObject Ob = new JSONObject(strResult.substring(
								strResult.indexOf("{"),
								strResult.lastIndexOf("}") + 1));
						// 在结构体判断是否为空
						int num = Integer.parseInt(Ob.getString("recordCount"));
						// recordCount arrives as a string and is parsed with Integer.parseInt; a
						// non-numeric value throws into the parse-error catch. Zero still counts
						// as a result, and only a negative count takes the empty branch.
						if (num >= 0) {
							if (Online == 1) {
								// Online 1 and every other Online value keep separate totals, so
								// the online and offline lists are counted independently.
								SaleParameter.hotSaleNum1 = num;
							} else {
								SaleParameter.hotSaleNum0 = num;
							}

							// Each row holds only the keys the entry actually has; a missing key
							// is absent from the map rather than stored as an empty string.
							ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							JSONArray array = Ob.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject object = array.getJSONObject(i);
								if (object.has("ActivityID")) {
									map.put("ActivityID",
											object.getString("ActivityID"));
								}
								if (object.has("ActivityType")) {
									map.put("ActivityType",
											object.getString("ActivityType"));
								}
								if (object.has("AllCount")) {
									map.put("AllCount",
											object.getString("AllCount"));
								}
								if (object.has("Guid")) {
									map.put("Guid", object.getString("Guid"));
								}
								if (object.has("logo")) {
									map.put("logo", object.getString("logo"));
								}
								if (object.has("Number")) {
									map.put("Number",
											object.getString("Number"));
								}
								if (object.has("PicUrl")) {
									map.put("PicUrl",
											object.getString("PicUrl"));
								}
								if (object.has("Price")) {
									map.put("Price", object.getString("Price"));
								}
								if (object.has("SalesTitle")) {
									map.put("SalesTitle",
											object.getString("SalesTitle"));
								}
								if (object.has("SignUpOverTime")) {
									map.put("SignUpOverTime",
											object.getString("SignUpOverTime"));
								}
								if (object.has("SignUpStartTime")) {
									map.put("SignUpStartTime",
											object.getString("SignUpStartTime"));
								}
								if (object.has("Title")) {
									map.put("Title", object.getString("Title"));
								}
								if (object.has("WhichPeriod")) {
									map.put("WhichPeriod",
											object.getString("WhichPeriod"));
								}
								// Rows are added in the server's order, one per element of data,
								// even when an entry has none of the listed keys.
								list.add(map);
							}
							// Only the online first page replaces hotSalelist and records hotSaleAreaId;
							// every other call, including page 1 with Online other than 1, appends
							// to the list already held. A later page for a different area is
							// therefore appended to the list of the earlier area, and the last
							// argument of setHotSaleMessage is false for it.
							if (Online == 1 && pageIndex == 1) {
									// When Online is 1 on page 1, the list is replaced and Online
									// is recorded, and this areaId becomes the reference for the
									// area flag on later calls.
									SaleParameter.setHotSalelist(list);
									SaleParameter.Online = 1;
									hotSaleAreaId = areaId;
							} else {
									// If SaleParameter.hotSalelist is null at this point, the
									// NullPointerException lands in the inner catch and is
									// reported as a parse error.
									SaleParameter.hotSalelist.addAll(list);
							}
							// The last page index is stored on both replace and append, so the
							// caller can request pageIndex + 1 next.
							SaleParameter.hotSalePageIndex = pageIndex;
							// The final argument is true only when areaId equals the area of the
							// last online first page. For example, it is false for every call made
							// before any such page has loaded, since hotSaleAreaId starts empty.
							SaleParameter.setHotSaleMessage(true, "获取特卖活动成功",
									Online, pageIndex,
									hotSaleAreaId.equals(areaId) ? true : false);
						} else {
							// A negative count clears the list only for the online first page;
							// other pages leave the stored list as it was.
							if (Online == 1 && pageIndex == 1) {
									SaleParameter.setHotSalelist(null);
							}
							SaleParameter.setHotSaleMessage(true, "获取数据为空",
									Online, pageIndex,
									hotSaleAreaId.equals(areaId) ? true : false);
						}
					} else {
						// A 200 response whose body does not start with "(" is reported as a
						// failure, without touching the list or the counters.
						SaleParameter.setHotSaleMessage(false, "获取数据为空",
								Online, pageIndex, hotSaleAreaId.equals(areaId) ? true
										: false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// This catch covers a missing recordCount or data key, a non-numeric count,
					// and a body that lacks a brace (substring with index -1 throws).
					SaleParameter.setHotSaleMessage(false, "返回解析出错",
							Online, pageIndex,
							hotSaleAreaId.equals(areaId) ? true : false);
				}
			} else {
				// Unlike the other methods, this branch appends the numeric status code to the
				// message.
				SaleParameter.setHotSaleMessage(false, "服务器返回出错"
						+ httpResponse.getStatusLine().getStatusCode(),
						Online, pageIndex, hotSaleAreaId.equals(areaId) ? true
								: false);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// All three outer catches send the same failure message; they differ only in which
			// exception type they log.
			SaleParameter.setHotSaleMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					Online, pageIndex, hotSaleAreaId.equals(areaId) ? true : false);
		} catch (IOException e) {
			e.printStackTrace();
			SaleParameter.setHotSaleMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					Online, pageIndex, hotSaleAreaId.equals(areaId) ? true : false);
		} catch (Exception e) {
			e.printStackTrace();
			SaleParameter.setHotSaleMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					Online, pageIndex, hotSaleAreaId.equals(areaId) ? true : false);
		}
	}

	// 特卖顶部获取私人特卖车
	public static synchronized void getPrivateSale(String areaId,
			int pageIndex, int pageSize) {
		// Loads one page of private-sale series. It follows the same replace-or-append pattern as
		// getHotSale, but with no Online switch, and it uses privateSaleAreaId for the area flag.
		try {
			String uriAPI = "http://m.carsale.example/api/getPrivateList";
			HttpPost httpRequest = new HttpPost(uriAPI);
			// 添加post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageIndex", String
					.valueOf(pageIndex)));
			params.add(new BasicNameValuePair("PageSize", String
					.valueOf(pageSize)));
			params.add(new BasicNameValuePair("AreaID", areaId));
			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsale.app.android");
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 返回200，虚拟机和服务器建立了http连接表明一切是好的
			// 这时取回response的字符串
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				Log.d(TAG, strResult + "");
				// 去掉前后数据，得到JSON数据
				try {
					// There is no prefix check here. A body without "{" makes indexOf return -1,
					// substring throws, and the parse-error message is sent.
					JSONObject Ob = new JSONObject(strResult.substring(
							strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1));
					// 在结构体判断是否为空
					int num = Integer.parseInt(Ob.getString("recordCount"));
					if (num >= 0) {
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						JSONArray array = Ob.getJSONArray("data");
						// The stored total is the larger of recordCount and the rows actually
						// returned. For example, recordCount 20 with 10 rows gives 20, while
						// recordCount 3 with 5 rows gives 5.
						if (num > array.length()) {
							SaleParameter.privateSaleNum = num;
						} else {
							SaleParameter.privateSaleNum = array.length();
						}
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject object = array.getJSONObject(i);
							if (object.has("CarSeriesID")) {
								map.put("CarSeriesID",
										object.getString("CarSeriesID"));
							}
							if (object.has("SeriesName")) {
								map.put("SeriesName",
										object.getString("SeriesName"));
							}
							if (object.has("BlockID")) {
								map.put("BlockID", object.getString("BlockID"));
							}
							if (object.has("ColumnID")) {
								map.put("ColumnID",
										object.getString("ColumnID"));
							}
							if (object.has("ParentID")) {
								map.put("ParentID",
										object.getString("ParentID"));
							}
							if (object.has("Sts")) {
								map.put("Sts", object.getString("Sts"));
							}
							if (object.has("IsSell")) {
								map.put("IsSell", object.getString("IsSell"));
							}
							if (object.has("Photo")) {
								map.put("Photo", object.getString("Photo"));
							}
							if (object.has("MyOrder")) {
								map.put("MyOrder", object.getString("MyOrder"));
							}
							if (object.has("AutoHomeID")) {
								map.put("AutoHomeID",
										object.getString("AutoHomeID"));
							}
							if (object.has("Num")) {
								map.put("Num", object.getString("Num"));
							}
							if (object.has("AllBrandID")) {
								map.put("AllBrandID",
										object.getString("AllBrandID"));
							}
							if (object.has("AllBrandName")) {
								map.put("AllBrandName",
										object.getString("AllBrandName"));
							}
							list.add(map);
						}
						// Page 1 replaces the list and records the area in privateSaleAreaId; later pages
						// append. The final flag is true when areaId matches the area of the last
						// first page.
						if (pageIndex == 1) {
							SaleParameter.setPrivateSalelist(list);
							privateSaleAreaId = areaId;
						} else {
							SaleParameter.privateSalelist.addAll(list);
						}

						SaleParameter.privateSalePageIndex = pageIndex;

						SaleParameter.setPrivateSaleMessage(true, "获取私人特卖成功",
								pageIndex, privateSaleAreaId.equals(areaId) ? true
										: false);
					} else {
						// A negative count clears the list whatever the page index, unlike
						// getHotSale, which clears only on the online first page.
						SaleParameter.setPrivateSalelist(null);
						SaleParameter.setPrivateSaleMessage(true, "获取数据为空",
								pageIndex, privateSaleAreaId.equals(areaId) ? true
										: false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SaleParameter.setPrivateSaleMessage(false, "返回解析出错",
							pageIndex, privateSaleAreaId.equals(areaId) ? true : false);
				}
			} else {
				// Any non-200 status gives the same message, without the code.
				SaleParameter.setPrivateSaleMessage(false, "服务器返回出错",
						pageIndex, privateSaleAreaId.equals(areaId) ? true : false);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			SaleParameter.setPrivateSaleMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					pageIndex, privateSaleAreaId.equals(areaId) ? true : false);
		} catch (IOException e) {
			e.printStackTrace();
			SaleParameter.setPrivateSaleMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					pageIndex, privateSaleAreaId.equals(areaId) ? true : false);
		} catch (Exception e) {
			e.printStackTrace();
			SaleParameter.setPrivateSaleMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					pageIndex, privateSaleAreaId.equals(areaId) ? true : false);
		}
	}

	// 顶部私人特卖，用cookie获取用户信息
	public static synchronized void getPrivateCar(SharedPreferences spc) {
		// Fetches the signed-up brands of the current user. The request carries no form fields;
		// identity comes only from the cookie header. On success it stores a single map rather
		// than a list.
		try {
			String uriAPI = "https://m.carsale.example/api/myPrivateSignUp";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsale.app.android");
			// The cookie string is read from the given SharedPreferences through MyCookie on every
			// call, so a login that changes it is picked up on the next request.
			httpRequest.addHeader("cookie", MyCookie.getCookie(spc));
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 返回200，虚拟机和服务器建立了http连接表明一切是好的
			// 这时取回response的字符串
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				Log.d(TAG, "" + strResult);
				// 去掉前后数据，得到JSON数据
				try {
					// A body with no "{" is treated as empty data rather than as a parse error.
					if (strResult.contains("{")) {
						JSONObject ob = new JSONObject(strResult.substring(
								strResult.indexOf("{"),
								strResult.lastIndexOf("}") + 1));
						// 在结构体判断是否为空
						if (ob.has("success")
								&& ob.getString("success").equals("true")) {
							// The object is replaced by its nested data object. If data is
							// missing, getJSONObject throws and the parse-error message is sent.
							ob = ob.getJSONObject("data");
							HashMap<String, String> map = new HashMap<String, String>();
							// The keys are copied with the exact spelling the server uses, so
							// callers must read them back with these same strings.
							if (ob.has("BrandIDs")) {
								map.put("BrandIDs", ob.getString("BrandIDs"));
							}
							if (ob.has("BrnadNames")) {
								map.put("BrnadNames", ob.getString("BrnadNames"));
							}
							// The map is stored before the success message is sent, so a listener
							// reacting to the message can already read it.
							SaleParameter.setPrivateCarMap(map);
							SaleParameter.setPrivateCarMessage(true, "获取成功");
						} else {
							SaleParameter.setPrivateCarMessage(false, "数据为空");
						}
					} else {
						SaleParameter.setPrivateCarMessage(false, "数据为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
					SaleParameter.setPrivateCarMessage(false, "返回解析出错");
				}
			} else {
				SaleParameter.setPrivateCarMessage(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			SaleParameter.setPrivateCarMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			SaleParameter.setPrivateCarMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			SaleParameter.setPrivateCarMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	// 获取热卖顶部砍价
	public static synchronized void getBargain() {
		// Fetches the bargain groups. The server returns a JSON array of named groups, each with
		// its own data array, and these are flattened into two lists that run in parallel.
		try {
			String uriAPI = "http://m.carsale.example/api/Bargain";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsale.app.android");

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 返回200，虚拟机和服务器建立了http连接表明一切是好的
			// 这时取回response的字符串
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				Log.d(TAG, "Bargain:" + strResult);
				// 去掉前后数据，得到JSON数据
				try {
					// A body lacking either bracket is reported as a failure, and the stored
					// bargain lists are left as they were.
					if (strResult.contains("[") && strResult.contains("]")) {
						JSONArray array = new JSONArray(strResult.substring(
								strResult.indexOf("["),
								strResult.lastIndexOf("]") + 1));
						// An empty array clears both stored lists and is reported as a failure,
						// not as an empty success.
						if (array.length() > 0) {
							ArrayList<String> NameList = new ArrayList<String>();
							ArrayList<ArrayList<HashMap<String, String>>> Datalist = new ArrayList<ArrayList<HashMap<String, String>>>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								// Groups lacking name or data are skipped in both lists together,
								// so NameList.get(i) always labels Datalist.get(i). For example,
								// with three groups where the middle one has no name, both lists
								// have size 2.
								if (object.has("data") && object.has("name")) {
									NameList.add(object.getString("name"));
									JSONArray ar = object.getJSONArray("data");
									ArrayList<HashMap<String, String>> datalistchild = new ArrayList<HashMap<String, String>>();
									for (int j = 0; j < ar.length(); j++) {
										JSONObject ob = ar.getJSONObject(j);
										HashMap<String, String> map = new HashMap<String, String>();
										if (ob.has("CarSeriesID")) {
											map.put("CarSeriesID",
													ob.getString("CarSeriesID"));
										}
										if (ob.has("SeriesName")) {
											map.put("SeriesName",
													ob.getString("SeriesName"));
										}
										if (ob.has("minPrice")) {
											map.put("minPrice",
													ob.getString("minPrice"));
										}
										if (ob.has("maxPrice")) {
											map.put("maxPrice",
													ob.getString("maxPrice"));
										}
										if (ob.has("cnt")) {
											map.put("cnt", ob.getString("cnt"));
										}
										datalistchild.add(map);
									}
									Datalist.add(datalistchild);
								}
							}

							// Both lists are handed over together, in one call.
							SaleParameter.setbargainlist(NameList, Datalist);
							SaleParameter.setbargainMessage(true, "获取成功");
						} else {
							SaleParameter.setbargainlist(null, null);
							SaleParameter.setbargainMessage(false, "数据为空");
						}
					} else {
						SaleParameter.setbargainMessage(false, "获取失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					SaleParameter.setbargainMessage(false, "返回解析出错");
				}
			} else {
				SaleParameter.setbargainMessage(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			SaleParameter.setbargainMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			SaleParameter.setbargainMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			SaleParameter.setbargainMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	// 热卖回顾，listview
	public static synchronized void getActivityReview(String currentAreaId,
			int pageIndex, int pageSize, String areaID, String brandID,
			String monthStr) {
		// Loads one page of the activity review list, filtered by areaID, brandID and monthStr,
		// which are sent as form fields. Page 1 replaces the stored list and later pages append,
		// as in the other paged methods.
		try {
			String uriAPI = "http://m.carsale.example/api/getHistoryActivityList";
			HttpPost httpRequest = new HttpPost(uriAPI);
			// 添加post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pageIndex", String
					.valueOf(pageIndex)));
			params.add(new BasicNameValuePair("PageSize", String
					.valueOf(pageSize)));
			params.add(new BasicNameValuePair("areaID", areaID));
			params.add(new BasicNameValuePair("brandID", brandID));
			params.add(new BasicNameValuePair("monthStr", monthStr));
			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsale.app.android");
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 返回200，虚拟机和服务器建立了http连接表明一切是好的
			// 这时取回response的字符串
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				Log.d(TAG, strResult + "");
				// 去掉前后数据，得到JSON数据
				try {
					JSONObject Ob = new JSONObject(strResult.substring(
							strResult.indexOf("{"),
							strResult.lastIndexOf("}") + 1));
					// 在结构体判断是否为空
					int num = Integer.parseInt(Ob.getString("recordCount"));
					// Here the count is stored as recordCount itself, with no comparison against
					// the number of rows returned.
					if (num >= 0) {
						SaleParameter.activityReviewNum = num;
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						JSONArray array = Ob.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject object = array.getJSONObject(i);
							if (object.has("Guid")) {
								map.put("Guid", object.getString("Guid"));
							}
							if (object.has("Number")) {
								map.put("Number", object.getString("Number"));
							}
							if (object.has("PicUrl")) {
								map.put("PicUrl", object.getString("PicUrl"));
							}
							if (object.has("Title")) {
								map.put("Title", object.getString("Title"));
							}
							if (object.has("SalesTitle")) {
								map.put("SalesTitle",
										object.getString("SalesTitle"));
							}
							if (object.has("ActivityTime")) {
								map.put("ActivityTime",
										object.getString("ActivityTime"));
							}
							if (object.has("WhichPeriod")) {
								map.put("WhichPeriod",
										object.getString("WhichPeriod"));
							}
							list.add(map);
						}
						// The list is replaced only on page 1. If page 2 arrives while
						// activityReviewlist is null, addAll throws and the failure is reported as
						// a parse error.
						if (pageIndex == 1) {
							SaleParameter.setActivityReviewlist(list);
						} else {
							SaleParameter.activityReviewlist.addAll(list);
						}
						SaleParameter.activityReviewPageIndex = pageIndex;
						SaleParameter.setActivityReviewMessage(true, "获取热卖回顾成功",
								pageIndex);
					} else {
						// A negative count clears the list whatever the page index, and the result
						// is still reported as a success with the empty-data message.
						SaleParameter.setActivityReviewlist(null);
						SaleParameter.setActivityReviewMessage(true, "获取数据为空",
								pageIndex);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SaleParameter.setActivityReviewMessage(false, "返回解析出错",
							pageIndex);
				}
			} else {
				SaleParameter.setActivityReviewMessage(false, "服务器返回出错",
						pageIndex);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			SaleParameter.setActivityReviewMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					pageIndex);
		} catch (IOException e) {
			e.printStackTrace();
			SaleParameter.setActivityReviewMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					pageIndex);
			Log.d(TAG, "test");
		} catch (Exception e) {
			e.printStackTrace();
			SaleParameter.setActivityReviewMessage(false, "无法访问到服务器，请检查网络或联系管理员",
					pageIndex);
		}
	}

	// 热卖回顾，车型等高级搜索
	public static synchronized void getActivityReviewAdvancedSearch(
			String searchType) {
		// Fetches the option lists for the review filters. searchType selects the keys read from
		// each entry and which of the three SaleParameter lists receives the rows.
		try {
			String uriAPI = "http://m.carsale.example/api/AdvancedSearch";
			HttpPost httpRequest = new HttpPost(uriAPI);
			// 添加post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("searchType", searchType));
			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsale.app.android");

			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);
			// 返回200，虚拟机和服务器建立了http连接表明一切是好的
			// 这时取回response的字符串
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());
				Log.d(TAG, strResult + "");
				// 去掉前后数据，得到JSON数据
				try {
					// The array is taken from the first "[" to the last "]", so any wrapper around
					// it is dropped.
					if (strResult.contains("[") && strResult.contains("]")) {
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						// This total of every entry's Num becomes the count of the summary row
						// placed first in the list.
						int num = 0;
						JSONArray array = new JSONArray(strResult.substring(
								strResult.indexOf("["),
								strResult.lastIndexOf("]") + 1));
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// Matching uses the exact strings area, car and month. For any other
							// searchType each entry adds an empty map, and none of the three lists
							// is changed.
							if (searchType.equals("area")) {
								if (ob.has("AreaID")) {
									map.put("AreaID", ob.getString("AreaID"));
								}
								if (ob.has("AreaName")) {
									map.put("AreaName",
											ob.getString("AreaName"));
								}
								if (ob.has("Prefix")) {
									map.put("Prefix", ob.getString("Prefix"));
								}

								if (ob.has("Num")) {
									map.put("Num", ob.getString("Num"));
									// Num is trimmed and then summed. An unparsable Num is logged
									// and skipped, while its raw text stays in the row. For
									// example, Num values "3", " 5" and "x" give a total of 8.
									try {
										num += Integer.parseInt(ob.getString(
												"Num").trim());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							} else if (searchType.equals("car")) {
								if (ob.has("BrandName")) {
									map.put("BrandName",
											ob.getString("BrandName"));
								}
								if (ob.has("CarBrandKindID")) {
									map.put("CarBrandKindID",
											ob.getString("CarBrandKindID"));
								}
								if (ob.has("Prefix")) {
									map.put("Prefix", ob.getString("Prefix"));
								}

								if (ob.has("Num")) {
									map.put("Num", ob.getString("Num"));
									try {
										num += Integer.parseInt(ob.getString(
												"Num").trim());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							} else if (searchType.equals("month")) {
								if (ob.has("RegTime")) {
									map.put("RegTime", ob.getString("RegTime"));
								}
								if (ob.has("Num")) {
									map.put("Num", ob.getString("Num"));
									try {
										num += Integer.parseInt(ob.getString(
												"Num").trim());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// Rows are added for every entry, so the list's size equals the array
							// length.
							list.add(map);

						}
						// Only a non-empty result changes a stored list; an empty array leaves the
						// previous options in place and reports a failure.
						if (!list.isEmpty()) {
							HashMap<String, String> mapnum = new HashMap<String, String>();
							mapnum.put("Num", String.valueOf(num));
							if (searchType.equals("area")) {
								mapnum.put("Title", "所有区域");
								// The list is cleared, then the summary row is added, then the
								// entries, so index 0 is always the all-items row and index i+1 is
								// entry i.
								SaleParameter.ARareaList.clear();
								SaleParameter.ARareaList.add(mapnum);
								SaleParameter.ARareaList.addAll(list);
							} else if (searchType.equals("car")) {
								mapnum.put("Title", "所有品牌");
								SaleParameter.ARcarList.clear();
								SaleParameter.ARcarList.add(mapnum);
								SaleParameter.ARcarList.addAll(list);
							} else if (searchType.equals("month")) {
								// The month title embeds the number of month entries; for example,
								// 6 entries put the count 6 in the title.
								mapnum.put("Title", "最近" + list.size() + "个月");
								SaleParameter.ARmonthList.clear();
								SaleParameter.ARmonthList.add(mapnum);
								SaleParameter.ARmonthList.addAll(list);
							}

							// The success message follows the list update for whichever of the
							// three lists was filled.
							SaleParameter.setARAdvancedSearchMessage(true,
									"获取成功");
						} else {
							SaleParameter
									.setARAdvancedSearchMessage(false, "数据为空");
						}
					} else {
						SaleParameter.setARAdvancedSearchMessage(false, "数据为空");
					}
				} catch (Exception e) {
					e.printStackTrace();
					SaleParameter.setARAdvancedSearchMessage(false, "返回解析出错");
				}
			} else {
				SaleParameter.setARAdvancedSearchMessage(false, "服务器返回出错");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			SaleParameter.setARAdvancedSearchMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			SaleParameter.setARAdvancedSearchMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e) {
			e.printStackTrace();
			SaleParameter.setARAdvancedSearchMessage(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}
}
