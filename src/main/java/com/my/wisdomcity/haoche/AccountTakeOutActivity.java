/*
 * Shows the withdrawal record screen: a paged list held in the shared AccountTakeOutParameter
 * state and loaded through a bound AccountTakeOutService. A header pull reloads page 1 and a
 * footer pull asks for the next page. Each pull runs on a new thread that waits for the binding
 * and re-logs in with the saved credentials when the cookie check fails. The service callback
 * posts back to the main thread to redraw the list, close the pull indicator and set load-more.
 * Tapping a row or either tab stores a selection in AccountTakeOutParameter and opens an
 * AccountTakeOutDialogFrament. Only the first resume triggers a refresh, and onDestroy unbinds and
 * clears the shared state.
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyCookie;
import com.my.adapter.AccountTakeoutAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTabButton;
import com.my.customView.CustomTitleBar;
import com.my.customView.PullToRefreshView;
import com.my.dialogFragment.AccountTakeOutDialogFrament;
import com.my.parameter.AccountTakeOutParameter;
import com.my.service.AccountTakeOutService;
import com.my.service.MyService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountTakeOutActivity extends FragmentActivity {
	
	public static final String TAG = "AccountTakeOutActivity";
	
	private CustomTitleBar ctb;
	
	private CustomTabButton tab1;
	private CustomTabButton tab2;
		
	private ListView atoLv;
	private PullToRefreshView refreshView;
	
	private CustomImageAndText leftCiat;
	
	/**
	 * Set by the connection callbacks on the main thread and polled by the refresh threads; it is
	 * null before binding and after a disconnect.
	 */
	private volatile AccountTakeOutService atoService;
	
	private AccountTakeoutAdapter atoadapter;
	
	DialogFragment diafrag;
	FragmentManager fragmentManager;
	
	public static SharedPreferences spc;
	public static SharedPreferences.Editor spcSet;
	
	private Handler handler;
	
	/**
	 * Counts resumes only to tell the first one apart; it starts at 1.
	 */
	private int oncreat = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.accounttakeout);
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
		
		initTitleBar();
		
		initList();
		
		handler = new Handler();
		
		// Called after the handler is created, since results from the bound service are posted
		// through it.
		connection();
		
		
		fragmentManager = getSupportFragmentManager();
		
		diafrag = new AccountTakeOutDialogFrament();
		
		MyApplication.getInstance().addActivity(this);
	}
	
	public void initTitleBar(){
		ctb = (CustomTitleBar) findViewById(R.id.accounttakeout_titlebar);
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
		tab1 = (CustomTabButton) findViewById(R.id.accounttakeout_btn1);
		tab2 = (CustomTabButton) findViewById(R.id.accounttakeout_btn2);
		refreshView = (PullToRefreshView) findViewById(R.id.accounttakeout_refreshview);
		atoLv = (ListView) findViewById(R.id.accounttakeout_list);
		
		tab1.setTextColor(R.color.white);
		tab2.setTextColor(R.color.white);
		
		// The adapter reads the shared AccountTakeOutParameter.atoList; this screen only notifies
		// it of changes after each service callback.
		atoadapter = new AccountTakeoutAdapter(getApplicationContext(), AccountTakeOutParameter.atoList);
		atoLv.setAdapter(atoadapter);
		
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				new Thread(){
					public void run(){
						// Sleeps a second at a time until binding has published the service.
						while(atoService==null){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// If the cookie is invalid it re-logs in first; if that also fails, only
						// the header spinner is stopped, with no message shown.
						if(MyCookie.isCookie(spc)){
							// Page index 1 tells the callback to finish the header pull rather
							// than the footer.
							AccountTakeOutParameter.atoPageIndex = 1;
							atoService.getAccountTakeOut(spc,
									AccountTakeOutParameter.atoPageIndex,
									AccountTakeOutParameter.atoPageSize);
						}else{
							MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
							if(MyService.ReLoginSuccess)
							{
								AccountTakeOutParameter.atoPageIndex = 1;
								atoService.getAccountTakeOut(spc,
										AccountTakeOutParameter.atoPageIndex,
										AccountTakeOutParameter.atoPageSize);
							}else{
								handler.post(new Runnable(){
									public void run(){
										refreshView.onHeaderRefreshComplete();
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
						while(atoService==null){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(MyCookie.isCookie(spc)){
							// Requests the page after the stored index, e.g. index 1 asks for page
							// 2; this thread does not change the stored index.
							atoService.getAccountTakeOut(spc,
									AccountTakeOutParameter.atoPageIndex+1,
									AccountTakeOutParameter.atoPageSize);
						}else{
							MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
							if(MyService.ReLoginSuccess)
							{
								atoService.getAccountTakeOut(spc,
										AccountTakeOutParameter.atoPageIndex+1,
										AccountTakeOutParameter.atoPageSize);
							}else{
								handler.post(new Runnable(){
									public void run(){
										refreshView.onFooterRefreshComplete();
									}
								});
							}
						}
					}
				}.start();
			}
		});
		
		atoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions outside the shared list are ignored, so the get call cannot go out of
				// range.
				if(position>=0&&position<AccountTakeOutParameter.atoList.size()){
					// The tapped record is stored with mode 1 before the dialog is shown; each tap
					// creates a new dialog under the tag "dialog".
					AccountTakeOutParameter.setAtoSelect(1, AccountTakeOutParameter.atoList.get(position));
					
					new AccountTakeOutDialogFrament().show(fragmentManager,"dialog");
				}
			}
		});
		tab1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tab one stores mode 1 with no record, and tab two below stores mode 0 with no
				// record, before opening the same dialog type.
				AccountTakeOutParameter.setAtoSelect(1, null);
				
				new AccountTakeOutDialogFrament().show(fragmentManager,"dialog");
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AccountTakeOutParameter.setAtoSelect(0, null);	
				new AccountTakeOutDialogFrament().show(fragmentManager,"dialog");
			}
		});
		
	}
	
	private ServiceConnection sc = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			atoService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AccountTakeOutService bound = ((AccountTakeOutService.MyBinder)service).getService();
			if(bound != null){
				// The listener is registered before atoService is assigned below, so any thread
				// that stops waiting already has the callback in place.
				bound.setOnBackListener(new AccountTakeOutService.ICallBack() {
					
					@Override
					public void onGetAccountTakeOut(final boolean success, final String msg) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(success==false){
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
								atoadapter.notifyDataSetChanged();
								// Index 1 means a header reply, which gets an MM-dd HH:mm:ss
								// update stamp; any other index only completes the footer pull.
								if(AccountTakeOutParameter.atoPageIndex == 1){
									SimpleDateFormat format=new SimpleDateFormat("MM-dd HH:mm:ss");
									refreshView.onHeaderRefreshComplete(getString(R.string.update_at)+format.format(new Date()));
									
								}else{
									refreshView.onFooterRefreshComplete();
								}
								// Load-more stays enabled while fewer rows are held than atoNum,
								// e.g. 10 of 25 keeps it on and 25 of 25 turns it off.
								if(AccountTakeOutParameter.atoList.size() < AccountTakeOutParameter.atoNum){
									refreshView.setEnablePullLoadMoreDataStatus(true);
								}else{
									refreshView.setEnablePullLoadMoreDataStatus(false);
								}
							}
						});
					}
				});
			}
			atoService = bound;
		}
	};
	private void connection(){
		Intent intent = new Intent("com.my.service.accounttakeoutservice.bind");
		bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// refresh automatically only on the first resume
		if(oncreat == 1){
			refreshView.headerRefreshing();
			// The counter moves to 2 and is never reset, so later resumes do not refetch.
			oncreat++;
		}
		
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
		// Clearing the shared parameters after unbinding means the next visit starts with an empty
		// list and fresh paging.
		AccountTakeOutParameter.clear();
	}
}
