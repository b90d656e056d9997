/*
 * Fetches the detail of one activity by its Guid and spreads the JSON reply over the static
 * holders in SaleDetailParameter. The top-level fields go into a string map, and the Dealer and
 * datalist arrays become lists of maps. The ICallBack listener gets only a flag and a message, so
 * it must read the data from SaleDetailParameter once called. Clients bind, take the instance from
 * MyBinder.getService, and call setOnBackListener before getHotSaleDetail, because every outcome
 * calls icallback directly without a null check. The request is synchronized and blocks the
 * calling thread until the reply has been parsed.
 */
package com.my.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.file.MySSLwebControl;
import com.my.parameter.SaleDetailParameter;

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

public class HotSaleDetailService extends Service {
	private static String TAG = "HotSaleDetailService";
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	//set回调接口
	public interface ICallBack {
		public void onGetHotSaleDetail(boolean isok,String msg);
	}
	/**
	 * Holds a single listener, and each setOnBackListener call replaces it.
	 */
	ICallBack icallback = null;
	public void setOnBackListener(ICallBack back){
		this.icallback = back;
	}

	/**
	 * Gives a client bound from the same process direct access to this service instance.
	 */
	public class MyBinder extends Binder{
		public HotSaleDetailService getService(){
			return HotSaleDetailService.this;
		}
	}
	private final IBinder binder = new MyBinder();
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Posts guid as the Guid form field and carries areaid inside the cookie header. Success,
	 * empty data, parse errors, HTTP errors and network errors each end in one onGetHotSaleDetail
	 * call.
	 */
	public synchronized void getHotSaleDetail(String guid, String areaid, String areaname){
		try {
			String uriAPI = "http://m.carsite.example/api/getActivityDetail";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Guid", guid));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpRequest.addHeader("useragent", "carsite.app.android");
			// Builds the cookie from areaid, so areaid "12" gives areaid=12;areaname=AppAreaname.
			httpRequest.addHeader("cookie", "areaid="+areaid+";"+"areaname=AppAreaname");
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient()
					.execute(httpRequest);


			// When the status is not 200, the code is appended to the message, so 500 yields a
			// message ending in ":500".
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG,  strResult);
				try{
					// When the body has no "{", the else branch empties the stored map and reports
					// empty data. The two stored lists are left as they were.
					if (strResult.contains("{")) {
						// Parses only the span from the first "{" to the last "}", so text before
						// or after the JSON is ignored.
						JSONObject Ob = new JSONObject(strResult.substring(strResult.indexOf("{"),strResult.lastIndexOf("}")+1));

						// Each field is copied as text only if its key is present, so readers of
						// the map get null for any absent key. Nested values such as Dealer and
						// datalist are stored here as their raw JSON text as well.
						HashMap<String, String> map = new HashMap<String, String>();
						if (Ob.has("ActivityID")) {
							map.put("ActivityID", Ob.getString("ActivityID"));
						}
						if (Ob.has("Guid")) {
							map.put("Guid", Ob.getString("Guid"));
						}
						if (Ob.has("ActivityType")) {
							map.put("ActivityType", Ob.getString("ActivityType"));
						}
						if (Ob.has("Title")) {
							map.put("Title",Ob.getString("Title"));
						}
						if (Ob.has("SignUpStartTime")) {
							map.put("SignUpStartTime",Ob.getString("SignUpStartTime"));
						}
						if (Ob.has("SignUpOverTime")) {
							map.put("SignUpOverTime", Ob.getString("SignUpOverTime"));
						}
						if (Ob.has("SignUpType")) {
							map.put("SignUpType", Ob.getString("SignUpType"));
						}
						if (Ob.has("ActivityTime")) {
							map.put("ActivityTime", Ob.getString("ActivityTime"));
						}
						if (Ob.has("ActivityTimeOver")) {
							map.put("ActivityTimeOver",Ob.getString("ActivityTimeOver"));
						}
						if (Ob.has("Price")) {
							map.put("Price", Ob.getString("Price"));
						}
						if (Ob.has("Tel")) {
							map.put("Tel",Ob.getString("Tel"));
						}
						if (Ob.has("Reward")) {
							map.put("Reward", Ob.getString("Reward"));
						}
						if (Ob.has("BrandName")) {
							map.put("BrandName",Ob.getString("BrandName"));
						}
						if (Ob.has("OfferPrice")) {
							map.put("OfferPrice", Ob.getString("OfferPrice"));
						}
						if (Ob.has("MarketPrice")) {
							map.put("MarketPrice", Ob.getString("MarketPrice"));
						}
						if (Ob.has("Tags")) {
							map.put("Tags", Ob.getString("Tags"));
						}
						if (Ob.has("Sts")) {
							map.put("Sts", Ob.getString("Sts"));
						}
						if (Ob.has("RegTime")) {
							map.put("RegTime", Ob.getString("RegTime"));
						}
						if (Ob.has("SalesTitle")) {
							map.put("SalesTitle", Ob.getString("SalesTitle"));
						}
						if (Ob.has("PicUrl")) {
							map.put("PicUrl", Ob.getString("PicUrl"));
						}
						if (Ob.has("Number")) {
							map.put("Number", Ob.getString("Number"));
						}
						if (Ob.has("Hits")) {
							map.put("Hits", Ob.getString("Hits"));
						}
						if (Ob.has("logo")) {
							map.put("logo", Ob.getString("logo"));
						}
						if (Ob.has("DataHotCar")) {
							map.put("DataHotCar", Ob.getString("DataHotCar"));
						}
						if (Ob.has("WhichPeriod")) {
							map.put("WhichPeriod", Ob.getString("WhichPeriod"));
						}
						if (Ob.has("MyOrder")) {
							map.put("MyOrder", Ob.getString("MyOrder"));
						}
						if (Ob.has("CreateUser")) {
							map.put("CreateUser", Ob.getString("CreateUser"));
						}
						if (Ob.has("LastTime")) {
							map.put("LastTime",Ob.getString("LastTime"));
						}
						if (Ob.has("LastUser")) {
							map.put("LastUser",Ob.getString("LastUser"));
						}
						if (Ob.has("MobileTitle")) {
							map.put("MobileTitle", Ob.getString("MobileTitle"));
						}
						if (Ob.has("AllCount")) {
							map.put("AllCount", Ob.getString("AllCount"));
						}
						if (Ob.has("ActivityContent")) {
							map.put("ActivityContent", Ob.getString("ActivityContent"));
						}
						if (Ob.has("ActivityAreas")) {
							map.put("ActivityAreas", Ob.getString("ActivityAreas"));
						}
						if (Ob.has("Pressing")) {
							map.put("Pressing", Ob.getString("Pressing"));
						}
						/*"Dealer":
                            [
                                {
                                    "Lng":
                                    "Lat":
                                    ...
                                },
                                {

                                    "Lng":
                                    "Lat":
                                    ...
                                }
                                ...
                            ]*/
						if (Ob.has("Dealer")) {
							// Dealer is kept as raw text in the map and also parsed into a list.
							// Only the part between the first "[" and the last "]" is parsed, and
							// each element keeps up to six keys. If the value holds no "[", or any
							// element is not an object, no list is stored for this call.
							// SaleDetailParameter then keeps whatever list it held before.
							map.put("Dealer", Ob.getString("Dealer"));
							try{
								String dealer = Ob.getString("Dealer");
								if (dealer.contains("[")) {
									ArrayList<HashMap<String, String>> dlist = new ArrayList<HashMap<String,String>>();
									JSONArray dar = new JSONArray(dealer.substring(dealer.indexOf("["), dealer.lastIndexOf("]")+1));
									for (int i = 0; i < dar.length(); i++) {
										JSONObject dob = dar.getJSONObject(i);
										HashMap<String, String> dmap = new HashMap<String, String>();
										if (dob.has("Lng")) {
											dmap.put("Lng", dob.getString("Lng"));
										}
										if (dob.has("Lat")) {
											dmap.put("Lat", dob.getString("Lat"));
										}
										if (dob.has("Tel")) {
											dmap.put("Tel", dob.getString("Tel"));
										}
										if (dob.has("DealerName")) {
											dmap.put("DealerName", dob.getString("DealerName"));
										}
										if (dob.has("DealerID")) {
											dmap.put("DealerID", dob.getString("DealerID"));
										}
										if (dob.has("Address")) {
											dmap.put("Address", dob.getString("Address"));
										}
										dlist.add(dmap);
									}
									SaleDetailParameter.setHSDDealerlist(dlist);//放到参数类中
								}

							}catch (Exception e){
								e.printStackTrace();
							}
						}else {
							// An absent Dealer key sets the list to null, so readers do not see
							// the dealers of a previous activity.
							SaleDetailParameter.setHSDDealerlist(null);
						}
                        /*"datalist":
                                [
                                {
                                    "Guid":
                                    "Title":
                                    "Number":
                                    "ActivityTime":
                                    "WhichPeriod":
                                    ...
                                },
                                {
                                "Guid":
                                    "Title":
                                    "Number":
                                    "ActivityTime":
                                    "WhichPeriod":
                                    ...
                                },
                                ...
                        ]*/
						if (Ob.has("datalist")) {
							// Follows the same pattern as Dealer: raw text goes into the map, and
							// a parsed list of entries keeps only Guid, Title, Number,
							// ActivityTime and WhichPeriod. A malformed array is caught here and
							// leaves the earlier list in place.
							map.put("datalist", Ob.getString("datalist"));
							try{
								String datalist = Ob.getString("datalist");
								if (datalist.contains("[")) {
									ArrayList<HashMap<String, String>> dlist = new ArrayList<HashMap<String,String>>();
									JSONArray dar = new JSONArray(datalist.substring(datalist.indexOf("["), datalist.lastIndexOf("]")+1));
									for (int i = 0; i < dar.length(); i++) {
										JSONObject dob = dar.getJSONObject(i);
										HashMap<String, String> dmap = new HashMap<String, String>();
										if (dob.has("Guid")) {
											dmap.put("Guid", dob.getString("Guid"));
										}
										if (dob.has("Title")) {
											dmap.put("Title", dob.getString("Title"));
										}
										if (dob.has("Number")) {
											dmap.put("Number", dob.getString("Number"));
										}
										if (dob.has("ActivityTime")) {
											dmap.put("ActivityTime", dob.getString("ActivityTime"));
										}
										if (dob.has("WhichPeriod")) {
											dmap.put("WhichPeriod", dob.getString("WhichPeriod"));
										}
										dlist.add(dmap);
									}
									SaleDetailParameter.setHSDdatalistlist(dlist);//放到参数类中
								}

							}catch (Exception e){
								e.printStackTrace();
							}
						}else {
							// An absent datalist key sets the stored list to null, so no entries
							// from a previous activity remain.
							SaleDetailParameter.setHSDdatalistlist(null);
						}
						// The map is stored after both lists, so when the success callback fires
						// all three are in place. Errors inside the nested arrays never stop the
						// map from being stored or the success from being reported.
						SaleDetailParameter.setHSDmap(map);


						icallback.onGetHotSaleDetail(true, "获取成功");
					}else {
						// Empties the map object currently held in SaleDetailParameter.HSDmap in
						// place and does not replace it with a new one.
						SaleDetailParameter.HSDmap.clear();
						icallback.onGetHotSaleDetail(false, "返回数据为空");
					}
				}catch (Exception e){
					e.printStackTrace();
					icallback.onGetHotSaleDetail(false, "返回解析出错");
				}
			}else {
				icallback.onGetHotSaleDetail(false, "服务器返回出错:"+httpResponse.getStatusLine().getStatusCode());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			icallback.onGetHotSaleDetail(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (IOException e) {
			e.printStackTrace();
			icallback.onGetHotSaleDetail(false, "无法访问到服务器，请检查网络或联系管理员");
		} catch (Exception e){
			e.printStackTrace();
			icallback.onGetHotSaleDetail(false, "无法访问到服务器，请检查网络或联系管理员");
		}


	}

	
}
