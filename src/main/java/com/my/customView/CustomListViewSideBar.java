/*
 * Shows a list of string maps beside a letter side bar, plus a wait panel with a text, a progress
 * bar and a retry button. setAdapter stores the rows and a key, builds the adapter, and shows the
 * side bar for every key except "month". Touching a letter scrolls to the first row whose "Prefix"
 * value starts with that letter. Row taps pass the row's map and the key to the ICallBack, and the
 * retry button calls onReObtain(true, key). The wait setters only toggle visibility and never
 * touch the list.
 */
package com.my.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.adapter.ActivityReviewSearchAdapter;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomListViewSideBar extends LinearLayout{
	private String TAG="CustomListViewSideBar";
	private ListView listview;
	private SideBar sidebar;
	
	private Context mContext;
	/**
	 * Holds the same list object passed to setAdapter, which is also handed to the adapter. Row
	 * taps and letter lookups read it, and it is null until setAdapter runs.
	 */
	private ArrayList<HashMap<String, String>> list;
	private ActivityReviewSearchAdapter adapter;
	/**
	 * Passed back unchanged in every callback, and empty until setAdapter is called.
	 */
	private String key="";
	
	private LinearLayout waitLinear;
	private TextView waitText;
	private ProgressBar waitPgb;
	private TextView waitBtn;	

	public CustomListViewSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_listviewsidebar, this, true);
		listview=(ListView) findViewById(R.id.custom_listviewsidebar_listview);
		sidebar=(SideBar) findViewById(R.id.custom_listviewsidebar_sidebar);
		waitLinear=(LinearLayout) findViewById(R.id.custom_listviewsidebar_wait);
		waitText=(TextView) findViewById(R.id.custom_listviewsidebar_waitText);
		waitPgb=(ProgressBar) findViewById(R.id.custom_listviewsidebar_waitProgressbar);
		waitBtn=(TextView) findViewById(R.id.custom_listviewsidebar_waitButton);
		mContext=context;
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(icallBack!=null){
					// Positions outside the list range are dropped before getItem is called.
					if(position<0 || position>=list.size())
						return;
	 				icallBack.onSelectItem((HashMap<String, String>) adapter.getItem(position),key);
				}
			}
		});
		waitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(icallBack!=null){
					icallBack.onReObtain(true,key);
				}
			}
		});
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){
			@Override
			public void onTouchingLetterChanged(String s) {
				if(s==null || s.length()<=0)
					return;
				// getPositionBySidebar returns -1 when no row matches, and then the list does not
				// scroll.
				int pos=getPositionBySidebar(s);
				if(pos>=0){
					listview.setSelection(pos);
				}
			}
		});
	}
	
	public void setAdapter(ArrayList<HashMap<String, String>> data,String key){
		this.key=key;
		list=data;
		adapter=new ActivityReviewSearchAdapter(mContext, list);
		listview.setAdapter(adapter);
		// key must not be null. The "month" key hides the side bar, and every other key shows it.
		if(key.equals("month"))
			sidebar.setVisibility(View.GONE);
		else
			sidebar.setVisibility(View.VISIBLE);
	}
	
	// 根据sidebar的字符位置查找list的位置索引
	public int getPositionBySidebar(String letter) {
		// Scans the rows in order and returns the first whose "Prefix" starts with the letter,
		// skipping rows without a "Prefix" entry. For example, prefixes "A", "Bo", "Bu" with
		// letter "B" give 1. Matching is case-sensitive, so "b" does not match "Bo".
		int index = -1;
		if(list == null || letter == null)
			return index;
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).get("Prefix") != null && list.get(i).get("Prefix").startsWith(letter)) {
				index = i;
				break;
			} else if(list.get(i).get("Prefix") != null && list.get(i).get("Prefix").startsWith(letter)) {
				index = i;
				break;
			} 
		}
		return index;
	}
	
	public void setWait(boolean show){
		if(show)
			waitLinear.setVisibility(View.VISIBLE);
		else
			waitLinear.setVisibility(View.GONE);
	}
	
	public void setWaitText(String s){
		waitText.setText(s);
	}
	
	public void setWaitProgressBar(boolean show){
		if(show)
			waitPgb.setVisibility(View.VISIBLE);
		else
			waitPgb.setVisibility(View.GONE);
	}
	
	public void setWaitButton(boolean show){
		if(show)
			waitBtn.setVisibility(View.VISIBLE);
		else
			waitBtn.setVisibility(View.GONE);
	}
	
	// 自定义接口
	public interface ICallBack {
		public void onReObtain(boolean retry,String key);
		
		public void onSelectItem(HashMap<String, String> map,String key);
	}

	/**
	 * Null until setonClick is called; every handler checks it, so earlier taps do nothing.
	 */
	ICallBack icallBack = null;

	public void setonClick(ICallBack iBack) {
		icallBack = iBack;
	}
	
	/**
	 * Call only after setAdapter, because adapter is null until then.
	 */
	public void refresh(){
		adapter.notifyDataSetChanged();
	}
}
