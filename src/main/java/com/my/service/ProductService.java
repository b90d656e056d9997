/*
 * Simulates paged loading of product images by appending entries from a fixed URL list to the
 * shared ProductParameter product list. A start command with operate OperateAddMore, or with no
 * operate extra, calls loadMore. loadMore either reports that everything is loaded, notes that a
 * load is in progress, or starts a background thread. That thread waits three seconds, appends up
 * to pagenum URLs, and then broadcasts on the "com.my.wisdomcity.product" action so an activity
 * can refresh.
 */
package com.my.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.my.parameter.ProductParameter;

import java.util.HashMap;

public class ProductService extends Service {

	/**
	 * The list size indexes into this array, so entry n of productList always holds urls[n]. Its
	 * length caps how many items can ever be loaded.
	 */
	private String[] urls = {
			"http://www.productsite.example/upload/productinfopic/20131231140432905.jpg",
			"http://www.productsite.example/upload/productinfopic/20131230162440667.jpg",
			"http://www.productsite.example/upload/productinfopic/20131230162435012.jpg",
			"http://www.productsite.example/upload/productinfopic/20131230162619182.jpg",
			"http://www.productsite.example/upload/productinfopic/20131230162612581.jpg",
			"http://www.productsite.example/upload/productinfopic/20131230163846823.jpg",
			"http://www.productsite.example/upload/productinfopic/20131230163841186.jpg",
			"http://www.productsite.example/upload/productinfopic/20131230164557973.jpg",
			"http://www.productsite.example/upload/productinfopic/20131230164552044.jpg",
			"http://www.productsite.example/upload/productinfopic/20140321164315307.jpg",
			"http://www.productsite.example/upload/productinfopic/20140321164256266.jpg",
			"http://www.productsite.example/upload/productinfopic/20140321164214510.jpg",
			"http://www.productsite.example/upload/productinfopic/20140319140853684.jpg",
			"http://www.productsite.example/upload/productinfopic/20140319140850920.jpg",
			"http://www.productsite.example/upload/productinfopic/20140319140830344.jpg",
			"http://www.productsite.example/upload/productinfopic/20140319140818928.jpg",
			"http://www.productsite.example/upload/productinfopic/20140319140755530.jpg",
			"http://www.productsite.example/upload/productinfopic/20140319140709897.jpg" };

	private Handler handler;
	private Thread moreThread;
	/**
	 * Starts as an unstarted Thread so that isAlive is false on the first loadMore. It is replaced
	 * by a new Thread wrapping moreThread on each load.
	 */
	private Thread moreRunner = new Thread();// the thread that runs moreThread's loading

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by start commands.
		return null;
	}

	/**
	 * One Intent is reused for every broadcast; each send overwrites its action and extras.
	 */
	private Intent sendIntent;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		sendIntent = new Intent();
		// Only used as a Runnable: run executes on moreRunner, so Thread.currentThread() in the
		// loop is moreRunner and onDestroy's interrupt reaches it.
		moreThread = new Thread() {
			public void run() {
				try {
					// An interrupt during this sleep throws InterruptedException, which skips both
					// the loop and the completion broadcast.
					Thread.sleep(3000);
					int i = 0;
					// Example: with 15 items loaded and a list of 18 URLs, the loop adds urls[15],
					// urls[16] and urls[17], then stops on size, before reaching pagenum 5.
					while (!Thread.currentThread().isInterrupted() && i < pagenum
							&& ProductParameter.getProduct().productList.size() < urls.length) {
						i++;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("url", urls[ProductParameter.getProduct().productList.size()]);
						ProductParameter.getProduct().productList.add(map);
					}
					// operatevalue 1 marks a finished load. It is sent even if an interrupt cut
					// the loop short.
					sendMessage(ProductParameter.OperateAddMore, 1, "已加载完成");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private int pagenum = 5;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// A null intent makes getIntExtra throw, and the catch below absorbs it, so nothing is
			// loaded.
			switch (intent.getIntExtra("operate", ProductParameter.OperateAddMore)) {
			case ProductParameter.OperateAddMore:
				loadMore();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载更多
	public void loadMore() {
		// Every URL is already in the list, so no thread starts. The user gets a toast after one
		// second, and a broadcast with operatevalue 2 goes out at once.
		if (ProductParameter.getProduct().productList.size() >= urls.length) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "已加载完成，没有更多数据",
							Toast.LENGTH_SHORT).show();
				}
			}, 1000);
			sendMessage(ProductParameter.OperateAddMore, 2, "已加载完成");
		} else {
			// While a load is running, a repeat request only shows a toast. This keeps two threads
			// from appending to the shared list at once.
			if (moreRunner.isAlive()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "正在努力加载",
								Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			} else {
				Log.d("service", "thread run");
				moreRunner = new Thread(moreThread);
				moreRunner.start();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "开始加载",
								Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Interrupting the loader stops it before its next append, or during the initial
			// sleep.
			moreRunner.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// service传值回Activity
	private void sendMessage(int operate, int operatevalue, String msg) {
		sendIntent.setAction("com.my.wisdomcity.product");
		sendIntent.putExtra("operate", operate);
		sendIntent.putExtra("operatevalue", operatevalue);
		sendIntent.putExtra("message", msg);
		sendBroadcast(sendIntent);
	}

}
