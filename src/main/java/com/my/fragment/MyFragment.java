/*
 * Builds the account screen: it inflates the layout, fills name, balance and message badge from
 * the shared info map, and opens a separate activity for each row tapped. On each resume it reads
 * the stored phone number; without one it shows the login prompt, otherwise it runs a background
 * task that refreshes user info with the saved cookie, or logs in again with the stored phone and
 * password first. A successful info load chains a third task that counts sale reminders and sets
 * the reminder row text. The field saleRemindNum is written on the background thread and read or
 * reset by the UI callbacks.
 */
package com.my.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyCookie;
import com.file.MySSLwebControl;
import com.file.MyString;
import com.my.customView.CustomTabButton;
import com.my.parameter.MyParameter;
import com.my.parameter.saleRemindParameter;
import com.my.service.MyService;
import com.my.wisdomcity.haoche.AccountDetailActivity;
import com.my.wisdomcity.haoche.ChangBindActivity;
import com.my.wisdomcity.haoche.CheckUpdateActivity;
import com.my.wisdomcity.haoche.HaoCheAboutActivity;
import com.my.wisdomcity.haoche.MessageActivity;
import com.my.wisdomcity.haoche.OrderActivity;
import com.my.wisdomcity.haoche.OrderBargainActivity;
import com.my.wisdomcity.haoche.R;
import com.my.wisdomcity.haoche.SaleRemindActivity;
import com.my.wisdomcity.haoche.UserChangePswActivity;
import com.my.wisdomcity.haoche.UserLoginActivity;
import com.my.wisdomcity.haoche.WisdomCityActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyFragment extends Fragment {

	private TableRow torder;
	private TableRow tbargain;
	private TableRow tsalenote;
	private TextView tsalenoteText;
	private TableRow tinfo;//账户信息
	private TableRow thaoche;
	private TableRow tphone;
	private TableRow tchangepwd;
	private TableRow tchangeBind;
	/**
	 * Shows the bound phone number, which onResume sets from the stored phone value.
	 */
	private TextView tbindphone;
	private TableRow tverson;
	private TextView tversonName;
	private TextView tname;
	private TextView tbalance;
	private CustomTabButton message;
	private LinearLayout noteLinear;
	private TextView noteMessage;
	private Button loginBtn;
	private Button exitBtn;
	
	/**
	 * Number of sale reminder entries from the last successful task 3 fetch. Zero means none
	 * fetched, none found, or logged out, and getRemindNum only fetches while it is zero or below.
	 */
	private int saleRemindNum = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.my, container,false);
		noteLinear = (LinearLayout)view.findViewById(R.id.my_noteLinear);
		noteMessage = (TextView)view.findViewById(R.id.my_noteMessage);
		loginBtn = (Button)view.findViewById(R.id.my_noteLogin);
		exitBtn = (Button)view.findViewById(R.id.my_userexit);
		torder = (TableRow)view.findViewById(R.id.my_order);
		tbargain = (TableRow)view.findViewById(R.id.my_bargainOrder);
		tsalenote = (TableRow)view.findViewById(R.id.my_salenote);
		tsalenoteText = (TextView)view.findViewById(R.id.my_salenoteText);
		tinfo = (TableRow)view.findViewById(R.id.my_info);
		thaoche = (TableRow)view.findViewById(R.id.my_haoche);
		tchangepwd = (TableRow)view.findViewById(R.id.my_changePwd);
		tchangeBind = (TableRow) view.findViewById(R.id.my_changeBind);
		tbindphone = (TextView) view.findViewById(R.id.my_changeBindContent);
		tphone = (TableRow)view.findViewById(R.id.my_haochePhone);
		tverson = (TableRow)view.findViewById(R.id.my_haocheVerson);
		tversonName = (TextView)view.findViewById(R.id.my_haocheVersonContent);
		tname = (TextView)view.findViewById(R.id.my_name);
		tbalance = (TextView)view.findViewById(R.id.my_balance);
		message = (CustomTabButton)view.findViewById(R.id.my_message);
		// The header is filled only when the shared info map already holds data, such as from an
		// earlier load; an empty map leaves the layout defaults until the task started in onResume
		// finishes.
		if (!MyParameter.infoMap.isEmpty()) {//没有登录不需要
			tname.setText(MyParameter.infoMap.get("TrueName"));
			// The balance is built as HTML so the amount from doubleDelzero sits between red font
			// tags, followed by the currency word.
			tbalance.setText(Html.fromHtml("账户余额:<font color=\"#FF0000\">"+MyString.doubleDelzero(MyParameter.infoMap.get("CurrentBalance"))+"</font>元"));
			// A badge is shown only for a count that is non-null and not the literal "0"; for
			// example "3" shows 3, while "0" or a missing key calls setTop(null) to clear it.
			if (MyParameter.infoMap.get("MsgCount") != null && !MyParameter.infoMap.get("MsgCount").equals("0")) {
				message.setTop(MyParameter.infoMap.get("MsgCount"));
			}else{
				message.setTop(null);
			}
		}
		// Returning false lets the click listener below still receive the tap; DOWN and MOVE mark
		// the button selected, and any other action, such as UP or CANCEL, clears it.
		message.setOnTouchListener(new View.OnTouchListener() {//按下或移动时显示选中状态
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
					message.setImageOnSelected(true);
				}else{
					message.setImageOnSelected(false);
				}
				return false;
			}
		});
		
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),MessageActivity.class));
			}
		});
		torder.setOnClickListener(new View.OnClickListener() {//我的订单
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),OrderActivity.class));
			}
		});
		tbargain.setOnClickListener(new View.OnClickListener() {//我的专车帮砍单
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),OrderBargainActivity.class));
			}
		});
		tsalenote.setOnClickListener(new View.OnClickListener() {//特卖提醒
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),SaleRemindActivity.class));
			}
		});
		tinfo.setOnClickListener(new View.OnClickListener() {//账户信息
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AccountDetailActivity.class));
			}
		});
		thaoche.setOnClickListener(new View.OnClickListener() {//关于
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),HaoCheAboutActivity.class));
			}
		});
		tchangepwd.setOnClickListener(new View.OnClickListener() {//修改密码
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserChangePswActivity.class));
			}
		});
		tchangeBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ChangBindActivity.class));
			}
		});
		tphone.setOnClickListener(new View.OnClickListener() {//拨打客服电话
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call, so no call permission is involved.
				startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000000000")));
			}
		});
		tverson.setOnClickListener(new View.OnClickListener() {//检查新版本
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),CheckUpdateActivity.class));
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {//登录
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),UserLoginActivity.class));
			}
		});
		exitBtn.setOnClickListener(new View.OnClickListener() {//退出
			@Override
			public void onClick(View v) {
				// Logout removes the six stored login keys. The screen reset and MyParameter.clear
				// run only if commit reports success, so a failed write leaves the logged-in
				// display in place.
				WisdomCityActivity.spcSet.remove("setting_id");
				WisdomCityActivity.spcSet.remove("setting_tel");
				WisdomCityActivity.spcSet.remove("setting_password");
				WisdomCityActivity.spcSet.remove("setting_name");
				WisdomCityActivity.spcSet.remove("setting_cookie");
				WisdomCityActivity.spcSet.remove("setting_lastCookieTime");
				if(WisdomCityActivity.spcSet.commit()){
					saleRemindNum = 0;
					noteMessage.setText("您还没有登录");
					noteLinear.setVisibility(View.VISIBLE);
					MyParameter.clear();
				}
			}
		});
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("myfragment", "onActivityCreated");

	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d("myfragment", "onResume");
		// Login state comes from the stored phone number: a missing key (empty default), an empty
		// value or the literal string "null" all count as logged out.
		if (WisdomCityActivity.spc.getString("setting_tel", "").equals("null") || WisdomCityActivity.spc.getString("setting_tel", "").length() <= 0) {
			saleRemindNum = 0;
			noteMessage.setText("您还没有登录");
			noteLinear.setVisibility(View.VISIBLE);
		}else{
			noteLinear.setVisibility(View.GONE);
			tbindphone.setText("已绑定手机号  "+WisdomCityActivity.spc.getString("setting_tel", ""));
			// If MyCookie.isCookie accepts the saved cookie, task 1 fetches info directly;
			// otherwise task 2 logs in again with the stored phone and password, then fetches.
			if(MyCookie.isCookie(WisdomCityActivity.spc)){
				new GetDataTask(1).execute();
			}else{
				new GetDataTask(2).execute();
			}
		}
		
	}
	/**
	 * 获取特卖提醒条数
	 */
	public void getRemindNum(){
		// The fetch is skipped while a count is held. A fetch that found zero entries leaves the
		// count at 0, so the next call fetches again. Without a valid cookie nothing happens and
		// the reminder row keeps its current text.
		if(saleRemindNum <= 0){
			if (MyCookie.isCookie(WisdomCityActivity.spc)) {
				new GetDataTask(3).execute();
			}
		}
	}
	
	/**
	 * Visibility changes are only logged; data loading is driven by onResume.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.d("myfragment", "Fragment onResume");
		}else {
			Log.d("myfragment", "Fragment onPause");
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Runs one of three jobs chosen by tasktype. doInBackground leaves its results in MyService
	 * and MyParameter static fields or in saleRemindNum and always returns null, so onPostExecute
	 * reads those shared fields, never its argument.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String []>{
		private int tasktype;
		/**
		 * 
		 * @param tasktype 1个人信息
		 * 2用户重新登录
		 * 3特卖提醒数量显示
		 */
		public GetDataTask(int tasktype){
			this.tasktype = tasktype;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (tasktype) {
				case 1://重新获取个人信息
					MyService.getMyInfo(WisdomCityActivity.spc);
					break;
				case 2://用户重新登录
					// The login runs before the info request so the fetch follows it.
					// onPostExecute reads both outcomes back through ReLoginSuccess and
					// infoSuccess.
					MyService.userReLogin(WisdomCityActivity.spcSet,WisdomCityActivity.spc.getString("setting_tel", ""),WisdomCityActivity.spc.getString("setting_password", ""));
					MyService.getMyInfo(WisdomCityActivity.spc);
					break;
				case 3://加载特卖提醒数量
					try{
						String uriAPI = "https://m.carsale.example/Customer/Subscribe/ajaxGetList";
						//1访问网络
						HttpPost httpRequest =new HttpPost(uriAPI);
						// The form body is empty; the request carries only the user agent header
						// and the saved cookie below.
						List<NameValuePair> Listparams = new ArrayList<NameValuePair>();
						httpRequest.setEntity(new UrlEncodedFormEntity(Listparams,HTTP.UTF_8));	
						//2取得相应对象
						httpRequest.addHeader("useragent","haoche.app.android");
						httpRequest.addHeader("cookie", MyCookie.getCookie(WisdomCityActivity.spc));
						HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
						//3若状态吗为200，则成功
						if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							//4取得返回的字符串
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							try{
								// The body is cut from the first "{" to the last "}" before
								// parsing, so text around the JSON is ignored; for example
								// "cb({...});" is parsed as "{...}". A body without braces is
								// skipped and the count is left unchanged.
								if (strResult.contains("{") && strResult.contains("}")) {
									JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"),strResult.lastIndexOf("}")+1));
									// Only a success value of the string "true" counts. Then the
									// stored reminder parameters are cleared and the count becomes
									// the length of the Subscribe array; a missing array keeps the
									// previous count.
									if (ob.has("success") && ob.getString("success").equals("true")) {
										saleRemindParameter.remindClear0();
										if (ob.has("Subscribe")) {
											JSONArray array = ob.getJSONArray("Subscribe");
											saleRemindNum = array.length();
										}
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}catch (ClientProtocolException e) {
						e.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			try {
				switch (tasktype) {
				case 1://重新获取个人信息
					// A failed info fetch shows the service message and falls back to task 2. If
					// task 2 then fails to load info, it only shows a toast and starts nothing
					// further, so the two tasks cannot loop.
					if (!MyService.infoSuccess) {
						Toast.makeText(MyFragment.this.getActivity(), MyService.infoMsg, Toast.LENGTH_SHORT).show();
						new GetDataTask(2).execute();
					} else {
						tname.setText(MyParameter.infoMap.get("TrueName"));
						tbalance.setText(Html.fromHtml("账户余额:<font color=\"#FF0000\">"+MyString.doubleDelzero(MyParameter.infoMap.get("CurrentBalance"))+"</font>元"));
						if (MyParameter.infoMap.get("MsgCount") != null && !MyParameter.infoMap.get("MsgCount").equals("0")) {
							message.setTop(MyParameter.infoMap.get("MsgCount"));
						}else{
							message.setTop(null);
						}
						// The reminder count is requested only after user info loaded
						// successfully.
						getRemindNum();
					}
					break;
				case 2:
					if(MyService.ReLoginSuccess){
						if(!MyService.infoSuccess){//获取用户信息
							Toast.makeText(MyFragment.this.getActivity(), MyService.infoMsg, Toast.LENGTH_SHORT).show();
							//无法获取用户信息
						}else{//成功,登录,且获取用户信息，显示用户信息
							tname.setText(MyParameter.infoMap.get("TrueName"));
							tbalance.setText(Html.fromHtml("账户余额:<font color=\"#FF0000\">"+MyString.doubleDelzero(MyParameter.infoMap.get("CurrentBalance"))+"</font>元"));
							if (MyParameter.infoMap.get("MsgCount") != null && !MyParameter.infoMap.get("MsgCount").equals("0")) {
								message.setTop(MyParameter.infoMap.get("MsgCount"));
							}else{
								message.setTop(null);
							}
							getRemindNum();
						}
					}else{
						// Stored credentials are wiped only when the trimmed re-login message
						// equals the login_error1 string resource. Any other failure keeps them,
						// so the next resume tries to log in again.
						if(MyService.ReLoginMsg.trim().equals(MyFragment.this.getResources().getString(R.string.login_error1))){
							WisdomCityActivity.spcSet.remove("setting_id");
							WisdomCityActivity.spcSet.remove("setting_tel");
							WisdomCityActivity.spcSet.remove("setting_password");
							WisdomCityActivity.spcSet.remove("setting_name");
							WisdomCityActivity.spcSet.remove("setting_cookie");
							WisdomCityActivity.spcSet.remove("setting_lastCookieTime");
							if(WisdomCityActivity.spcSet.commit()){
								saleRemindNum = 0;
								// The prompt tells the user the name and password were wrong.
								// MyParameter.clear empties the shared info map, so a recreated
								// view skips the header fill.
								noteMessage.setText("错误的用户名和密码，请重登");
								noteLinear.setVisibility(View.VISIBLE);
								MyParameter.clear();
							}
						}
					}
					break;
				case 3:
					// Zero reminders shows the title with a blue prompt to set one up; any
					// positive count shows the plain title, and the number itself is not
					// displayed.
					if (saleRemindNum == 0) {
						tsalenoteText.setText(Html.fromHtml("特卖提醒    <font color=\"#55a3f5\">点击定制</font>"));
					}else{
						tsalenoteText.setText("特卖提醒");
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
