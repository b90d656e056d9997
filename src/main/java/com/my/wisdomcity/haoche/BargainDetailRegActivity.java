/*
 * Shows a sign-up form for the car series passed in the "data" intent extra and submits the name,
 * phone, chosen model and payment mode through a bound PrivateSaleDetailService. One overlay list
 * (slinear) serves as two pickers, and selectstyle records which one is open so that a late
 * car-list result does not replace the payment rows. Network calls run on plain threads, and the
 * service reports back through one ICallBack listener whose methods post their UI work through
 * handler. Before submitting, an expired cookie triggers a re-login with the stored phone and
 * password. On success, the series map plus the returned order id go to PaymentActivity. Login
 * state in the default SharedPreferences decides whether the form is prefilled, and judge()
 * redraws it after login or logout.
 */
package com.my.wisdomcity.haoche;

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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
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
import com.my.adapter.BargainDetailRegAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackFragmentActivity;
import com.my.dialogFragment.RemindDialogFragment;
import com.my.parameter.CarParameter;
import com.my.parameter.PaymentParameter;
import com.my.parameter.SaleParameter;
import com.my.service.MyService;
import com.my.service.PrivateSaleDetailService;

import java.util.ArrayList;
import java.util.HashMap;

public class BargainDetailRegActivity extends SwipeBackFragmentActivity{
	private String TAG = "BargainDetailRegActivity";
	private ProgressDialog pgd = null;
	private PrivateSaleDetailService psdService;
	private TextView bnote,bnote1,bnoteOpera,sNote,wtext;
	private EditText bName,bTel,bModel,bBuy;
	private ImageView bselectModel,bselectBuy;
	private LinearLayout lselectModel,lselectBuy,slinear,wlinear;
	private Button bSumbit;
	private ListView sList;
	private ProgressBar wprogbar;
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat,rightCiat;
	
	FragmentManager fragmentManager;
	public SharedPreferences spc;
	public SharedPreferences.Editor spcSet;
	private Handler handler;
	private HashMap<String,String> smap;
	
	/**
	 * CarID and BuyValue are the two selections that submit requires. ParentID is the series id
	 * from the intent and is passed to getCar. CarName only fills the model field.
	 */
	private String CarID = null,CarName = null,ParentID = null,ParentName = null,BuyValue = null;
	/**
	 * Shared by both pickers: car rows with "id" and "name" for the model picker, or two rows with
	 * "buystyle" and "buyvalue" for the payment picker. The item click tells them apart by whether
	 * "buystyle" is present.
	 */
	private ArrayList<HashMap<String,String>> datalist = new ArrayList<HashMap<String,String>>();
	private BargainDetailRegAdapter adapter;
	
