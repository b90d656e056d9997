/*
 * Lists activity review entries that SaleService loads into static lists in SaleParameter, with
 * pull-to-refresh, paging and three filter tabs (area, car, month) that open a side bar of
 * options. GetDataTask makes the service call in the background. Its type selects a reload of page
 * 1, the next page, or the option list for one filter, and onPostExecute then reads the shared
 * SaleParameter fields to update the adapter, the refresh view or the side bar. The chosen filter
 * ids are kept in fields and sent with every list request, and choosing an option starts a fresh
 * reload. keySelect records which tab is open and decides whether fetched options are shown.
 */
package com.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.adapter.ActivityReviewAdapter1;
import com.my.customView.CustomImageAndText1;
import com.my.customView.CustomListViewSideBar;
import com.my.customView.PullToRefreshView;
import com.my.parameter.SaleParameter;
import com.my.service.SaleService;
import com.my.wisdomcity.haoche.ActivityReviewDetailActivity;
import com.my.wisdomcity.haoche.R;
import com.my.wisdomcity.haoche.WisdomCityActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ActivityReviewFragment extends Fragment {
	public static final String TAG = "ActivityReviewFragment";
	private CustomImageAndText1 tab1, tab2, tab3;
	private CustomListViewSideBar dl;
	private ActivityReviewAdapter1 saleadapter;
	private LinearLayout messageLinear;
	private ImageView messageImage;
	private TextView messageText;
	private PullToRefreshView refreshView;	
	private ListView activityreviewLv;
	/**
	 * Which side-bar list is open: "area", "car", "month", or "" when none is open; only setTab
	 * changes it.
	 */
	private String keySelect = "";
	/**
	 * An empty string means the filter is not applied; picking the Title entry in the side bar
	 * resets it to this.
	 */
	private String areaID = "";
	private String brandID = "";
	private String monthStr = "";
	private String areaName = "";
	private String carName = "";
	private String monthName = "";
	/**
	 * Message state kept across view recreation: 0 network error, 1 no data, 2 no message.
	 */
	private int mestatus = 2;
	/**
	 * Equal to 1 until the first onActivityCreated, which starts the initial load and then
	 * increments it, so a recreated view does not reload.
	 */
	public int oncreat = 1;
	/**
	 * Area id taken at each page-1 refresh and reused for load-more, so later pages match the
	 * first even if the activity's current area changes.
	 */
	public String currentId=null;
	/**
	 * Last refresh label, shown again on the refresh view when the view is recreated.
	 */
	public String refreshTime="";
    private int width = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Created once per fragment over the shared static list, so it outlives view recreation
		// and only needs notifyDataSetChanged after the service refills the list.
		saleadapter = new ActivityReviewAdapter1(getActivity(),
				SaleParameter.activityReviewlist, width);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sale_activityreview, container,
				false);
		tab1 = (CustomImageAndText1) view
				.findViewById(R.id.sale_activityreview_tab1);
		tab2 = (CustomImageAndText1) view
				.findViewById(R.id.sale_activityreview_tab2);
		tab3 = (CustomImageAndText1) view
				.findViewById(R.id.sale_activityreview_tab3);
		dl = (CustomListViewSideBar) view.findViewById(R.id.sale_activityreview_CustomListViewSideBar);
		messageLinear=(LinearLayout) view.findViewById(R.id.sale_activityreview_messageLinear);
		messageImage=(ImageView) view.findViewById(R.id.sale_activityreview_messageImage);
		messageText=(TextView)  view.findViewById(R.id.sale_activityreview_messagetext);
		refreshView=(PullToRefreshView) view.findViewById(R.id.sale_activityreview_refreshview);
		activityreviewLv = (ListView) view.findViewById(R.id.sale_activityreview_list);
		// Restores the tab labels from the saved names when the view is rebuilt.
		tab1.setTextValue(areaName);
		tab2.setTextValue(carName);
		tab3.setTextValue(monthName);
		tab1.setonClick(new CustomImageAndText1.ICallBack() {
			@Override
			public void onClick() {
				// A tap on the tab whose list is already open closes the bar. Any other tap
				// selects this tab, which also switches an open bar from another list.
				if (dl.getVisibility() == View.VISIBLE && keySelect.equals("area")) {
					setTab(0);
					dl.setVisibility(View.GONE);
				}else{
					setTab(R.id.sale_activityreview_tab1);
					dl.setVisibility(View.VISIBLE);
					// Options are fetched only while the cached list is empty; otherwise the
					// cached list is shown at once.
					if (!SaleParameter.ARareaList.isEmpty()) {
						dl.setWait(false);
						dl.setAdapter(SaleParameter.ARareaList, "area");
					}else{
						dl.setWait(true);
						dl.setWaitText("获取中...请等待!");
						dl.setWaitProgressBar(true);
						dl.setWaitButton(false);
						// The key goes with the task, and onPostExecute shows its result only if
						// this tab is still the open one.
						new GetDataTask(3,"area").execute();
					}
				}
			}
		});
		tab2.setonClick(new CustomImageAndText1.ICallBack() {
			@Override
			public void onClick() {
				if (dl.getVisibility() == View.VISIBLE && keySelect.equals("car")) {
					setTab(0);
					dl.setVisibility(View.GONE);
				}else{
					setTab(R.id.sale_activityreview_tab2);
					dl.setVisibility(View.VISIBLE);
					if (!SaleParameter.ARcarList.isEmpty()) {
						dl.setWait(false);
						dl.setAdapter(SaleParameter.ARcarList, "car");
					}else{
						dl.setWait(true);
						dl.setWaitText("获取中...请等待!");
						dl.setWaitProgressBar(true);
						dl.setWaitButton(false);
						new GetDataTask(3,"car").execute();
					}
				}
			}
		});
		tab3.setonClick(new CustomImageAndText1.ICallBack() {
			@Override
			public void onClick() {
				if (dl.getVisibility() == View.VISIBLE && keySelect.equals("month")) {
					setTab(0);
					dl.setVisibility(View.GONE);
				}else{
					setTab(R.id.sale_activityreview_tab3);
					dl.setVisibility(View.VISIBLE);
					if (!SaleParameter.ARmonthList.isEmpty()) {
						dl.setWait(false);
						dl.setAdapter(SaleParameter.ARmonthList, "month");
					}else{
						dl.setWait(true);
						dl.setWaitText("获取中...请等待!");
						dl.setWaitProgressBar(true);
						dl.setWaitButton(false);
						new GetDataTask(3,"month").execute();
					}
				}
			}
		});
		// The bar must be focusable in touch mode to receive key events such as back.
		dl.setFocusableInTouchMode(true);
		dl.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// back key closes the side bar
				if (keyCode==KeyEvent.KEYCODE_BACK&dl.getVisibility()==View.VISIBLE) {
					dl.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});
		dl.setonClick(new CustomListViewSideBar.ICallBack() {
			@Override
			public void onSelectItem(HashMap<String, String> map, String type) {
				// An entry with a Title key clears that filter; any other entry supplies its id
				// and display name under keys that differ per type. Month uses RegTime for both.
				if (map!=null) {
					if (type.equals("area")) {
						if (map.get("Title")!=null) {
							areaID="";
							areaName="";
							tab1.setTextValue("");
						}else {
							areaID = map.get("AreaID");
							areaName = map.get("AreaName");
							tab1.setTextValue(map.get("AreaName"));
						}
					} 
					if (type.equals("car")) {
						if (map.get("Title")!=null) {
							brandID="";
							carName="";
							tab2.setTextValue("");
						}else {
							brandID = map.get("CarBrandKindID");
							carName = map.get("BrandName");
							tab2.setTextValue(map.get("BrandName"));
						}
					}
					if (type.equals("month")) {
						if (map.get("Title")!=null) {
							monthStr="";
							monthName="";
							tab3.setTextValue("");
						}else {
							monthStr = map.get("RegTime");
							monthName = map.get("RegTime");
							tab3.setTextValue(map.get("RegTime"));
						}
					}
					// After any choice the bar closes and the list restarts from the refresh
					// header, as the first load in onActivityCreated does.
					setTab(0);
					dl.setVisibility(View.GONE);
					refreshView.headerRefreshing();
				}
			}
			@Override
			public void onReObtain(boolean retry, final String barKey) {
				// Retry after a failed option fetch, for the open tab (the bar's key is that of the list it
				// showed last, if any). The bar is put back into its loading state.
				if (retry) {
					// onPostExecute runs on the main thread after this handler returns, so the
					// wait settings below are applied before any result and cannot overwrite it.
					new GetDataTask(3,keySelect).execute();
					dl.setWaitText("获取中...请等待!");
					dl.setWaitProgressBar(true);
					dl.setWaitButton(false);
				}
			}
			
		});
		// Brings back the message a previous view showed, because mestatus survives when only the
		// view is destroyed.
		if(mestatus==0){
	    	messageLinear.setVisibility(View.VISIBLE);
	    	messageImage.setImageResource(R.drawable.logo_error);
	    	messageText.setText("网络不给力哦!");
	    }else if(mestatus==1){
	    	messageLinear.setVisibility(View.VISIBLE);
	    	messageImage.setImageResource(R.drawable.logo_nodata);
	    	messageText.setText("没有热卖回顾哦!");
	    }else{
	    	messageLinear.setVisibility(View.GONE);
	    }
		activityreviewLv.setAdapter(saleadapter);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull from the top always reloads page 1 with the current filters.
				new GetDataTask(1).execute();
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// A pull from the bottom requests the page after the last one loaded.
				new GetDataTask(2).execute();
				Log.d(TAG, "滑动到底部");
			}
		});
		activityreviewLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions outside the shared list and opens the detail screen with the
				// entry's Guid.
				if(position>=0&&position<SaleParameter.activityReviewlist.size()){
			      Intent intent = new Intent(getActivity().getApplicationContext(),ActivityReviewDetailActivity.class);
			      intent.putExtra("Guid", SaleParameter.activityReviewlist.get(position).get("Guid"));
			      getActivity().startActivity(intent);
				}
			}
		});
		activityreviewLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,int scrollState) {
				// The adapter is marked busy only while flinging. When scrolling stops the flag is
				// cleared and notifyDataSetChanged rebinds the visible rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					 saleadapter.setBusy(true);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					 saleadapter.setBusy(false);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					 saleadapter.setBusy(false);
					 saleadapter.notifyDataSetChanged();
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	/**
	 * Any id other than the three tab ids, such as 0, clears keySelect and unselects all tabs.
	 */
	public void setTab(int id) {
		switch (id) {
		case R.id.sale_activityreview_tab1:
			keySelect = "area";
			tab1.setOnselected(true);
			tab2.setOnselected(false);
			tab3.setOnselected(false);
			break;
		case R.id.sale_activityreview_tab2:
			keySelect = "car";
			tab1.setOnselected(false);
			tab2.setOnselected(true);
			tab3.setOnselected(false);
			break;
		case R.id.sale_activityreview_tab3:
			keySelect = "month";
			tab1.setOnselected(false);
			tab2.setOnselected(false);
			tab3.setOnselected(true);
			break;
		default:
			keySelect = "";
			tab1.setOnselected(false);
			tab2.setOnselected(false);
			tab3.setOnselected(false);
			break;
		}
	}
    public void setAddress(String areaId) {
    }
	// tasktype: 1 = refresh, 2 = load next page, 3 = load filter options for key
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * 1 reloads page 1, 2 loads the next page, 3 loads filter options for key.
		 */
		private int tasktype;
		/**
		 * Used only by type 3; stays null for types 1 and 2.
		 */
		private String key;

		public GetDataTask(int tasktype) {
			this.tasktype = tasktype;
		}

		public GetDataTask(int tasktype, String key) {
			this.tasktype = tasktype;
			this.key = key;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// The result is always null; the service writes into SaleParameter's static fields,
			// which onPostExecute reads. An exception is only printed, so onPostExecute still runs
			// and reacts to whatever success flag the service left.
			try {
				switch (tasktype) {
				case 1:
					currentId=WisdomCityActivity.currentAreaId;
					SaleService.getActivityReview(currentId, 1,
									SaleParameter.activityReviewPageSize,
									areaID, brandID, monthStr);
					break;
				case 2:
					// Page number is one past the last loaded index, for example index 2 requests
					// page 3, with the same page size, filters and area id as the last refresh.
					SaleService.getActivityReview(
							currentId,
							SaleParameter.activityReviewPageIndex + 1,
							SaleParameter.activityReviewPageSize, areaID,
							brandID, monthStr);
					break;
				case 3:
					SaleService.getActivityReviewAdvancedSearch(key);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				switch (tasktype) {
				case 1:
					if (SaleParameter.activityReviewSuccess) {
					    saleadapter.notifyDataSetChanged();
						activityreviewLv.setSelection(0);
						SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm:ss");
						refreshTime=getString(R.string.update_at) + dateformat.format(new Date());
						refreshView.onHeaderRefreshComplete(refreshTime);
						// Load-more stays on while fewer rows are held than the server total. For
						// example, 20 of 35 enables it and 35 of 35 disables it.
						if (SaleParameter.activityReviewlist.size() < SaleParameter.activityReviewNum) {
							refreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							refreshView.setEnablePullLoadMoreDataStatus(false);
						}
						// An empty successful result shows the no-data message and remembers it in
						// mestatus.
						if(SaleParameter.activityReviewlist.size()>0){
							messageLinear.setVisibility(View.GONE);
							mestatus=2;
					    }else{
					    	messageLinear.setVisibility(View.VISIBLE);
					    	messageImage.setImageResource(R.drawable.logo_nodata);
					    	messageText.setText("没有热卖回顾哦!");
					    	mestatus=1;
					    }
					}else{
						refreshView.onHeaderRefreshComplete();
						// On failure, rows already shown are kept and only a toast appears; with
						// no rows the network error message is shown.
						if(SaleParameter.activityReviewlist.size()>0){
							 Toast.makeText(getActivity(), SaleParameter.activityReviewMsg, Toast.LENGTH_LONG).show();
					    }else{
					    	messageLinear.setVisibility(View.VISIBLE);
					    	messageImage.setImageResource(R.drawable.logo_error);
					    	messageText.setText("网络不给力哦!");
					    	mestatus=0;
					    }
					}
					break;
				case 2:
					saleadapter.notifyDataSetChanged();
					// Selecting the first visible row keeps the scroll position after the list
					// grows.
					activityreviewLv.setSelection(activityreviewLv.getFirstVisiblePosition());
					// Only turns load-more off once every row is loaded; switching it back on is
					// left to a page-1 refresh or onActivityCreated.
					if (SaleParameter.activityReviewlist.size() >= SaleParameter.activityReviewNum) {
						refreshView.setEnablePullLoadMoreDataStatus(false);
					}
					refreshView.onFooterRefreshComplete();
					if (!SaleParameter.activityReviewSuccess) {
						Toast.makeText(getActivity(), SaleParameter.activityReviewMsg, Toast.LENGTH_LONG).show();
					}
					Log.d(TAG, "list数量" + SaleParameter.activityReviewlist.size());
					break;
				case 3:
					// A result for a tab that has since been closed or switched is not shown. For
					// example, car options arriving while the area list is open are ignored.
					if (key.equals(keySelect)) {
						if (SaleParameter.ARAdvancedSearchSuccess) {
							if (key.equals("area")) {
								dl.setWait(false);
								dl.setAdapter(SaleParameter.ARareaList, key);
							} else if (key.equals("car")) {
								dl.setWait(false);
								dl.setAdapter(SaleParameter.ARcarList, key);
							} else if (key.equals("month")) {
								dl.setWait(false);
								dl.setAdapter(SaleParameter.ARmonthList, key);
							}
						}else{
							// On failure the bar shows an error with a retry button instead of the
							// spinner, and retry reaches onReObtain.
							dl.setWait(true);
							dl.setWaitText("获取失败，检测网络配置后，请重新获取!");
							dl.setWaitProgressBar(false);
							dl.setWaitButton(true);
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first call starts the initial load; later calls, after the view is rebuilt, only
		// restore the last refresh time label.
		if (oncreat == 1) {
			refreshView.headerRefreshing();
			oncreat++;
		}else{
			if(refreshTime!=null){
			  refreshView.onHeaderRefreshComplete(refreshTime);
			}
		}
		// Same load-more rule as after a refresh, applied to the rows already held in the shared
		// list.
		if (SaleParameter.activityReviewlist.size() < SaleParameter.activityReviewNum) {
			refreshView.setEnablePullLoadMoreDataStatus(true);
		} else {
			refreshView.setEnablePullLoadMoreDataStatus(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
