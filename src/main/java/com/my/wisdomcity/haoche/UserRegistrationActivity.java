/*
 * Runs a form that either registers a new account (mode 1, the default) or, for any other "mode"
 * extra, sends a phone number, SMS code and new password through getPwd. onCreate binds a
 * UserService, and on connection installs a callback listener whose results are posted through the
 * handler to show toasts, start the resend countdown or close with RESULT_OK. Button clicks
 * validate fields on the UI thread, then call the service on a new thread while the shared
 * progress dialog shows. A "need" reply to a code request opens an image-code dialog, whose result
 * repeats the request with that code and a session value.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.dialog.GetCodeDialogActivity;
import com.my.service.UserService;

public class UserRegistrationActivity extends SwipeBackActivity {
	private LinearLayout layoutResetNote, layoutRegNote;
	private EditText eTel, eName, ePasswd, ePasswd1, eCaptcha;
	private Button bgetCaptcha, bsumbit;
	private LinearLayout ltruename, lcptcha;
	private Handler handler;
	private ProgressDialog pgd = null;
	private int mode = 1;
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat, rightCiat;
	private TextView tTitle, tNote;
	/**
	 * The listener is installed before userservice is assigned, so any thread that sees a non-null
	 * userservice finds the callbacks already in place. Each callback posts its UI work through
	 * handler, created in onCreate, so toasts, finish and view changes run on that thread whatever
	 * thread the service calls back on.
	 */
	private ServiceConnection sc = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			UserService bound = ((UserService.MyBinder) service).getService();
			if (bound != null) {
				bound.setonRegListener(new UserService.IRegBack() {

					// Success reports RESULT_OK to the caller and closes the screen; failure
					// leaves the form open with the message shown.
					public void onRegistration(final boolean isSuccess,
							final String msg) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
								if (isSuccess) {
									setResult(RESULT_OK);
									finish();
								}
							}
						});
						// The progress dialog is dismissed for every outcome, success or failure.
						pgd.dismiss();
					}

					// Handled exactly like onRegistration, for the request made in password mode.
					public void onGetPwd(final boolean isSuccess,
							final String msg) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
								if (isSuccess) {
									setResult(RESULT_OK);
									finish();
								}
							}
						});
						pgd.dismiss();
					}

					// Three outcomes: success locks the resend button for 120 seconds; the reply
					// "need", ignoring case and surrounding spaces, asks for an image code under
					// request code 1; anything else is shown as a toast.
					public void onGetCode(final boolean isSuccess,
							final String msg) {
						handler.post(new Runnable() {
							public void run() {
								if (isSuccess) {
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									// false locks the button and starts the countdown; see
									// changeBgetCaptcha.
									changeBgetCaptcha(false);
								} else if( msg.trim().toLowerCase().equals("need")){
									// the server asks for an image code first
									Intent it = new Intent(UserRegistrationActivity.this, GetCodeDialogActivity.class);								
									startActivityForResult(it, 1);	
								}
								else {
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									
								}
							}
						});
						pgd.dismiss();
					}

					// The only callback that leaves the progress dialog alone, since the count is
					// fetched by the startup thread without showing it. On failure nothing changes
					// and tTitle keeps its layout visibility.
					public void onGetSignUpNum(final boolean isSuccess,
							final String signUpNum) {
						handler.post(new Runnable() {
							public void run() {
								if (isSuccess) {
									tTitle.setVisibility(View.VISIBLE);
									// signUpNum is placed inside the HTML markup as received and
									// shown in red.
									tTitle.setText(Html.fromHtml("全国已经有<font color=\"#FF0000\">"
											+ signUpNum + "</font>个车友加入好车网"));
								}
							}
						});
					}
				});
			}
			// Assigned even when bound is null, in which case the startup thread keeps polling.
			userservice = bound;
		}

		public void onServiceDisconnected(ComponentName name) {
			userservice = null;
		}

	};

	/**
	 * 120000 ms in 1000 ms ticks: the button counts down in whole seconds until onFinish unlocks
	 * it.
	 */
	private TimeCount time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
	/**
	 * volatile so the polling thread in onCreate sees the value written on the main thread by
	 * onServiceConnected.
	 */
	private volatile UserService userservice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userregistration);
		handler = new Handler();
		pgd = new ProgressDialog(this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		// Returns false for every key, so Back still reaches the dialog's default handling.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (pgd.isShowing()) {

					}
				}
				return false;
			}
		});
		initTitleBar();
		// Must run before the mode branch below, which uses the views this looks up.
		initContent();
		// Binding completes asynchronously; userservice stays null until onServiceConnected runs.
		connection();
		// A missing extra gives 1; any value other than 1 selects the password mode.
		mode = getIntent().getIntExtra("mode", 1);
		if (mode == 1) {
			lcptcha.setVisibility(View.VISIBLE);
			ltruename.setVisibility(View.VISIBLE);
			bsumbit.setText("注册");
			layoutResetNote.setVisibility(View.GONE);
			layoutRegNote.setVisibility(View.VISIBLE);
		} else {
			lcptcha.setVisibility(View.VISIBLE);
			ltruename.setVisibility(View.GONE);
			eTel.setHint("请输入手机号");
			bsumbit.setText("修改密码");
			layoutResetNote.setVisibility(View.VISIBLE);
			layoutRegNote.setVisibility(View.GONE);
		}
		MyApplication.getInstance().addActivity(this);
		// Only registration mode fetches the sign-up count.
		if (mode == 1) {

			new Thread() {
				public void run() {
					try {
						// wait until the service is bound
						while (userservice == null)
							Thread.sleep(1000);
						// The result arrives later through onGetSignUpNum.
						userservice.getSignUpNum();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * Adds a left-arrow item to the custom title bar that finishes the activity when clicked.
	 */
	private void initTitleBar() {
		ctb = (CustomTitleBar) findViewById(R.id.userregistration_titlebar);
		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1,
				R.drawable.textview_useby_button, "", getResources()
						.getColorStateList(R.color.white),
				getResources().getDimension(R.dimen.text_title_size));
		ctb.leftAddView(leftCiat);
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {

			public void onClick() {
				finish();
			}
		});

	}

	private void initContent() {
		tTitle = (TextView) findViewById(R.id.userregistration_title);
		tNote = (TextView) findViewById(R.id.userregistration_note);
		eTel = (EditText) findViewById(R.id.userregistration_tel);
		eName = (EditText) findViewById(R.id.userregistration_truename);
		ePasswd = (EditText) findViewById(R.id.userregistration_passwd);
		ePasswd1 = (EditText) findViewById(R.id.userregistration_passwd1);
		ltruename = (LinearLayout) findViewById(R.id.userregistration_truenamelinear);
		lcptcha = (LinearLayout) findViewById(R.id.userregistration_captchalinear);
		eCaptcha = (EditText) findViewById(R.id.userregistration_captcha);
		bgetCaptcha = (Button) findViewById(R.id.userregistration_getCaptcha);
		bsumbit = (Button) findViewById(R.id.userregistration_sumbit);
		layoutResetNote = (LinearLayout) findViewById(R.id.userregistration_layoutNote2);
		layoutRegNote = (LinearLayout) findViewById(R.id.userregistration_layoutNote3);

		// The length note updates on every keystroke, accepting 6 to 20 inclusive.
		// afterTextChanged then runs and, once a confirmation has been typed, overwrites tNote
		// with the match result: typing "abc" with confirmation "abc" sets the length note, then
		// clears it.
		ePasswd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && (s.length() < 6 || s.length() > 20)) {
					tNote.setText("密码的长度不小于6，不大于20");
				} else
					tNote.setText("");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (ePasswd1.getText() != null
						&& ePasswd1.getText().toString().length() > 0) {
					if (ePasswd1.getText().toString()
							.equals(ePasswd.getText().toString())) {
						tNote.setText("");
					} else {
						tNote.setText("验证密码与密码不符，请重新输入");
					}
				}
			}
		});

		// Checks the match only when the confirmation field loses focus and is not empty.
		ePasswd1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (ePasswd1.getText() != null
							&& ePasswd1.getText().toString().length() > 0) {
						if (ePasswd1.getText().toString()
								.equals(ePasswd.getText().toString())) {
							tNote.setText("");
						} else {
							tNote.setText("验证密码与密码不符，请重新输入");
						}
					}
				}
			}
		});

		bgetCaptcha.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Requires exactly 11 characters after trimming, so " 12345678901 " passes; the
				// service still receives the untrimmed text.
				if (TextUtils.isEmpty(eTel.getText())
						|| eTel.getText().toString().trim().length() != 11) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码!",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!pgd.isShowing())
						pgd.show();
					new Thread() {
						public void run() {
							// Both branches make the same call; the two nulls are where
							// onActivityResult later passes the image code and session.
							if (mode == 1) {
								userservice.getCode(eTel.getText().toString(),
										null, null);
							} else {
								userservice.getCode(eTel.getText().toString(),
										null, null);
							}
						};
					}.start();

				}

			}
		});

		// Checks run in order (any empty field, password mismatch, length outside 6 to 20), and
		// the first failure stops the submit. Empty fields are reported in tNote, the other
		// failures as toasts.
		bsumbit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mode == 1) {
					if (TextUtils.isEmpty(eName.getText())
							|| TextUtils.isEmpty(eTel.getText())
							|| TextUtils.isEmpty(eCaptcha.getText())
							|| TextUtils.isEmpty(ePasswd.getText())
							|| TextUtils.isEmpty(ePasswd1.getText())) {
						tNote.setText("五个参数不能为空!");

					} else if (!ePasswd.getText().toString()
							.equals(ePasswd1.getText().toString())) {
						Toast.makeText(getApplicationContext(), "验证密码与密码不符，请重新输入", Toast.LENGTH_SHORT)
								.show();
					} else if (ePasswd.getText().toString().length() < 6
							|| ePasswd.getText().toString().length() > 20) {
						Toast.makeText(getApplicationContext(), "密码为6到20个数字或字符", Toast.LENGTH_SHORT).show();
					} else {
						if (!pgd.isShowing())
							pgd.show();
						new Thread() {
							public void run() {
								// All five fields are trimmed before they are sent, including both
								// passwords.
								userservice.userRegistration(eName.getText()
										.toString().trim(), eTel.getText()
										.toString().trim(), ePasswd.getText()
										.toString().trim(), ePasswd1.getText()
										.toString().trim(), eCaptcha.getText()
										.toString().trim());
							};
						}.start();
					}
				} else {
					// Same order of checks as registration, without the name field.
					if (TextUtils.isEmpty(eCaptcha.getText())
							|| TextUtils.isEmpty(eTel.getText())
							|| TextUtils.isEmpty(ePasswd.getText())
							|| TextUtils.isEmpty(ePasswd1.getText())) {
						tNote.setText("四个参数不能为空!");

					} else if (!ePasswd.getText().toString()
							.equals(ePasswd1.getText().toString())) {
						Toast.makeText(getApplicationContext(), "验证密码与密码不符，请重新输入", Toast.LENGTH_SHORT)
								.show();
					} else if (ePasswd.getText().toString().length() < 6
							|| ePasswd.getText().toString().length() > 20) {
						Toast.makeText(getApplicationContext(), "密码为6到20个数字或字符", Toast.LENGTH_SHORT).show();
					} else {
						if (!pgd.isShowing())
							pgd.show();
						new Thread() {
							public void run() {
								userservice.getPwd(eTel.getText().toString()
										.trim(), eCaptcha.getText().toString()
										.trim(), ePasswd.getText().toString()
										.trim(), ePasswd1.getText().toString()
										.trim());
							};
						}.start();
					}
				}

			}
		});

	}

	private void connection() {
		// Binds by action string with BIND_AUTO_CREATE, so the service is created if not running;
		// sc receives it.
		Intent intent = new Intent("com.my.service.userservice.bind");
		bindService(intent, sc, BIND_AUTO_CREATE);
	}

	/**
	 * true unlocks the button early and cancels the countdown; false locks it and starts the
	 * countdown. The isClickable checks make a repeated call with the same value do nothing, so a
	 * running countdown is never restarted.
	 */
	public void changeBgetCaptcha(boolean isGet) {
		if (isGet) {
			if (!bgetCaptcha.isClickable()) {
				time.cancel();
				bgetCaptcha.setClickable(true);
				bgetCaptcha.setSelected(false);
				bgetCaptcha.setText("获取验证码");
			}
		} else {
			if (bgetCaptcha.isClickable()) {
				bgetCaptcha.setClickable(false);
				bgetCaptcha.setSelected(true);
				time.start();
			}
		}
	}

	/**
	 * An inner class so its callbacks can reach bgetCaptcha.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			bgetCaptcha.setClickable(true);
			bgetCaptcha.setSelected(false);
			bgetCaptcha.setText("获取验证码");
		}

		/**
		 * Integer division: with 119500 ms left the button shows 119. Text changes only while the
		 * button is locked.
		 */
		public void onTick(long millisUntilFinished) {
			if (!bgetCaptcha.isClickable())
				bgetCaptcha.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Request code 1 is the image-code dialog started from onGetCode; its "code" and
	 * "cookieSession" extras go with the phone number into a second getCode call. Cancelling or
	 * returning no data leaves the form unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				
				if (!pgd.isShowing())
					pgd.show();
				new Thread() {
					public void run() {
						userservice.getCode(eTel.getText().toString(), data.getStringExtra("code"), data.getStringExtra("cookieSession"));
					};
				}.start();				
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so no tick touches the button of a finished screen, then releases
		// the binding made in connection().
		time.cancel();
		unbindService(sc);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Every branch here is empty, so a configuration change only runs the superclass handling.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		}
	}

}
