/*
 * Runs the app's main screen: a four-page pager with a matching tab bar, a title bar with an area
 * picker and a personal button, and a popup grid for choosing an area. It binds to
 * WisdomCityService, whose callbacks fill and refresh the area list, start and stop location, and
 * may offer to switch to the located city. The chosen area lives in the static
 * currentArea/currentAreaId pair and in default SharedPreferences, and is pushed to the first
 * three fragments. initTitleBar must run before initTab, because setCurrentTab uses the title bar
 * views. Background threads poll the volatile service field until the asynchronous bind completes.
 */
package com.my.wisdomcity.haoche;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.file.GpsLbs;
import com.file.MyApplication;
import com.file.myImageSDCardCache;
import com.my.adapter.MyFragmentPagerAdapter;
import com.my.customView.CustomGridHeadersSearch;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTabButton;
import com.my.customView.CustomTitleBar;
import com.my.dialogFragment.RemindDialogFragment;
import com.my.fragment.ActivityReviewFragment;
import com.my.fragment.BargainFragment;
import com.my.fragment.HotSaleFragment;
import com.my.fragment.MyFragment;
import com.my.parameter.AreaParameter;
import com.my.parameter.MainApplication;
import com.my.parameter.MyParameter;
import com.my.parameter.SaleParameter;
import com.my.service.WisdomCityService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WisdomCityActivity extends FragmentActivity implements View.OnClickListener
{
	
	/**
	 * Title bar that holds leftCiat and rightCiat; setCurrentTab swaps its logo image or title
	 * text per page.
	 */
	private CustomTitleBar ctb;
	private ViewPager mPager;
	
	/**
	 * Order is fixed: 0 HotSaleFragment, 1 BargainFragment, 2 ActivityReviewFragment, 3
	 * MyFragment; the casts in the area-change code depend on these indexes.
	 */
	private ArrayList<Fragment> fragmentList;
	
	private CustomTabButton tab1,tab2,tab3,tab4;
	/**
	 * Index in this list equals the pager page index, which setCurrentTab relies on.
	 */
	private List<CustomTabButton> tabList=new ArrayList<CustomTabButton>();
	
	private CustomImageAndText leftCiat,rightCiat;
	/**
	 * Static so other screens can read them; keys used here are setting_areaName, setting_areaId,
	 * setting_tel, IsOpenedLocation, getLocationTime and IsSite.
	 */
	public static SharedPreferences spc;
	public static SharedPreferences.Editor spcSet;
	/**
	 * Id "0" paired with the nationwide name is the default when nothing was saved, and the
	 * fallback when the located area is not served.
	 */
	public static String currentArea="全国",currentAreaId="0";
	
	/**
	 * Written on the main thread by the ServiceConnection and read by worker threads that sleep
	 * until it is non-null, hence volatile.
	 */
	private volatile WisdomCityService wdcService;
	private Handler handler;
	private PopupWindow adsPopup;
	private CustomGridHeadersSearch dl;
	
	/**
	 * Time in ms of the last back press that showed the exit hint; 0 until the first press.
	 */
	private long mExitTime;//定义一个变量，来标识是否退出
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wisdomcity);
		// Preferences and the saved area load first because initTitleBar shows currentArea in
		// leftCiat.
		spc=PreferenceManager.getDefaultSharedPreferences(this);
		spcSet=spc.edit();
		currentArea=spc.getString("setting_areaName", "全国");
		currentAreaId=spc.getString("setting_areaId", "0");
		
		// initTitleBar precedes initTab since setCurrentTab(0) touches leftCiat, rightCiat and
		// ctb.
		initTitleBar();
		initViewPager();
		initTab();
		handler=new Handler();
		connection();
		initPopAddress();
		
		
		// bindService returns before the connection exists, so this thread checks once per second
		// until wdcService is set, then requests the area list; results arrive through the service
		// callbacks.
		new Thread(){
			@Override
			public void run()
			{
				try
				{
					while(wdcService==null)Thread.sleep(1000);
					wdcService.getArea();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}	
			}
		}.start();
		MyApplication.getInstance().addActivity(this);//activity名存入app
		
	}
	
	
	/**
	 * Builds the area button and the personal button, then registers a MyParameter listener that
	 * swaps the personal icon when the message count changes.
	 */
	public void initTitleBar()
	{
		ctb=(CustomTitleBar)findViewById(R.id.wisdomcity_titlebar);
		
		leftCiat=new CustomImageAndText(this, -1, R.drawable.arrow_white_down_samll, R.drawable.textview_useby_button, 
				currentArea, getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
		leftCiat.setonClick(new CustomImageAndText.ICallBack()
		{
			
			@Override
			public void onClick()
			{
				adsPopup.showAsDropDown(leftCiat, 0, 0);
				// An empty list means the fetch has not finished or failed, so the popup shows a
				// waiting state and a new fetch starts on a polling thread.
				if(AreaParameter.arealist.size()<=0)
				{
					dl.setWait(true);
					dl.setWaitText("获取地区中...请等待!");
					dl.setWaitProgressBar(true);
					dl.setWaitButton(false);
					new Thread(){
						@Override
						public void run()
						{
							try
							{
								while(wdcService==null)Thread.sleep(1000);
								wdcService.getArea();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}.start();
				}
				
			}
		});
		
		rightCiat=new CustomImageAndText(this, -1, R.drawable.logo_person_normal, R.drawable.textview_useby_button, 
				"", getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
		
		
		rightCiat.setonClick(new CustomImageAndText.ICallBack()
		{	
			@Override
			public void onClick()
			{
				
				// Counts as logged out when setting_tel is empty or the literal text "null";
				// request code 2 brings the user to the personal page after a successful login.
				if(spc.getString("setting_tel", "").equals("null")||spc.getString("setting_tel", "").length()<=0)//未登录
				{
					startActivityForResult(new Intent(WisdomCityActivity.this, UserLoginActivity.class), 2);
				}
				else
				{
					// A MsgCount that is present, not "0" and not empty opens the message screen;
					// otherwise the button acts like tab 4.
					if(!MyParameter.infoMap.isEmpty()
							&& MyParameter.infoMap.get("MsgCount")!=null
							&& (!MyParameter.infoMap.get("MsgCount").equals("0")
							&& !MyParameter.infoMap.get("MsgCount").equals("")))//如果有消息
					{
						startActivity(new Intent(WisdomCityActivity.this, MessageActivity.class));
					}
					else
					{
						setCurrentTab(3);
						mPager.setCurrentItem(3);
					}
				}
			}
		});
		ctb.leftAddView(leftCiat);
		ctb.rightAddView(rightCiat);
		
		// The listener may be called off the main thread, so each icon change is posted through
		// handler, delayed by 1000 ms.
		MyParameter.setOnBackListener(new MyParameter.MyParameterBack()
		{
			
			@Override
			public void onInfoUpdate()
			{
				
				if(!MyParameter.infoMap.isEmpty())
				{
					if(MyParameter.infoMap.get("MsgCount")!=null
						&& (!MyParameter.infoMap.get("MsgCount").equals("0")
						&& !MyParameter.infoMap.get("MsgCount").equals("")))//如果有消息
					{
						handler.postDelayed(new Runnable()
						{
							
							@Override
							public void run()
							{
								
								rightCiat.setImageRight(R.drawable.logo_person_more);
							}
						}, 1000);
					}
					else handler.postDelayed(new Runnable()
					{
						
						@Override
						public void run()
						{
							rightCiat.setImageRight(R.drawable.logo_person_normal);
						}
					}, 1000);
				}
				else handler.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						rightCiat.setImageRight(R.drawable.logo_person_normal);
					}
				}, 1000);
			
			}
		});
		
	}
	
	
	/**
	 * Creates the four fragments in the order fragmentList documents and attaches them to the
	 * pager.
	 */
	public void initViewPager()
	{	
		mPager=(ViewPager) findViewById(R.id.wisdomcity_viewpager);
		
		fragmentList=new ArrayList<Fragment>();
		
		fragmentList.add(new HotSaleFragment());
		fragmentList.add(new BargainFragment());
		fragmentList.add(new ActivityReviewFragment());
		fragmentList.add(new MyFragment());
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
		// A limit of 4 covers every other page, so none of the four fragments is destroyed by
		// swiping, and calls on them through fragmentList reach live instances.
		mPager.setOffscreenPageLimit(4);
		
		mPager.setCurrentItem(0);//默认指向首页
		/**
		 * 监听当前页，标记为当前的选中标签页
		 */
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// Swipes only update the tab highlight; tab clicks move the pager themselves in
				// onClick.
				setCurrentTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				
			}
		});
	}
	
	
	/**
	 * Collects the four tab views into tabList in page order and routes their clicks to onClick.
	 */
	public void initTab()
	{
		
		tab1=(CustomTabButton)findViewById(R.id.wisdomcity_tab1);
		tab2=(CustomTabButton)findViewById(R.id.wisdomcity_tab2);
		tab3=(CustomTabButton)findViewById(R.id.wisdomcity_tab3);
		tab4=(CustomTabButton)findViewById(R.id.wisdomcity_tab4);
		
		tabList.add(tab1);
		tabList.add(tab2);
		tabList.add(tab3);
		tabList.add(tab4);
		
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		
		setCurrentTab(0);//默认首页 选中
		
		
	}


	@Override
	public void onClick(View view)
	{
		// Each tab id maps to its page index; both the highlight and the pager are set, since
		// setCurrentItem alone would not refresh the title bar before the page callback.
		switch(view.getId())
		{
			case R.id.wisdomcity_tab1:
				setCurrentTab(0);
				mPager.setCurrentItem(0);
				break;
			case R.id.wisdomcity_tab2:
				setCurrentTab(1);
				mPager.setCurrentItem(1);
				break;
				
			case R.id.wisdomcity_tab3:
				setCurrentTab(2);
				mPager.setCurrentItem(2);
				break;
			case R.id.wisdomcity_tab4:
				setCurrentTab(3);
				mPager.setCurrentItem(3);
				break;
		}
	}
	
	
	
	//设置当前的tab内容以及切换图片
	private void setCurrentTab(int position)
	{
		// Fixed bound of 4 matches the four entries added in initTab.
		for(int i=0;i<4;i++)
		{
			if(i==position)
			{
				tabList.get(i).setOnSelected(true);
			}
			else tabList.get(i).setOnSelected(false);
		}
		
		
		
		
		// Page 0 shows the logo and both buttons; pages 1 and 2 show a title and hide the area
		// picker; page 3 shows a title and hides both buttons.
		switch (position)//根据位置不同  实现view视图的变更
		{
			case 0:
				leftCiat.setVisibility(View.VISIBLE);
				rightCiat.setVisibility(View.VISIBLE);
				ctb.setImage(R.drawable.log_bar);
				break;
			case 1:
				leftCiat.setVisibility(View.GONE);
				rightCiat.setVisibility(View.VISIBLE);
				ctb.setTextValue("砍价团");
				break;
			case 2:
				leftCiat.setVisibility(View.GONE);
				rightCiat.setVisibility(View.VISIBLE);
				ctb.setTextValue("热卖回顾");
				break;
			case 3:
				leftCiat.setVisibility(View.GONE);
				rightCiat.setVisibility(View.GONE);
				ctb.setTextValue("个人中心");
				break;
			
		}
	}
	
	
	
	
	
	
	//---------------------------定位服务---------------------------------------------------
	private ServiceConnection sc=new ServiceConnection()
	{
		
		// Registers the service callbacks before publishing the service in wdcService, so polling
		// threads only proceed once callbacks are wired.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			WisdomCityService bound = ((WisdomCityService.MyBinder)service).getService();
			if(bound!=null)
			{
				// Both callbacks post their work to handler because they update views and dialogs,
				// which must run on the main thread.
				bound.setOnBackListener(new WisdomCityService.ICallBack()
				{
					
					@Override
					public void onGetAreaBack(final boolean isSuccess, String msg)
					{
						
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								if(isSuccess)
								{
									dl.setWait(false);
									dl.refresh();
									// A value of 1 from either GpsLbs check means a location
									// source is on, so location starts; otherwise the first list
									// entry is relabelled to say the service is off.
									if(GpsLbs.getNetWork(getApplicationContext())==1
										||GpsLbs.getGps(getApplicationContext())==1)
									{
										wdcService.openLocation();
									}
									else
									{
										// Entry 0 is the located-city slot; the size check makes
										// sure real areas follow it before it is rewritten.
										if(AreaParameter.arealist.size()>1)
										{
											AreaParameter.arealist.get(0).put("AreaName", "服务未开启");
											dl.refresh();
										}
										
										// The prompt shows until IsOpenedLocation is "Y";
										// positive, negative and back all store "Y", so it appears
										// at most once.
										if(!spc.getString("IsOpenedLocation", "").equals("Y"))
										{
											new RemindDialogFragment()
														.setContent("是否开启位置服务？开启后系统能自动定位你所在城市")
														.setOnListener(new RemindDialogFragment.NoticeDialogListener()
											{
												
												@Override
												public void onDialogPositiveClick(DialogFragment dialog)
												{
													spcSet.putString("IsOpenedLocation", "Y");//还存 不用设置了
													spcSet.commit();
													
													Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
													// Request code 1 makes onActivityResult retry
													// location when the user returns from settings.
													startActivityForResult(callGPSSettingIntent, 1);
													dialog.dismiss();
												}
												
												@Override
												public void onDialogNegativeClick(DialogFragment dialog)
												{
													spcSet.putString("IsOpenedLocation", "Y");//还存 不用设置了
													spcSet.commit();
													dialog.dismiss();
												}
												
												@Override
												public boolean onKeyListener(int keyCode)
												{
													if(keyCode == KeyEvent.KEYCODE_BACK)
													{
														spcSet.putString("IsOpenedLocation", "Y");//还存 不用设置了
														spcSet.commit();
													}
													return false;
												}
											}).show(getSupportFragmentManager(), "dialog");;
										}
									}
									
								}
								else
								{
									// On failure the popup shows a retry button, which calls
									// ongetAddress(true) to fetch again.
									dl.setWait(true);
									dl.setWaitText("获取地区失败，检测网络配置后，请重新获取!");
									dl.setWaitProgressBar(false);
									dl.setWaitButton(true);
								}
								
								
							}
						});
						
						
					}
					
					@Override
					public void onGetCurrentAreaBack(final boolean isSuccess, String msg)
					{
						
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								// A located city was placed in entry 0, so the list is redrawn and
								// location is stopped to end further updates.
								if(isSuccess)
								{
									dl.refresh();
									wdcService.closeLocation();//关闭定位服务
									if(AreaParameter.arealist.size()>1)
									{
										// Offers a switch when the located city differs from the
										// saved id and is served (IsSite "Y"). It is throttled by
										// getLocationTime in seconds: with last=1000 and now=90000
										// the gap is 89000 > 86400, so it prompts. A missing key
										// reads as "0" and always prompts.
										if(!AreaParameter.arealist.get(0).get("AreaID").equals(spc.getString("setting_areaId", ""))//定位城市未选中 玩家不为空|| 当前地区不可用(例如合肥)
												&& AreaParameter.arealist.get(0).get("IsSite").equals("Y"))//选中的当前城市非当前定位城市
										{
											//getLocationTime 上次定位的时间     
											if(Math.abs(Long.parseLong(spc.getString("getLocationTime", "0"))-new Date().getTime()/1000)>60*60*24)//当前时间和 上次定位时间 超过一定长度3600*24
											{
												new RemindDialogFragment()
															.setContent("你当前选择的是<font color=\"#FF0000\">"+currentArea+"</font>，是否切换回"
																+ "<font color=\"#FF0000\">"+AreaParameter.arealist.get(0).get("AreaName")+"</font>?")
															.setOnListener(new RemindDialogFragment.NoticeDialogListener()
												{
													
													@Override
													public void onDialogPositiveClick(DialogFragment dialog)
													{
														// Accepting adopts the located city and stamps the
														// time; the label and fragments update only if the
														// commit succeeds.
														currentArea=AreaParameter.arealist.get(0).get("AreaName");
														currentAreaId=AreaParameter.arealist.get(0).get("AreaID");//当前城市名 id 下拉框同步
														Log.e("wisdomcity", "currentAreaId:"+currentAreaId);
														
														spcSet.putString("setting_areaName", currentArea);
														spcSet.putString("setting_areaId", currentAreaId);
														spcSet.putString("getLocationTime", String.valueOf(new Date().getTime()/1000));
														if(spcSet.commit())
														{
															leftCiat.setTextValue(currentArea);
															// Each of fragments 0 to 2 gets the new id only when
															// its oncreat counter exceeds 1; MyFragment is never
															// told.
															if(((HotSaleFragment)fragmentList.get(0)).oncreat>1)
															{((HotSaleFragment)fragmentList.get(0)).setAddress(currentAreaId);}
															
															
															if(((BargainFragment)fragmentList.get(1)).oncreat>1)
															{((BargainFragment)fragmentList.get(1)).setAddress(currentAreaId);}
															
															
															if(((ActivityReviewFragment)fragmentList.get(2)).oncreat>1)
															{((ActivityReviewFragment)fragmentList.get(2)).setAddress(currentAreaId);}
															
														}
														dialog.dismiss();
													}
													
													@Override
													public void onDialogNegativeClick(DialogFragment dialog)
													{
														// Declining, and the back key below, also stamp the
														// time, so the offer waits another 24 hours.
														spcSet.putString("getLocationTime", String.valueOf(new Date().getTime()/1000));
														spcSet.commit();
														dialog.dismiss();
													}
													
													@Override
													public boolean onKeyListener(int keyCode)
													{
														if(keyCode == KeyEvent.KEYCODE_BACK)
														{
															spcSet.putString("getLocationTime", String.valueOf(new Date().getTime()/1000));
															spcSet.commit();
														}
														return false;
													}
												}).show(getSupportFragmentManager(), "dialog");;
											}
										}
										else if(!AreaParameter.arealist.get(0).get("AreaID").equals(spc.getString("setting_areaId", ""))//定位城市未选中 玩家不为空|| 当前地区不可用(例如合肥)
												&& !spc.getString("IsSite", "").equals("N"))//选中的当前城市非当前定位城市
										{
											// Reached when the located city is not served and the
											// IsSite preference is not "N". A non-nationwide
											// choice is reset to id "0" and pushed to the
											// fragments. The notice below shows even when the area
											// was already nationwide.
											if(!currentAreaId.equals("0"))//如果当前地区不是全国
											{
												currentArea="全国";
												currentAreaId="0";
												
												spcSet.putString("setting_areaName", currentArea);
												spcSet.putString("setting_areaId", currentAreaId);
												if(spcSet.commit())
												{
													leftCiat.setTextValue(currentArea);
													
													
													if(((HotSaleFragment)fragmentList.get(0)).oncreat>1)
													{((HotSaleFragment)fragmentList.get(0)).setAddress(currentAreaId);}
													
													if(((BargainFragment)fragmentList.get(1)).oncreat>1)
													{((BargainFragment)fragmentList.get(1)).setAddress(currentAreaId);}
													
													if(((ActivityReviewFragment)fragmentList.get(2)).oncreat>1)
													{((ActivityReviewFragment)fragmentList.get(2)).setAddress(currentAreaId);}
												}
											}
											// Every way of closing the notice stores IsSite "N",
											// which blocks this branch afterwards. That preference
											// key is separate from the IsSite field in each area
											// map.
											new RemindDialogFragment()
														.setContent("抱歉，您所在的区域 暂未开通，系统已自动切换至全国")
														.setOnListener(new RemindDialogFragment.NoticeDialogListener()
											{
												@Override
												public void onDialogPositiveClick(DialogFragment dialog)
												{
													spcSet.putString("IsSite", "N");//还存 不用设置了
													spcSet.commit();
													dialog.dismiss();
												}
												
												@Override
												public void onDialogNegativeClick(DialogFragment dialog)
												{
													spcSet.putString("IsSite", "N");//还存 不用设置了
													spcSet.commit();
													dialog.dismiss();
												}
												
												@Override
												public boolean onKeyListener(int keyCode)
												{
													if(keyCode == KeyEvent.KEYCODE_BACK)
													{
														spcSet.putString("IsSite", "N");//还存 不用设置了
														spcSet.commit();
													}
													return false;
												}
											}).show(WisdomCityActivity.this.getSupportFragmentManager(), "dialog");;
										}
									}
									
								}
								
								
							}
						});
						
						
					}
				});
			}
			wdcService = bound;
			
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clearing the field makes any polling thread wait again until a new connection.
			wdcService=null;
		}
	};
	
	private void connection()
	{
		// Binds by implicit action; BIND_AUTO_CREATE creates the service if it is not running, and
		// onDestroy unbinds it.
		Intent intent=new Intent("service.wisdomcityservice.bind");
		bindService(intent, sc, Service.BIND_AUTO_CREATE);
	}
	
	//-------------------------------------返回结果-----------------------------------------------------------------
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 1 returns from location settings and code 2 from the login screen.
		switch (requestCode)
		{
			case 1://开启gps后 重新获取 定位
				if(GpsLbs.getNetWork(getApplicationContext())==1||GpsLbs.getGps(getApplicationContext())==1)//如果打开网络或者gps
				{
					if(AreaParameter.arealist.size()>1)//lbs获取中文本
					{
						// Shows a locating placeholder in the located-city slot while the new fix
						// is pending.
						AreaParameter.arealist.get(0).put("AreaName", "正在定位中..");//获取中 文本
						dl.refresh();
					}
					// Binding may not be ready or may have dropped, so location is only opened
					// when the service is present.
					if(wdcService!=null)
					{
						wdcService.openLocation();//开启定位服务
					}
				}
				break;
			case 2:
				// Only a successful login moves to the personal page; a cancelled login leaves the
				// current page.
				if(resultCode==Activity.RESULT_OK)
				{
					setCurrentTab(3);
					mPager.setCurrentItem(3);
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	//--------------------------配置改变------------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Configuration changes only log orientation and hardware keyboard state; no layout is
		// rebuilt here.
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE)
		{
			Log.d("i", "onconfiguration 1");
		}
		else if (this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT)
		{
			Log.d("i", "onconfiguration 2");
		}
		if (newConfig.hardKeyboardHidden
				== Configuration.HARDKEYBOARDHIDDEN_NO)
		{
			Log.d("i", "onconfiguration 3");
		}
		else if (newConfig.hardKeyboardHidden
				== Configuration.HARDKEYBOARDHIDDEN_YES)
		{
			Log.d("i", "onconfiguration 4");
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onPause so the analytics agent can time each visit.
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onDestroy()
	{
		// The image cache is saved before teardown, and the static area and sale data are cleared,
		// so the next launch fetches them again.
		myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.saveDataToDb(MainApplication.getContext(), "image_sdcard_cache");
		unbindService(sc);//解除lbs定位服务
		AreaParameter.clear();//清除 地区数据
		SaleParameter.clear();
		super.onDestroy();
	}
	
	/**
	 * Builds the full-screen area popup around a grid over AreaParameter.arealist, which the
	 * service callbacks refresh after each update.
	 */
	private void initPopAddress()
		{
			
			
			
			dl=new CustomGridHeadersSearch(getApplicationContext(),null);
			dl.setAdapter(AreaParameter.arealist);
			adsPopup=new PopupWindow(dl, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			adsPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
			// The transparent background, outside touch and focus together let an outside tap
			// close the popup and send key events to the grid.
			adsPopup.setOutsideTouchable(true);
			adsPopup.setAnimationStyle(android.R.style.Animation_Dialog);
			adsPopup.update();
			adsPopup.setTouchable(true); 
			adsPopup.setFocusable(true);
			
			dl.setFocusableInTouchMode(true);
			dl.setOnKeyListener(new View.OnKeyListener()
			{
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// The menu key closes an open popup and is consumed; all other keys fall
					// through.
					if((keyCode == KeyEvent.KEYCODE_MENU) && adsPopup.isShowing()) 
					{
						adsPopup.dismiss();
						return true;
					}
					return false;
				}
			});
			dl.setonClick(new CustomGridHeadersSearch.ICallBack()
			{
				
				@Override
				public void onSelectAddress(HashMap<String, String> map)
				{
					// A null map or one whose IsSite is not "Y" gets a toast, and the popup stays
					// open for another choice.
					if(map!=null && map.get("IsSite").equals("Y"))
					{
						
						currentArea=map.get("AreaName");
						currentAreaId=map.get("AreaID");//当前城市名 id 下拉框同步
						
						
						//保存城市id和城市 信息
						spcSet.putString("setting_areaName", currentArea);
						spcSet.putString("setting_areaId", currentAreaId);
						// The label, popup and fragments change only after the preferences are
						// committed, keeping the UI in step with what is stored.
						if(spcSet.commit())
						{
							leftCiat.setTextValue(map.get("AreaName"));
							adsPopup.dismiss();
							Log.e("wisdomcity", "currentAreaId:"+currentAreaId);
							// Fragments 0 to 2 receive the new area id under the same oncreat > 1
							// rule used by the location callback.
							if(((HotSaleFragment)fragmentList.get(0)).oncreat>1)
							{((HotSaleFragment)fragmentList.get(0)).setAddress(map.get("AreaID"));}
							else Log.e("wisdomcity", "fragmentList num:"+fragmentList.size());
							
							if(((BargainFragment)fragmentList.get(1)).oncreat>1)
							{((BargainFragment)fragmentList.get(1)).setAddress(map.get("AreaID"));}
							
							if(((ActivityReviewFragment)fragmentList.get(2)).oncreat>1)
							{((ActivityReviewFragment)fragmentList.get(2)).setAddress(map.get("AreaID"));}
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "城市暂时不在服务范围内，请重选", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void ongetAddress(boolean retry)
				{
					// Retry starts a fetch at once; its outcome arrives through onGetAreaBack,
					// which clears or resets the wait state.
					if(retry)
					{
						new Thread(){
							@Override
							public void run()
							{
								wdcService.getArea();
							}
						}.start();
						dl.setWaitText("获取地区中...请等待!");
						dl.setWaitProgressBar(true);
						dl.setWaitButton(false);
					}
					
				}
			});
		
		}
	
	
	//-----------------------------------------------------双击返回键退出程序---------------------------------
@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
	// First press at t=10000 shows the hint and saves 10000; a second at 11500 (gap 1500 ≤ 2000)
	// exits through MyApplication. A press at 12500 would only show the hint again.
	if (keyCode == KeyEvent.KEYCODE_BACK) 
	{
		if((System.currentTimeMillis()-mExitTime) > 2000)
		{  
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                
			mExitTime = System.currentTimeMillis();
		}
		else 
		{
			MyApplication.getInstance().exit();
		}
		// The back key is always consumed, so the activity never finishes on back; leaving happens
		// only through exit().
		return true;
	}  
	return super.onKeyDown(keyCode, event);
}

	
}
