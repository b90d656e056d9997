/*
 * Builds a collapsible panel. Tapping the header frame swaps the arrow image and switches the
 * expandable area between shown and GONE, unless the arrow has been turned off. The expandable
 * area can hold three kinds of content: an image fetched through the SD card image cache, a
 * WebView fed either an HTML string or a URL, and a list whose row taps are forwarded by position
 * to a registered ICallBack. Each content setter shows its view for non-empty input. It hides the
 * view with GONE for null or empty input, or when loading throws.
 */
package com.my.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

import com.file.myImageSDCardCache;

public class CustomLayoutExpand extends LinearLayout{
	private FrameLayout frame;//外框
	private TextView ftv;//标题
	private ImageView farrow;//右边图片
	private LinearLayout expand;//扩展部分
	private ImageView lpic;//扩展图片box
	private WebView lweb;//扩展网页WEB
	private MyListView llist;//扩展菜单
	
	/**
	 * Stays null until setListAdapter receives a non-null adapter. A later null call hides the
	 * list but keeps this reference, so isExistAdapter still returns true.
	 */
	private BaseAdapter listadapter=null;
	
	/**
	 * When false, header taps are ignored, so the expand state changes only through setExpand.
	 */
	private boolean isShowFarrow=true;//显示右边箭头

	public CustomLayoutExpand(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_layoutexpand, this, true);
		
		frame=(FrameLayout) findViewById(R.id.custom_layoutexpand_framelayout);
		ftv=(TextView) findViewById(R.id.custom_layoutexpand_title);
		farrow=(ImageView) findViewById(R.id.custom_layoutexpand_arrow);
		expand=(LinearLayout) findViewById(R.id.custom_layoutexpand_expand);
		lpic=(ImageView) findViewById(R.id.custom_layoutexpand_expandimage);
		lweb=(WebView) findViewById(R.id.custom_layoutexpand_expandweb);
		llist=(MyListView) findViewById(R.id.custom_layoutexpand_expandlist);
		
		frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowFarrow){
					// Only GONE counts as collapsed, so an INVISIBLE expand area is treated as
					// open and is collapsed by this tap.
					if(expand.getVisibility()!=View.GONE){
						farrow.setImageResource(R.drawable.arrow_gray_down);
						expand.setVisibility(View.GONE);
					}else{
						farrow.setImageResource(R.drawable.arrow_gray_top);
						expand.setVisibility(View.VISIBLE);
					}
				}
			}
		});	
		
		// JavaScript must stay enabled for the javascript: URL injected in onPageFinished to run.
		lweb.getSettings().setJavaScriptEnabled(true);
		lweb.setWebChromeClient(new WebChromeClient());
		lweb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		lweb.getSettings().setLoadWithOverviewMode(true);
		lweb.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			// Example of the injected script: a 640 px wide image gets 100% width and auto height,
			// which keeps its aspect ratio, while a 280 px image is left as it is.
			@Override
			public void onPageFinished(WebView view, String url) {
				// 将宽度超过300的图片缩放到页面宽度
				view.loadUrl("javascript: var imgs = document.getElementsByTagName('img');"
				+ "for(var i = 0; i<imgs.length; i++){" 
				+ "if( imgs[i].width > 300 ){" 
				+ " imgs[i].style.width = '100%';" 
				+"imgs[i].style.height = 'auto';"
				+ "}" + "}");
			}
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		// Row taps are dropped while no callback has been registered through setListOnListener.
		llist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if(icallback!=null)
					icallback.ListonitemClick(position);
			}
		});
	}
/**
 * Turning the arrow off also stops header taps from toggling, and the expand area stays in its
 * current state.
 */
public void	setShowFarrow(boolean show){
		isShowFarrow=show;
		if(show)
			farrow.setVisibility(View.VISIBLE);
		else
			farrow.setVisibility(View.GONE);
	}
/**
 * Only visibility changes here and the arrow image is not updated, so the arrow can point the
 * wrong way until the next header tap.
 */
public void	setExpand(boolean expanded){
		if(expanded)
			expand.setVisibility(View.VISIBLE);
		else
			expand.setVisibility(View.GONE);
	}
public void setTitle(String title){
		ftv.setText(title);
	}
	
	public void setPic(String url){
		try{
			// A null or empty URL hides the image. Otherwise the image cache loads it off the UI thread.
			if(url!=null && url.length()>0){
				lpic.setVisibility(View.VISIBLE);
				myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(url, lpic);
				// FIT_XY stretches the image to fill the view and ignores its aspect ratio.
				lpic.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				lpic.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
			lpic.setVisibility(View.GONE);
		}
	}
	
	public void setWebData(String html){
		try{
			if(html!=null && html.length()>0){
				lweb.setVisibility(View.VISIBLE);
				// With no base URL, relative links in the HTML have nothing to resolve against.
				// setWebUrl uses this same WebView, so whichever of the two calls comes last
				// decides what is shown.
				lweb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}else{
				lweb.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
			lweb.setVisibility(View.GONE);
		}
	}
	
	public void setWebUrl(String url){
		try{
			if(url!=null && url.length()>0){
				lweb.setVisibility(View.VISIBLE);
				lweb.loadUrl(url);
			}else{
				lweb.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
			lweb.setVisibility(View.GONE);
		}
	}
	
	public void setListAdapter(BaseAdapter adapter){
		try{
			if(adapter!=null){
				llist.setVisibility(View.VISIBLE);
				listadapter=adapter;
				llist.setAdapter(listadapter);
			}else{
				llist.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean isExistAdapter(){
		if(listadapter==null)
			return false;
		else
			return true;
	}
	
	public void AdatperRefresh(){
		if(listadapter!=null)
			listadapter.notifyDataSetChanged();
	}
	
	/**
	 * A disabled list delivers no item clicks, so ListonitemClick is not called.
	 */
	public void setListEnable(boolean enabled){
		llist.setEnabled(enabled);
	}
	
	// 自定义接口
		public interface ICallBack {
			public void ListonitemClick(int position);
		}
		/**
		 * Package-visible and null until setListOnListener; each call replaces the previous
		 * callback.
		 */
		ICallBack icallback = null;

		public void setListOnListener(ICallBack ib) {
			icallback = ib;
		}

}
