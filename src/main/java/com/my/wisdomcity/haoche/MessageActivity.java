/*
 * Shows the user's messages in a pull-to-refresh list backed by a bound message service. Pulling
 * the header reloads page 1, and pulling the footer asks for the page after
 * MessageParameter.messagePageIndex. Each pull starts a thread that waits for the service
 * connection, re-logs in with the stored phone and password if MyCookie.isCookie fails, then calls
 * getMessage. The service answers through a callback registered on connect, which on the main
 * thread refreshes the adapter over the static MessageParameter.messageList, ends the matching
 * refresh indicator and toggles load-more. onResume triggers the first header refresh once, and
 * onDestroy unbinds and clears the shared message state.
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
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyCookie;
import com.my.adapter.MessageAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.PullToRefreshView;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.MessageParameter;
import com.my.service.MessageService;
import com.my.service.MyService;

import java.text.SimpleDateFormat;
import java.util.Date;

//消息页面
public class MessageActivity extends SwipeBackActivity {

	public static final String TAG = "MessageActivity";
	/**
	 * Static preferences, reassigned on every onCreate; worker threads read the cookie and stored
	 * credentials from them.
	 */
	public static SharedPreferences spc;
	public static SharedPreferences.Editor spcSet;

	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;

	private Handler handler;
	private ListView messageLv;
	private PullToRefreshView refreshView;
	private MessageAdapter messageadapter;
	/**
	 * Lets onResume start the automatic header refresh only on the first resume, not on every
	 * return to this screen.
	 */
	private int oncreat = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		// Must be set before the refresh listeners can run, because their threads read spc and
		// write through spcSet.
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();

		initTitleBar();
		initList();

		handler = new Handler();
		connection();

		MyApplication.getInstance().addActivity(this);
	}

	public void initTitleBar() {
		ctb = (CustomTitleBar) findViewById(R.id.message_titlebar);

		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left,
				-1, R.drawable.textview_useby_button, "",
				getResources().getColorStateList(R.color.white), getResources()
						.getDimension(R.dimen.text_title_size));

		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			public void onClick() {
				finish();
			}
		});
		ctb.leftAddView(leftCiat);
	}

	public void initList() {
		refreshView = (PullToRefreshView) findViewById(R.id.message_refreshview);
		messageLv = (ListView) findViewById(R.id.message_list);
		// The adapter wraps the static list, so the service's changes to it appear only after the
		// callback calls notifyDataSetChanged.
		messageadapter = new MessageAdapter(getApplicationContext(),
				MessageParameter.messageList);
		messageLv.setAdapter(messageadapter);

		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

				new Thread() {
					public void run() {
						// Polls once a second until onServiceConnected sets the field; the field
						// is volatile so this thread sees that write.
						while (messageService == null) {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (MyCookie.isCookie(spc)) {
							// Reset to 1 before requesting, because the callback treats index 1 as
							// a header refresh and any other value as a footer refresh.
							MessageParameter.messagePageIndex = 1;
							messageService.getMessage(
									spc,
									MessageParameter.messagePageIndex,
									MessageParameter.messagePageSize);
						} else {
							// Missing credentials fall back to empty strings; the outcome is read
							// back from MyService's static ReLoginSuccess and ReLoginMsg.
							MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
							if (MyService.ReLoginSuccess) {
								MessageParameter.messagePageIndex = 1;
								messageService .getMessage(
												spc,
												MessageParameter.messagePageIndex,
												MessageParameter.messagePageSize);
							} else {
								// The toast appears only when the re-login message equals this
								// fixed text, but the header spinner is closed on any re-login
								// failure.
								if (MyService.ReLoginMsg.trim().equals("错误的用户名或密码")) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_lose), Toast.LENGTH_SHORT).show();
										}
									});
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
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

				new Thread() {
					public void run() {
						while (messageService == null) {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (MyCookie.isCookie(spc)) {
							// Requests the page after the current index; this thread does not
							// change messagePageIndex itself.
							messageService
									.getMessage(
											spc,
											MessageParameter.messagePageIndex + 1,
											MessageParameter.messagePageSize);
						} else {
							MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
							if (MyService.ReLoginSuccess) {
								messageService .getMessage(spc, MessageParameter.messagePageIndex + 1, MessageParameter.messagePageSize);
							} else {
								if (MyService.ReLoginMsg.trim().equals("错误的用户名或密码")) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_lose), Toast.LENGTH_SHORT).show();
										}
									});
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										refreshView.onFooterRefreshComplete();
									}
								});
							}
						}
					}
				}.start();

			}

		});

	}

	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The listener is attached before the field is published, so threads released from the
			// wait loop always call a service whose callback is already in place.
			MessageService bound = ((MessageService.MyBinder) service).getService();
			if (bound != null) {
				bound
						.setOnBackListener(new MessageService.ICallBack() {
							@Override
							public void onGetMessage(final boolean success,
									final String msg) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (!success) {
											Toast.makeText(
													getApplicationContext(),
													msg, Toast.LENGTH_SHORT)
													.show();
										}
										messageadapter.notifyDataSetChanged();
										// Header refreshes show the update time; any other page
										// just stops the footer spinner.
										if (MessageParameter.messagePageIndex == 1) {
											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"MM-dd HH:mm:ss");
											refreshView
													.onHeaderRefreshComplete(getString(R.string.update_at)
															+ dateFormat
																	.format(new Date()));
										} else {
											refreshView
													.onFooterRefreshComplete();
										}
										// Load-more stays on while fewer items are held than the
										// total count, e.g. 20 of 35 enables it, 35 of 35 disables
										// it.
										if (MessageParameter.messageList.size() < MessageParameter.messageNum) {
											refreshView
													.setEnablePullLoadMoreDataStatus(true);
										} else {
											refreshView
													.setEnablePullLoadMoreDataStatus(false);
										}
									}
								});
							}
						});
			}
			messageService = bound;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Nulling the field makes new refresh threads wait again until the service reconnects.
			messageService = null;
		}
	};

	private volatile MessageService messageService;

	private void connection() {
		// Binds by an implicit action string; BIND_AUTO_CREATE starts the service if it is not
		// already running.
		Intent intent = new Intent("com.my.service.messageservice.bind");
		bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (oncreat == 1) {
			// Shows the header spinner and fires the header listener, which loads page 1.
			refreshView.headerRefreshing();
			oncreat++;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the connection made in onCreate, then calls MessageParameter.clear(), since its
		// static fields outlive this activity.
		unbindService(sc);

		MessageParameter.clear();

		super.onDestroy();
	}
}
