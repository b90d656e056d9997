/*
 * Shows a payment page in a web view by downloading the shop HTML itself instead of letting the
 * web view fetch it. On create, a type-1 GetDataTask builds the payment URL from
 * PaymentParameter.paymap and downloads it with the stored cookie through getHtml. It then cuts
 * out the header block and loads the result with the shop host as base URL. Links to the shop host
 * go through a type-2 task the same way, other links load normally, and load errors show a bundled
 * error page. The back arrow steps back in web history only while the previous entry is an http
 * page outside the shop host.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.file.MyApplication;
import com.file.MyCookie;
import com.file.datetime;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.ProgressWebView;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.MyParameter;
import com.my.parameter.PaymentParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PaymentWebActivity extends SwipeBackActivity{
	public static final String TAG = "PaymentWebActivity";
	/**
	 * Set in onCreate and read by the static getHtml for the cookie, so getHtml depends on
	 * onCreate having run.
	 */
	public static SharedPreferences spc;
	
	private ProgressWebView web;
	
	private ProgressDialog pgd = null;
	private Handler handler;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the second on the main
	 * thread after the first ends.
	 */
	private String html = null;
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentweb);
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler();
		pgd = new ProgressDialog(this); 
		pgd.setTitle("处理中..");
		pgd.setMessage("请等待..");
		
		initTitleBar();
		initContent();
		MyApplication.getInstance().addActivity(this);
	}
	public void initTitleBar(){
		ctb = (CustomTitleBar)findViewById(R.id.paymentweb_titlebar);
		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "", getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
		leftCiat.setonClick(new CustomImageAndText.ICallBack(){
			@Override
			public void onClick() {
				// Looks at the entry before the current one: an http page off the shop host is
				// stepped back to, while a shop page or non-http entry clears history and closes
				// the screen.
				if(web.canGoBack()){
					WebBackForwardList weblist = web.copyBackForwardList();
					WebHistoryItem item = weblist.getItemAtIndex(weblist.getCurrentIndex() - 1);
					Log.d(TAG, "item.getUrl():"+item.getUrl());
					if(item.getUrl()!=null && item.getUrl().startsWith("http") && !item.getUrl().startsWith("https://m.shop.example")){
						web.goBack();
					}else{
						web.clearHistory();
						finish();
					}
				}else{
					finish();
				}
			}
		});
		ctb.leftAddView(leftCiat);
	}
	public void initContent(){
		web = (ProgressWebView)findViewById(R.id.paymentweb_web);
		
		// JavaScript and DOM storage are enabled for the pages the payment flow loads.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.requestFocus();

		//判断跳转
		web.setWebViewClient(new WebViewClient(){  
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Log.d(TAG, url);
            	if(url.startsWith("https://m.shop.example")){
            		new GetDataTask(2,url).execute();
            	}else{
            		view.loadUrl(url);
                }
                return true;  
            }  
            @Override
            public void onPageFinished(WebView view, String url) {
            	
                if(url.endsWith(".apk")){
                	
                }else{
                	
                }
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the bundled no-domain page.
                web.loadUrl("file:///android_asset/errorpage/nodomain.html");
            }
        });

		new GetDataTask(1,null).execute();
	}
	
	/**
	 * Type 1 fetches the payment page for the current pay map and type 2 fetches a given URL; both
	 * leave their result in html instead of the unused return value.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private int tasktype;
		private String url;
		public GetDataTask(int tasktype,String url){
			this.tasktype = tasktype;
			this.url = url;
		}
		@Override
		protected String[] doInBackground(Void... params) 
		{
			try
			{
				switch(tasktype){
				case 1:
					// doInBackground runs off the main thread, so the progress dialog is shown by
					// posting to the handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(!pgd.isShowing()){
				       			pgd.show(); 
				       		}
						}
					});	
					// With either map empty no request is made and html keeps its earlier value.
					if(!PaymentParameter.paymap.isEmpty() && !MyParameter.infoMap.isEmpty()){
						// Without an order id, the path ends in the ticks of RegTime, a dash and
						// SignUpID, e.g. ticks T and sign-up 57 give ".../T-57".
						if(PaymentParameter.paymap.get("orderid")==null){
							url = "https://m.shop.example/Customer/pay/wap/"+datetime.GetTicks(datetime.turnStringToDateMilli(PaymentParameter.paymap.get("RegTime")))+"-"+PaymentParameter.paymap.get("SignUpID");
						}else{
							url = "https://m.shop.example/Customer/pay/wap/"+PaymentParameter.paymap.get("orderid");
						}
						html = PaymentWebActivity.getHtml(url);
						// Removes from the first "<header>" through the last "</header>" (9
						// characters), e.g. "a<header>x</header>b" gives start 1, end 10 and keeps
						// "a" + "b".
						if(html!=null && html.length()>0 && html.contains("<header>") && html.contains("</header>")){
							int start = html.indexOf("<header>");
							int end = html.lastIndexOf("</header>");
							html = html.substring(0, start) +  html.substring(end+9, html.length());
						}
					}
					break;
				case 2:
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(!pgd.isShowing()){
				       			pgd.show(); 
				       		}
						}
					});	
					html = PaymentWebActivity.getHtml(url);
					if(html!=null && html.length()>0 && html.contains("<header>") && html.contains("</header>")){
						int start = html.indexOf("<header>");
						int end = html.lastIndexOf("</header>");
						html = html.substring(0, start) +  html.substring(end+9, html.length());
					}
					break;
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			try{
				switch(tasktype){
    			case 1:
    				pgd.dismiss();
    				// The shop host as base URL lets relative links resolve against it, so
    				// clicking them goes back through shouldOverrideUrlLoading.
    				web.loadDataWithBaseURL("https://m.shop.example",html, "text/html", "utf-8", null);
    				break;
    			case 2:
    				pgd.dismiss();
    				web.loadDataWithBaseURL("https://m.shop.example",html, "text/html", "utf-8", null);
    				break;
    			default:
					break;
    			}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	/**
	 * Reads 1024-byte chunks until read returns -1 and closes the input stream before returning
	 * all the bytes.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }
        inputStream.close();
        byteArrayOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }
	/**
	 * Sends a GET with a six-second connect timeout and the saved cookie, returns the body only on
	 * HTTP 200, and returns null on any other code or caught exception.
	 */
	public static String getHtml(String urlpath) throws Exception 
	{
		String page = null;
		
        try {
            URL url = new URL(urlpath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie", MyCookie.getCookie(spc));
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                byte[] data = readStream(inputStream);
                // Decodes with the platform default charset.
                page = new String(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return page;
    }
	
	/**
	 * Orientation and hardware-keyboard changes are only logged.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		Log.d("i", "onconfiguration 1");
    	}else if(this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
    		Log.d("i", "onconfiguration 2");
    	}
    	if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)  
    	{  
    		Log.d("i", "onconfiguration 3");
    	}
    	else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)  
    	{  
    		Log.d("i", "onconfiguration 4");
    	}
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
