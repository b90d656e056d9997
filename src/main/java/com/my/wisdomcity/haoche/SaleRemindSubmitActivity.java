/*
 * Builds a screen where the user picks cities and car brands for sale reminders and submits them
 * with an 11-digit phone number. onCreate binds SaleRemindService, and worker threads poll until
 * onServiceConnected sets saService before calling it. The service answers through the ICallBack
 * registered there, whose handlers post to the main thread and redraw the chip groups through
 * juide. Selections live in static lists and key lists of saleRemindParameter, shared by the chip
 * groups, the search overlay (searchFrame with srsAdapter) and the submit thread. The "0" lists
 * are copied into the "1" lists this screen edits, and onDestroy unbinds and calls
 * saleRemindParameter.clear().
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.DisplayUtil;
import com.file.MyApplication;
import com.file.MyCookie;
import com.my.adapter.SaleRemindSearchAdapter;
import com.my.customView.CustomAddLayout;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.MyViewGroup;
import com.my.customView.SideBar;
import com.my.customView.SwipeBackFragmentActivity;
import com.my.dialogFragment.RemindDialogFragment;
import com.my.parameter.saleRemindParameter;
import com.my.service.MyService;
import com.my.service.SaleRemindService;

import java.util.ArrayList;
import java.util.HashMap;

public class SaleRemindSubmitActivity extends SwipeBackFragmentActivity {

	private String TAG = "SaleRemindSubmitActivity";
	
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;
	private CustomImageAndText rightCiat;
	
	private RelativeLayout Larea;
	private TextView tareaName;
	private ImageView IareaSelect;
	private MyViewGroup groupCity;
	private MyViewGroup groupBrand;
	private MyViewGroup groupHotBrand;
	private EditText ephone;
	private Button bsumbit;
	
	private RelativeLayout searchFrame;
	private EditText searchEdit;
	private TextView searchText;
	private TextView searchBtn;
	private ListView searchList;
	private SideBar sidebar;
	private LinearLayout waitLinear;
	private TextView waitText;
	private ProgressBar waitPgb;
	private TextView waitBtn;
	
	/**
	 * Written on the main thread by onServiceConnected and onServiceDisconnected, read by the
	 * polling worker threads; volatile makes the assignment visible to those loops. It is null
	 * until binding completes and again after a disconnect.
	 */
	private volatile SaleRemindService saService;
	public SharedPreferences spc;
	private Handler handler;
	FragmentManager fragmentManager;
    private ProgressDialog  pgd = null;
    
    /**
     * Holds "AreaID" and "AreaName" for the saved current area, or stays empty when none is
     * stored, which hides the area row in init.
     */
    private HashMap<String, String> currentMap = new HashMap<String, String>();
    /**
     * One adapter serves both the city list and the brand list; setList swaps its source, selected
     * list and key list depending on the category being searched.
     */
    public SaleRemindSearchAdapter srsAdapter;
    
    //搜索类别 1为地区 2为品牌
    private int searchCategory = 1;
    
	/**
	 * Order matters: binding starts before initData's thread begins polling, pgd exists before
	 * init and initData use it, currentMap is filled before init decides whether Larea shows, and
	 * the views exist before juide fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sale_remind_submit);
		
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler();
		fragmentManager = getSupportFragmentManager();
		
		connection();
		pgd = new ProgressDialog(this);
        pgd.setTitle("处理中...");
        pgd.setMessage("请等待...");
        // Returning false leaves the back key unconsumed, so the dialog's own back handling still
        // runs.
        pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(pgd.isShowing()){
						
					}
				}
				return false;
			}
		});
		
		// The empty default means a missing preference leaves currentMap empty rather than holding
		// null values.
		if(spc.getString("Current_areaId", "").length() > 0){
			currentMap.put("AreaID", spc.getString("Current_areaId", ""));
			currentMap.put("AreaName", spc.getString("Current_areaName", ""));
		}
		
		initTitleBar();
		init();
		initSearch();
		
		initData();
		
		juide();

		MyApplication.getInstance().addActivity(this);
	}

	public void initTitleBar(){
		ctb = (CustomTitleBar)findViewById(R.id.sale_remind_submit_titlebar);
		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left,-1,R.drawable.textview_useby_button
				,"", getResources().getColorStateList(R.color.white),
				getResources().getDimension(R.dimen.text_title_size));
		// Back in the title bar closes the search overlay first and only finishes the activity
		// when the overlay is already hidden, the same rule onKeyDown applies to the hardware back
		// key.
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				if(searchFrame.getVisibility() == View.VISIBLE){
					searchFrame.setVisibility(View.GONE);
				}
				else{
					finish();
				}
			}
		});
		
		rightCiat = new CustomImageAndText(this, -1,R.drawable.refresh,R.drawable.textview_useby_button
				,"", getResources().getColorStateList(R.color.white),
				getResources().getDimension(R.dimen.text_title_size));
		rightCiat.setonClick(new CustomImageAndText.ICallBack() {
			
			@Override
			public void onClick() {
				
			}
		});
		// The refresh button is attached to the title bar but kept hidden.
		rightCiat.setVisibility(View.GONE);
		
		ctb.leftAddView(leftCiat);
		ctb.rightAddView(rightCiat);
	}
	
	private void init(){

		Larea = (RelativeLayout)findViewById(R.id.sale_remind_submit_areaLayout);
		tareaName = (TextView)findViewById(R.id.sale_remind_submit_areaName);
		IareaSelect = (ImageView)findViewById(R.id.sale_remind_submit_areaSelect);
		groupCity = (MyViewGroup)findViewById(R.id.sale_remind_submit_groupCity);
		groupBrand = (MyViewGroup)findViewById(R.id.sale_remind_submit_groupBrand);
		groupHotBrand = (MyViewGroup)findViewById(R.id.sale_remind_submit_groupHotBrand);
		ephone = (EditText)findViewById(R.id.sale_remind_submit_phone);
		bsumbit = (Button)findViewById(R.id.sale_remind_submit_btn);
		
		if(currentMap.isEmpty()){
			Larea.setVisibility(View.GONE);
		}
		else{
			Larea.setVisibility(View.VISIBLE);
			tareaName.setText(currentMap.get("AreaName"));
			// Tapping the row flips IareaSelect's selected state and passes currentMap to
			// addRemindArea or removeRemindArea to match, then juideAreas rebuilds the city chips
			// so they agree with the row.
			Larea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(IareaSelect.isSelected()){
						IareaSelect.setSelected(false);
						saleRemindParameter.removeRemindArea(currentMap);
					}
					else{
						IareaSelect.setSelected(true);
						saleRemindParameter.addRemindArea(currentMap);
					}
					juideAreas();
				}
			});
		}
		
		// Prefills the saved phone number, or leaves the field empty when none is stored.
		ephone.setText(spc.getString("setting_tel", ""));
		bsumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (phone, then cities, then brands) and only the first failure
				// shows a toast. The length is measured after trimming, so " 13800000000 " passes
				// with 11 characters while a 10-digit entry gets the 11-digit message.
				if(!TextUtils.isEmpty(ephone.getText()) && ephone.getText().toString().trim().length() == 11){
					if(saleRemindParameter.remindAreaList1.isEmpty()){
						Toast.makeText(getApplicationContext(), "请选择订阅的城市", Toast.LENGTH_SHORT).show();
					}
					else if(saleRemindParameter.remindCarList1.isEmpty()){
						Toast.makeText(getApplicationContext(), "请选择订阅的车型", Toast.LENGTH_SHORT).show();
					}
					else{
						// The dialog shown here is dismissed in onSumbit once the service reports
						// the result.
						if(!pgd.isShowing()) pgd.show();
						
						new Thread(){
							@Override
							public void run() {
								// wait until the service is bound
								while(saService == null){
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// Builds comma-separated ID strings; the separator is added only
								// once the string is non-empty, so areas with AreaID 10 and 21
								// give "10,21" with no leading comma. Cars use their "id" key the
								// same way.
								String citys = "";
								String cars = "";
								if(!saleRemindParameter.remindAreaList1.isEmpty()){
									for(HashMap<String, String> area : saleRemindParameter.remindAreaList1){
										if(!citys.equals("")) citys += ",";
										citys +=  area.get("AreaID");
									}
								}
								if(!saleRemindParameter.remindCarList1.isEmpty()){
									for(HashMap<String, String> car : saleRemindParameter.remindCarList1){
										if(!cars.equals("")) cars += ",";
										cars += car.get("id");
									}
								}
								// The result arrives asynchronously in onSumbit, not as a return
								// value here.
								saService.saleRemindReg(spc, citys, cars, ephone.getText().toString().trim());
							}
						}.start();
					}
				}
				else{
					Toast.makeText(getApplicationContext(), "手机号码必须为11位", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//初始化搜索框
	private void initSearch(){
		searchFrame = (RelativeLayout)findViewById(R.id.sale_remind_submit_search);
		searchEdit = (EditText)findViewById(R.id.sale_remind_submit_search_edit);
		searchText = (TextView)findViewById(R.id.sale_remind_submit_search_text);
		searchBtn = (TextView)findViewById(R.id.sale_remind_submit_search_btn);
		searchList = (ListView)findViewById(R.id.sale_remind_submit_search_List);
		sidebar = (SideBar)findViewById(R.id.sale_remind_submit_search_sidebar);
		waitLinear = (LinearLayout)findViewById(R.id.sale_remind_submit_search_wait);
		waitText = (TextView)findViewById(R.id.sale_remind_submit_search_waitText);
		waitPgb = (ProgressBar)findViewById(R.id.sale_remind_submit_search_waitProgressbar);
		waitBtn = (TextView)findViewById(R.id.sale_remind_submit_search_waitButton);
		
		// Starts on the area list; the add-city and add-brand chips later switch the source with
		// setList.
		srsAdapter = new SaleRemindSearchAdapter(SaleRemindSubmitActivity.this, saleRemindParameter.arealist);
		searchList.setAdapter(srsAdapter);
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change refilters the adapter; the letter sidebar shows only while the query
				// is empty.
				if(s != null){
					srsAdapter.getFilter().filter(s);
					if(s.length() > 0){ 
						sidebar.setVisibility(View.GONE);}
					else{
						sidebar.setVisibility(View.VISIBLE);
					}
				}	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if(s != null && s.length() > 0){
					//该字母首次出现的位置
					int position = srsAdapter.getPositionBySidebar(s);
					// A negative position means the letter has no entry, so the list stays where
					// it is.
					if (position >= 0) {  
						searchList.setSelection(position);
					}  
				}
			}
		});
		
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hands the tapped row to the adapter and invalidates so every row redraws with
				// its new selection mark.
				srsAdapter.setSelect(position);
				srsAdapter.notifyDataSetInvalidated();
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		        // getCurrentFocus supplies the window token the keyboard is attached to.
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		        
				// Confirming replaces rather than merges: for the category in searchCategory the
				// shared selection list and key list are cleared and refilled from the adapter,
				// then juide redraws every group from that state.
				ArrayList<HashMap<String, String>> remindList = srsAdapter.getRemindList();
				ArrayList<String> key = srsAdapter.getKey();
				if(searchCategory == 1){
					saleRemindParameter.keyArea1.clear();
					saleRemindParameter.remindAreaList1.clear();
					
					saleRemindParameter.keyArea1.addAll(key);
					saleRemindParameter.remindAreaList1.addAll(remindList);	
				}
				else{
					saleRemindParameter.keyCar1.clear();
					saleRemindParameter.remindCarList1.clear();
					
					saleRemindParameter.keyCar1.addAll(key);
					saleRemindParameter.remindCarList1.addAll(remindList);
				}
				
				searchFrame.setVisibility(View.GONE);
				
				juide();
			}
		});
	}
	
	/**
	 * Runs on a worker thread once the service is bound. With a saved phone and both "0" lists
	 * empty, it fetches the saved reminder: directly when MyCookie.isCookie holds, otherwise only
	 * after userReLogin sets ReLoginSuccess. With no phone the "0" lists are cleared. getHotCars
	 * always runs last, and its onGetHotCars callback dismisses pgd and merges the loaded state.
	 */
	private void initData(){
		if(!pgd.isShowing()) pgd.show();
		
		new Thread(){
			@Override
			public void run() {
				// wait until the service is bound
				while(saService == null){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(spc.getString("setting_tel", "") != null && spc.getString("setting_tel", "").length() > 0){
					if(saleRemindParameter.remindAreaList0.isEmpty() && saleRemindParameter.remindCarList0.isEmpty()){
						if(MyCookie.isCookie(spc)){
							saService.getSaleRemind(spc);
						}
						else{
							MyService.userReLogin(spc.edit(), spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
					        if(MyService.ReLoginSuccess){
					        	saService.getSaleRemind(spc);
					        }
						}
					}
				}
				else{
					saleRemindParameter.remindClear0();
				}
				saService.getHotCars();
			}
		}.start();
	}
	
	/**
	 * Redraws all four parts of the form from the shared lists; call it after any change made
	 * outside the chip callbacks.
	 */
	public void juide(){
		juideCurrentArea();
		juideAreas();
		juideCars();
		juideHotCars();
	}
	
	public void juideCurrentArea(){
		// With currentMap empty the lookup key is null, so the row is marked selected only if the
		// key list contains that value.
		if(saleRemindParameter.keyArea1.contains(currentMap.get("AreaID"))){
			IareaSelect.setSelected(true);
		}
		else{
			IareaSelect.setSelected(false);
		}
	}
	
	/**
	 * Clears the city group and adds one removable chip per selected area, then always appends the
	 * "add city" chip, so it stays last and present even with no cities chosen.
	 */
	public void juideAreas(){
		groupCity.removeAllViews();
		if(!saleRemindParameter.remindAreaList1.isEmpty()){
			for(final HashMap<String, String> map : saleRemindParameter.remindAreaList1){
				CustomAddLayout cal = new CustomAddLayout(this, R.drawable.view_background_round_gray_white20,-1,map.get("AreaName"), null, R.drawable.logo_circle_delete,
						DisplayUtil.dip2px(getApplicationContext(), 70), DisplayUtil.dip2px(getApplicationContext(), 30));
				cal.SetListener(new CustomAddLayout.ICallBack() {
					@Override
					public void ondel(View view) {
						// Removes the area from the shared list, drops only this chip instead of
						// rebuilding, and resyncs IareaSelect in case the removed city was the
						// current area.
						saleRemindParameter.removeRemindArea(map);
						groupCity.removeView(view);
						juideCurrentArea();
					}
					
					@Override
					public void onClick(View view) {}
				});
				groupCity.addView(cal);
			}
		}
		CustomAddLayout cityAddlayout = new CustomAddLayout(this, R.drawable.city_add_background,R.drawable.logo_add_icon,null, "添加城市", -1,
				DisplayUtil.dip2px(getApplicationContext(), 70), DisplayUtil.dip2px(getApplicationContext(), 30));
		cityAddlayout.SetListener(new CustomAddLayout.ICallBack() {
			@Override
			public void ondel(View view) {}
			
			@Override
			public void onClick(View view) {
				// searchCategory is set before anything loads so onGetAreas applies a late result
				// only while the city search is still the active one.
				searchCategory = 1;
				searchFrame.setVisibility(View.VISIBLE);
				
				// An empty area list triggers a background fetch with the wait panel shown;
				// onGetAreas fills the adapter later. Otherwise the adapter is loaded at once and
				// the query reset.
				if(saleRemindParameter.arealist.isEmpty()){
					waitLinear.setVisibility(View.VISIBLE);
					waitText.setText("获取中...请等待");
					waitPgb.setVisibility(View.VISIBLE);
					waitBtn.setVisibility(View.GONE);
					new Thread(){
						public void run() {
							saService.getArea();
						}
					}.start();
				}
				else{
					waitLinear.setVisibility(View.GONE);
					
					searchEdit.setText(null);
					searchEdit.setHint("输入城市关键字");
					searchText.setText("选择城市");
					srsAdapter.setList(saleRemindParameter.arealist, saleRemindParameter.remindAreaList1, saleRemindParameter.keyArea1);
					searchList.setSelection(0);
				}
			}
		});
		groupCity.addView(cityAddlayout);
	}
	
	/**
	 * Same pattern as juideAreas for brands: one removable chip per selected car, whose image
	 * address is built from its "id", followed by the "add brand" chip.
	 */
	public void juideCars(){
		groupBrand.removeAllViews();
		if(!saleRemindParameter.remindCarList1.isEmpty()){
			for(final HashMap<String, String> map : saleRemindParameter.remindCarList1){
				CustomAddLayout cal = new CustomAddLayout(this, R.drawable.view_background_round_gray_white5,"http://img.autologo.example/logo/"+map.get("id")+".jpg", null, map.get("name"), R.drawable.logo_circle_delete,
						DisplayUtil.dip2px(getApplicationContext(), 70), DisplayUtil.dip2px(getApplicationContext(), 70));
				cal.SetListener(new CustomAddLayout.ICallBack() {
					@Override
					public void ondel(View view) {
						// After removing a brand, juideHotCars runs so the hot-brand tick for that
						// id clears too.
						saleRemindParameter.removeRemindCar(map);
						groupBrand.removeView(view);
						juideHotCars();
					}
					
					@Override
					public void onClick(View view) {}
				});
				groupBrand.addView(cal);
			}
		}
		CustomAddLayout brandAddlayout = new CustomAddLayout(this, R.drawable.brand_add_background,R.drawable.logo_add_icon,null, "添加品牌", -1,
				DisplayUtil.dip2px(getApplicationContext(), 70), DisplayUtil.dip2px(getApplicationContext(), 70));
		brandAddlayout.SetListener(new CustomAddLayout.ICallBack() {
			@Override
			public void ondel(View view) {}
			
			@Override
			public void onClick(View view) {
				// Marks the brand search active before the overlay shows, so onGetCars ignores
				// results meant for another category.
				searchCategory = 2;
				searchFrame.setVisibility(View.VISIBLE);
				
				// When no brands are loaded yet, the fetch runs off the main thread and onGetCars
				// fills the adapter; otherwise the cached list is shown right away.
				if(saleRemindParameter.carList.isEmpty()){
					waitLinear.setVisibility(View.VISIBLE);
					waitText.setText("获取中...请等待");
					waitPgb.setVisibility(View.VISIBLE);
					waitBtn.setVisibility(View.GONE);
					new Thread(){
						public void run() {
							saService.getCar(1, null, null, false, true);
						}
					}.start();
				}
				else{
					waitLinear.setVisibility(View.GONE);
					
					searchEdit.setText(null);
					searchEdit.setHint("输入品牌关键字");
					searchText.setText("选择品牌");
					srsAdapter.setList(saleRemindParameter.carList, saleRemindParameter.remindCarList1, saleRemindParameter.keyCar1);
					searchList.setSelection(0);
				}
			}
		});
		groupBrand.addView(brandAddlayout);
	}
	
	/**
	 * Shows each hot brand with a tick when its id is in keyCar1 and no mark otherwise
	 * (setDel(-1)). Tapping toggles the brand in the shared selection, updates that chip's icon in
	 * place, then rebuilds the selected-brand group with juideCars. This group has no add chip.
	 */
	public void juideHotCars(){
		groupHotBrand.removeAllViews();
		if(!saleRemindParameter.HotCarList.isEmpty()){
			for(final HashMap<String, String> map : saleRemindParameter.HotCarList){
				CustomAddLayout cal = new CustomAddLayout(this, R.drawable.view_background_round_gray_white5,"http://img.autologo.example/logo/"+map.get("id")+".jpg", null, 
						map.get("name"), -1, DisplayUtil.dip2px(getApplicationContext(), 70), 
						DisplayUtil.dip2px(getApplicationContext(), 70));
				if(saleRemindParameter.keyCar1.contains(map.get("id"))){
					cal.setDel(R.drawable.logo_dagou_select);
				}
				else{
					cal.setDel(-1);
				}
				cal.SetListener(new CustomAddLayout.ICallBack() {
					@Override
					public void onClick(View view) {
						if(saleRemindParameter.keyCar1.contains(map.get("id"))){
							saleRemindParameter.removeRemindCar(map);
							((CustomAddLayout)view).setDel(-1);
						}
						else{
							saleRemindParameter.addRemindCar(map);
							((CustomAddLayout)view).setDel(R.drawable.logo_dagou_select);
						}
						juideCars();
					}
					
					@Override
					public void ondel(View view) {
						 
					}
				});
				groupHotBrand.addView(cal);
			}
		}
	}
	
	private void connection(){
		Intent intents = new Intent("com.my.service.saleremindservice.bind");
		bindService(intents, sc, BIND_AUTO_CREATE);
	}
	
	/**
	 * Registers the reply listener on the bound service and publishes it through saService.
	 */
	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The listener is registered before saService is assigned at the end, so no polling
			// thread can call the service before replies have somewhere to go.
			SaleRemindService bound = ((SaleRemindService.MyBinder)service).getService(); 
			if(bound != null){
				bound.setOnRemindSumbitListener(new SaleRemindService.ICallBack() {
					@Override
					public void onGetCars(boolean result, final String error) {
						// Reply handling is posted through handler, created on the main thread in
						// onCreate, so the views are only touched there.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A result for brands is applied only if the brand search is still
								// the active category; otherwise it is dropped.
								if(searchCategory == 2){
									if(result){
										waitLinear.setVisibility(View.GONE);
										
										searchEdit.setText(null);
										searchText.setText("选择品牌");
										srsAdapter.setList(saleRemindParameter.carList, saleRemindParameter.remindCarList1, saleRemindParameter.keyCar1);
										searchList.setSelection(0);
									}
									else{
										Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
										waitLinear.setVisibility(View.VISIBLE);
										waitText.setText("获取失败，请重新获取");
										waitPgb.setVisibility(View.GONE);
										waitBtn.setVisibility(View.VISIBLE);
										// On failure the wait panel turns into a retry button that
										// repeats the same brand fetch on a new thread.
										waitBtn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												waitText.setText("获取中...请等待");
												waitPgb.setVisibility(View.VISIBLE);
												waitBtn.setVisibility(View.GONE);
												new Thread(){
													public void run() {
														saService.getCar(1, null, null, false, true);
													}
												}.start();
											}
										});
									}
								}
							}
						});
					}

					@Override
					public void onGetAreas(boolean result, final String error) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A result for areas is applied only while the city search is
								// active, with the same retry path as the brand case.
								if(searchCategory == 1){
									if(result){
										waitLinear.setVisibility(View.GONE);
										
										searchEdit.setText(null);
										searchText.setText("选择城市");
										srsAdapter.setList(saleRemindParameter.arealist, saleRemindParameter.remindAreaList1, saleRemindParameter.keyArea1);
										searchList.setSelection(0);
									}
									else{
										Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
										waitLinear.setVisibility(View.VISIBLE);
										waitText.setText("获取失败，请重新获取");
										waitPgb.setVisibility(View.GONE);
										waitBtn.setVisibility(View.VISIBLE);
										waitBtn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												waitText.setText("获取中...请等待");
												waitPgb.setVisibility(View.VISIBLE);
												waitBtn.setVisibility(View.GONE);
												new Thread(){
													public void run() {
														saService.getArea();
													}
												}.start();
											}
										});
									}
								}
							}
						});
					}

					@Override
					public void onSumbit(boolean result, final String error) {
						// The progress dialog opened by the submit button closes before the
						// outcome is shown.
						pgd.dismiss();
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(!result){
									Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
								}
								else{
									// The HTML string is passed to RemindDialogFragment as its
									// message.
									String content = "<font color=\"#0000FF\">添加成功</font><br>有特卖我们将第一时间通知你";
									RemindDialogFragment rdf = new RemindDialogFragment().setContent(content)
									.setShowCancel(false).setOnListener(new RemindDialogFragment.NoticeDialogListener() {
										@Override
										public void onDialogPositiveClick(DialogFragment dialog) {
											dialog.dismiss();
											// After the user confirms, SaleRemindActivity opens
											// only when a phone number is saved; this screen
											// finishes in either case.
											if(spc.getString("setting_tel", "") != null && spc.getString("setting_tel", "").length() > 0){
												startActivity(new Intent(SaleRemindSubmitActivity.this, SaleRemindActivity.class));
											}
											finish();
										}
										
										@Override
										public void onDialogNegativeClick(DialogFragment dialog) {
											dialog.dismiss();
										}
										
										@Override
										public boolean onKeyListener(int keyCode) {
											// Returns true for the back key and false for any
											// other key.
											if(keyCode == KeyEvent.KEYCODE_BACK){
												return true;
											}
											else return false;
										}
									});
									
									rdf.show(fragmentManager, "dialog");
								}
							}
						});
					}
					
					@Override
					public void onGetHotCars(boolean result, final String error) {
						// Closes the dialog shown by initData, whether or not the hot-car fetch
						// succeeded.
						pgd.dismiss();
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(!result){
									Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
								}
								else{
									// When a saved reminder was loaded into the "0" lists, it
									// replaces the working "1" lists and key lists wholesale, so
									// the screen starts from the stored subscription.
									if(!saleRemindParameter.remindAreaList0.isEmpty() || !saleRemindParameter.remindCarList0.isEmpty()){
										saleRemindParameter.remindAreaList1.clear();
										saleRemindParameter.remindCarList1.clear();
										saleRemindParameter.keyArea1.clear();
										saleRemindParameter.keyCar1.clear();
										
										saleRemindParameter.remindAreaList1.addAll(saleRemindParameter.remindAreaList0);
										saleRemindParameter.remindCarList1.addAll(saleRemindParameter.remindCarList0);
										saleRemindParameter.keyArea1.addAll(saleRemindParameter.keyArea0);
										saleRemindParameter.keyCar1.addAll(saleRemindParameter.keyCar0);
									}
									// With no city chosen afterwards, currentMap becomes the
									// default city before the form is redrawn.
									if(saleRemindParameter.keyArea1.isEmpty()){
										saleRemindParameter.addRemindArea(currentMap);
									}
									juide();
								}
							}
						});
					}
				});
			}
			// Assigned last, which is what releases the polling loops in initData and the submit
			// thread.
			saService = bound;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Worker threads started after this point wait again in their polling loops until a
			// new connection arrives.
			saService = null;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		}
		else if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			 
		}
		if (newConfig.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_NO) {
			
		}  
		else if (newConfig.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_YES) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds and then clears saleRemindParameter, so the next time this screen opens it
		// starts without the previous selections.
		unbindService(sc);
		saleRemindParameter.clear();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the search overlay first and reaches the default handling
		// only when the overlay is hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchFrame.getVisibility() == View.VISIBLE) {  
            searchFrame.setVisibility(View.GONE);  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);
	}
}
