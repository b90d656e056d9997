/*
 * A bound Android service that posts form requests to a remote car-deal API through a client from
 * MySSLwebControl, parses the JSON replies into string maps and lists, and stores them in static
 * fields of SaleDetailParameter and SaleParameter. A client binds, gets the instance from
 * MyBinder.getService(), registers an ICallBack with setOnBackListener, then calls one of the
 * three fetch methods. Each fetch method is synchronized on the service, so only one runs at a
 * time, and it blocks the calling thread for the whole request. Every fetch method reports its
 * outcome through the matching callback method, with a success flag and a message text.
 */
package com.my.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.file.MySSLwebControl;
import com.my.parameter.SaleDetailParameter;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only instance state is the callback and the binder, so parsed results reach the rest of the
 * app through the static parameter classes rather than through this object.
 */
public class ActivityReviewDetailService extends Service {
	private static String TAG="ActivityReviewDetailService";
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	/**
	 * Created once per service instance and handed back on every bind, so all bound clients share
	 * the same service object and the same callback slot.
	 */
	private final IBinder binder = new MyBinder();
	public class MyBinder extends Binder {
		/**
		 * Returns the outer service itself, so a client in the same process can call the fetch
		 * methods directly once it casts the IBinder to MyBinder.
		 */
		public ActivityReviewDetailService getService() {
			return ActivityReviewDetailService.this;
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}


	
	/**临时Callback*/
	ICallBack icallback = null;
	
	/**Service提供的Callback接口*/
	public interface ICallBack {
		/**
		 * One method per fetch operation; the boolean tells success, and the string carries the
		 * text to show the user.
		 */
		void onActivityReviewDetail(boolean isSucess,String msg);
		void onGetCar(boolean isSucess,String msg);
		void onGetBargainSeriesData(boolean isSucess,String msg);
	}
	/**提供给外部调这个方法来设置Callback*/
	public void setOnBackListener(ICallBack icallback){
		this.icallback = icallback;
	}
	
