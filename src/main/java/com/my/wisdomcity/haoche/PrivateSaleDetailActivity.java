/*
 * Runs a form for a private-sale registration: the user enters a name and an 11-digit phone number
 * and picks a brand, then a model, from a two-level list shown in an overlay. The activity binds
 * to PrivateSaleDetailService, which loads car lists into CarParameter and reports back through an
 * ICallBack whose results are posted to a main-thread Handler. The field depth (1 for brands, 2
 * for models) chooses which CarParameter list is copied into the shared
 * SaleDetailParameter.PSDlist behind the adapter, and what a list tap does. Back and the left
 * title button step out of the overlay one level at a time before closing the screen.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import com.my.adapter.PrivateSaleDetailAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.CarParameter;
import com.my.parameter.SaleDetailParameter;
import com.my.parameter.SaleParameter;
import com.my.service.PrivateSaleDetailService;

public class PrivateSaleDetailActivity extends SwipeBackActivity {
	private String TAG = "PrivateSaleDetailAcivity";
	
	/**
	 * Name and phone are typed or prefilled from settings; brand and model are filled by this code
	 * from list selections or from PSDselectMap.
	 */
	private EditText bName,bTel,bBrand,bModel;
	private Button bSumbit;
	private LinearLayout lselectBrand,lselectModel;
	private TextView bnote;
	private ImageView bselectBrand,bselectModel;
	
	/**
	 * Shown while a registration request runs; onPrivateReg dismisses it.
	 */
	private ProgressDialog pgd = null;
	
	/**
	 * Waiting panel over the selection list: it shows a spinner while loading, and on a failed
	 * load it keeps a message visible with the spinner hidden.
	 */
	private LinearLayout wlinear;
	private TextView wtext;
	private ProgressBar wprogbar;
	
	/**
	 * Selection overlay; whether it is visible decides if back steps through the list or closes
	 * the screen.
	 */
	private LinearLayout slinear;
	private TextView sNote;
	private ListView sList;
	/**
	 * Bound to the static SaleDetailParameter.PSDlist, so the list is refreshed by replacing that
	 * list's contents with setPSDlist and then calling notifyDataSetChanged.
	 */
	private PrivateSaleDetailAdapter adapter;
	
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat,rightCiat;
	
	/**
	 * Set once the bind completes and set back to null on disconnect.
	 */
	private PrivateSaleDetailService psdService;
	/**
	 * Created in onCreate before the service is bound, so it exists by the time callbacks are
	 * posted to it.
	 */
	private Handler handler;
	
	/**
	 * CarID is the chosen model and must be non-empty before submitting; ParentID and ParentName
	 * hold the chosen brand.
	 */
	private String CarID = null,CarName = null;
	private String ParentID = null,ParentName = null;
	/**
	 * 1 shows brands from CarParameter.carListone; 2 shows the models of ParentID from
	 * CarParameter.carListtwo.
	 */
	private int depth = 1;
    
    private ServiceConnection sc = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			psdService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service hands itself out through its MyBinder, so the IBinder can be cast to
			// reach it directly.
			psdService = ((PrivateSaleDetailService.MyBinder)service).getService();
			if (psdService != null) {
				psdService.setOnBackListener(new PrivateSaleDetailService.ICallBack() {
					
					@Override
					public void onPrivateReg(final boolean success, final String msg) {
						// Work is posted to the Handler because it touches views and finishes the
						// activity.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								pgd.dismiss();
								if (success) {
									// A successful registration resets the private car map in
									// SaleParameter, then closes the screen; a failure leaves the
									// form open with only the toast.
									SaleParameter.setPrivateCarMap(null);
									finish();
								}
								
							}
						});
						
					}
					
					@Override
					public void onGetCar(final boolean success,String msg) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								// depth is read when the posted task runs, so the list copied is
								// the one for the level active at reply time, not at request time.
								if (success) {
									wlinear.setVisibility(View.GONE);
									if (depth == 1) {
										SaleDetailParameter.setPSDlist(CarParameter.carListone);
										adapter.notifyDataSetChanged();
									}else if(depth == 2){
										SaleDetailParameter.setPSDlist(CarParameter.carListtwo);
										adapter.notifyDataSetChanged();
									}
								}else{
									// Failure turns the waiting panel into an error state; the
									// refresh button in the title bar retries the same level.
									wlinear.setVisibility(View.VISIBLE);
									wtext.setText("获取失败，请刷新");
									wprogbar.setVisibility(View.INVISIBLE);
								}
							}
						});
					}
					
					// The bargain callbacks have no work on this screen.
					@Override
					public void onGetBargainSeriesData(final boolean success, String msg) {
						
					}
					
					@Override
					public void onBargainReg(boolean success, String msg, String orderid) {
						
					}
				});
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_privatesaledetail);
		
		initTitleBar();
		
		init();
		
		handler = new Handler();
		
		connection();
		
		pgd = new ProgressDialog(PrivateSaleDetailActivity.this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");  
		// Returning false leaves the back key to the dialog's default handling.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (pgd.isShowing()) {
						
					}
				}
				return false;
			}
		});
		
		// A preselected series fills both fields directly; the brand comes from the first
		// comma-separated entry, e.g. AllBrandID "12,34" gives ParentID "12".
		if (!SaleDetailParameter.PSDselectMap.isEmpty()) {
			if (SaleDetailParameter.PSDselectMap.get("Num") != null && SaleDetailParameter.PSDselectMap.get("Num").length() > 0) {
				bnote.setText(Html.fromHtml("全国已有<font color=\"#FF0000\"> " + SaleDetailParameter.PSDselectMap.get("Num") + "</font>个小伙伴订制了私人特卖"));
			}
			CarID = SaleDetailParameter.PSDselectMap.get("CarSeriesID");
			CarName = SaleDetailParameter.PSDselectMap.get("SeriesName");
			ParentID = SaleDetailParameter.PSDselectMap.get("AllBrandID").split(",")[0];
			ParentName = SaleDetailParameter.PSDselectMap.get("AllBrandName").split(",")[0];
			bBrand.setText(ParentName);
			bModel.setText(CarName);
		}else{
			// Otherwise the note shows the sum of every entry's Num, e.g. "3" and "5" give 8; a
			// total of 0 leaves the note unchanged, and a non-numeric Num throws and is caught,
			// also leaving it unchanged.
			try {
				int num = 0;
				if (SaleParameter.privateSalelist != null) {
					for (int i = 0; i < SaleParameter.privateSalelist.size(); i++) {
						if (SaleParameter.privateSalelist.get(i).get("Num") != null) {
							num = num + Integer.parseInt(SaleParameter.privateSalelist.get(i).get("Num"));
						}
					}
					
					if (num > 0) {
						bnote.setText(Html.fromHtml("全国已有<font color=\"#FF0000\"> " + num + "</font>个小伙伴订制了私人特卖"));
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// Registers the activity with the application object.
		MyApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Builds the title bar: a left back button and a right refresh button, the latter visible only
	 * while the overlay is open.
	 */
	public void initTitleBar(){
		ctb = (CustomTitleBar) findViewById(R.id.sale_privatesaledetail_titlebar);
		
		leftCiat = new CustomImageAndText(this,R.drawable.arrow_white_left,-1,R.drawable.textview_useby_button,"",
				                     getResources().getColorStateList(R.color.white),
				                     getResources().getDimension(R.dimen.text_title_size));
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			
			@Override
			public void onClick() {
				// Same rule as onKeyDown: with the overlay open, depth 2 goes back to the brand
				// list (cached carListone or a fresh load) and depth 1 hides the overlay; with it
				// closed, the screen finishes.
				if (slinear.getVisibility() == View.VISIBLE) {
					
					if (depth == 2) {
						if (!CarParameter.carListone.isEmpty()) {
							depth = 1;
							SaleDetailParameter.setPSDlist(CarParameter.carListone);
							adapter.notifyDataSetChanged();
							sNote.setText("品牌");
						} else {
							sNote.setText("品牌");
							wlinear.setVisibility(View.VISIBLE);
							wtext.setText("请等待...");
							wprogbar.setVisibility(View.VISIBLE);
							// Loading runs off the main thread; the list arrives later through
							// onGetCar.
							new Thread(){
								public void run() {
									try {
										depth = 1;
										psdService.getCar(depth, null, null, false,false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						}
					}else{
						slinear.setVisibility(View.GONE);
						rightCiat.setVisibility(View.GONE);
					}
				}else{
					finish();
				}
			}
		});
		
		rightCiat = new CustomImageAndText(this,
				                            -1,
				                            R.drawable.refresh,
				                            R.drawable.textview_useby_button,
				                            "",
				                            getResources().getColorStateList(R.color.white),
				                            getResources().getDimension(R.dimen.text_title_size));
		rightCiat.setonClick(new CustomImageAndText.ICallBack() {
			
			@Override
			public void onClick() {
				// Reloads the current level: the models of ParentID at depth 2 when a brand is
				// set, otherwise the brand list.
				wlinear.setVisibility(View.VISIBLE);
				wtext.setText("请等待...");
				wprogbar.setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						try {
							if (depth == 2 && ParentID != null && ParentID.length() > 0) {
								
								psdService.getCar(depth, ParentID, null, true,false);
							}else{
								psdService.getCar(depth, null, null, false,false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				
			}
		});
		rightCiat.setVisibility(View.GONE);
		
		ctb.leftAddView(leftCiat);
		ctb.rightAddView(rightCiat);
	}
	
	/**
	 * Finds the form views, prefills contact details and wires the pickers, the list and the
	 * submit button.
	 */
	private void init(){
		bnote = (TextView) findViewById(R.id.sale_privatesaledetail_note);
		bName = (EditText) findViewById(R.id.sale_privatesaledetail_name);
		bTel = (EditText) findViewById(R.id.sale_privatesaledetail_tel);
		bBrand = (EditText) findViewById(R.id.sale_privatesaledetail_brand);
		bModel = (EditText) findViewById(R.id.sale_privatesaledetail_model);
		bselectBrand = (ImageView) findViewById(R.id.sale_privatesaledetail_brandBtn);
		bselectModel = (ImageView) findViewById(R.id.sale_privatesaledetail_modelBtn);
		lselectBrand = (LinearLayout) findViewById(R.id.sale_privatesaledetail_brandLinear);
		lselectModel = (LinearLayout) findViewById(R.id.sale_privatesaledetail_modelLinear);
		bSumbit = (Button) findViewById(R.id.sale_privatesaledetail_sumbit);
		
		// Name and phone come from the saved settings in WisdomCityActivity.spc, defaulting to
		// empty text.
		bName.setText(WisdomCityActivity.spc.getString("setting_name", ""));
		bTel.setText(WisdomCityActivity.spc.getString("setting_tel", ""));
		
		// The brand picker always opens at depth 1 and uses carListone when it is already filled,
		// skipping a network load.
		lselectBrand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				slinear.setVisibility(View.VISIBLE);
				rightCiat.setVisibility(View.VISIBLE);
				
				sNote.setText("品牌");
				if (!CarParameter.carListone.isEmpty()) {
					depth = 1;
					SaleDetailParameter.setPSDlist(CarParameter.carListone);
					adapter.notifyDataSetChanged();
				} else {
					wlinear.setVisibility(View.VISIBLE);
					wtext.setText("请等待...");
					wprogbar.setVisibility(View.VISIBLE);
					new Thread(){
						public void run() {
							try {
								depth = 1;
								psdService.getCar(depth, null, null, false,false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		});
		// With a brand chosen this loads its models at depth 2; without one it falls back to the
		// brand list.
		lselectModel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				slinear.setVisibility(View.VISIBLE);
				rightCiat.setVisibility(View.VISIBLE);
				if (ParentID != null && ParentID.length() > 0) {
					sNote.setText("品牌【" + ParentName + "】 > 型号");
				}else{
					sNote.setText("品牌");
				}
				
				wlinear.setVisibility(View.VISIBLE);
				wtext.setText("请等待...");
				wprogbar.setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						try {
							if (ParentID != null && ParentID.length() > 0) {
								depth = 2;
								psdService.getCar(depth, ParentID, null, true,false);
							}else{
								if (!CarParameter.carListone.isEmpty()) {
									depth = 1;
									// This branch runs on the worker thread, so view and adapter
									// updates must be posted.
									handler.post(new Runnable() {
										@Override
										public void run() {
											SaleDetailParameter.setPSDlist(CarParameter.carListone);
											wlinear.setVisibility(View.GONE);
											adapter.notifyDataSetChanged();
										}
									});
								} else {
									depth = 1;
									psdService.getCar(depth, null, null, false,false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				
			}
		});
		
		bSumbit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Checks run in order: both fields non-empty, phone exactly 11 characters, then a
				// model chosen; each failure shows its own toast, e.g. a 10-character phone stops
				// at the length check.
				if (!TextUtils.isEmpty(bName.getText()) &&  !TextUtils.isEmpty(bTel.getText())) {
					if (bTel.getText().length()  == 11) {
						if (CarID != null && CarID.length() > 0) {
							// The check keeps a second tap from calling show on an already showing
							// dialog.
							if (!pgd.isShowing()) {
								pgd.show();
							}
							new Thread(){
								public void run() {
									// The outcome arrives through onPrivateReg, which dismisses
									// the dialog and, on success, finishes.
									psdService.privateReg(WisdomCityActivity.spc, bName.getText().toString(), bTel.getText().toString(), CarID);
								};
							}.start();
							
						}else{
							Toast.makeText(getApplicationContext(), "请选择车型", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "手机号必需11位", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "输入框不能为空!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// These views are looked up after the listeners above are created; that works because the
		// listeners read the fields only when clicked.
		slinear = (LinearLayout) findViewById(R.id.sale_privatesaledetail_select);
		sNote = (TextView) findViewById(R.id.sale_privatesaledetail_selectNote);
		
		sList = (ListView) findViewById(R.id.sale_privatesaledetail_selectList);
		adapter = new PrivateSaleDetailAdapter(getApplicationContext(), SaleDetailParameter.PSDlist);
		sList.setAdapter(adapter);
		sList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// The position is checked against the current PSDlist, which may have been
				// replaced since the row was drawn.
				if (position >= 0 && position < SaleDetailParameter.PSDlist.size()) {
					// Picking a brand clears any earlier model, so CarID stays null until a model
					// from the new brand is tapped, then loads that brand's models.
					if (depth == 1) {
						ParentID = SaleDetailParameter.PSDlist.get(position).get("id");
						ParentName = SaleDetailParameter.PSDlist.get(position).get("name");
						CarID = null;
						CarName = null;
						
						bBrand.setText(ParentName);
						bModel.setText(CarName);
						
						if (ParentID != null && ParentID.length() > 0) {
							sNote.setText("品牌【" + ParentName + "】 > 型号");
						}else{
							sNote.setText("品牌");
						}
						
						wlinear.setVisibility(View.VISIBLE);
						wtext.setText("请等待...");
						wprogbar.setVisibility(View.VISIBLE);
						new Thread(){
							public void run() {
								try {
									if (ParentID != null && ParentID.length() > 0) {
										depth = 2;
										psdService.getCar(depth, ParentID, null, true,false);
									}else{
										depth = 1;
										psdService.getCar(depth, null, null, false,false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
						
					}else if (depth == 2) {
						// Picking a model completes the selection: it closes the overlay and fills
						// both fields, which enables submitting.
						CarID = SaleDetailParameter.PSDlist.get(position).get("id");
						CarName = SaleDetailParameter.PSDlist.get(position).get("name");
						slinear.setVisibility(View.GONE);
						rightCiat.setVisibility(View.GONE);
						
						bBrand.setText(ParentName);
						bModel.setText(CarName);
					}
				}
			}
		});
		
		wlinear = (LinearLayout) findViewById(R.id.sale_privatesaledetail_wait);
		wtext = (TextView) findViewById(R.id.sale_privatesaledetail_waitText);
		wprogbar = (ProgressBar) findViewById(R.id.sale_privatesaledetail_waitProgressbar);
		
	}
	
	/**
	 * 绑定服务
	 */
	private void connection(){
		// Binds through an implicit action; BIND_AUTO_CREATE starts the service if it is not
		// running, and sc receives it.
		Intent intent = new Intent("com.my.service.privatesaledetailservice.bind");
		bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		//判断横竖屏
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			
		}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			
		}
		
		
		//判断键盘
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
			
		}else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// PSDlist is static and outlives this activity, so it is emptied here along with the
		// CarParameter data so the next visit starts from an empty list.
		unbindService(sc);
		
		SaleDetailParameter.PSDlist.clear();
		CarParameter.clear(1);
	}

	/**
	 * Mirrors the left title button; returning true consumes back while the overlay is open, so
	 * the activity stays until the overlay is closed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slinear.getVisibility() == View.VISIBLE) {
				
				if (depth == 2) {
					if (!CarParameter.carListone.isEmpty()) {
						depth = 1;
						SaleDetailParameter.setPSDlist(CarParameter.carListone);
						adapter.notifyDataSetChanged();
						sNote.setText("品牌");
					} else {
						sNote.setText("品牌");
						wlinear.setVisibility(View.VISIBLE);
						wtext.setText("请等待...");
						wprogbar.setVisibility(View.VISIBLE);
						new Thread(){
							public void run() {
								try {
									depth = 1;
									psdService.getCar(depth, null, null, false,false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
						}.start();
					}
				}else{
					slinear.setVisibility(View.GONE);
					rightCiat.setVisibility(View.GONE);
				}
				return true;
			}
		
		}
		return super.onKeyDown(keyCode, event);
	}
	
	

}
