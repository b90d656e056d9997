/*
 * Lets a logged-in user change their password. The three fields are checked on screen first. A
 * background thread then logs the stored account in again through MyService and, if that works,
 * asks the bound UserService to change the password. onCreate builds the progress dialog and views
 * and then binds the service. The service connection registers a callback that shows the server's
 * message on the UI thread through handler and closes the screen on success.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.my.service.MyService;
import com.my.service.UserService;

// 修改密码
public class UserChangePswActivity extends SwipeBackActivity {
	private CustomImageAndText leftCiat;
	private CustomTitleBar ctb;
	/**
	 * Static and reassigned in every onCreate, so it holds the default preferences of the most
	 * recently created instance. The submit handler reads the saved phone and password from it.
	 */
	public static SharedPreferences spc;
	/**
	 * Shown when a change request starts. It is closed by the service callback, by the re-login
	 * failure path or by the not-logged-in branch.
	 */
	private ProgressDialog pgd = null;// 处理中......
	/**
	 * Created on the main thread in onCreate, so runnables posted from the worker thread and from
	 * the service callback run on the UI thread.
	 */
	private Handler handler;

	private TextView tNote;
	private EditText eOldpwd;
	private EditText epwd;
	private EditText epwd1;
	private Button btn;

	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected.
	 */
	private UserService userservice;// 用户的服务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userchangepsw);
		spc = PreferenceManager.getDefaultSharedPreferences(UserChangePswActivity.this);
		handler = new Handler();
		
		pgd = new ProgressDialog(UserChangePswActivity.this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		// The back key is swallowed while the dialog is showing, so the user cannot dismiss it
		// during a request. Every other key passes through.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (pgd.isShowing()) {
						return true;
					}else{
						return false;
					}
				}else{
					return false;
				}
			}
		});
		
		initTitleBar();
		initContent();
		// Binding is asynchronous, so userservice stays null until the connection callback fires.
		connection();
		MyApplication.getInstance().addActivity(UserChangePswActivity.this);
	}

	// 标题栏
	private void initTitleBar() {
		ctb = (CustomTitleBar) this.findViewById(R.id.userchangepsw_titlebar);

		leftCiat = new CustomImageAndText(UserChangePswActivity.this,
				R.drawable.arrow_white_left, -1,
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

	// 内容主体
	private void initContent() {
		tNote = (TextView) findViewById(R.id.userchangepsw_note);
		eOldpwd = (EditText) findViewById(R.id.userchangepsw_oldpassword);
		epwd = (EditText) findViewById(R.id.userchangepsw_passwd);
		epwd1 = (EditText) findViewById(R.id.userchangepsw_passwd1);
		btn = (Button) findViewById(R.id.userchangepsw_sumbit);

		epwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit of the new password. For example, 5 or 13 characters show the
				// length hint, while 6 to 12 clear it.
				if (s != null && (s.length()<6|| s.length()>12)) {
					tNote.setText("密码的长度不小于6，不大于12");
				}else{
					tNote.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged, so when the confirm field is non-empty its match
				// message overwrites the length hint. With an empty confirm field the length hint
				// stays.
				if (epwd1.getText() != null&& epwd1.getText().toString().length()>0) {
					if (epwd1.getText().toString().equals(epwd.getText().toString())) {
						tNote.setText("");
					}else{
						tNote.setText("验证密码与密码不符，请重新输入");
					}
				}

			}
		});

		epwd1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Typing in the confirm field has no watcher, so the match is rechecked only when
				// that field loses focus.
				if (!hasFocus) {
					if (epwd1.getText() != null&& epwd1.getText().toString().length()>0) {
						if (epwd1.getText().toString().equals(epwd.getText().toString())) {
							tNote.setText("");
						}else{
							tNote.setText("验证密码与密码不符，请重新输入");
						}
					}
				}
			}
		});
		

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields must be non-empty. Otherwise only the note text is set and
				// nothing is sent.
				if (!TextUtils.isEmpty(eOldpwd.getText())&& !TextUtils.isEmpty(epwd.getText())&& !TextUtils.isEmpty(epwd1.getText())) {
					if(!epwd.getText().toString().equals(epwd1.getText().toString())){
						Toast.makeText(
								getApplicationContext(),
								"验证密码与密码不符，请重新输入", Toast.LENGTH_SHORT)
								.show();
					}else{
						// Submit accepts 6 to 20 characters, while the hint shown during typing
						// uses 6 to 12. A 15-character password therefore passes here.
						if (epwd.getText().toString().length()<6 || epwd.getText().toString().length()>20) {
							Toast.makeText(
									getApplicationContext(),
									"密码为6到20个数字或字符", Toast.LENGTH_SHORT)
									.show();
						}else {
							// The guard avoids calling show on a dialog that is already visible
							// from an earlier tap.
							if (!pgd.isShowing()) {
								pgd.show();
							}
							
							// 是否已经登录，登录了才能修改密码
							if (!spc.getString("setting_tel", "")
									.equals("null")
									&& spc.getString("setting_tel", "").length() > 0) {
								// A saved phone number that is neither empty nor the literal
								// string "null" counts as logged in. The network work then runs
								// off the main thread.
								new Thread() {
									@Override
									public void run() {
										
										//先将服务器端的用户再登陆一下
										MyService.userReLogin(
												spc.edit(),
												spc.getString(
														"setting_tel", ""),
												spc.getString(
														"setting_password", ""));
										// userReLogin runs synchronously on this thread, and its
										// outcome is read afterwards from the static
										// ReLoginSuccess and ReLoginMsg. On success, the reply to
										// changePwd arrives later through the IchangeBack callback
										// registered in onServiceConnected, which also dismisses
										// the dialog.
										if (MyService.ReLoginSuccess) {
											userservice.changePwd(
													eOldpwd.getText()
															.toString(),
													epwd.getText().toString(),
													epwd1.getText().toString());
										} else {
											handler.post(new Runnable() {
												@Override
												public void run() {
													pgd.dismiss();
													// After trimming, a re-login message equal to the
													// login_error1 resource is replaced by the
													// login_lose text. Any other message is shown as it
													// is.
													if (MyService.ReLoginMsg
															.trim().equals(
																	getResources()
																			.getString(
																					R.string.login_error1))) {
														Toast.makeText(
																getApplicationContext(),
																getResources()
																		.getString(
																				R.string.login_lose),
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																getApplicationContext(),
																MyService.ReLoginMsg,
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});
										}
									}
								}.start();
							} else {
								// Nothing was started, so the dialog opened above is closed here
								// at once.
								pgd.dismiss();
								tNote.setText("用户不存在，请重新登陆后，再修改密码");
							}
						}
					}
				}else{
					tNote.setText("三个参数不能为空!");
				}
			}
		});

	}

	// 绑定
	private void connection() {
		// Binds implicitly by action string, the same action the login screen binds.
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
			// The cast requires the binder returned by the service to be a UserService.MyBinder.
			userservice = ((UserService.MyBinder) service).getService();
			if (userservice != null) {

				userservice.setonChangeListener(new UserService.IchangeBack() {

					@Override
					public void onChange(final boolean success, final String msg) {
						// The toast and finish are posted through handler so they run on the main
						// thread, whichever thread calls onChange.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
											msg,
										Toast.LENGTH_SHORT).show();

								// Only a successful change closes the screen. On failure the
								// fields stay filled for another try.
								if (success) {
									finish();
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
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call made from onCreate.
		this.unbindService(sc);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean landorport = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true
				: false;
		if (landorport) {

		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		}
	}
}