	/**获取历史活动详情**/
	public  synchronized void getActivityReviewDetail(String Guid,String areaid,String areaname){
		try {
			  String uriAPI = "http://m.autodeal.example/api/getHistoryActivityDetail";
		      HttpPost httpRequest =new HttpPost(uriAPI);
		      List<NameValuePair> params=new ArrayList<NameValuePair>(); 
		      params.add(new BasicNameValuePair("Guid", Guid));
		      params.add(new BasicNameValuePair("areaid", areaid));
		      params.add(new BasicNameValuePair("areaname", areaname));
		
		      // The form body is encoded as UTF-8 so that non-ASCII area names are sent intact.
		      httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		      httpRequest.addHeader("useragent", "autodeal.app.android");
		      // The cookie carries the real areaid, but its areaname part is a fixed literal; the
		      // real area name travels only in the form body.
		      httpRequest.addHeader("cookie", "areaid="+areaid+";areaname=AppAreaname");
		      HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
		      // Any status other than 200 skips parsing entirely and reports a server error.
		      if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
		       String strResult = EntityUtils.toString(httpResponse.getEntity());
		       Log.d(TAG, strResult);
		       try {
		    	   if (strResult.contains("{")) {
		    		   // Keeps only the text from the first '{' to the last '}', so wrapping text
		    		   // is dropped; for example "cb({\"Title\":\"A\"});" becomes {"Title":"A"}.
		    		   JSONObject Ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}")+1));
		    		   // Only keys present in the reply are copied, so a missing field is absent
		    		   // from the map rather than an empty string; getString turns numbers into
		    		   // text, e.g. 12 becomes "12".
		    		   HashMap<String, String> map = new HashMap<String, String>();
		    		   if (Ob.has("HistoryActivityID")) {
						map.put("HistoryActivityID", Ob.getString("HistoryActivityID"));
					}
					if (Ob.has("ActivityID")) {
						map.put("ActivityID", Ob.getString("ActivityID"));
					}
					if (Ob.has("Guid")) {
						map.put("Guid", Ob.getString("Guid"));
					}
					if (Ob.has("SalesTitle")) {
						map.put("SalesTitle", Ob.getString("SalesTitle"));
					}
					if (Ob.has("Title")) {
						map.put("Title", Ob.getString("Title"));
					}
					if (Ob.has("PicUrl")) {
						map.put("PicUrl", Ob.getString("PicUrl"));
					}
					if (Ob.has("Sts")) {
						map.put("Sts", Ob.getString("Sts"));
					}
					if (Ob.has("ActivityTime")) {
						map.put("ActivityTime", Ob.getString("ActivityTime"));
					}
					if (Ob.has("RegTime")) {
						map.put("RegTime", Ob.getString("RegTime"));
					}
					if (Ob.has("Number")) {
						map.put("Number", Ob.getString("Number"));
					}
					if (Ob.has("Hits")) {
						map.put("Hits", Ob.getString("Hits"));
					}
					if (Ob.has("LastTime")) {
						map.put("LastTime", Ob.getString("LastTime"));
					}
					if (Ob.has("LastUser")) {
						map.put("LastUser", Ob.getString("LastUser"));
					}
					if (Ob.has("ActivityContent")) {
						map.put("ActivityContent", Ob.getString("ActivityContent"));
					}
					if (Ob.has("Click")) {
						map.put("Click", Ob.getString("Click"));
					}
					if (Ob.has("CreateUser")) {
						map.put("CreateUser", Ob.getString("CreateUser"));
					}
					if (Ob.has("WhichPeriod")) {
						map.put("WhichPeriod", Ob.getString("WhichPeriod"));
					}
					
					if (Ob.has("datalist")) {
						// The raw "datalist" text is kept in the map as well, in addition to the
						// parsed row list built below.
						map.put("datalist", Ob.getString("datalist"));
						try {
							   String datalist=Ob.getString("datalist");
								// When the text has no '[' the setter below is not called, so the
								// static row list keeps whatever an earlier call stored.
								if (datalist.contains("[")) {
									ArrayList<HashMap<String, String>> dlist=new ArrayList<HashMap<String,String>>();
									JSONArray dar=new JSONArray(datalist.substring(datalist.indexOf("["), datalist.lastIndexOf("]")+1));
										for(int i=0;i<dar.length();i++){
											   JSONObject dob=dar.getJSONObject(i);
											   HashMap<String, String> dmap=new HashMap<String, String>();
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
										// The list is stored only after every row parses; a
										// failure part-way is caught below and leaves the earlier
										// value in place.
										SaleDetailParameter.setARDdatalistlist(dlist);
										}
								} catch (Exception e) {
									e.printStackTrace();
								}
					}else {
						// When the reply has no "datalist" key at all, the stored list is set to
						// null, so rows from an earlier call do not remain.
						SaleDetailParameter.setARDdatalistlist(null);
					}
					// Same pattern as "datalist", but with the image, series, link and type keys,
					// stored through setARDactdatalist.
					if (Ob.has("actdata")) {
						map.put("actdata", Ob.getString("actdata"));
						try {
							String actdata=Ob.getString("actdata");
							Log.d(TAG,actdata);
							if (actdata.contains("[")) {
								ArrayList<HashMap<String, String>> dlist=new ArrayList<HashMap<String,String>>();
								JSONArray dar=new JSONArray(actdata.substring(actdata.indexOf("["), actdata.lastIndexOf("]")+1));
								for(int i=0;i<dar.length();i++){
									JSONObject dob=dar.getJSONObject(i);
									HashMap<String, String>dmap=new HashMap<String, String>();
									if (dob.has("PicUrl")) {
										dmap.put("PicUrl", dob.getString("PicUrl"));
									}
									if (dob.has("CarSeriesID")) {
										dmap.put("CarSeriesID", dob.getString("CarSeriesID"));
									}
									if (dob.has("Guid")) {
										dmap.put("Guid", dob.getString("Guid"));
									}
									if (dob.has("Title")) {
										dmap.put("Title", dob.getString("Title"));
									}
									if (dob.has("link")) {
										dmap.put("link", dob.getString("link"));
									}
									if (dob.has("f_type")) {
										dmap.put("f_type", dob.getString("f_type"));
									}
									if (dob.has("f_count")) {
										dmap.put("f_count", dob.getString("f_count"));
									}
									dlist.add(dmap);
								}
								SaleDetailParameter.setARDactdatalist(dlist);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						SaleDetailParameter.setARDactdatalist(null);
					}
			      // The top-level map is stored only after both row lists are handled, and success
			      // is reported last.
			      SaleDetailParameter.setARDmap(map);
			      icallback.onActivityReviewDetail(true, "获取成功");
				}else {
					// A reply with no '{' clears the map stored by earlier calls before the
					// failure is reported.
					SaleDetailParameter.ARDmap.clear();
					icallback.onActivityReviewDetail(false, "返回数据为空");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reached when the top-level object itself cannot be parsed or read.
				icallback.onActivityReviewDetail(false, "返回解析出错");
			}
		      
		  }else {
			 icallback.onActivityReviewDetail(false, "服务器返回出错");
		  }
		  } catch (ClientProtocolException e) {
			  e.printStackTrace();
			  icallback.onActivityReviewDetail(false, "无法访问到服务器，请检查网络或联系管理员");
		  } catch (IOException e) {
			  e.printStackTrace();
			  icallback.onActivityReviewDetail(false, "无法访问到服务器，请检查网络或联系管理员");
		  }catch (Exception e) {
				e.printStackTrace();
			  icallback.onActivityReviewDetail(false, "无法访问到服务器，请检查网络或联系管理员");
		    }
	}
	/**获取车型*/
	public  synchronized void getCar(String ids,String Num){
		try {
			  String uriAPI = "http://m.autodeal.example/api/carget";
		      HttpPost httpRequest =new HttpPost(uriAPI);
		      List<NameValuePair> params=new ArrayList<NameValuePair>(); 
		      params.add(new BasicNameValuePair("depth", String.valueOf(3)));
		      params.add(new BasicNameValuePair("pid", null));
		      params.add(new BasicNameValuePair("ids", ids));
		      params.add(new BasicNameValuePair("child", String.valueOf(false)));
		      
		      httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		      httpRequest.addHeader("useragent", "autodeal.app.android");
		      HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
		      if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
		       String strResult = EntityUtils.toString(httpResponse.getEntity());
		       Log.d(TAG, strResult);
		       try {
		    	   if (strResult.contains("[")) {
		    		   JSONArray AR = new JSONArray(strResult.substring(strResult.indexOf("["), strResult.lastIndexOf("]")+1));
		    		   // Only the first element of the array is used; any further entries are
		    		   // ignored.
		    		   if (AR.length()>0) {
		    			   String carid = null;
		    			   String carname = null;
		    			   String carpid = null;
		    			   String carpname = null;
		    			   JSONObject ob = AR.getJSONObject(0);
		    			   if (ob.has("id")) {
		    				   carid = ob.getString("id");
						}
		    			   if (ob.has("name")) {
		    				   carname = ob.getString("name");
						}
		    			   if (ob.has("pid")) {
		    				   carpid = ob.getString("pid");
						}
						if (ob.has("dep")) {
							// The second request is made only when "dep" is "3" after trimming;
							// any other value, or a missing "dep", is reported as empty data.
							if (ob.getString("dep").trim().equals("3")) {
								 try {
									 String parentUriAPI = "http://m.autodeal.example/api/carget";
								      HttpPost parentRequest =new HttpPost(parentUriAPI);
								      List<NameValuePair> parentParams = new ArrayList<NameValuePair>(); 
								      parentParams.add(new BasicNameValuePair("depth", String.valueOf(2)));
								      parentParams.add(new BasicNameValuePair("pid", null));
								      // The parent id read from the first reply becomes the ids of
								      // the second request, and depth drops from 3 to 2 to reach
								      // the brand level.
								      parentParams.add(new BasicNameValuePair("ids", carpid));
								      parentParams.add(new BasicNameValuePair("child", String.valueOf(false)));
								      
								      parentRequest.setEntity(new UrlEncodedFormEntity(parentParams, HTTP.UTF_8));
								      parentRequest.addHeader("useragent", "autodeal.app.android");
								      HttpResponse parentResponse = MySSLwebControl.getNewHttpClient().execute(parentRequest);
								      if(parentResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
								       String parentResult = EntityUtils.toString(parentResponse.getEntity());
								       Log.d(TAG, parentResult);
								       try {
								    	   if (parentResult.contains("[")) {
								    		   JSONArray parentArray = new JSONArray(parentResult.substring(parentResult.indexOf("["), parentResult.lastIndexOf("]")+1));
								    		   if (parentArray.length()>0) {
								    			   JSONObject parentOb = parentArray.getJSONObject(0);
								    			   // If the parent has no "name", carpname stays null
								    			   // and is still written to the map below; the same
								    			   // holds for any missing id, name or pid from the
								    			   // first reply.
								    			   if (parentOb.has("name")) {
								    				   carpname = parentOb.getString("name");
												}
								    			   HashMap<String, String> map = new HashMap<String, String>();
													map.put("Num", Num);
													map.put("CarSeriesID", carid);
													map.put("SeriesName", carname);
													map.put("AllBrandID", carpid);
													map.put("AllBrandName", carpname);
													// putAll merges into the existing map, so these five
													// keys are overwritten while any other keys already
													// there are kept.
													SaleDetailParameter.PSDselectMap.putAll(map);
													
													icallback.onGetCar(true, "获取成功");
											}else {
												icallback.onGetCar(false, "返回数据为空");
											}
									}else {
										icallback.onGetCar(false, "返回数据为空");
									}
								} catch (Exception e) {
									e.printStackTrace();
									icallback.onGetCar(false, "返回解析出错");
								}
								      
								  }else {
									 icallback.onGetCar(false, "服务器返回出错");
								  }
								  } catch (ClientProtocolException e) {
									  e.printStackTrace();
									  icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
								  } catch (IOException e) {
									  e.printStackTrace();
									  icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
								  }catch (Exception e) {
										e.printStackTrace();
										icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
								    }
							}else {
								icallback.onGetCar(false, "返回数据为空");
							}
						}else {
							icallback.onGetCar(false, "返回数据为空");
						}
		    		   }else {
		    			   icallback.onGetCar(false, "返回数据为空");
					}
					}else {
						icallback.onGetCar(false, "返回数据为空");
				}
			} catch (Exception e) {
				e.printStackTrace();
				icallback.onGetCar(false, "返回解析出错");
			}
		      
		  }else {
			 icallback.onGetCar(false, "服务器返回出错");
		  }
		  } catch (ClientProtocolException e) {
			  e.printStackTrace();
			  icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		  } catch (IOException e) {
			  e.printStackTrace();
			  icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		  }catch (Exception e) {
				e.printStackTrace();
				icallback.onGetCar(false, "无法访问到服务器，请检查网络或联系管理员");
		    }
	}
	/**获得特价车型客户端API**/
	public  synchronized void getBargainSeriesData(String SeriesID){
		try {
			  String uriAPI = "http://m.autodeal.example/api/BargainSeriesData";
		      HttpPost httpRequest =new HttpPost(uriAPI);
		      List<NameValuePair> params=new ArrayList<NameValuePair>(); 
		      params.add(new BasicNameValuePair("SeriesID", SeriesID));
		      httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		      httpRequest.addHeader("useragent", "autodeal.app.android");
		      HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
		      if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
		       String strResult = EntityUtils.toString(httpResponse.getEntity());
		       Log.d(TAG, strResult+"");
		       try {
		    	   // Both brackets must be present before the text between the first '[' and the
		    	   // last ']' is parsed as an array.
		    	   if (strResult.contains("[")&&strResult.contains("]")) {
		    		   JSONArray array = new JSONArray(strResult.substring(strResult.indexOf("["), strResult.lastIndexOf("]")+1));
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject ob = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							if (ob.has("CarSeriesID")) {
								map.put("CarSeriesID", ob.getString("CarSeriesID"));
							}
							if (ob.has("SeriesName")) {
								map.put("SeriesName", ob.getString("SeriesName"));
							}
							if (ob.has("minPrice")) {
								map.put("minPrice", ob.getString("minPrice"));
							}
							if (ob.has("maxPrice")) {
								map.put("maxPrice", ob.getString("maxPrice"));
							}
							if (ob.has("cnt")) {
								map.put("cnt", ob.getString("cnt"));
							}
							list.add(map);
						}
						// An empty array is reported as a failure and returns early, so the
						// previously stored bargain list is left unchanged.
						if (list.isEmpty()) {
							icallback.onGetBargainSeriesData(false, "数据为空");
							return;
						}
						// The list is replaced only when it has at least one row, and only then is
						// success reported.
						SaleParameter.setbargainCarList(list);
						icallback.onGetBargainSeriesData(true, "获取成功");
					}else {
						icallback.onGetBargainSeriesData(false, "获取失败");
					}
			} catch (Exception e) {
				e.printStackTrace();
				icallback.onGetBargainSeriesData(false, "返回解析出错");
			}
		      
		  }else {
			 icallback.onGetBargainSeriesData(false, "服务器返回出错");
		  }
		  } catch (ClientProtocolException e) {
			  e.printStackTrace();
			  icallback.onGetBargainSeriesData(false, "无法访问到服务器，请检查网络或联系管理员");
		  } catch (IOException e) {
			  e.printStackTrace();
			  icallback.onGetBargainSeriesData(false, "无法访问到服务器，请检查网络或联系管理员");
		  }catch (Exception e) {
				e.printStackTrace();
			  icallback.onGetBargainSeriesData(false, "无法访问到服务器，请检查网络或联系管理员");
		    }
	}
}
