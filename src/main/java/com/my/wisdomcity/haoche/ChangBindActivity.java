/*
 * Drives a two-step phone rebinding flow against the bound ChangeBindService. In step one (mode
 * 0), the field shows the stored number and the user requests a code with getCode1. Submitting
 * then logs in again through MyService and asks the service to check that code. A successful
 * onVerify switches mode to 1 and unlocks the field, while the first code stays in code1. In step
 * two, the user requests a code for the new number, and submitting sends both numbers and both
 * codes through save. Network calls run on new threads, and service results come back through the
 * IRegBack listener registered in onServiceConnected.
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
import com.my.customView.SwipeBackFragmentActivity;
import com.my.dialog.GetCodeDialogActivity;
import com.my.dialogFragment.RemindDialogFragment;
import com.my.service.ChangeBindService;
import com.my.service.MyService;

public class ChangBindActivity extends SwipeBackFragmentActivity {
	FragmentManager fragmentManager;                                    //fragment管理

	private CustomTitleBar ctb;                                         //标题栏
	private CustomImageAndText leftCiat;
	
	private TextView tNote;                                           //提示语（note） 
	private EditText eTel;                                            //输入手机号
	private EditText eCaptcha;                                        //验证码
	private Button bgetCaptcha;                                       //获取验证码
	private Button bsumbit;                                           //提交
	
	private ProgressDialog pgd = null;
	
	/**
	 * Default shared preferences: setting_tel and setting_password supply the current account, and
	 * spcSet is used to drop the saved cookie after a successful bind.
	 */
	public SharedPreferences spc;
	public SharedPreferences.Editor spcSet;
	private Handler handler;
	
	/**
	 * Step of the flow: 0 while the currently bound number is being verified, 1 once onVerify
	 * succeeds and a new number is being bound. Both click handlers and their worker threads
	 * branch on it.
	 */
	private int mode = 0;
	
	/**
	 * Code entered in step one, saved on submit in mode 0 and sent again, together with the new
	 * number's code, in save.
	 */
	private String code1 = "";
	/**
	 * Number read from preferences at start; in mode 1 a new number equal to it is rejected before
	 * any request is made.
	 */
	private String boundPhone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changbind);
		
		this.spc = PreferenceManager.getDefaultSharedPreferences(this);
		this.spcSet = this.spc.edit();
		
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
		
		fragmentManager = this.getSupportFragmentManager();
		
		initTitleBar();
		initContent();
		
		// Binding completes asynchronously, so CBservice stays null until onServiceConnected runs.
		this.connection();
		MyApplication.getInstance().addActivity(this);
	}

	private void initTitleBar()
	{
		this.ctb = (CustomTitleBar)findViewById(R.id.changebind_titlebar);
		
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
				ChangBindActivity.this.finish();
			}
		});
	}
	
	private void initContent()
	{
		this.tNote = (TextView)this.findViewById(R.id.changebind_note);
		this.eTel = (EditText)this.findViewById(R.id.changebind_phone);
		this.eCaptcha = (EditText)this.findViewById(R.id.changebind_Captcha);
		this.bgetCaptcha = (Button)this.findViewById(R.id.changebind_getCaptcha);
		this.bsumbit = (Button)this.findViewById(R.id.changebind_sumbit);
		
		// initContent runs from onCreate while mode is still 0, so the field is filled with the
		// stored number and locked; onVerify does the unlocking later.
		if(mode == 0)
		{
			this.boundPhone = this.spc.getString("setting_tel", "");
			this.eTel.setText(this.spc.getString("setting_tel", ""));
			this.eTel.setFocusable(false);//不可编辑
			this.eTel.setFocusableInTouchMode(false);
			this.eTel.setLongClickable(false);//不可长按
		}
		else
		{
			this.eTel.setFocusable(true);
			this.eTel.setFocusableInTouchMode(true);
			this.eTel.setLongClickable(true);
		}
			
		
		this.bgetCaptcha.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A number counts as valid only when its trimmed text has exactly 11 characters,
				// e.g. "13800000000 " passes once the trailing space is trimmed.
				if(TextUtils.isEmpty(eTel.getText()) ||
						eTel.getText().toString().trim().length()!=11)
				{
					Toast.makeText(ChangBindActivity.this.getApplicationContext(), "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
				}
				else if(mode != 0 && eTel.getText().toString().trim().equals(boundPhone))
				{
					Toast.makeText(ChangBindActivity.this.getApplicationContext(), "请求绑定的号码与账号一致，无需再次绑定!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!pgd.isShowing())
						pgd.show();
					
					new Thread(){
						@Override
						public void run() {
							// Mode 0 asks for a code sent to the current number, and mode 1 asks
							// for one sent to the new number, with no picture code or session yet.
							// The answer arrives in onGetCode1 or onGetCode respectively.
							if(mode == 0)
								CBservice.getCode1(eTel.getText().toString().trim());
							else
								CBservice.getCode(eTel.getText().toString().trim(),null,null);
						}}.start();
				}
			}
		});
		
		this.bsumbit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(eCaptcha.getText()) || TextUtils.isEmpty(eTel.getText()))
				{
					tNote.setText("两个参数不能为空!");
				}
				else if(eTel.getText().toString().length() != 11)
				{
					Toast.makeText(ChangBindActivity.this.getApplicationContext(), "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
				}
				else if(mode != 0 && eTel.getText().toString().trim().equals(boundPhone))
				{
					Toast.makeText(ChangBindActivity.this.getApplicationContext(), "请求绑定的号码与账号一致，无需再次绑定!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(!pgd.isShowing())
						pgd.show();
					new Thread(){
						@Override
						public void run() {
							if(mode == 0)
							{
								// code1 is written here, before the check, so that step two can
								// still send it after the captcha field is cleared.
								code1 = eCaptcha.getText().toString().trim();  //保存输入的验证码
								
								// The login outcome is read from MyService's static ReLoginSuccess
								// and ReLoginMsg once this call returns.
								MyService.userReLogin(spc.edit(), spc.getString("setting_tel", ""), spc.getString("setting_password", ""));  //重新登录，进行账号验证
								if(MyService.ReLoginSuccess)
								{
									CBservice.check(code1);  //登录成功，请求验证该验证码是否正确
								}
								else
								{
									//登录失败
									handler.post(new Runnable(){
										@Override
										public void run() {
											pgd.dismiss();
											// A message equal to login_error1 is shown to the user
											// as the login_lose string; any other message is shown
											// as it is.
											if(MyService.ReLoginMsg.trim().equals(ChangBindActivity.this.getResources().getString(R.string.login_error1)))
											{
												Toast.makeText(ChangBindActivity.this.getApplicationContext(), ChangBindActivity.this.getResources().getString(R.string.login_lose), Toast.LENGTH_SHORT).show();
											}
											else
											{
												Toast.makeText(ChangBindActivity.this.getApplicationContext(), MyService.ReLoginMsg, Toast.LENGTH_SHORT).show();
											}
										}});
								}
							}
							else
							{
								// Sends the stored old number with its code and the new number
								// with its code; the result comes back in onBind.
								CBservice.save(spc.getString("setting_tel", ""), code1, eTel.getText().toString().trim(), eCaptcha.getText().toString().trim());//已验证，直接绑定保存
							}
						}}.start();
				}
			}});
	}
	
	private ChangeBindService CBservice;
	
	//远端服务
	private ServiceConnection sc = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			CBservice = ((ChangeBindService.MyBinder) service).getService();
			
			if(CBservice != null)
			{
				CBservice.setonRegListener(new ChangeBindService.IRegBack(){
					@Override
					public void onVerify(final boolean isOK, final String msg) 
					{
						// The reaction to a verification result waits 2000 ms before it dismisses
						// the dialog and, on success, switches to mode 1, which changes what both
						// buttons do.
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								pgd.dismiss();
								Toast.makeText(ChangBindActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								if(isOK)
								{
									mode = 1;
									eTel.setText(null);
									eTel.setFocusable(true);
									eTel.setFocusableInTouchMode(true);
									eTel.setLongClickable(true);
									eTel.requestFocus();
									
									// Stops any running countdown so that a code for the new
									// number can be requested at once.
									changeBgetCaptcha(true);
									eCaptcha.setText(null);
									
									tNote.setText("*重新绑定之后，之前绑定的手机号不能作为登陆凭证");
									bsumbit.setText("绑定");
								}
							}}, 2000);
					}
					@Override
					public void onGetCode(final boolean isOK,final String msg) 
					{
						pgd.dismiss();
						handler.post(new Runnable(){
							@Override
							public void run() {
								if(isOK)
								{
									Toast.makeText(ChangBindActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									changeBgetCaptcha(false);
								}
								else
								{
									// A failure whose message is "need" (case and surrounding
									// spaces ignored) opens GetCodeDialogActivity with request
									// code 1, and its result is handled in onActivityResult.
									if(msg.trim().toLowerCase().equals("need"))
									{
										Intent it = new Intent(ChangBindActivity.this, GetCodeDialogActivity.class);
										startActivityForResult(it,1);
									}
									else
									{
										Toast.makeText(ChangBindActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									}
								}
							}});
					}
					@Override
					public void onGetCode1(final boolean isOK,final String msg) {
						pgd.dismiss();
						handler.post(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(ChangBindActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								if(isOK)
									changeBgetCaptcha(false);
							}});
					}
					@Override
					public void onBind(final boolean isOK, final String msg) {
						handler.post(new Runnable(){
							@Override
							public void run() {
								pgd.dismiss();
								if(isOK)
								{
									// The saved cookie and its timestamp are removed once the
									// number changes; commit writes the removal synchronously.
									spcSet.remove("setting_cookie");
									spcSet.remove("setting_lastCookieTime");
									spcSet.commit();
									new RemindDialogFragment()
									.setContent("重新绑定成功!")
									.setOnListener(new RemindDialogFragment.NoticeDialogListener(){
										@Override
										public void onDialogPositiveClick(DialogFragment dialog) {
											dialog.dismiss();
											ChangBindActivity.this.finish();
										}

										@Override
										public void onDialogNegativeClick(DialogFragment dialog) {
											dialog.dismiss();
											ChangBindActivity.this.finish();
										}

										@Override
										public boolean onKeyListener(
												int keyCode) {
											// Consuming the back key leaves the two
											// buttons as the only way out, and both finish the
											// activity.
											if(keyCode == KeyEvent.KEYCODE_BACK)
												return true;
											else
												return false;
										}}).show(fragmentManager, "dialog");
								}
								else
								{
									Toast.makeText(ChangBindActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								}
							}});
						pgd.dismiss();
					}
					});
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			CBservice = null;
		}
	};
	
	private void connection()
	{
		// Implicit intent carrying the service's action string; BIND_AUTO_CREATE creates the
		// service if needed, and onDestroy unbinds the same connection.
		Intent intent = new Intent("com.my.service.changebindservice.bind");
		this.bindService(intent, sc, BIND_AUTO_CREATE);
	}
	
	/**
	 * 120秒倒计时
	 */
	private TimeCount time = new TimeCount(120000, 1000);
	/**
	 *  获取验证码按钮样式变更
	 * @param isGet true表示切换所获取验证码可点击状态；false表示倒计时内不可点击状态
	 */
	public void changeBgetCaptcha(boolean isGet)
	{
		// The button's clickable flag doubles as the countdown state: clickable means idle, not
		// clickable means counting. Each branch acts only when the state actually changes, so
		// repeated calls neither restart the timer nor cancel it twice.
		if(isGet)
		{
			//未在获取中
			if(!this.bgetCaptcha.isClickable())  //只有唯一一个可点击的按键，所以判断此值即可
			{
				time.cancel();    //先干掉倒计时计时器
				this.bgetCaptcha.setClickable(true);
				this.bgetCaptcha.setSelected(false);
				this.bgetCaptcha.setText("获取验证码");
			}
		}
		else
		{
			if(this.bgetCaptcha.isClickable())
			{
				this.bgetCaptcha.setClickable(false);
				this.bgetCaptcha.setSelected(true);
				time.start();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//此返回值为获取过程中输入验证码的请求
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 1 from GetCodeDialogActivity, returning RESULT_OK with data, is handled.
		// Its "code" and "cookieSession" extras are passed to getCode to repeat the request for
		// the new number.
		if(requestCode == 1 && resultCode == RESULT_OK && data != null)
		{
			if(!pgd.isShowing())
				pgd.show();
			new Thread(){
				@Override
				public void run() {
					CBservice.getCode(eTel.getText().toString().trim(),data.getStringExtra("code"),data.getStringExtra("cookieSession"));
				}}.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the binding made in connection.
		this.unbindService(sc);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{}
		else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{}
		
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
		{}
		else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
		{}
	}

	/**
	 * Countdown of 120000 ms with 1000 ms ticks, started by changeBgetCaptcha(false). Ticks rename
	 * the button with the whole seconds left, and finishing restores it the same way
	 * changeBgetCaptcha(true) does.
	 */
	class TimeCount extends CountDownTimer {        
	    public TimeCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }   
	    @Override  
	    public void onFinish() {//计时完毕时触发
	    	bgetCaptcha.setClickable(true);
	    	bgetCaptcha.setSelected(false);
	    	bgetCaptcha.setText("获取验证码");
	    }
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示        
			// Integer division drops the fraction, e.g. 119500 ms left shows "119s后重新获取"; nothing
			// is written once the button is clickable again.
			if(!bgetCaptcha.isClickable())
		    	bgetCaptcha.setText(millisUntilFinished/1000+"s后重新获取");
		}
	}
}
