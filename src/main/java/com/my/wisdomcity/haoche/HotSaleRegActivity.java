/*
 * Runs the sign-up screen for a hot-sale event. It shows the event title and deposit from
 * SaleDetailParameter.HSDmap and lets the user pick a brand and then a model from a two-level
 * list. It then submits name, phone and chosen car through HotSaleRegService, which is bound at
 * start-up. Worker threads call the service, and its ICallBack results are posted through handler
 * back to the main thread, where they update the list, the captcha button or open PaymentActivity.
 * The fields depth, ParentID, CarID, minDepth and ids, plus the static lists in CarParameter and
 * SaleDetailParameter, are the state that the click handlers, back handling and the service
 * callbacks all read and write.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyCookie;
import com.file.MyString;
import com.file.MyXml;
import com.my.adapter.HotSaleRegAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackFragmentActivity;
import com.my.dialog.GetCodeDialogActivity;
import com.my.dialogFragment.RemindDialogFragment;
import com.my.parameter.CarParameter;
import com.my.parameter.PaymentParameter;
import com.my.parameter.SaleDetailParameter;
import com.my.service.HotSaleRegService;
import com.my.service.MyService;

//热销活动报名(增加选车型)
public class HotSaleRegActivity extends SwipeBackFragmentActivity {
	/**
	 * Tag for the Log.d calls that print the joined brand ids and the current depth.
	 */
	private String TAG = "HotSaleRegActivity";
	//服务
	private HotSaleRegService hsrService ;
	
	//公共变量
	private CustomTitleBar ctb ;
	/**
	 * The left title button either closes the selector, steps it back from models to brands, or
	 * finishes the screen; the right one reloads the list currently shown and is visible only
	 * while the selector is open.
	 */
	private CustomImageAndText leftCiat ,rightCiat ;
	/**
	 * Created in onCreate on the main thread, so every Runnable posted here, from worker threads
	 * or service callbacks, runs where views may be touched.
	 */
	private Handler handler ;
	/**
	 * Used to show every RemindDialogFragment on this screen, all under the tag "dialog".
	 */
	FragmentManager fragmentManager ;
	//需要缓存
	public SharedPreferences spc ;//本地配置文件
	/**
	 * Editor of spc; the logout dialog removes the saved login keys through it and commits them.
	 */
	public SharedPreferences.Editor spcSet ;
	
	/**
	 * Shown while a captcha request, a registration or a login-info reload is running; the
	 * matching callback or posted Runnable dismisses it.
	 */
	private ProgressDialog pgd = null ;
	
	/**
	 * bnote1 and bnoteOpera change text and click action depending on whether a saved login
	 * exists, see judge().
	 */
	private TextView btitle,bnote1,bnoteOpera ;
	private EditText bName,bTel,bBrand,bModel,bcaptcha ;
	private LinearLayout blinearBrand,blinearModel,bcaptchalayout;
	private ImageView bselectBrand,bselectModel ;
	private Button bSumbit,bgetCaptcha ;
	private View bcaptchaline ;
	
	//查询选择的车型
	private String CarID = null,CarName = null , ParentID = null,ParentName = null;
	/**
	 * Overlay holding the brand/model list; whether it is visible decides if back or the left
	 * button steps through the list or leaves the screen.
	 */
	private LinearLayout slinear;
	private TextView sNote ;
	private ListView sList ;
	/**
	 * 1 means the list shows brands, 2 means models. Item clicks use it to decide between picking
	 * a brand and picking a model, and onGetCar uses it to choose carListone or carListtwo. Worker
	 * threads also assign it before calling getCar.
	 */
	private int depth = 1 ;
	/**
	 * Bound to SaleDetailParameter.HSDCarlist; after setHSDCarlist swaps in a cached list,
	 * notifyDataSetChanged redraws the ListView.
	 */
	private HotSaleRegAdapter adapter ;
	
	/**
	 * Wait overlay: with the spinner visible while loading, or with failure text and the spinner
	 * invisible after onGetCar reports an error.
	 */
	private LinearLayout wlinear;
	private TextView wtext ;
	private ProgressBar wprogbar ;
	
	//车型判断
	private int minDepth = 4 ;
	/**
	 * Comma-joined BrandID values of the event's cars, passed to getCar to limit the list; for
	 * BrandIDs 12 and 30 it becomes "12,30". It stays "" when the event has no cars.
	 */
	private String ids = "";
	//保证金提示
	private TextView bnote ;
	/**
	 * Calls init() before any text is set because the view fields stay null until init assigns
	 * them, and judge() runs last because it fills those fields from the saved login.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_hotsalereg);
		
		spc = PreferenceManager.getDefaultSharedPreferences(this); //获取SharedPreferences对象
		spcSet = spc.edit();
		// A no-argument Handler binds to the looper of the thread creating it, here the main
		// thread.
		handler = new Handler() ;
		//绑定并启动服务
		connection() ;
		
		pgd = new ProgressDialog(this) ;
		pgd.setTitle("处理中...") ;
		pgd.setMessage("请等待...") ;
		// Returning false leaves the back key unconsumed, so the dialog's own back handling still
		// applies.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					pgd.isShowing();
				}
				return false;
			}
		});
		fragmentManager = getSupportFragmentManager() ;
		
		// The title-bar listeners refer to slinear and the wait views that init assigns later;
		// this works because they only read them when clicked.
		initTitleBar();
		init();
		//显示标题
		btitle.setText(SaleDetailParameter.HSDmap.get("Title"));
		//取热销车列表
		if(SaleDetailParameter.HSDmap.get("DataHotCar") != null){
			// Parses the DataHotCar XML into a list of maps, one per "car" element.
			SaleDetailParameter.setHSD_DateHotCar_list(MyXml.getXml(SaleDetailParameter.HSDmap.get("DataHotCar"), "car"));
			
			// Scans every car entry. minDepth starts at 4 and keeps the smallest Depth, so Depth
			// values "2" and "1" give minDepth 1. A non-numeric Depth makes Integer.parseInt throw
			// NumberFormatException.
			for(int i = 0; i < SaleDetailParameter.HSD_DateHotCar_list.size() ; i ++){
				String id = SaleDetailParameter.HSD_DateHotCar_list.get(i).get("BrandID") ;
				String dep = SaleDetailParameter.HSD_DateHotCar_list.get(i).get("Depth") ;
				if(minDepth > Integer.parseInt(dep)){
					minDepth = Integer.parseInt(dep) ;
				}
				ids += id +"," ;
			}
			// Drops the trailing comma from the loop, turning "12,30," into "12,30".
			if(ids != null && ids.length() > 0 ){
				ids = ids.substring(0,ids.length()-1) ;
				Log.d(TAG, ids) ;
			}
			// minDepth above 1 means no entry is at brand level, so the brand row is hidden and
			// the model picker loads models directly by ids.
			if(minDepth > 1){
				blinearBrand.setVisibility(View.GONE);
			}
			
			// The deposit line shows Price, formatted by MyString.doubleDelzero, in red through
			// Html.fromHtml.
			bnote.setText(Html.fromHtml("需支付保证金:<font color=\"#FF0000\">￥"+ MyString.doubleDelzero(SaleDetailParameter.HSDmap.get("Price")) +"</font>"));
		}else{
			// With no cars both pickers are hidden, so CarID stays null and the submit check
			// "请选择车型" blocks registration.
			SaleDetailParameter.setHSD_DateHotCar_list(null);
			blinearBrand.setVisibility(View.GONE);
			blinearModel.setVisibility(View.GONE);
			bnote.setText("该活动没有可以选择的车型，请选择其它活动");
		}
		
		judge();
		
		// Registers this activity with MyApplication.
		MyApplication.getInstance().addActivity(this);
	}
		

	/**
	 * Builds the two title-bar buttons and adds them to the CustomTitleBar.
	 */
	public void initTitleBar(){
		ctb = (CustomTitleBar) findViewById(R.id.sale_hotsalereg_titlebar);
		
		leftCiat = new CustomImageAndText(this,R.drawable.arrow_white_left , -1,
						R.drawable.textview_useby_button,"",getResources().getColorStateList(R.color.white),getResources().getDimension(R.dimen.text_title_size)) ;
		// Uses the same steps as onKeyDown for the back key, so both ways of going back behave
		// alike.
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			
			@Override
			public void onClick() {
				if(slinear.getVisibility() == View.VISIBLE){
					//判定层级
					if(minDepth <= 1){
						if(depth == 2){
							if(!CarParameter.carListone.isEmpty()){
								depth = 1 ;
								SaleDetailParameter.setHSDCarlist(CarParameter.carListone);
								adapter.notifyDataSetChanged();
								sNote.setText("品牌") ;
							}else {
								sNote.setText("品牌") ;
								wlinear.setVisibility(View.VISIBLE);
								wtext.setText("请等待...");
								wprogbar.setVisibility(View.VISIBLE);
								// The thread sets depth to 1 before getCar so that onGetCar later
								// shows carListone.
								new Thread(){
									public void run() {
										try {
											depth = 1 ;
											hsrService.getCar(depth,null,ids,false) ;
										} catch (Exception e) {
											e.printStackTrace() ;
										}
									}
								}.start();
							}
						}else{
							slinear.setVisibility(View.GONE);
							rightCiat.setVisibility(View.GONE);
						}
					}else {
						slinear.setVisibility(View.GONE);
						rightCiat.setVisibility(View.GONE);
					}
					
				}else{
					// With the selector closed, the left button leaves the screen.
					finish() ;
				}
			}

		}) ;
		// Refresh button: shows the wait overlay and repeats the fetch for the list currently
		// open.
		rightCiat = new CustomImageAndText(this,-1, R.drawable.refresh, R.drawable.textview_useby_button,
				"",getResources().getColorStateList(R.color.white),getResources().getDimension(R.dimen.text_title_size)) ;
		rightCiat.setonClick(new CustomImageAndText.ICallBack() {
			
			@Override
			public void onClick() {
				wlinear.setVisibility(View.VISIBLE);
				wtext.setText("请等待...");
				wprogbar.setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						try {
							// With a brand level, the refresh reloads the chosen brand's models
							// when depth is 2 and ParentID is set, and otherwise reloads brands by
							// ids. Without a brand level, it reloads by ids with the last argument
							// true.
							if(minDepth <= 1){
								
								if(depth == 2 && ParentID != null && ParentID.length() > 0){
									hsrService.getCar(depth,ParentID,null,true) ;
								}else{
									hsrService.getCar(depth,null,ids,false) ;
								}
							}else {
								hsrService.getCar(depth,null,ids,true) ;
							}
						} catch (Exception e) {
							e.printStackTrace() ;
						}
					}
				}.start();
			}
		}) ; 
		// Hidden until a picker row opens the selector.
		rightCiat.setVisibility(View.GONE) ;
		ctb.leftAddView(leftCiat);
		ctb.rightAddView(rightCiat);
	}
	
	/**
	 * Looks up every view and attaches the picker, captcha, submit and list-item listeners.
	 */
	private void init(){
		
		btitle = (TextView) findViewById(R.id.sale_hotsalereg_title) ;
		bnote = (TextView) findViewById(R.id.sale_hotsalereg_note) ; 
		
		bName = (EditText) findViewById(R.id.sale_hotsalereg_name) ; 
		bTel = (EditText) findViewById(R.id.sale_hotsalereg_tel) ; 
		
		bBrand = (EditText) findViewById(R.id.sale_hotsalereg_brand) ;
		bModel = (EditText) findViewById(R.id.sale_hotsalereg_model) ;
		
		blinearBrand = (LinearLayout) findViewById(R.id.sale_hotsalereg_brandlinear) ;
		blinearModel = (LinearLayout) findViewById(R.id.sale_hotsalereg_modellinear) ;
		
		bselectBrand = (ImageView) findViewById(R.id.sale_hotsalereg_brandBtn) ;
		bselectModel = (ImageView) findViewById(R.id.sale_hotsalereg_modelBtn) ;
		
		bSumbit = (Button) findViewById(R.id.sale_hotsalereg_sumbit) ;
		
		//验证码
		bcaptchalayout = (LinearLayout) findViewById(R.id.sale_hotsalereg_captchalinear);
		bcaptchaline = findViewById(R.id.sale_hotsalereg_captchaline) ;
		bcaptcha = (EditText) findViewById(R.id.sale_hotsalereg_captcha) ;
		bgetCaptcha = (Button) findViewById(R.id.sale_hotsalereg_getCaptcha) ;
		bnote1 = (TextView) findViewById(R.id.sale_hotsalereg_note1) ;
		bnoteOpera = (TextView) findViewById(R.id.sale_hotsalereg_noteOperation) ;
		//选择品牌
		blinearBrand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slinear.setVisibility(View.VISIBLE);
				rightCiat.setVisibility(View.VISIBLE);
				sNote.setText("品牌");
				
				if(!CarParameter.carListone.isEmpty()){
					depth = 1 ;
					SaleDetailParameter.setHSDCarlist(CarParameter.carListone);
					adapter.notifyDataSetChanged();
				}else {
					wlinear.setVisibility(View.VISIBLE);
					wtext.setText("请等待...");
					wprogbar.setVisibility(View.VISIBLE);
					new Thread(){
						public void run() {
							try {
								depth = 1 ;
								hsrService.getCar(depth,null,ids,false) ;
							} catch (Exception e) {
								e.printStackTrace() ;
							}
						}
					}.start();
				}
			}
		}) ;
		//选择型号
		blinearModel.setOnClickListener(new View.OnClickListener() {
			// The model row's action depends on minDepth: with a brand level, models need a chosen
			// brand first; without one, models are listed directly.
			@Override
			public void onClick(View v) {
				slinear.setVisibility(View.VISIBLE);
				rightCiat.setVisibility(View.VISIBLE);
				if(minDepth <= 1){
					// Header shows the chosen brand, for example 品牌【X】 > 型号; with no brand chosen
					// the list falls back to brands.
					if(ParentID != null && ParentID.length() > 0){
						sNote.setText("品牌【"+ParentName+"】 > 型号") ;
					}else {
						sNote.setText("品牌");
					}
					
					wlinear.setVisibility(View.VISIBLE);
					wtext.setText("请等待...");
					wprogbar.setVisibility(View.VISIBLE);
					new Thread(){
						public void run() {
							try {
								if(ParentID != null && ParentID.length() > 0){
									depth = 2 ;
									hsrService.getCar(depth,ParentID,null,true) ;
								}else if(!CarParameter.carListone.isEmpty()){
									depth = 1 ;
									handler.post(new Runnable() {					
										@Override
										public void run() {
											SaleDetailParameter.setHSDCarlist(CarParameter.carListone);
											wlinear.setVisibility(View.GONE);
											adapter.notifyDataSetChanged();
										}
									});
								}else {
									depth = 1 ;
									hsrService.getCar(depth,null,ids,false) ;
								}
								
							} catch (Exception e) {
								e.printStackTrace() ;
							}
						}
					}.start();
				}else {
					// No brand level: models are loaded at depth 2 using ids, or taken from
					// carListtwo when cached.
					sNote.setText("型号");
					if(!CarParameter.carListtwo.isEmpty()){
						depth = 2 ;
						SaleDetailParameter.setHSDCarlist(CarParameter.carListtwo);
						adapter.notifyDataSetChanged();
					}else {
						wlinear.setVisibility(View.VISIBLE);
						wtext.setText("请等待...");
						wprogbar.setVisibility(View.VISIBLE);
						new Thread(){
							public void run() {
								try {
									depth = 2 ;
									Log.d(TAG, "depth:"+depth+"ids:"+ids) ;
									hsrService.getCar(depth,null,ids,true) ;
								} catch (Exception e) {
									e.printStackTrace() ;
								}
							}
						}.start();
					}
				}
			}
		}) ;
		//获取验证码
		bgetCaptcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone must be exactly 11 characters after trimming; for example "138 0000
				// 0000" trims to 13 characters and is rejected.
				if(TextUtils.isEmpty(bTel.getText()) || bTel.getText().toString().trim().length() != 11){
					Toast.makeText(HotSaleRegActivity.this.getApplicationContext(), "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!pgd.isShowing()){
					pgd.show() ;
				}
				// Requests a code with no image code or session; onGetCode either starts the
				// countdown or, on "need", opens GetCodeDialogActivity.
				new Thread(){
					public void run() {
						hsrService.getCode(bTel.getText().toString().trim(),null,null) ;	
					}
				}.start();
			}
		}) ;
		//报名
		bSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty name or phone, then phone length, then a model chosen
				// at depth 2 (CarID).
				if(TextUtils.isEmpty(bName.getText()) || TextUtils.isEmpty(bTel.getText())){
					Toast.makeText(HotSaleRegActivity.this.getApplicationContext(), "输入框不能为空!", Toast.LENGTH_SHORT).show();
					return;
				}else if(bTel.getText().toString().trim().length() != 11){
					Toast.makeText(HotSaleRegActivity.this.getApplicationContext(), "手机号必需11位", Toast.LENGTH_SHORT).show();
					return;
				}else if(CarID == null || CarID.length() <= 0){
					Toast.makeText(HotSaleRegActivity.this.getApplicationContext(), "请选择车型", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(!pgd.isShowing()){
					pgd.show() ;
				}
				new Thread(){
					public void run() {
						// No saved phone, either empty or the literal "null", means a guest
						// sign-up: no cookie is sent and the typed captcha is required.
						if(spc.getString("setting_tel", "").equals("null") 
								|| spc.getString("setting_tel", "").length() <= 0 ){
							if(!TextUtils.isEmpty(bcaptcha.getText()) ){
								hsrService.hotSaleReg(spc,null, SaleDetailParameter.HSDmap.get("ActivityID"),bName.getText().toString(),bTel.getText().toString(),CarID,CarName,bcaptcha.getText().toString().trim());
							}else{
								//提示需在主线程显示
								handler.post(new Runnable() {
									@Override
									public void run() {
										pgd.dismiss();
										Toast.makeText(HotSaleRegActivity.this.getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}else if(!MyCookie.isCookie(spc)){
							// A saved login whose cookie check fails triggers a re-login with the
							// stored phone and password; on success the new cookie is sent, and
							// otherwise the sign-up goes out without a cookie. The captcha is null
							// in both cases.
							MyService.userReLogin(spc.edit(), spc.getString("setting_tel", ""), spc.getString("setting_password", "")) ;
							if(MyService.ReLoginSuccess){
								hsrService.hotSaleReg(spc,MyCookie.getCookie(spc), SaleDetailParameter.HSDmap.get("ActivityID"),bName.getText().toString(),bTel.getText().toString(),CarID,CarName,null);
							}else{
								hsrService.hotSaleReg(spc,null, SaleDetailParameter.HSDmap.get("ActivityID"),bName.getText().toString(),bTel.getText().toString(),CarID,CarName,null);
							}
						}else{
							// Saved login with a cookie that passes the check: that cookie is sent
							// and no captcha is needed.
							hsrService.hotSaleReg(spc,MyCookie.getCookie(spc), SaleDetailParameter.HSDmap.get("ActivityID"),bName.getText().toString(),bTel.getText().toString(),CarID,CarName,null);
						}
					}
				}.start();
			}
		}) ;
		//选车型
		slinear = (LinearLayout) findViewById(R.id.sale_hotsalereg_select) ;
		sNote = (TextView) findViewById(R.id.sale_hotsalereg_selectNote) ;
		sList = (ListView) findViewById(R.id.sale_hotsalereg_selectList) ;
		// The adapter reads SaleDetailParameter.HSDCarlist, which setHSDCarlist fills from the
		// CarParameter caches.
		adapter = new HotSaleRegAdapter(this.getApplicationContext(), SaleDetailParameter.HSDCarlist) ;
		
		sList.setAdapter(adapter) ;
		sList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions outside the current list, such as a tap on a row that no
				// longer exists after the list changed.
				if (position < 0 || position >= SaleDetailParameter.HSDCarlist.size()) {
		        	return ;
		        }
				// At brand level a tap stores the brand, clears any earlier model so submit needs
				// a new pick, and loads that brand's models. If the brand id is empty, it reloads
				// brands instead.
				if(depth == 1){
					ParentID = SaleDetailParameter.HSDCarlist.get(position).get("id") ;
					ParentName = SaleDetailParameter.HSDCarlist.get(position).get("name") ;
					CarID = null ;
					CarName = null ;
					bBrand.setText(ParentName);
					bModel.setText(CarName);
					
					if(ParentID != null && ParentID.length() > 0){
						sNote.setText("品牌【"+ParentName+"】 > 型号") ;
					}else {
						sNote.setText("品牌");
					}
					wlinear.setVisibility(View.VISIBLE);
					wtext.setText("请等待...");
					wprogbar.setVisibility(View.VISIBLE);
					new Thread(){
						public void run() {
							try {
								if(ParentID != null && ParentID.length() > 0){
									depth = 2 ;
									hsrService.getCar(depth,ParentID,null,true) ;
								}else {
									depth = 1 ;
									hsrService.getCar(depth,null,ids,false) ;
								}
							} catch (Exception e) {
								e.printStackTrace() ;
							}
						}
					}.start();
				}else if(depth == 2){
					// At model level a tap sets the car to submit and closes the selector.
					// ParentName stays null when there is no brand level, which leaves the hidden
					// brand field empty.
					CarID = SaleDetailParameter.HSDCarlist.get(position).get("id") ;
					CarName = SaleDetailParameter.HSDCarlist.get(position).get("name") ;

					slinear.setVisibility(View.GONE);
					rightCiat.setVisibility(View.GONE);
					bBrand.setText(ParentName);
					bModel.setText(CarName);
				}
				
			}
		}) ;
		// The wait views are looked up last; every listener above reads them only when it fires.
		wlinear = (LinearLayout) findViewById(R.id.sale_hotsalereg_wait) ;
		wtext = (TextView) findViewById(R.id.sale_hotsalereg_waitText) ;
		wprogbar = (ProgressBar) findViewById(R.id.sale_hotsalereg_waitProgressbar) ;
	}
	
	/**
	 * Binding is asynchronous, so hsrService stays null until onServiceConnected runs; every use
	 * of it happens later from a click or a result.
	 */
	private void connection(){
		Intent intent = new Intent("com.my.service.hotsaleregservice.bind");  
		this.bindService(intent,sc,BIND_AUTO_CREATE);
	}
	
	
	/**
	 * On connection, takes the service from its binder and registers the single callback that
	 * routes all service results to this screen.
	 */
	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			hsrService = ((HotSaleRegService.MyBinder) service).getService() ;
			if(hsrService != null){
				hsrService.setOnBackListener(new HotSaleRegService.ICallBack() {
					
					@Override
					public void onHotSaleReg(boolean success,String msg ,final String orderid) {
						// The result is posted to handler so the dialog, toast and activity
						// changes run on the main thread.
						handler.post(new Runnable() {					
							@Override
							public void run() {
								// On success the returned orderid is stored in HSDmap, the map is
								// handed to PaymentParameter as the hot-sale payment type, and
								// PaymentActivity replaces this screen.
								if(success){
									SaleDetailParameter.HSDmap.put("orderid", orderid) ;
									PaymentParameter.setPaymap(PaymentParameter.PAY_type_hotsaleReg,SaleDetailParameter.HSDmap) ;
									
									startActivity(new Intent(HotSaleRegActivity.this,PaymentActivity.class)) ;
									HotSaleRegActivity.this.finish() ;
								}else{
									// Two server messages are matched exactly. "Already registered
									// for this event" shows a dialog whose confirm button closes
									// the screen; "registered, pay in the backend" goes to payment
									// with the returned orderid. Any other message is shown as a
									// toast.
									if(msg.equals("该手机号已经报过名过该活动，无需重复报名")){
										new RemindDialogFragment().setContent("该手机号已经报过名过该活动，无需重复报名").setOnListener(new RemindDialogFragment.NoticeDialogListener() {
													@Override
													public void onDialogPositiveClick(DialogFragment dialog) {
														dialog.dismiss();
														HotSaleRegActivity.this.finish() ;						
													}
													@Override
													public void onDialogNegativeClick(DialogFragment dialog) {
														dialog.dismiss();							
													}
	
													@Override
													public boolean onKeyListener(int keyCode) {
														return false;
													}
												})
													.show(fragmentManager , "dialog") ;
									}else if(msg.equals("该手机号已经报过名，请进入后台付款")){
										new RemindDialogFragment().setContent("该手机号已经报过名，请进入后台付款").setOnListener(new RemindDialogFragment.NoticeDialogListener() {
													@Override
													public void onDialogPositiveClick(DialogFragment dialog) {
														dialog.dismiss();
														SaleDetailParameter.HSDmap.put("orderid", orderid) ;
														PaymentParameter.setPaymap(PaymentParameter.PAY_type_hotsaleReg,SaleDetailParameter.HSDmap) ;
														
														startActivity(new Intent(HotSaleRegActivity.this,PaymentActivity.class)) ;
														HotSaleRegActivity.this.finish() ;						
													}
													@Override
													public void onDialogNegativeClick(DialogFragment dialog) {
														dialog.dismiss();							
													}
	
													@Override
													public boolean onKeyListener(int keyCode) {
														return false;
													}
												})
													.show(fragmentManager , "dialog") ;
									}else{
										Toast.makeText(HotSaleRegActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									}
								}
								// Runs after every outcome, so the progress dialog never outlives
								// the request.
								pgd.dismiss();
							}
						});
						
					}

					@Override
					public void onGetCode(boolean success, String msg) {
						pgd.dismiss();
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Success starts the 120-second countdown on the captcha button.
								if(success ){
									Toast.makeText(HotSaleRegActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									changeBgetCaptcha(false) ;
								}else if(msg.trim().toLowerCase().equals("need")){
									Intent it = new Intent(HotSaleRegActivity.this, GetCodeDialogActivity.class) ;
									startActivityForResult(it, 2) ;
								}else {
									Toast.makeText(HotSaleRegActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}
						});
						
					}

					@Override
					public void onGetCar(final boolean success, String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// On success the wait overlay closes and the list for the current
								// depth is shown; 1 uses carListone, 2 uses carListtwo.
								if(success){
									wlinear.setVisibility(View.GONE);
									if(depth == 1){
										SaleDetailParameter.setHSDCarlist(CarParameter.carListone);
										adapter.notifyDataSetChanged();
									}else if(depth == 2){
										SaleDetailParameter.setHSDCarlist(CarParameter.carListtwo);
										adapter.notifyDataSetChanged();
									}
								}else {
									// On failure the overlay stays up with a retry message and an
									// invisible spinner, and the refresh button repeats the fetch.
									wlinear.setVisibility(View.VISIBLE);
									wtext.setText("获取失败，请刷新");
									wprogbar.setVisibility(View.INVISIBLE);	
								}
							}
						});
						
					}
				}) ;
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Drops the service reference when the connection is lost.
			hsrService = null ;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume() ;
	}
	
	/**
	 * Switches the form between guest mode and logged-in mode based on the saved phone, and is
	 * called again after login or logout.
	 */
	public void judge(){
		// Guest mode: blank, editable fields, a visible captcha row, a reset countdown, and a
		// login link whose result comes back as request code 1.
		if(spc.getString("setting_tel", "").equals("") || spc.getString("setting_tel", "").length() <= 0 
				){
			bName.setText("");
			bTel.setText("");
			bTel.setTextColor(getResources().getColorStateList(R.color.black));
			bTel.setFocusable(true);
			bTel.setFocusableInTouchMode(true);
			bTel.setLongClickable(true);
			
			bcaptchalayout.setVisibility(View.VISIBLE);
			bcaptchaline.setVisibility(View.VISIBLE);
			changeBgetCaptcha(true) ;
			
			bnote1.setText(null);
			bnoteOpera.setText(Html.fromHtml("已有示例网账户，点击<font color=\"#FF0000\">登陆</font>"));
			bnoteOpera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getApplicationContext(),UserLoginActivity.class),1) ;
				}
			}) ;
		}else{
			// Logged-in mode pre-fills name and phone; ActivityType "0" greys out the phone field
			// and locks it from editing.
			bName.setText(spc.getString("setting_name", ""));
			bTel.setText(spc.getString("setting_tel", ""));	
			if(SaleDetailParameter.HSDmap.get("ActivityType").trim().equals("0")){
				bTel.setTextColor(getResources().getColorStateList(R.color.gray));
				bTel.setFocusable(false);
				bTel.setFocusableInTouchMode(false);
				bTel.setLongClickable(false);
			}else{
				bTel.setTextColor(getResources().getColorStateList(R.color.black));
				bTel.setFocusable(true);
				bTel.setFocusableInTouchMode(true);
				bTel.setLongClickable(true);
			}		
			
			// The captcha row is hidden because the logged-in submit path sends a cookie and a
			// null captcha.
			bcaptchalayout.setVisibility(View.GONE);
			bcaptchaline.setVisibility(View.GONE);
			
			bnote1.setText("该报名数据将被提交到\n\""+spc.getString("setting_tel", "")+"("+spc.getString("setting_name", "")+")\"的账号下");
			bnoteOpera.setText(Html.fromHtml("点此<font color=\"#FF0000\">退出当前账号</font>"));
			bnoteOpera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new RemindDialogFragment().setContent("确定退出当前账号").setOnListener(new RemindDialogFragment.NoticeDialogListener() {
								@Override
								public void onDialogPositiveClick(DialogFragment dialog) {
									// Logout removes every saved login key, commits, and calls
									// judge() again so the form returns to guest mode.
									spcSet.remove("setting_id");
									spcSet.remove("setting_tel");
									spcSet.remove("setting_password");			
									spcSet.remove("setting_name");	
									spcSet.remove("setting_cookie");	
									spcSet.remove("setting_lastCookieTime");
									spcSet.commit();
									dialog.dismiss();
									judge() ;							
								}
								@Override
								public void onDialogNegativeClick(DialogFragment dialog) {
									dialog.dismiss();							
								}

								@Override
								public boolean onKeyListener(int keyCode) {
									return false;
								}
							})
								.show(fragmentManager , "dialog") ;
				}
			}) ;
		}
	}
	
	/**
	 * Request 1 (login) reloads user info on a worker thread and then calls judge() on the main
	 * thread. Request 2 (code dialog) repeats getCode with the returned code and cookieSession
	 * extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data) ;
		switch (requestCode) {
		case 1 :
			if(resultCode == RESULT_OK){
				if(!pgd.isShowing()){
					pgd.show() ;
				}
				new Thread(){
					public void run() {
						MyService.getMyInfo(spc) ;	
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								pgd.dismiss();
								judge() ;
								
							}
						}) ;
					}
				}.start();
			}
			break;
		case 2 :
			if(resultCode == RESULT_OK && data != null){
				if(!pgd.isShowing()){
					pgd.show() ;
				}
				new Thread(){
					public void run() {	
						hsrService.getCode(bTel.getText().toString().trim(),data.getStringExtra("code"),data.getStringExtra("cookieSession")) ;	
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The button's clickable flag marks whether a countdown is running. true stops the timer and
	 * restores the label; false locks the button and starts the timer. Each guard stops a timer
	 * that is already running from being started again, and an idle one from being cancelled.
	 */
	public void changeBgetCaptcha(boolean isGet){
		if(isGet){
			if(!bgetCaptcha.isClickable()){
				time.cancel();
				bgetCaptcha.setClickable(true) ;
				bgetCaptcha.setSelected(false);
				bgetCaptcha.setText("获取验证码");
			}	
		}else{
			if(bgetCaptcha.isClickable()){
				bgetCaptcha.setClickable(false) ;
				bgetCaptcha.setSelected(true);
				time.start();
			}
		}		
	}
	
	/**
	 * Only passes the change to the superclass; the orientation and keyboard branches contain no
	 * statements.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// 当前为横屏
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// 当前为竖屏
		}
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
		{
			//当前为打开了硬件键盘
		}
		else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
		{
			// 当前为未打开了硬件键盘
		}
	}
	
	/**
	 * Countdown that locks the captcha button and shows the seconds left; onFinish makes the
	 * button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture,long countDownInterval) {
			super(millisInFuture, countDownInterval) ;//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			bgetCaptcha.setClickable(true) ;
			bgetCaptcha.setSelected(false);
			bgetCaptcha.setText("获取验证码");
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			if(!bgetCaptcha.isClickable()){
				// Integer division turns milliseconds into whole seconds, so 119500 ms shows
				// "119s后重新获取".
				bgetCaptcha.setText(millisUntilFinished / 1000 +"s后重新获取");
			}	
		}
	}
	/**
	 * 120000 ms in total with one tick every 1000 ms, so the button stays locked for two minutes.
	 */
	private TimeCount time = new TimeCount(120000, 1000) ;//构造CountDownTimer对象
	/**
	 * Unbinds the service and empties the shared static lists, so the next time the screen opens
	 * the picker does not start with this event's cars.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(sc) ;
		SaleDetailParameter.HSDCarlist.clear();
		CarParameter.clear(1) ;
	}
	
	/**
	 * While the selector is open, the back key steps from models to brands or closes the list, the
	 * same as the left title button, and returns true. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;  
		if(keyCode == KeyEvent.KEYCODE_BACK && slinear.getVisibility() == View.VISIBLE){
			if(minDepth <= 1){
				if(depth == 2){
					if(!CarParameter.carListone.isEmpty()){
						depth = 1 ;
						SaleDetailParameter.setHSDCarlist(CarParameter.carListone);
						adapter.notifyDataSetChanged();
						sNote.setText("品牌") ;
					}else {
						sNote.setText("品牌") ;
						wlinear.setVisibility(View.VISIBLE);
						wtext.setText("请等待...");
						wprogbar.setVisibility(View.VISIBLE);
						new Thread(){
							public void run() {
								try {
									depth = 1 ;
									hsrService.getCar(depth,null,ids,false) ;
								} catch (Exception e) {
									e.printStackTrace() ;
								}
							}
						}.start();
					}
				}else{
					slinear.setVisibility(View.GONE);
					rightCiat.setVisibility(View.GONE);
				}
			}else {
				slinear.setVisibility(View.GONE);
				rightCiat.setVisibility(View.GONE);
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
