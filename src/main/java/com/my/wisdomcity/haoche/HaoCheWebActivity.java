/*
 * Shows the web page whose address comes in the "url" intent extra. The back arrow steps back
 * through the page history and closes the screen only when there is no earlier page. Every link
 * the page follows loads in this same view.
 */
package com.my.wisdomcity.haoche;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.file.MyApplication;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.ProgressWebView;
import com.my.customView.SwipeBackActivity;

/**
 * 网页浏览(微信公众号文章),地址由"url"传入
 */
public class HaoCheWebActivity extends SwipeBackActivity {

	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;
	private ProgressWebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haocheweb);
		initTitleBar();
		initContent();
		MyApplication.getInstance().addActivity(this);
	}

	private void initTitleBar() {
		ctb = (CustomTitleBar) findViewById(R.id.haocheweb_titlebar);
		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left,
				-1, R.drawable.textview_useby_button, "",
				getResources().getColorStateList(R.color.white), getResources()
						.getDimension(R.dimen.text_title_size));
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				if (web.canGoBack()) {
					web.goBack();
				} else {
					finish();
				}
			}
		});
		ctb.leftAddView(leftCiat);
	}

	private void initContent() {
		web = (ProgressWebView) findViewById(R.id.haocheweb_web);
		// Both settings are applied before loadUrl, so the first page already runs with JavaScript
		// and DOM storage.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps each followed link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
