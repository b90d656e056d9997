/*
 * Check() runs the whole request on the calling thread and is synchronized, so a started check and
 * a bound client's check run one after another. Every outcome, including network and parse errors,
 * goes through onUpdate, which forwards it only when a callback is set.
 */
package com.my.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.file.MySSLwebControl;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Checks the server for a newer version of the app. Started with "type" 2 it checks once in the
 * background; bound, Check() reports through ICallBack. A newer version opens its download address.
 */
public class MainService extends Service {
	private static String TAG = "MainService";
	private final IBinder binder = new MyBinder();
	/**
	 * Null means results are dropped; the callback runs on whichever thread called Check.
	 */
	ICallBack icallback = null;

	public interface ICallBack {
		public void onUpdate(boolean isOK, String msg);
	}

	public class MyBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Other types, or a null intent, start nothing; START_NOT_STICKY keeps the system from
		// restarting the service with a null intent.
		if (intent != null && intent.getIntExtra("type", 0) == 2) {
			new Thread() {
				@Override
				public void run() {
					Check();
					// Ends a started-only service after the check; a bound service keeps running
					// until unbound.
					stopSelf();
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	public void setOnCheckUpdateListener(ICallBack back) {
		this.icallback = back;
	}

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 makes any server VersionCode of 0 or more count as newer.
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public synchronized void Check() {
		try {
			HttpPost httpRequest = new HttpPost("http://m.carsite.example/api/getVersion");
			httpRequest.addHeader("useragent", "carsite.app.android");
			HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d(TAG, "" + strResult);
				try {
					// Keeps only the text from the first "{" to the last "}"; a body with no "{"
					// makes substring throw, which is reported as a parse error.
					JSONObject object = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}") + 1));
					// VersionCode arrives as a string; a non-number throws and is reported as a
					// parse error.
					if (Integer.parseInt(object.getString("VersionCode")) > getVerCode(this)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.getString("Url")));
						// NEW_TASK is needed because the activity is started from a Service
						// context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						onUpdate(true, "发现新版本v" + object.getString("VersionName"));
					} else {
						onUpdate(false, "当前已是最新版本");
					}
				} catch (Exception e) {
					e.printStackTrace();
					onUpdate(false, "返回解析出错");
				}
			} else {
				onUpdate(false, "服务器返回出错");
			}
		} catch (IOException e) {
			e.printStackTrace();
			onUpdate(false, "无法访问到服务器，请检查网络或联系管理员");
		}
	}

	private void onUpdate(boolean isOK, String msg) {
		if (icallback != null) {
			icallback.onUpdate(isOK, msg);
		}
	}
}
