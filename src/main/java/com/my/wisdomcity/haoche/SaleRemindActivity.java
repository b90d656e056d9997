/*
 * Shows the user's sale-reminder subscription: the subscribed areas and car brands, the sale
 * events picked for them, a switch that turns push reminders on or off, and a count of other
 * subscribers. onCreate builds the views and binds SaleRemindService, and once connected it
 * registers callbacks on the service. getRemind and setSts run on worker threads that wait for
 * that binding, log in again when MyCookie reports no valid cookie, and then call the service. The
 * service answers through IGetRemindBack, and each answer is posted to the main-thread handler,
 * which reads the shared lists and flags in saleRemindParameter and shows a waiting, empty or
 * content state. The first onResume, each onNewIntent and an OK result for request code 1 reload
 * the data.
 */
package com.my.wisdomcity.haoche;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.file.DisplayUtil;
import com.file.MyApplication;
import com.file.MyCookie;
import com.my.adapter.saleRemindActivityAdapter;
import com.my.customView.CustomAddLayout;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomLayoutExpand;
import com.my.customView.CustomTitleBar;
import com.my.customView.MyViewGroup;
import com.my.customView.SwipeBackFragmentActivity;
import com.my.parameter.saleRemindParameter;
import com.my.service.MyService;
import com.my.service.SaleRemindService;

import java.util.HashMap;

public class SaleRemindActivity extends SwipeBackFragmentActivity{
	/**
	 * juide clears these groups and refills them from remindAreaList0 and remindCarList0 on each
	 * successful load that has subscriptions.
	 */
	private MyViewGroup groupCity,groupBrand;//showcity，showbrand
	private CustomLayoutExpand layoutExpand;//showactivity
	private saleRemindActivityAdapter sraAdapter;//showactivity adapter
	/**
	 * Shown in place of layoutExpand when a successful load leaves remindActivityList empty.
	 */
	private ImageView pic;//无活动的时候显示pic值
	
	/**
	 * The selected state follows saleRemindParameter.isRemind after a load, and it changes after a
	 * click only when the service confirms it.
	 */
	private ImageView select;//是否允许推送
	private Button btn;//重新定制
	
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;
	private CustomImageAndText rightCiat;
	
	private String TAG = "SaleRemindActivity";
	
	/**
	 * Shared by setSts and all three service callbacks, each of which dismisses it.
	 */
	private ProgressDialog pgd = null;//command和process时等待
	FragmentManager fragmentManager;
	
	private Handler handler;
	/**
	 * Starts at 1 and becomes 2 after the first onResume, so only that first resume loads; later
	 * resumes skip the reload.
	 */
	public int oncreat = 1;
	
	private LinearLayout messageLinear;//无定制时显示
	private ImageView messageUrl;
	private Button messageBtn;
	private TextView messageNum;
	
