/*
 * Shows the account detail screen: a current-balance line and a paged list of account records,
 * kept in the shared AccountParameter state and loaded through a bound AccountService. A header
 * pull resets paging to page 1 and also refetches the user's info, while a footer pull asks for
 * the page after the current index. Both pulls run on a new thread that waits until the service is
 * bound and logs in again with the saved phone and password when the cookie check fails. The
 * service callback posts back through the handler to redraw the list, finish the pull indicator,
 * update the balance and switch load-more on or off. Every resume starts a header refresh, and
 * onDestroy unbinds and clears the shared state.
 */
package com.my.wisdomcity.haoche;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyCookie;
import com.file.MyString;
import com.my.adapter.AccountDetailAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.PullToRefreshView;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.AccountParameter;
import com.my.parameter.MyParameter;
import com.my.service.AccountService;
import com.my.service.MyService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountDetailActivity extends SwipeBackActivity {
	
	public static final String TAG = "AccountDetailActivity";
	
	private CustomTitleBar ctb;
	
	private TextView tbalance;
	private ListView accountLv;
	private PullToRefreshView refreshView;
	private TextView tsubmit;
	
	private CustomImageAndText leftCiat;
	
	/**
	 * Written on the main thread by the connection callbacks and polled by the refresh threads, so
	 * it is volatile; it stays null until binding completes and goes back to null on disconnect.
	 */
	private volatile AccountService accountService;

	private AccountDetailAdapter accountadapter;
	
	/**
	 * Static and assigned in onCreate; refresh threads read the cookie and the saved setting_tel
	 * and setting_password from it, and re-login writes back through spcSet.
	 */
	public static SharedPreferences spc;
	public static SharedPreferences.Editor spcSet;
	
	private Handler handler;
	
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.accountdetail);
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
		
		initTitleBar();
		
		initList();
		
		handler = new Handler();
		
		// The handler must already exist here, because the listener set in onServiceConnected
		// posts every result through it.
		connection();
		
		MyApplication.getInstance().addActivity(this);
	}
	
	public void initTitleBar(){
		ctb = (CustomTitleBar) findViewById(R.id.accountdetail_titlebar);
		leftCiat = new CustomImageAndText(this,  R.drawable.arrow_white_left, -1,
				R.drawable.textview_useby_button,
				"",
				getResources().getColorStateList(R.color.white),
				getResources().getDimension(R.dimen.text_title_size));
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
		ctb.leftAddView(leftCiat);
	}
	
	public void initList(){
		tbalance = (TextView) findViewById(R.id.accountdetail_balance);
		tsubmit = (TextView) findViewById(R.id.accountdetail_sumbit);
		refreshView = (PullToRefreshView) findViewById(R.id.accountdetail_refreshview);
		accountLv = (ListView) findViewById(R.id.accountdetail_list);
		
		// The adapter is built over the shared AccountParameter.accountList. This screen never
		// changes that list itself; it only calls notifyDataSetChanged after each service
		// callback.
		accountadapter = new AccountDetailAdapter(getApplicationContext(), AccountParameter.accountList);
		accountLv.setAdapter(accountadapter);
		
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				new Thread(){
					public void run(){
						// Polls once a second until the service is bound; this runs on its own
						// thread, so the wait does not block the UI.
						while(accountService==null){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// With a valid cookie it fetches page 1 right away; otherwise it re-logs
						// in first and, only if that succeeds, takes the same path.
						if(MyCookie.isCookie(spc)){
							MyService.getMyInfo(spc);
							
							// Resetting the index to 1 is what makes the callback treat the reply
							// as a header refresh.
							AccountParameter.accountPageIndex = 1;
							accountService.getAccountDetail(spc,
									AccountParameter.accountPageIndex,
									AccountParameter.accountPageSize);
							
						}else{
							MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
							if(MyService.ReLoginSuccess)
							{
								MyService.getMyInfo(spc);
								
								AccountParameter.accountPageIndex = 1;
								accountService.getAccountDetail(spc,
										AccountParameter.accountPageIndex,
										AccountParameter.accountPageSize);
							}else{
								handler.post(new Runnable(){
									public void run(){
										refreshView.onHeaderRefreshComplete();
										// A failure message equal to login_error1 is shown as the
										// login_lose text; any other message is shown as it is.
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
			}
		});
		
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				Log.d(TAG, "滑动到底部");
				new Thread(){
					public void run(){
						while(accountService==null){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						if(MyCookie.isCookie(spc)){
							// Asks for the page after the current index, e.g. index 2 requests
							// page 3; the index itself is not changed here.
							accountService.getAccountDetail(spc,
									AccountParameter.accountPageIndex+1,
									AccountParameter.accountPageSize);
						}else{
							MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
							if(MyService.ReLoginSuccess)
							{
								accountService.getAccountDetail(spc,
										AccountParameter.accountPageIndex+1,
										AccountParameter.accountPageSize);
							}else{
								handler.post(new Runnable(){
									public void run(){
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
				}.start();
			}
		});
			// Placeholder label until the first page-1 callback writes the amount.
			tbalance.setText("当前余额");
		
		tsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Withdrawal is allowed only with user info present and a positive CurrentBalance;
				// e.g. "0.00" parses to 0.0, which is <= 0, so the toast is shown and
				// AccountTakeOutActivity1 is not opened.
				if(MyParameter.infoMap.isEmpty()){
					Toast.makeText(getApplicationContext(), "用户信息不存在，不可提现", Toast.LENGTH_SHORT).show();
				}else
					if(Double.valueOf(MyParameter.infoMap.get("CurrentBalance")) <= 0){
						Toast.makeText(getApplicationContext(), "余额为0，不可提现", Toast.LENGTH_SHORT).show();
				}else{
					startActivity(new Intent(AccountDetailActivity.this, AccountTakeOutActivity1.class));
				}
			}
		});
	}
	
	private ServiceConnection sc = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			accountService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AccountService bound = ((AccountService.MyBinder)service).getService();
			if(bound != null){
				// The listener is attached before accountService is published below, so a waiting
				// refresh thread that sees the service as non-null will also get its result
				// callback.
				bound.setOnBackListener(new AccountService.ICallBack() {
					
					@Override
					public void onGetAccountDetail(final boolean success, final String msg) {
						// Posting runs the UI updates on the main thread, where the handler was
						// created in onCreate.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(success==false){
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
								accountadapter.notifyDataSetChanged();
								// Index 1 marks a header reply: it stamps the time as MM-dd
								// HH:mm:ss and redraws the balance in red after
								// MyString.doubleDelzero; any other index only ends the footer
								// pull.
								if(AccountParameter.accountPageIndex == 1){
									SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm:ss");
									refreshView.onHeaderRefreshComplete(getString(R.string.update_at)+format.format(new Date()));
									if(MyParameter.infoMap.get("CurrentBalance")!=null){
										tbalance.setText(Html.fromHtml("当前余额共计:<font color=\"#FF0000\">"+MyString.doubleDelzero(MyParameter.infoMap.get("CurrentBalance"))+"</font>元"));
									}
								}else{
									refreshView.onFooterRefreshComplete();
								}
								// Load-more stays on while fewer rows are held than accountNum,
								// e.g. 20 of 35 keeps it on and 35 of 35 turns it off.
								if(AccountParameter.accountList.size() < AccountParameter.accountNum){
									refreshView.setEnablePullLoadMoreDataStatus(true);
								}else{
									refreshView.setEnablePullLoadMoreDataStatus(false);
								}
							}
						});
					}
				});
			}
			accountService = bound;
		}
	};
	private void connection(){
		Intent intent = new Intent("com.my.service.accountservice.bind");
		bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume, including returning from the withdrawal screen, reloads page 1 and the
		// balance.
		refreshView.headerRefreshing();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation
				==Configuration.ORIENTATION_LANDSCAPE){
			
		}
		if(this.getResources().getConfiguration().orientation
			 	 ==Configuration.ORIENTATION_PORTRAIT){
			
		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			 
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(sc);
		// Clearing the shared parameters after unbinding means the next visit starts from empty
		// paging state.
		AccountParameter.clear();
	}
}
