/*
 * Signs the user in. The submit button hands phone and password to the bound UserService on a
 * background thread. The ILoginBack callback, registered when the service connects, reports the
 * outcome. A successful login, or RESULT_OK returned from UserRegistrationActivity, sets RESULT_OK
 * and closes this screen so its caller can react. The progress dialog opened on submit is
 * dismissed in the login callback.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.service.UserService;

// 用户登录类
public class UserLoginActivity extends SwipeBackActivity {
	private CustomImageAndText leftCiat;
	private CustomImageAndText rightCiat;
	private CustomTitleBar ctb;
	public SharedPreferences spc;// 存放保存了的设置参数
	/**
	 * Shown on submit and dismissed in the login callback.
	 */
	private ProgressDialog pgd = null;// 处理中......
	/**
	 * Built on the main thread so that login results can be posted back to it.
	 */
	private Handler handler;
	private EditText ename;// 电话号码
	private EditText epassword;// 密码
	private Button btn;// 登录按钮
	private TextView tfindp;//找回密码
	private TextView tregist;//注册
	/**
	 * Null until the service connects, and null again after it disconnects.
	 */
	private UserService userservice;// 用户的服务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userlogin);
		spc = PreferenceManager.getDefaultSharedPreferences(UserLoginActivity.this);
		handler = new Handler();
		pgd = new ProgressDialog(UserLoginActivity.this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		// Returns false for every key, so back is not consumed here and goes on to the dialog's
		// default handling. The change-password screen, by contrast, blocks it.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pgd.isShowing();
				}
				return false;
			}
		});
		
		initTitleBar();
		initContent();
		connection();
		MyApplication.getInstance().addActivity(UserLoginActivity.this);
	}

	// 标题栏
	private void initTitleBar() {
		ctb = (CustomTitleBar) this.findViewById(R.id.userlogin_titlebar);

		leftCiat = new CustomImageAndText(UserLoginActivity.this,
				R.drawable.arrow_white_left,-1,
				R.drawable.textview_useby_button, "", 
				getResources().getColorStateList(R.color.white), 
				getResources().getDimension(R.dimen.text_title_size));
		ctb.leftAddView(leftCiat);
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {

			@Override
			public void onClick() {
				finish();
			}
		});

	}

	public void initContent() {
		ename = (EditText) findViewById(R.id.userlogin_name);
		epassword = (EditText) findViewById(R.id.userlogin_password);
		btn = (Button) findViewById(R.id.userlogin_sumbit);
		tfindp=(TextView)findViewById(R.id.userlogin_findpassword);
		tregist=(TextView)findViewById(R.id.userlogin_registration);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, and nothing else is checked before sending.
				if (!TextUtils.isEmpty(ename.getText())&& !TextUtils.isEmpty(epassword.getText())) {
					if (!pgd.isShowing()) {
						pgd.show();
					}
					// The login request runs off the main thread, and userservice is read only
					// when the thread runs.
					new Thread() {
						@Override
						public void run() {
							userservice.userLogin(ename.getText().toString(),epassword.getText().toString());
						}
					}.start();

				} else {
					Toast.makeText(getApplicationContext(), "输入框不能为空!",Toast.LENGTH_SHORT).show();

				}
			}
		});
		tfindp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserLoginActivity.this,UserRegistrationActivity.class);
				// The recovery link passes mode 2, while the register link sends no extra. Both
				// use request code 1, so either screen returning RESULT_OK ends login the same
				// way.
				intent.putExtra("mode",2);
				startActivityForResult(intent, 1);
			}
		});
		
		tregist.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(UserLoginActivity.this,UserRegistrationActivity.class),1);
			}
			
		});
		
	}

	// 绑定
	private void connection() {
		Intent intent = new Intent("com.my.service.userservice.bind");
		bindService(intent, sc, BIND_AUTO_CREATE);

	}

	// service连接
	private ServiceConnection sc = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			userservice = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			userservice = ((UserService.MyBinder) service).getService();

			if (userservice != null) {

				// Toast and finish are posted to handler so they run on the main thread. The
				// dialog is dismissed directly from the callback's own thread.
				userservice.setonLoginListener(new UserService.ILoginBack() {

					@Override
					public void onLogin(final boolean success, final String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (success) {
									// Reports success to the activity that started this one before
									// closing.
									setResult(RESULT_OK);
									finish();
								} else {
									Toast.makeText(
											getApplicationContext(), 
											msg,
											Toast.LENGTH_SHORT).show();
								}

							}
						});
						pgd.dismiss();
					}
				});
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call made from onCreate.
		this.unbindService(sc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers both links. Other codes and non-OK results change nothing here,
		// and the superclass is still called.
		switch (requestCode) {
		case 1:
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
				finish();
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
		// 检测屏幕的方向：纵向或横向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else {

		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		}
	}
}
