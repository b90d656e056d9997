/*
 * Shows an "about" page inside a WebView, with the page's HTML fetched over HTTP on a background
 * task and trimmed before display. onCreate builds the progress dialog and main-thread handler
 * before initContent starts GetDataTask, because the task posts through the handler to show the
 * dialog and dismisses it in onPostExecute. The task hands its result back through the shared html
 * field rather than its return value. The WebView keeps link clicks inside itself and, after each
 * page finishes, runs a script that fits wide images to the screen.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.file.MyApplication;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HaoCheAboutActivity extends SwipeBackActivity {

	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;

	private WebView web;
	private ProgressDialog pgd = null;
	private Handler handler;
	private String html = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haocheabout);

		// Created on the main thread before initContent runs, because GetDataTask posts to it from
		// its worker thread.
		handler = new Handler();
		pgd = new ProgressDialog(this);
		pgd.setTitle("处理中..");
		pgd.setMessage("请等待..");

		initTitleBar();
		initContent();

		MyApplication.getInstance().addActivity(this);
	}

	private void initTitleBar() {

		ctb = (CustomTitleBar) findViewById(R.id.haocheabout_titlebar);

		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left,
				-1, R.drawable.textview_useby_button, "",
				getResources().getColorStateList(R.color.white), getResources()
						.getDimension(R.dimen.text_title_size));

		ctb.leftAddView(leftCiat);

		// The title bar's left arrow only closes this screen.
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	private void initContent() {
		web = (WebView) findViewById(R.id.haocheabout_web);

		web.getSettings().setJavaScriptEnabled(true);

		web.setWebChromeClient(new WebChromeClient());
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 自适应屏幕大小
		web.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕

		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL in this same view and returning true keeps link clicks inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Runs after every finished page, including the one loaded from html. Any image
				// wider than 300 gets 100% width and auto height, so it scales to the view and
				// keeps its aspect ratio.
				view.loadUrl("javascript: var imgs = document.getElementsByTagName('img');"
						+ "for(var i = 0; i<imgs.length; i++){"
						+ "if( imgs[i].width > 300 ){"
						+ " imgs[i].style.width = '100%';" + "imgs[i].style.height = 'auto';" + "}}");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		new GetDataTask().execute();
	}

	/**
	 * The String[] result is always null; the trimmed page travels through the html field, which
	 * onPostExecute reads on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {

				// doInBackground runs off the UI thread, so the dialog is shown by posting to the
				// main-thread handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!pgd.isShowing()) {
							pgd.show();
						}
					}
				});

				html = getHtml("http://m.autosite.example/Customer/main/about");

				if (html != null && html.length() > 0 && html.contains("<header>") && html.contains("</header>")) {
					// Cuts from the first "<header>" to the end of the last "</header>" (9
					// characters). For "a<header>x</header>b", start is 1 and end is 10, so the
					// result joins "a" with the text from index 19, giving "ab".
					int start = html.indexOf("<header>");
					int end = html.lastIndexOf("</header>");
					html = html.substring(0, start) + html.substring(end + 9, html.length());
				}

				if (html != null && html.length() > 0 && html.contains("<small>") && html.contains("</small>")) {
					// Only the first "<small>"…"</small>" pair is removed, since end uses indexOf;
					// 8 is the length of "</small>".
					int start = html.indexOf("<small>");
					int end = html.indexOf("</small>");
					html = html.substring(0, start) + html.substring(end + 8, html.length());
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure during fetch or trimming leaves html null for onPostExecute.
				html = null;
			}

			return null;
		}

		protected void onPostExecute(String[] result) {

			try {
				pgd.dismiss();
				// Uses the page's own address as the base URL so relative links, scripts and
				// images in the fetched HTML resolve against it.
				web.loadDataWithBaseURL("http://m.autosite.example/Customer/main/about", html, "text/html", "utf-8", null);

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes the caller's
	 * stream.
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
	 * Returns the body only on HTTP 200; any other status, or any exception (caught here despite
	 * the throws clause), yields null. The 6000 ms limit covers connecting only, and the bytes are
	 * decoded with the platform default charset.
	 */
	public static String getHtml(String urlpath) throws Exception {
		try {
			URL url = new URL(urlpath);
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				byte[] data = readStream(inputStream);
				return new String(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