	/**
	 * Wait panel: getRemind shows it with text and a spinning bar, and a failed load swaps the bar
	 * for the retry button wbtn.
	 */
	private LinearLayout wlinear;
	private TextView wtext;
	private ProgressBar wprogbar;
	private TextView wbtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_remind);
		// spc must exist before any worker thread reads the cookie and the saved login fields from
		// it.
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
		fragmentManager = this.getSupportFragmentManager();
		//tiltebar
		initTitleBar();
		//init
		init();
		//init message
		initMessage();
		//init wait
		initWait();
		// Created on the main thread before the service is bound, so every service callback can
		// post its view changes here.
		handler = new Handler();
		//connection service
		connection();
		//初始化对话框
		pgd = new ProgressDialog(this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		// Returning false leaves the key unconsumed, so the dialog's default back handling still
		// runs.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					pgd.isShowing();
				}
				return false;
			}
		});
		MyApplication.getInstance().addActivity(this);//将当前的activity加入到Activity栈中
	}
	
	/**
     * titlebar
     */
	public void initTitleBar()
	{
		ctb = (CustomTitleBar) findViewById(R.id.sale_remind_titlebar);
		
		leftCiat = new CustomImageAndText(SaleRemindActivity.this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "", 
				getResources().getColorStateList(R.color.white),getResources().getDimension(R.dimen.text_title_size));
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				finish();
			}
		});
		
		rightCiat = new CustomImageAndText(SaleRemindActivity.this, -1, R.drawable.refresh, R.drawable.textview_useby_button, "", 
				getResources().getColorStateList(R.color.white),getResources().getDimension(R.dimen.text_title_size));
		rightCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
			}
		});
		// The refresh button is built with an empty click handler and stays hidden.
		rightCiat.setVisibility(View.GONE);
		
		ctb.leftAddView(leftCiat);
		ctb.rightAddView(rightCiat);
	}
	
	/**
     * 显示子扩展列表view
     */
	private void init()
	{
		groupCity = (MyViewGroup) findViewById(R.id.sale_remind_groupCity);
		groupBrand = (MyViewGroup) findViewById(R.id.sale_remind_groupBrand);
		select = (ImageView) findViewById(R.id.sale_remind_select);
		btn = (Button) findViewById(R.id.sale_remind_btn);
		layoutExpand = (CustomLayoutExpand) findViewById(R.id.sale_remind_activity);
		pic = (ImageView) findViewById(R.id.sale_remind_noActivity);
		layoutExpand.setTitle("根据您的定制，我们准备了以下特卖会");
		sraAdapter = new saleRemindActivityAdapter(SaleRemindActivity.this, saleRemindParameter.remindActivityList);
		layoutExpand.setListAdapter(sraAdapter);
		layoutExpand.setShowFarrow(false);//隐藏箭头，如果不调用此接口，默认显示箭头
		layoutExpand.setExpand(true);//默认是展开
		layoutExpand.setListOnListener(new CustomLayoutExpand.ICallBack() {
			//item点击事件
			@Override
			public void ListonitemClick(int position) {
				// Out-of-range positions start nothing; with three events, for example, only
				// positions 0 to 2 open a detail page.
				if (position < 0 || position >= saleRemindParameter.remindActivityList.size()){
					return;
				}
				Intent intent = new Intent(getApplicationContext(), HotSaleDetailActivity.class);
				// The detail page gets the clicked event's "Guid" value; HashMap.get yields null
				// if that key is absent.
				intent.putExtra("Guid", saleRemindParameter.remindActivityList.get(position).get("Guid"));
				startActivity(intent);
			}
		});
		// This state holds only until the first successful load replaces it with isRemind.
		select.setSelected(true);//默认为true
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does not flip the icon itself; it asks the service for the opposite
				// state, and onSetSts updates the icon on success.
				if(select.isSelected()){
					setSts(false);
				}else{
					setSts(true);
				}
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SaleRemindActivity.this, SaleRemindSubmitActivity.class));
			}
		});
	}
	
	private void initMessage()
	{
		messageLinear = (LinearLayout) findViewById(R.id.sale_remind_messagelinear);
		messageUrl = (ImageView) findViewById(R.id.sale_remind_note_pic);
		messageBtn = (Button) findViewById(R.id.sale_remind_note_btn);
		messageNum = (TextView) findViewById(R.id.sale_remind_note_num);
		// The subscriber count stays hidden until onGetPerson reports success.
		messageNum.setVisibility(View.GONE);
		messageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SaleRemindActivity.this, SaleRemindSubmitActivity.class));
			}
		});
	}
	
	private void initWait()
	{
		wlinear = (LinearLayout) findViewById(R.id.sale_remind_wait);
		wtext = (TextView) findViewById(R.id.sale_remind_waitText);
		wprogbar = (ProgressBar) findViewById(R.id.sale_remind_waitProgressbar);
		wbtn = (TextView) findViewById(R.id.sale_remind_waitButton);
		wbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reruns the whole load, including the login check.
				getRemind();
			}
		});
	}

	public SharedPreferences spc;//私有数据
	public SharedPreferences.Editor spcSet;//私有数据修改
	/**
	 * Volatile because worker threads poll it while the main thread sets it in onServiceConnected.
	 */
	private volatile SaleRemindService saService;
	private ServiceConnection sc = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Back to null, so later requests wait again until the service reconnects.
			saService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SaleRemindService bound = ((SaleRemindService.MyBinder)service).getService();
			// The listener is registered before saService is assigned, so a worker that sees a
			// non-null service already has its answers routed to this activity.
			if(bound != null){
				bound.setOnGetRemindListener(new SaleRemindService.IGetRemindBack() {
					
					@Override
					public void onSetSts(final boolean success, final String msg, final boolean sts) {
						// Callbacks may come from any thread; posting keeps view and dialog
						// changes on the main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								pgd.dismiss();
								if(success){
									// The global flag changes together with the icon, so a later
									// load shows the confirmed state.
									saleRemindParameter.isRemind = sts;//全局变量改变
									select.setSelected(sts);
								}else{
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					
					@Override
					public void onGetRemind(final boolean success, final String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								pgd.dismiss();
								if(success){
									//获取成功
									wlinear.setVisibility(View.GONE);//隐藏一切等待和无定制
									messageLinear.setVisibility(View.GONE);
									// Both lists empty means nothing is subscribed: the note
									// prompt is shown and the groups and event list are left
									// alone.
									if(saleRemindParameter.remindAreaList0.isEmpty() && saleRemindParameter.remindCarList0.isEmpty()){//无新增定制
										messageLinear.setVisibility(View.VISIBLE);
										messageUrl.setImageResource(R.drawable.sale_remind_note1);
									}else{
										juide();//显示定制列表
										select.setSelected(saleRemindParameter.isRemind);
										// With subscriptions but no events, the placeholder image
										// replaces the list.
										if(saleRemindParameter.remindActivityList.isEmpty()){//无活动展示
											layoutExpand.setVisibility(View.GONE);
											pic.setVisibility(View.VISIBLE);
										}else{//活动展示
											layoutExpand.setVisibility(View.VISIBLE);
											layoutExpand.AdatperRefresh();
											pic.setVisibility(View.GONE);
										}
									}
								}else{
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									// A failed load puts the wait panel into its retry state.
									wlinear.setVisibility(View.VISIBLE);
									wtext.setText("获取失败，请重新获取");
									wprogbar.setVisibility(View.GONE);
							    	wbtn.setVisibility(View.VISIBLE);
								}
							}
						});
					}

					@Override
					public void onGetPerson(final boolean success, final String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								pgd.dismiss();
								if(success){
									messageNum.setVisibility(View.VISIBLE);
									// Html.fromHtml draws the count in red; with remindPerson 12
									// the sentence reads 全国已有12位小伙伴添加了。 with 12 highlighted.
									messageNum.setText(Html.fromHtml("全国已有<font color=\"#FF0000\">" + saleRemindParameter.remindPerson + "</font>位小伙伴添加了。"));
								}
							}
						});
					}
				});
			}
			saService = bound;
		}
	};
	
	/*********************process*************************/
	/**
	 * 获取定制的list
	 */
	public void getRemind(){
		try {
			// The loading state is set on the calling thread before the worker starts.
			wlinear.setVisibility(View.VISIBLE);
			wtext.setText("获取中...请等待");
			wprogbar.setVisibility(View.VISIBLE);
	    	wbtn.setVisibility(View.GONE);
			new Thread(){
				@Override
				public void run() {
					// Polls once a second until the binding completes, with no upper limit on the
					// wait.
					while(saService == null){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// With a valid cookie the service is called at once; otherwise it logs in
					// again with the saved phone and password, which default to empty strings, and
					// goes on only if ReLoginSuccess.
					if(MyCookie.isCookie(spc)){
						// getPerson is called before getSaleRemind, and each reports through its
						// own callback.
						saService.getPerson();
						saService.getSaleRemind(spc);
					}else{
						MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));// 初始化登录
						if(MyService.ReLoginSuccess){
							saService.getPerson();
							saService.getSaleRemind(spc);
						}else{
							handler.post(new Runnable() {
								@Override
								public void run() {
									wtext.setText("获取失败，请重新获取");
									wprogbar.setVisibility(View.GONE);
									wbtn.setVisibility(View.VISIBLE);
									// The login_error1 message is shown as the login_lose text;
									// any other message is shown as it is.
									if(MyService.ReLoginMsg.trim().equals(getResources().getString(R.string.login_error1))){
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_lose), Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getApplicationContext(), MyService.ReLoginMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置定制的状态，是否是定制
	 * @param sts
	 */
	public void setSts(final boolean sts){
		try {
			// Repeated clicks reuse the dialog that is already showing.
			if(!pgd.isShowing()){
				pgd.show();
			}
			new Thread(){
				@Override
				public void run() {
					while(saService == null){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(MyCookie.isCookie(spc)){
						// The dialog is dismissed later in onSetSts.
						saService.setSts(spc, sts);
					}else{
						MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));// 初始化登录
						if(MyService.ReLoginSuccess){
							saService.setSts(spc, sts);
						}else{
							handler.post(new Runnable() {
								@Override
								public void run() {
									// No service callback follows a failed login, so the dialog is
									// dismissed here.
									pgd.dismiss();
									if(MyService.ReLoginMsg.trim().equals(getResources().getString(R.string.login_error1))){
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_lose), Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getApplicationContext(), MyService.ReLoginMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示
	 */
	public void juide(){
		// Clearing first keeps repeated loads from adding duplicate chips.
		groupCity.removeAllViews();
		if(!saleRemindParameter.remindAreaList0.isEmpty()){
			for(HashMap<String, String> map:saleRemindParameter.remindAreaList0){
				// Area chips are 70 by 30 dp converted to pixels and show the map's "AreaName".
				CustomAddLayout cal = new CustomAddLayout(SaleRemindActivity.this, R.drawable.view_background_round_gray_white20, -1, map.get("AreaName"), null, -1, DisplayUtil.dip2px(getApplicationContext(), 70),  DisplayUtil.dip2px(getApplicationContext(), 30));
				// Both handlers are empty, so the chips do nothing when tapped or deleted.
				cal.SetListener(new CustomAddLayout.ICallBack() {
					@Override
					public void onClick(View view) {
					}
					@Override
					public void ondel(View view) {
					}
				});
				groupCity.addView(cal);
			}
		}
		groupBrand.removeAllViews();
		if(!saleRemindParameter.remindCarList0.isEmpty()){
			for(HashMap<String, String> map:saleRemindParameter.remindCarList0){
				// Brand chips are 70 by 70 dp and show a logo, whose image address is built from
				// the map's "id", plus the "name" text.
				CustomAddLayout cal = new CustomAddLayout(SaleRemindActivity.this, R.drawable.view_background_round_gray_white5, "http://img.carlogo.example/logo/" + map.get("id") + ".jpg", null, map.get("name"), -1, DisplayUtil.dip2px(getApplicationContext(), 70),  DisplayUtil.dip2px(getApplicationContext(), 70));
				cal.SetListener(new CustomAddLayout.ICallBack() {
					@Override
					public void onClick(View view) {
					}
					@Override
					public void ondel(View view) {
					}
				});
				groupBrand.addView(cal);
			}
		}
	}
	
	/**
	 * About service
	 */
	private void connection(){
		// Binds by action string; BIND_AUTO_CREATE creates the service if it is not running.
		Intent in = new Intent("com.my.service.saleremindservice.bind");
		bindService(in, sc, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * refresh
		 */
		if(oncreat == 1){
			getRemind();
			oncreat += 1;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Every new intent delivered to this activity triggers a full reload.
		Log.d(TAG, "saleRemindActivity_onNewIntent");
		/*
		 * refresh
		 */
		getRemind();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 1 with RESULT_OK reloads; other results pass straight to the
		// superclass.
		case 1://update_message for update submit
			if(resultCode == Activity.RESULT_OK){
				getRemind();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    // Both keyboard branches are empty, so nothing changes beyond the superclass handling.
	    if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
	    	//hide
	    }else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
	    	//show
	    }
	}
	
	@Override
	protected void onDestroy() {
		// The service is unbound, then saleRemindParameter.remindClear0 is called on the shared
		// reminder data.
		unbindService(sc);
		saleRemindParameter.remindClear0();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses are passed unchanged to the superclass.
		return super.onKeyDown(keyCode, event);
	}
}