	/**
	 * Read by onGetCar, so a car result that arrives after switching to the payment picker is
	 * ignored.
	 */
	private int selectstyle = 1;//选择样式，1为车型，2为全款贷款
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_bargain_detail_reg);
		// The map is dereferenced right after init, so callers must supply the "data" extra. The
		// same map is later forwarded to payment with "orderid" added.
		smap = (HashMap<String, String>) getIntent().getSerializableExtra("data");
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
		handler = new Handler();
		// Binding completes asynchronously, so psdService stays null until onServiceConnected
		// runs.
		connection();
		pgd = new ProgressDialog(this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		// Returns false for every key, so the back key still gets the dialog's default handling.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:// 点击后退键
					if(pgd.isShowing()){
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		fragmentManager = getSupportFragmentManager();
		initTitleBar();
		init();
		// An empty map leaves the note blank and ParentID null. The count line needs both
		// CarSeriesID and cnt, but ParentID and ParentName are copied whenever the map is
		// non-empty, even if those keys are absent.
		if(smap.isEmpty()){
			bnote.setText("");
		} else {
			if(smap.get("CarSeriesID") != null && smap.get("cnt") != null)
				bnote.setText(Html.fromHtml(smap.get("SeriesName") + "   " + "本月已有" + "<font color=\"#FF0000\"> " + SaleParameter.getPerson(smap.get("CarSeriesID"),smap.get("cnt")) + "</font>" + "人砍价成功"));
			ParentID = smap.get("CarSeriesID");
			ParentName = smap.get("SeriesName");
		}
		MyApplication.getInstance().addActivity(this);
	}
	
	public void initTitleBar(){
		ctb = (CustomTitleBar)findViewById(R.id.sale_bargain_detail_reg_titlebar);
	    leftCiat = new CustomImageAndText(this,R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "",getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
	    // The left arrow works like back: it closes an open picker first and finishes only when no
	    // picker is shown, matching onKeyDown.
	    leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				if(slinear.getVisibility() == View.VISIBLE){
					slinear.setVisibility(View.GONE);
					rightCiat.setVisibility(View.GONE);
				} else {
					finish();
				}
			}
		});
	    // The refresh button is visible only while the model picker is open. It re-requests the
	    // car list, and the result arrives through onGetCar.
	    rightCiat = new CustomImageAndText(this, -1, R.drawable.refresh, R.drawable.textview_useby_button, "",getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
	    rightCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				wlinear.setVisibility(View.VISIBLE);
				wtext.setText("请等待...");
				wprogbar.setVisibility(View.VISIBLE);
				new Thread(){
					public void run(){
						try {
							// Only requests when a series id is present.
							if(ParentID !=null && ParentID.length() > 0)
								psdService.getCar(3, null, ParentID, true, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	    // Hidden at start; the model picker shows it and every path that closes a picker hides it
	    // again.
	    rightCiat.setVisibility(View.GONE);
	    
	    ctb.leftAddView(leftCiat);
    	ctb.rightAddView(rightCiat);
	}
	
	private void init(){
		bnote = (TextView)findViewById(R.id.sale_bargain_detail_reg_note);
		bName = (EditText)findViewById(R.id.sale_bargain_detail_reg_name);
		bTel = (EditText)findViewById(R.id.sale_bargain_detail_reg_tel);
		bModel = (EditText)findViewById(R.id.sale_bargain_detail_reg_model);
		bBuy = (EditText)findViewById(R.id.sale_bargain_detail_reg_buy);
		bselectModel = (ImageView)findViewById(R.id.sale_bargain_detail_reg_modelBtn);
		bselectBuy = (ImageView)findViewById(R.id.sale_bargain_detail_reg_buyBtn);
		lselectModel = (LinearLayout)findViewById(R.id.sale_bargain_detail_reg_modelLinear);
		lselectBuy = (LinearLayout)findViewById(R.id.sale_bargain_detail_reg_buyLinear);
		bSumbit = (Button)findViewById(R.id.sale_bargain_detail_reg_sumbit);
		bnote1 = (TextView)findViewById(R.id.sale_bargain_detail_reg_note1);
		bnoteOpera = (TextView)findViewById(R.id.sale_bargain_detail_reg_noteOperation);
		
		// judge() runs before slinear, adapter and wlinear are looked up. It only touches the form
		// fields, bnote1 and bnoteOpera, so this order works.
		judge();
		
		lselectModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectstyle = 1;
				slinear.setVisibility(View.VISIBLE);
				rightCiat.setVisibility(View.VISIBLE);
				sNote.setText("请选择意向车型");
				// A non-empty CarParameter.carListtwo is reused directly. Otherwise the wait panel
				// shows and getCar runs on a background thread, and onGetCar copies the list in
				// once it is loaded.
				if(!CarParameter.carListtwo.isEmpty()){
					datalist.clear();
					datalist.addAll(CarParameter.carListtwo);
					adapter.notifyDataSetChanged();
				} else {
					wlinear.setVisibility(View.VISIBLE);
					wtext.setText("请等待...");
					wprogbar.setVisibility(View.VISIBLE);
					new Thread(){
						public void run(){
							try {
								psdService.getCar(3, null, ParentID, true, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
		
		lselectBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectstyle = 2;
				slinear.setVisibility(View.VISIBLE);
				rightCiat.setVisibility(View.GONE);
				sNote.setText("请选择购车方式");
				wlinear.setVisibility(View.GONE);
				// The options are rebuilt on each open: "N" for full payment and "Y" for loan. The
				// chosen string becomes BuyValue. Hiding wlinear clears any wait or failure panel
				// left by the model picker.
				HashMap<String,String> fullPaymentMap = new HashMap<String, String>();
				fullPaymentMap.put("buystyle", "全款");
				fullPaymentMap.put("buyvalue", "N");
				HashMap<String,String> loanMap = new HashMap<String, String>();
				loanMap.put("buystyle", "贷款");
				loanMap.put("buyvalue", "Y");
				datalist.clear();
				datalist.add(fullPaymentMap);
				datalist.add(loanMap);
				adapter.notifyDataSetChanged();
			}
		});
		
		bSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No stored setting_tel means no user is logged in. The dialog opens the login
				// screen with request code 1, which onActivityResult handles.
				if(spc.getString("setting_tel", "").equals("") || spc.getString("setting_tel", "").length() <= 0){
					new RemindDialogFragment().setContent("当前还没有用户登陆，请登陆").setOnListener(new RemindDialogFragment.NoticeDialogListener() {
						@Override
						public void onDialogPositiveClick(DialogFragment dialog) {
							dialog.dismiss();
							startActivityForResult(new Intent(getApplicationContext(),UserLoginActivity.class),1);
						}
						@Override
						public void onDialogNegativeClick(DialogFragment dialog) {
							dialog.dismiss();
						}
						@Override
						public boolean onKeyListener(int keyCode) {
							return false;
						}
					}).show(fragmentManager, "dialog");
				} else {
					// Checks run in order: name and phone non-empty, phone exactly 11 characters,
					// model chosen, payment chosen. The first failure shows a toast and stops. For
					// example, "1380013800" has 10 characters and fails the second check.
					if(TextUtils.isEmpty(bName.getText()) || TextUtils.isEmpty(bTel.getText())) {
						Toast.makeText(getApplicationContext(), "姓名和手机号不能为空!", Toast.LENGTH_SHORT).show();
					} else if(bTel.getText().length() != 11) {
						Toast.makeText(getApplicationContext(), "手机号必需11位", Toast.LENGTH_SHORT).show();
					} else if(CarID == null || CarID.length() <= 0) {
						Toast.makeText(getApplicationContext(), "请选择意向车型", Toast.LENGTH_SHORT).show();
					} else if(BuyValue == null) {
						Toast.makeText(getApplicationContext(), "请选择购买方式", Toast.LENGTH_SHORT).show();
					} else {
						if(!pgd.isShowing())
							pgd.show();
						new Thread() {
							@Override
							public void run() {
								// When MyCookie.isCookie reports false, the re-login runs
								// synchronously on this thread with the stored credentials.
								// Registration follows only if MyService.ReLoginSuccess is set.
								// The result of bargainReg arrives in onBargainReg, which
								// dismisses the progress dialog.
								if(!MyCookie.isCookie(spc)){
									MyService.userReLogin(spc.edit(),spc.getString("setting_tel", ""),spc.getString("setting_password", ""));
									if(MyService.ReLoginSuccess){
										psdService.bargainReg(WisdomCityActivity.spc,bName.getText().toString(),bTel.getText().toString(),CarID,BuyValue);
									} else {
										pgd.dismiss();
										handler.post(new Runnable() {
											@Override
											public void run() {
												// A message equal to R.string.login_error1 means the
												// stored credentials were rejected. Confirming the
												// dialog clears all six setting_* keys and opens
												// login. Any other message is shown as a toast.
												if(MyService.ReLoginMsg.trim().equals(getResources().getString(R.string.login_error1))){
													new RemindDialogFragment().setContent("错误的用户名和密码,密码或在其它地方被修改，请重新登陆").setOnListener(new RemindDialogFragment.NoticeDialogListener() {
														@Override
														public void onDialogPositiveClick(DialogFragment dialog) {
															dialog.dismiss();
															spcSet.remove("setting_id");
															spcSet.remove("setting_tel");
															spcSet.remove("setting_password");
															spcSet.remove("setting_name");
															spcSet.remove("setting_cookie");
															spcSet.remove("setting_lastCookieTime");
															// The login screen opens only if commit reports that
															// the removals were written.
															if(spcSet.commit()){
																startActivityForResult(new Intent(getApplicationContext(),UserLoginActivity.class),1);
															}
														}
														
														@Override
														public void onDialogNegativeClick(DialogFragment dialog) {
															dialog.dismiss();
														}
														
														@Override
														public boolean onKeyListener(int keyCode) {
															return false;
														}
													}).show(fragmentManager, "dialog");
												} else {
													Toast.makeText(getApplicationContext(), MyService.ReLoginMsg.trim(), Toast.LENGTH_SHORT).show();
												}
											}
										});
									}
								} else {
									psdService.bargainReg(WisdomCityActivity.spc,bName.getText().toString(),bTel.getText().toString(),CarID,BuyValue);
								}
							}
						}.start();
					}
				}
			}
		});
		
		// These views are looked up after the listeners that use them are attached. That works
		// because the listeners run only on later clicks.
		slinear = (LinearLayout)findViewById(R.id.sale_bargain_detail_reg_select);
		sNote = (TextView)findViewById(R.id.sale_bargain_detail_reg_selectNote);
		sList = (ListView)findViewById(R.id.sale_bargain_detail_reg_selectList);
		// The adapter wraps datalist itself, so the pickers change datalist in place and then call
		// notifyDataSetChanged.
		adapter = new BargainDetailRegAdapter(getApplicationContext(), datalist);
		sList.setAdapter(adapter);
		sList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows carrying "buystyle" set BuyValue and the payment field. Any other row is a
				// car row that sets CarID and the model field. Either way the overlay and refresh
				// button close.
				if(position >= 0 && position < datalist.size()){
					if(datalist.get(position).get("buystyle") != null){
						slinear.setVisibility(View.GONE);
						rightCiat.setVisibility(View.GONE);
						BuyValue = datalist.get(position).get("buyvalue");
						bBuy.setText(datalist.get(position).get("buystyle"));
					} else {
						slinear.setVisibility(View.GONE);
						rightCiat.setVisibility(View.GONE);
						CarID = datalist.get(position).get("id");
						CarName = datalist.get(position).get("name");
						bModel.setText(CarName);
					}
				}
			}
		});
		
		wlinear = (LinearLayout)findViewById(R.id.sale_bargain_detail_reg_wait);
		wtext = (TextView)findViewById(R.id.sale_bargain_detail_reg_waitText);
		wprogbar = (ProgressBar)findViewById(R.id.sale_bargain_detail_reg_waitProgressbar);
	}
	
	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be PrivateSaleDetailService.MyBinder. A single listener handles all
			// four callbacks, and each posts its UI work through handler, which was created on the
			// main thread in onCreate.
			psdService = ((PrivateSaleDetailService.MyBinder) service).getService();
			if(psdService != null){
				psdService.setOnBackListener(new PrivateSaleDetailService.ICallBack() {
					@Override
					public void onGetCar(final boolean success, final String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A success with a non-empty list replaces the rows and hides the
								// wait panel. A failure or an empty list shows retry text with the
								// spinner hidden, and the refresh button can retry.
								if(selectstyle == 1){
									if(success == true && !CarParameter.carListtwo.isEmpty()){
										wlinear.setVisibility(View.GONE);
										datalist.clear();
										datalist.addAll(CarParameter.carListtwo);
										adapter.notifyDataSetChanged();
									} else {
										wlinear.setVisibility(View.VISIBLE);
										wtext.setText("获取失败，请刷新");
										wprogbar.setVisibility(View.INVISIBLE);
									}
								}
							}
						});
					}
					
					@Override
					public void onGetBargainSeriesData(boolean success, String msg) {
						
					}
					
					@Override
					public void onBargainReg(final boolean success, final String msg, final String orderid) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								pgd.dismiss();
								// On success the order id is added to smap, the map is stored as
								// the PAY_type_bargainReg payment data, PaymentActivity starts and
								// this activity finishes. A failure message containing "重复报名" gets
								// a pointer to where existing sign-ups are listed.
								if(success == true){
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									smap.put("orderid", orderid);
		    						PaymentParameter.setPaymap(PaymentParameter.PAY_type_bargainReg, smap);
		    						startActivity(new Intent(BargainDetailRegActivity.this, PaymentActivity.class));
		    						finish();
								} else {
									if(msg.contains("重复报名")){
										Toast.makeText(getApplicationContext(), msg + "," + "请查看【我的】-【我的砍价团】", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
					}
					
					@Override
					public void onPrivateReg(final boolean success, final String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								pgd.dismiss();
							}
						});
					}
				});
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so a disconnected service is not called through a stale reference.
			psdService = null;
		}
	};
	
	private void connection() {
		// Binds by action name. BIND_AUTO_CREATE starts the service if needed, and onDestroy
		// unbinds it.
		Intent intent = new Intent("com.my.service.privatesaledetailservice.bind");
		bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }
	
	/**
	 * Rebuilds the login-dependent part of the form from setting_tel. When logged out, it clears
	 * name and phone and shows a login link using request code 1. When logged in, it prefills name
	 * and phone from preferences and hides bnoteOpera.
	 */
	public void judge(){
		if(spc.getString("setting_tel", "").equals("") || spc.getString("setting_tel", "").length() <= 0){
			bName.setText("");
			bTel.setText("");
			bnote1.setText(null);
			bnote1.setVisibility(View.GONE);
			bnoteOpera.setText(Html.fromHtml("已有好车网账户，点击" + "<font color=\"#FF0000\">" + "登陆" + "</font>"));
			bnoteOpera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getApplicationContext(),UserLoginActivity.class),1);
				}
			});
			bnoteOpera.setVisibility(View.VISIBLE);
		} else {
			bName.setText(spc.getString("setting_name", ""));
			bTel.setText(spc.getString("setting_tel", ""));
			bnoteOpera.setText(Html.fromHtml("点此" + "<font color=\"#FF0000\">退出当前账号</font>"));
			bnoteOpera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new RemindDialogFragment().setContent("确定退出当前账号").setOnListener(new RemindDialogFragment.NoticeDialogListener() {
						@Override
						public void onDialogPositiveClick(DialogFragment dialog) {
							// Logout removes the same six keys as the failed re-login path, then
							// calls judge() to redraw the form as logged out.
							spcSet.remove("setting_id");
							spcSet.remove("setting_tel");
							spcSet.remove("setting_password");
							spcSet.remove("setting_name");
							spcSet.remove("setting_cookie");
							spcSet.remove("setting_lastCookieTime");
							spcSet.commit();
							dialog.dismiss();
							judge();
						}
						@Override
						public void onDialogNegativeClick(DialogFragment dialog) {
							dialog.dismiss();
						}
						@Override
						public boolean onKeyListener(int keyCode) {
							return false;
						}
					}).show(fragmentManager, "dialog");
				}
			});
			bnote1.setText(null);
			bnote1.setVisibility(View.GONE);
			bnoteOpera.setVisibility(View.GONE);
		}
	}
	
	@Override 
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) { 
      // Only request code 1 with RESULT_OK refreshes. getMyInfo runs off the main thread, then
      // judge() runs through handler to prefill the form from the updated preferences.
      switch(requestCode){ 
	        case 1: 
	         if(resultCode == RESULT_OK){
	        	 if(!pgd.isShowing())
	        		 pgd.show();
	        	 new Thread(){
	        		 public void run(){
	        			 MyService.getMyInfo(spc);
	        			 handler.post(new Runnable() {
							@Override
							public void run() {
								pgd.dismiss();
								judge();
							}
	        			 });
	        		 }
	        	 }.start();
	         }
	         break; 
       default: 
        break; 
       } 
      super.onActivityResult(requestCode, resultCode, data); 
    } 
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onConfigurationChanged(Configuration newConfig){ 
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
			
		} else {
			if(newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES){
				
			} else {
				
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with bindService in connection().
		unbindService(sc);
		CarParameter.clear(1);
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch(keyCode){ 
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open picker and consumes the key by returning true. Otherwise the
			// default back handling runs.
			if(slinear.getVisibility() == View.VISIBLE){
				slinear.setVisibility(View.GONE);
				rightCiat.setVisibility(View.GONE);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
