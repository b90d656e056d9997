/*
 * Shows the user's orders in a pull-to-refresh list with three filter tabs, loading pages through
 * a bound OrderService. onCreate builds the title bar, list and tabs, then binds the service. Each
 * pull starts a worker thread that waits for the service, checks the cookie or logs in again, and
 * requests a page. The service reports back through the listener set on binding, which posts to
 * the main-thread handler to re-filter the adapter, finish the refresh indicator and toggle
 * loading of more pages. Row actions open payment or a cancellation request screen.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyCookie;
import com.my.adapter.OrderAdapter1;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTabTitle;
import com.my.customView.CustomTitleBar;
import com.my.customView.PullToRefreshView;
import com.my.customView.SwipeBackFragmentActivity;
import com.my.dialogFragment.RemindDialogFragment;
import com.my.parameter.OrderParameter;
import com.my.parameter.PaymentParameter;
import com.my.service.MyService;
import com.my.service.OrderService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的订单
 */
public class OrderActivity extends SwipeBackFragmentActivity implements View.OnClickListener {

    /**
     * Log tag, used by the footer refresh listener.
     */
    public static final String TAG = "OrderActivity";
    /** 公用 */
    public SharedPreferences spc;
	/**
	 * Editor handed to MyService.userReLogin; spc itself is read by MyCookie.isCookie and for the
	 * stored phone and password.
	 */
	public SharedPreferences.Editor spcSet;
    private CustomTitleBar ctb;
    /**
     * Main-thread handler; worker threads and service callbacks post every view and Toast update
     * through it.
     */
    private Handler handler;
    FragmentManager fragmentManager;
    private CustomImageAndText leftCiat, rightCiat;

    //订单列表
    private PullToRefreshView refreshView;
    /**
     * Shows the adapter built in initList; the adapter's filter decides which orders are visible.
     */
    private ListView orderLv;
    private OrderAdapter1 orderadapter;
    /**
	 * 网络请求
	 */
    private ProgressDialog pgd = null;
	/**
	 * 服务相关
	 */
	private volatile OrderService orderService;

	/** 按钮 */
    private CustomTabTitle tab1, tab2, tab3;
    /**
     * Holds the three tabs in order, so a tab's list index equals the position passed to
     * setCurrentTab and the tabselect value.
     */
    private List<CustomTabTitle> tabList = new ArrayList<CustomTabTitle>();
    /** 当前选中的标签下标 */
    private int tabselect = 0;
    /**
     * Starts at 1 and is not changed here.
     */
    private int oncreat = 1;
    /**
     * 界面生成方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);

        spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
        fragmentManager = getSupportFragmentManager();

        // initList must run before initTab because tab clicks call orderadapter, and both must run
        // before the service can call back, since the callbacks use refreshView and orderadapter.
        initTitleBar();
		initList();
		initTab();

        // Created before connection() so it exists when the service callbacks post to it.
        handler = new Handler();

		connection();
		
		pgd = new ProgressDialog(this);		
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		// Returning false leaves the key unconsumed, so the dialog keeps its default back-key
		// behaviour.
		pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){//监听用户是否按下返回键
					if(pgd.isShowing()){
					}
				}
				return false;
			}
		});

        // Registers this activity with the application singleton.
        MyApplication.getInstance().addActivity(this);
    }

    //界面初始化
    public void initTitleBar(){
        ctb = (CustomTitleBar) this.findViewById(R.id.order_titlebar);
        // Left title button with a white left arrow and empty text, sized with the title text
        // dimension; its click only finishes the activity.
        leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "", this.getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
        leftCiat.setonClick(new CustomImageAndText.ICallBack() {

            @Override
            public void onClick() {
                OrderActivity.this.finish();
            }
        });
        ctb.leftAddView(leftCiat);
    }

    /**
	 * 订单方式选择
	 */
	public void initTab() {
		tab1 = (CustomTabTitle) this.findViewById(R.id.order_tab1);
		tab2 = (CustomTabTitle) this.findViewById(R.id.order_tab2);
		tab3 = (CustomTabTitle) this.findViewById(R.id.order_tab3);
		tabList.add(tab1);
		tabList.add(tab2);
		tabList.add(tab3);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		// Applies the default selection, tab 0, before the user clicks anything.
		setCurrentTab(tabselect);
	}
	
