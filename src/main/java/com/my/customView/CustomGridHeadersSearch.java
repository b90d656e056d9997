/*
 * Compound view that stacks a search box, a sticky-header grid and a letter sidebar, plus a wait
 * panel with a text, a progress bar and a retry button. Callers must call setAdapter with a list
 * of string maps before any text is typed or refresh runs, because both of those use the adapter
 * it creates. Typing passes the text to the adapter's filter and hides the sidebar while text is
 * present. Touching a sidebar letter scrolls the grid through getPositionBySidebar. A tap on a
 * cell or on the retry button goes to the ICallBack given through setonClick, while the setWait
 * methods only change the wait panel's visibility or text.
 */
package com.my.customView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomGridHeadersSearch extends LinearLayout {
	private EditText eSearch;
	private StickyGridHeadersGridView stickyGrid;
	private SideBar sidebar;
	private CustomGridHeadersSearchAdapter adapter;
	private String TAG = "customgrid";
	private LinearLayout waitLinear;
	private TextView waitText;
	private ProgressBar waitPgb;
	private TextView waitBtn;
	/**
	 * Read when each event fires, so a callback set later still receives events; while it is null,
	 * cell and retry taps do nothing.
	 */
	ICallBack icallBack = null;
	private Context mContext;
	/**
	 * The full list handed to setAdapter. Filtering swaps only the adapter's displayed list, so
	 * this field stays unfiltered, and getPositionBySidebar scans it.
	 */
	private ArrayList<HashMap<String,String>> list;

	public CustomGridHeadersSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_gridheaderssearch, this, true);
		eSearch = (EditText) findViewById(R.id.custom_gridHeadersSearch_search);
		stickyGrid = (StickyGridHeadersGridView)findViewById(R.id.custom_gridHeadersSearch_grid);
		sidebar = (SideBar)findViewById(R.id.custom_gridHeadersSearch_sidebar);
		waitLinear = (LinearLayout) findViewById(R.id.custom_gridHeadersSearch_wait);
		waitText = (TextView) findViewById(R.id.custom_gridHeadersSearch_waitText);
		waitPgb = (ProgressBar) findViewById(R.id.custom_gridHeadersSearch_waitProgressbar);
		waitBtn = (TextView) findViewById(R.id.custom_gridHeadersSearch_waitButton);
		mContext = context;
		
		//输入框值改变事件
		eSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					// An emptied box still goes through the filter, and every entry's jc starts
					// with the empty string, so all entries come back.
					adapter.getFilter().filter(s);
					if (s.length() > 0) {
						// The sidebar is shown only while the box is empty, which is when the grid
						// shows the full list that getPositionBySidebar counts over.
						sidebar.setVisibility(View.GONE);
					}else {
						sidebar.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//城市单击事件
		stickyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (icallBack != null) {
					if (position >= 0 && position < list.size()) {
						// The map passed back is the one the adapter currently displays at this
						// position.
						icallBack.onSelectAddress((HashMap<String, String>) adapter.getItem(position));
					}
				}
			}
		});
		
		//重试单击事件
		waitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (icallBack != null) {
					// Passes true to mark the request as a retry coming from the wait panel's
					// button.
					icallBack.ongetAddress(true);
				}
			}
		});
		
		//侧边栏字母触摸事件
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				if (s != null && s.length() > 0) {
					int position = getPositionBySidebar(s);
					// A result of -1 means no group key starts with the letter, so the grid stays
					// where it is.
					if (position >= 0) {
						stickyGrid.setSelection(position);
					}
				}
			}
		});
	}
	
	public void setAdapter(ArrayList<HashMap<String,String>> list){
		this.list = list;
		// Builds a new adapter on every call, so any filter state of the previous adapter is
		// dropped.
		adapter = new CustomGridHeadersSearchAdapter(mContext, list);
		stickyGrid.setAdapter(adapter);
	}
	/**
	 * Maps a sidebar letter to a grid position in the unfiltered list, assuming 3 columns. Entries
	 * must be grouped contiguously by "parant". Each entry needs a non-null "parant" and an
	 * integer "parantPosition". Returns -1 if list or letter is null or nothing matches. The first
	 * match wins.
	 */
	public int getPositionBySidebar(String letter){
		int position = -1;
		int columns = 3;

		if (list == null || letter == null) {
			return position;
		}
		String parantName = null;
		// Counts the entries in the current run of equal parant values; headerCount below sums the
		// rows taken by runs already finished.
		int parantPositionCount = 0;
		int headerCount = 0;
		for (int i = 0; i < list.size(); i++) {
			if (parantName == null) {
				parantName = list.get(i).get("parant");
				parantPositionCount = 1;
			}else if (parantName.equals(list.get(i).get("parant"))) {
				parantPositionCount ++;
			}else {
				// rows taken by the previous group, rounded up
				headerCount += (parantPositionCount/columns) + (parantPositionCount % columns > 0?1:0);
				parantName = list.get(i).get("parant");
				parantPositionCount = 1;
			}
			// Case-sensitive prefix test on the group key parant, not on AreaName.
			if (list.get(i).get("parant").startsWith(letter)) {
				// Example: a group of 4 entries, then a match whose parantPosition is 1. At that
				// entry headerCount is 4/3 + 1 = 2, so position = (2 + 1) * 3 + 1 = 10.
				position = (headerCount + Integer.parseInt(list.get(i).get("parantPosition"))) * columns + 1;
				break;
			}
		}
		return position;
	}
	
	public void setWait(boolean show){
		if (show) {
			waitLinear.setVisibility(View.VISIBLE);
		}else {
			waitLinear.setVisibility(View.GONE);
		}
	}
	public void setWaitText(String s){
		waitText.setText(s);
	}
	public void setWaitProgressBar(boolean show){
		if (show) {
			waitPgb.setVisibility(View.VISIBLE);
		}else {
			waitPgb.setVisibility(View.GONE);
		}
	}
	public void setWaitButton(boolean show){
		if (show) {
			waitBtn.setVisibility(View.VISIBLE);
		}else {
			waitBtn.setVisibility(View.GONE);
		}
	}
	public void setonClick(ICallBack iBack){
		icallBack = iBack;
	}
	public void refresh(){
		// Redraws from the adapter's current displayed list; it does not rerun the filter.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Receives the map of a tapped cell, and retry requests from the wait button.
	 */
	public interface ICallBack{
		public void onSelectAddress(HashMap<String, String> map);
		public void ongetAddress(boolean retry);
	}
}
