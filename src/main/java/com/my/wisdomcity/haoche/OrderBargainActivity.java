/*
 * Shows a pull-to-refresh list of bargain orders kept in the shared
 * OrderParameter.orderBargainList, loading pages through a bound OrderBargainService. A header or
 * footer pull starts a worker thread that waits for the service binding. If the cookie check fails
 * it logs in again with the stored phone and password, then asks the service for page 1 or the
 * next page. The service's result callback is posted to the main-thread handler, which refreshes
 * the adapter, ends the pull animation and turns loading more on or off. onResume starts a header
 * refresh, and onDestroy unbinds and clears the shared order state.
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyCookie;
import com.my.adapter.OrderBargainAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.PullToRefreshView;
import com.my.customView.SwipeBackFragmentActivity;
import com.my.parameter.OrderParameter;
import com.my.parameter.PaymentParameter;
import com.my.service.MyService;
import com.my.service.OrderBargainService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OrderBargainActivity extends SwipeBackFragmentActivity{
	public static final String TAG = "OrderBargainActivity";
	
	/**
	 * Static and reassigned on each onCreate; besides the cookie it supplies the stored
	 * "setting_tel" and "setting_password" used for re-login.
	 */
	public static SharedPreferences spc;//cookies
	public static SharedPreferences.Editor spcSet;
	
	private PullToRefreshView refreshView;
	private ListView orderLv;
	private OrderBargainAdapter orderadapter;
	
	/**
	 * Written on the main thread by the service connection and polled by the refresh threads, so
	 * volatile makes the bound service visible to their waiting loops.
	 */
	private volatile OrderBargainService orderService;
	private Handler handler;
	private ProgressDialog pgd = null;
	
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;
	private CustomImageAndText rightCiat;
	
	private int oncreat = 1;
	
	FragmentManager fragmentManager;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_bargain);
		
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
		fragmentManager = getSupportFragmentManager();
		// Created in onCreate on the main thread, so every runnable posted to it touches views on
		// the UI thread.
		handler = new Handler();
		
		// Binding is asynchronous; until onServiceConnected runs, orderService stays null and
		// refresh threads keep polling.
		connection();
		pgd = new ProgressDialog(this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(pgd.isShowing())
					{
					}
				}
				return false;
			}
		});
		
		initTitleBar();
		initList();
		MyApplication.getInstance().addActivity(this);
		
	}
	public void initTitleBar(){
		ctb = (CustomTitleBar)findViewById(R.id.order_bargain_titlebar);
		
		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "", getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
		leftCiat.setonClick(new CustomImageAndText.ICallBack(){
			@Override
			public void onClick() {
				finish();
			}
		});
		ctb.leftAddView(leftCiat);
	
		
	}
	public void initList(){
		refreshView = (PullToRefreshView)findViewById(R.id.order_bargain_refreshview);
		orderLv = (ListView)findViewById(R.id.order_bargain_list);
		
		// The adapter wraps the static list itself, so rows the service adds appear once
		// notifyDataSetChanged is called in the result callback.
		orderadapter = new OrderBargainAdapter(getApplicationContext(), OrderParameter.orderBargainList);
		orderLv.setAdapter(orderadapter);
		
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Runs off the main thread so the one-second polling and the re-login call do not
				// block the UI.
				Thread t = new Thread(){
					public void run(){
						// Sleeps one second at a time until the service binds; an interrupt is
						// only logged and the wait continues.
						while(orderService == null){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(MyCookie.isCookie(spc)){
							// Reset before the request because the result callback treats page
							// index 1 as a header refresh and any other value as a footer load.
							OrderParameter.orderBargainPageIndex = 1;
							orderService.getBargainOrders(spc, OrderParameter.orderBargainPageIndex, OrderParameter.orderBargainPageSize);
						}else{
							MyService.userReLogin(spcSet,spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
							if(MyService.ReLoginSuccess){
								OrderParameter.orderBargainPageIndex = 1;
								orderService.getBargainOrders(spc, OrderParameter.orderBargainPageIndex, OrderParameter.orderBargainPageSize);
							}else{
								// No service result will arrive on this path, so the header
								// animation is ended here, and a message equal to login_error1 is
								// replaced by the login_lose text.
								handler.post(new Runnable(){
									@Override
									public void run() {
										refreshView.onHeaderRefreshComplete();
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
				};
			    t.start();
			}
		});
		
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				Log.d(TAG, "滑动到底部");
				Thread t = new Thread(){
					public void run(){
						while(orderService == null){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(MyCookie.isCookie(spc)){
							// Requests the page after the current index without changing it here,
							// e.g. index 3 asks for page 4.
							orderService.getBargainOrders(spc, OrderParameter.orderBargainPageIndex+1, OrderParameter.orderBargainPageSize);
						}else{
							MyService.userReLogin(spcSet,spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
							if(MyService.ReLoginSuccess){
								orderService.getBargainOrders(spc, OrderParameter.orderBargainPageIndex+1, OrderParameter.orderBargainPageSize);
							}else{
								// Same failure handling as the header pull, but it ends the footer
								// animation.
								handler.post(new Runnable(){
									@Override
									public void run() {
										refreshView.onFooterRefreshComplete();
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
				};
			    t.start();
			}
		});
		orderadapter.setOnBackListener(new OrderBargainAdapter.ICallBack(){
			@Override
			public void operate(int stype, HashMap<String, String> infomap) {
				if(stype==1){
					PaymentParameter.setPaymap(PaymentParameter.PAY_type_bargainOrder, infomap);
					startActivity(new Intent(getApplicationContext(), PaymentActivity.class));
				}else if(stype==2){
					Intent intent = new Intent(getApplicationContext(),OrderApplyCancelActivity.class);
					intent.putExtra("order", infomap);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getApplicationContext(), CarSelectActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
		});
	}
	
	private ServiceConnection sc = new ServiceConnection(){
		 
		/*
		 * 链接服务成功方法
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casting to MyBinder works only when the binder comes from OrderBargainService's own
			// binder class.
			OrderBargainService bound = ((OrderBargainService.MyBinder)service).getService();
			
			if(bound != null){
				// The listener is set before orderService is published below, so a waiting thread
				// cannot send a request before results have somewhere to go.
				bound.setOnBackListener(new OrderBargainService.ICallBack(){

					@Override
					public void onGetBargainOrders(final boolean isSuccess,final String msg) {
						// Posted to the handler so the adapter and refresh view are changed on the
						// main thread, whatever thread the service reports from.
						handler.post(new Runnable(){
							@Override
							public void run() {
								// On failure the message is shown, but the list and pull state are
								// still updated so the animation always ends.
								if(!isSuccess){
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
								orderadapter.notifyDataSetChanged();
								if(OrderParameter.orderBargainPageIndex == 1){
									// Header completion shows the refresh time, e.g. "03-15
									// 14:02:09".
									SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
									refreshView.onHeaderRefreshComplete(getString(R.string.update_at)+dateFormat.format(new Date()));
								}else{
									refreshView.onFooterRefreshComplete();
								}
								// More can be loaded while fewer orders are held than the total,
								// e.g. 20 of 45 enables it and 45 of 45 disables it.
								if(OrderParameter.orderBargainList.size()<OrderParameter.orderBargainNum){
									refreshView.setEnablePullLoadMoreDataStatus(true);
								}else{
									refreshView.setEnablePullLoadMoreDataStatus(false);
								}
								
							}
						});
						
					}
					
				});
			}
			orderService = bound;
		}
 
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect, new refresh threads wait again until the next
			// onServiceConnected.
			orderService = null;
		}
		
	};
	 
	/*
     * 连接服务
     */
    private void connection() 
    {
		// Binds by action string; BIND_AUTO_CREATE creates the service if it is not already
		// running.
		Intent intent = new Intent("service.OrderBargainService.bind");
		bindService(intent, sc,BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Each return to the screen asks the refresh view to start a header refresh.
    	refreshView.headerRefreshing();
    	
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		
    	}else if(this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_UNDEFINED){
    		
    	}
    	if(newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)  
    	{  

    	}
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unbinds and then clears OrderParameter, which holds the list, page index and total used
    	// above.
    	unbindService(sc);
    	OrderParameter.clear();
    }

}