	@Override
	public void onClick(View v) {
		// Each tab maps to a filter string: tab 0 to "" (no filter), tab 1 to "N", tab 2 to "Y".
		// tabselect is stored so the service callback can reapply the same filter after a reload.
		switch(v.getId()){
		case R.id.order_tab1:
			setCurrentTab(0);
			tabselect = 0;
			orderadapter.getFilter().filter("");
			break;
		case R.id.order_tab2:
			setCurrentTab(1);
			tabselect = 1;
			orderadapter.getFilter().filter("N");
			break;
		case R.id.order_tab3:
			setCurrentTab(2);
			tabselect = 2;
			orderadapter.getFilter().filter("Y");
			break;
		}
	}
	
	/**
	 * 订单按钮选中方式
	 */
	public void setCurrentTab(int position){
		// Exactly one tab is marked selected when position is 0 to 2; any other value clears all three.
		for(int i = 0; i < tabList.size(); i++){
			if(i == position){
				tabList.get(i).setOnselected(true);
			}else{
				tabList.get(i).setOnselected(false);
			}
		}
	}

    /**
     * 订单列表初始化
     */
    public void initList(){
        refreshView = (PullToRefreshView) findViewById(R.id.order_refreshview);
        orderLv = (ListView) findViewById(R.id.order_list);

        // The adapter is built over the shared static OrderParameter.orderList rather than a local
        // copy, so data the service puts there becomes visible once the filter runs again.
        orderadapter = new OrderAdapter1(getApplicationContext(), OrderParameter.orderList);
        orderLv.setAdapter(orderadapter);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Runs off the main thread so the service wait and any re-login do not block the
                // UI.
                new Thread() {
                    public void run() {
                        // Polls once a second until onServiceConnected has set the field. An
                        // interrupt is only printed, and the loop keeps waiting.
                        while (orderService == null) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // With a valid cookie, page 1 is requested at once. Otherwise the stored
                        // phone and password are used to log in again, and page 1 is fetched only
                        // if that succeeds.
                        if (MyCookie.isCookie(spc)) {
                            // Resetting the index to 1 before the request is what lets onGetOrders
                            // treat the result as a header refresh.
                            OrderParameter.orderPageIndex = 1;
                            orderService.getOrders(spc, OrderParameter.orderPageIndex, OrderParameter.orderPageSize);
                        } else {
                            MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
                            if (MyService.ReLoginSuccess) {
                                OrderParameter.orderPageIndex = 1;
                                orderService.getOrders(spc, OrderParameter.orderPageIndex, OrderParameter.orderPageSize);
                            } else {
                                // On re-login failure the spinner is stopped here, since no fetch
                                // was made. If the trimmed message equals login_error1, the
                                // login_lose string is shown instead of the raw message.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshView.onHeaderRefreshComplete();
                                        if (MyService.ReLoginMsg.trim().equals(
                                                getResources().getString(R.string.login_error1))) {
                                            Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.login_lose),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    MyService.ReLoginMsg, Toast.LENGTH_SHORT).show();
                                        }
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
                        while (orderService == null) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (MyCookie.isCookie(spc)) {
                            // Asks for the page after orderPageIndex without changing the index
                            // here.
                            orderService.getOrders(spc, OrderParameter.orderPageIndex + 1,
                                    OrderParameter.orderPageSize);
                        } else {
                            MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
                            if (MyService.ReLoginSuccess) {
                                orderService.getOrders(spc, OrderParameter.orderPageIndex + 1,
                                        OrderParameter.orderPageSize);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Ends the footer indicator rather than the header one,
                                        // matching the pull that started this thread.
                                        refreshView.onFooterRefreshComplete();
                                        if (MyService.ReLoginMsg.trim().equals(
                                                getResources().getString(R.string.login_error1))) {
                                            Toast.makeText(getApplicationContext(),
                                                    getResources().getString(R.string.login_lose),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    MyService.ReLoginMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }.start();
            }
        });

        // stype 1 stores the row map under the hot-sale order payment type and opens
        // PaymentActivity. Any other stype passes the map as the "order" extra to
        // OrderApplyCancelActivity; a HashMap is Serializable, so it fits in the intent.
        orderadapter.setOnBackListener(new OrderAdapter1.ICallBack() {

            @Override
            public void operate(int stype, HashMap<String, String> map) {

                if (stype == 1) {
                    PaymentParameter.setPaymap(PaymentParameter.PAY_type_hotsaleOrder, map);
                    startActivity(new Intent(OrderActivity.this, PaymentActivity.class));
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            OrderApplyCancelActivity.class);
                    intent.putExtra("order", map);
                    startActivity(intent);
                }
            }
        });
    }

    /**
	 * 服务绑定
	 */
	private void connection() {
        // Binds through the implicit action "service.OrderService.bind". BIND_AUTO_CREATE creates
        // the service if it is not running.
        Intent intent = new Intent("service.OrderService.bind");
        bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 服务链接回调函数
	 */
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to OrderService.MyBinder, so a binder of another type would throw
            // ClassCastException here.
            OrderService bound = ((OrderService.MyBinder) binder).getService();
            // 事件接口
            if (bound != null) {
                // The listener is attached before the service is published to orderService.
                // Waiting refresh threads therefore cannot issue a request before the callbacks
                // exist.
                bound.setOnBackListener(new OrderService.ICallBack() {
                    @Override
                    public void onGetOrders(final boolean success, final String msg) {
                        handler.post(new Runnable() {
                            public void run() {
                                if (!success) {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                                // A tab's filter shows a copy of OrderParameter.orderList, so the
                                // selected tab's filter is run again over the reloaded list.
                                orderadapter.getFilter().filter(new String[] {"", "N", "Y"}[tabselect]);

                                // 刷新状态更新
                                if (OrderParameter.orderPageIndex == 1) {
                                    // Header completion gets an update_at label plus the current
                                    // time in month-day hour:minute:second form; footer completion
                                    // gets no label.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                                            "MM-dd HH:mm:ss");
                                    refreshView.onHeaderRefreshComplete(getString(R.string.update_at)
                                            + dateFormat.format(new Date()));
                                } else {
                                    refreshView.onFooterRefreshComplete();
                                }

                                // 判定是否可继续翻页获取
                                if (OrderParameter.orderList.size() < OrderParameter.orderNum) {
                                    refreshView.setEnablePullLoadMoreDataStatus(true);
                                } else {
                                    refreshView.setEnablePullLoadMoreDataStatus(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSetOrders(final boolean success, final String msg) {
                        // Called before the post, so the progress dialog is dismissed on the
                        // thread that delivers the callback.
                        pgd.dismiss();
                        handler.post(new Runnable() {
                            public void run() {
                                // On success, the fixed refund-submitted text is shown and a
                                // header refresh reloads the list; on failure, the service's
                                // message replaces the text.
                                String content = "退款申请已提交，工作人员将在三个工作日内审核确认";
                                // 提示申请信息
                                if (!success) {
                                    content = msg;
                                } else {
                                    refreshView.headerRefreshing();
                                }

                                // Both buttons only dismiss the dialog, and onKeyListener returns
                                // false so keys are not consumed.
                                RemindDialogFragment rdf = new RemindDialogFragment().setContent(content).setOnListener(new RemindDialogFragment.NoticeDialogListener() {

                                    @Override
                                    public boolean onKeyListener(int keyCode) {
                                        return false;
                                    }

                                    @Override
                                    public void onDialogPositiveClick(DialogFragment dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onDialogNegativeClick(DialogFragment dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                rdf.show(fragmentManager, "dialog");
                            }
                        });
                    }
                });
            }
            // If getService returned null, the field becomes null and refresh threads keep
            // polling.
            orderService = bound;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so new refresh threads wait again until the service reconnects.
            orderService = null;
        }
    };
	
	/**
	 * 界面启动完成运行方法 
	 */
	@Override  
    protected void onResume() {  
        super.onResume();  
        // Runs a header refresh on every resume, including the first one after onCreate, so the
        // list is reloaded each time the screen returns to the foreground.
        refreshView.headerRefreshing();
    }
	
	/**
	 * 界面配置切换运行方法 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE){// 是横屏的运行方法
		}else{
		}
		
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }
	}

	/**
	 * 界面消毁前运行方法 
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds with the same ServiceConnection passed to bindService, then calls
        // OrderParameter.clear() on the shared static order state the adapter was built over.
        unbindService(sc);
        OrderParameter.clear();
    }
}
