/*
 * Shows the installed version name and lets the user start an update check on MainService, which
 * is bound when the activity is created. The button shows a progress dialog and starts a thread
 * that waits for the binding and then calls Check. The service reports back through onUpdate,
 * which dismisses the dialog on the main thread and shows a message only when the check failed.
 * The binding is released in onDestroy.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackFragmentActivity;
import com.my.service.MainService;

public class CheckUpdateActivity extends SwipeBackFragmentActivity {
	private CustomTitleBar ctb;                                         //标题栏
	private CustomImageAndText leftCiat;
	
	public TextView version;      //当前版本
	public Button btn;            //检查更新
	private ProgressDialog pgd = null;
	
	public SharedPreferences spc;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_update);
		
		this.spc = PreferenceManager.getDefaultSharedPreferences(this);
		
		handler = new Handler();
		
		pgd = new ProgressDialog(this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		// Returning false leaves the back key to the dialog's default handling; the empty check
		// inside does nothing.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					if(pgd.isShowing())
					{}
				}
				return false;
			}
		});
		
		initTitleBar();
		init();
		
		this.connection();
		MyApplication.getInstance().addActivity(this);
	}
	
	private void initTitleBar()
	{
		this.ctb = (CustomTitleBar)findViewById(R.id.check_update_titlebar);
		
		this.leftCiat = new CustomImageAndText(this,
				R.drawable.arrow_white_left,
				-1, 
				R.drawable.textview_useby_button,
				"", 
				this.getResources().getColorStateList(R.color.white), 
				this.getResources().getDimension(R.dimen.text_title_size));
		this.ctb.leftAddView(leftCiat);
		
		this.leftCiat.setonClick(new CustomImageAndText.ICallBack(){
			@Override
			public void onClick() {
				CheckUpdateActivity.this.finish();
			}
		});
	}
	
	private void init()
	{
		this.version = (TextView)this.findViewById(R.id.check_update_verson);
		this.btn = (Button)this.findViewById(R.id.check_update_btn);
		
		// The label is "v" followed by the name from MainService.getVerName, so a name of 1.2 is
		// shown as v1.2.
		this.version.setText("v"+MainService.getVerName(this));
		
		this.btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!pgd.isShowing())
				{
					pgd.show();
				}
				// Check runs off the UI thread, once the service is bound, and its outcome arrives through onUpdate.
				new Thread(){
					@Override
					public void run() {
						try {
							while(mainService==null)Thread.sleep(1000);
							mainService.Check();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}}.start();
			}
		});
	}
	
	/**
	 * volatile, so the polling thread sees the value assigned by onServiceConnected on the main
	 * thread.
	 */
	private volatile MainService mainService = null;
	
	private ServiceConnection sc = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mainService = ((MainService.MyBinder) service).getService();
			
			if(mainService != null)
			{
				// The listener is set once per binding; on success it only closes the dialog and
				// shows no message.
				mainService.setOnCheckUpdateListener(new MainService.ICallBack(){
					@Override
					public void onUpdate(final boolean isOK, final String msg) {
						handler.post(new Runnable(){
							@Override
							public void run() {
								pgd.dismiss();
								if(!isOK)
								{
									Toast.makeText(CheckUpdateActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}});
					}});
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mainService = null;
		}};
	
	private void connection()
	{
		// Binds through the service's action string, creating the service if it is not running.
		Intent intent = new Intent("com.my.service.mainservice.bind");
		this.bindService(intent, sc, BIND_AUTO_CREATE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
		}
		else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
		}
		
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
		{
		}
		else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
		{
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds before the superclass teardown, so the connection made in connection is released
		// while the activity is still valid.
		this.unbindService(sc);
		super.onDestroy();
	}
}
