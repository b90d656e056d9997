/*
 * Shows a pull-to-refresh list of hot-sale entries whose data lives in the static SaleParameter
 * fields, not in this fragment. A header pull starts two background GetDataTask runs, one
 * reloading the list from page 1 and one fetching the subscriber count for the footer; a footer
 * pull starts a load-more task. Each task's onPostExecute reads the shared fields to update the
 * adapter, the message panel, the footer and whether load-more is enabled. SaleParameter.Online
 * works as a phase flag: while it is 1, growth is bounded by hotSaleNum1, and once that count is
 * reached it is set to 0 and later pages are compared against hotSaleNum1 plus hotSaleNum0.
 * onCreate must build the adapter before onCreateView attaches it, and onActivityCreated starts
 * the first refresh.
 */
package com.my.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MySSLwebControl;
import com.my.adapter.HotSaleAdapter;
import com.my.customView.PullToRefreshView;
import com.my.parameter.SaleParameter;
import com.my.parameter.saleRemindParameter;
import com.my.service.SaleService;
import com.my.wisdomcity.haoche.HaoCheWebActivity;
import com.my.wisdomcity.haoche.HotSaleDetailActivity;
import com.my.wisdomcity.haoche.R;
import com.my.wisdomcity.haoche.SaleRemindSubmitActivity;
import com.my.wisdomcity.haoche.WisdomCityActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * @description 特卖，提醒
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class HotSaleFragment extends Fragment {
	private ListView hotsaleLv;
	private LinearLayout messageLinear;
	private HotSaleAdapter saleadapter;
	private PullToRefreshView refreshView;
	private LinearLayout footview;
	private ImageView footNotepic, messageImage;
	private TextView footnum, messageText,messageUrl;
	private Button footbtn;
	public static final String TAG = "HotSaleFragment";
	private int mestatus = 2; // 0 网络错误，1 没有数据，2有数据
	/**
	 * Counts how many times onActivityCreated has run. At 1 it starts the first refresh and
	 * becomes 2, so a recreated view only restores the last update label.
	 */
	public int oncreat = 1;
	/**
	 * Area id used by the last refresh. It stays null until the first refresh task runs, so
	 * setAddress does nothing before then, and load-more reuses it so later pages come from the
	 * same area.
	 */
	public String currentId = null;
	/**
	 * Label text of the last successful refresh, shown again when the view is rebuilt. It starts
	 * as an empty string, not null, so onActivityCreated always passes it on.
	 */
	public String refreshTime = "";
	private int width = 0;// 窗口宽度

	public HotSaleFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width is measured before the adapter is built, and the adapter receives it
		// along with the shared static list itself. Changes made to that list are therefore only
		// displayed after notifyDataSetChanged.
		width = dm.widthPixels;
		saleadapter = new HotSaleAdapter(getActivity(), SaleParameter.hotSalelist, width);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.sale_hotsale, container, false);
		messageLinear = (LinearLayout) view.findViewById(R.id.sale_hotsale_messageLinear);
		messageImage = (ImageView) view.findViewById(R.id.sale_hotsale_messageImage);
		messageText = (TextView) view.findViewById(R.id.sale_hotsale_messagetext);
		messageUrl = (TextView) view.findViewById(R.id.sale_hotsale_messageurl);
		messageUrl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  // 下划线
		refreshView = (PullToRefreshView) view.findViewById(R.id.sale_hotsale_refreshview); // 刷新控制
		hotsaleLv = (ListView) view.findViewById(R.id.sale_hotsale_list);// 热卖车信息list
		messageUrl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), HaoCheWebActivity.class);
				it.putExtra("url","http://mp.weixin.qq.com/s?__biz=MzAwMzA3NTAyNA==&mid=203027747&idx=1&sn=65380d8efd80d02a73e5d28319eb4e83#rd" );
				startActivity(it);
			}
		});
		// The fragment instance outlives its view, so the panel state is rebuilt from mestatus,
		// which the tasks set, each time the view is recreated.
		if (mestatus == 0) {
			messageLinear.setVisibility(View.VISIBLE);
			messageImage.setImageResource(R.drawable.logo_error);
			messageText.setText("网络不给力哦!");
			messageUrl.setVisibility(View.GONE);
		} else if (mestatus == 1) {
			messageLinear.setVisibility(View.VISIBLE);
			messageImage.setImageResource(R.drawable.logo_nodata);
			messageText.setText("本地最新特卖正在启动中");
			messageUrl.setVisibility(View.VISIBLE);
			messageUrl.setText("点此关注“好车网”微信公众号");
		} else {
			messageLinear.setVisibility(View.GONE);
		}
		// The footer is added before setAdapter, the order older ListView versions require for
		// footer views.
		addFootView(inflater);
		hotsaleLv.setAdapter(saleadapter);

		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Type 1 reloads the list from page 1, and type 3 fetches the subscriber count
				// shown in the footer.
				new GetDataTask(1).execute();
				new GetDataTask(3).execute();
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				new GetDataTask(2).execute();
				Log.d(TAG, "滑动到底部");
			}
		});
		hotsaleLv.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer also occupies a list position (equal to the list size), so the bounds
				// check keeps a tap on it from opening a detail page.
				if (position >= 0 && position < SaleParameter.hotSalelist.size()) {

					Intent it = new Intent(getActivity().getApplicationContext(), HotSaleDetailActivity.class);
					it.putExtra("Guid", SaleParameter.hotSalelist.get(position).get("Guid"));
					getActivity().startActivity(it);
				}
			}

		});

		hotsaleLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is marked busy only during a fling.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					// 用户正在拖动listview
					saleadapter.setBusy(true);
				} else if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// 按动
					saleadapter.setBusy(false);
				} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 停止
					saleadapter.setBusy(false);
					// Redraws the rows once scrolling stops, now that the adapter is no longer
					// flagged busy.
					saleadapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	public void addFootView(LayoutInflater inflater) {
		// Inflated without a parent and kept hidden until a completed task decides which footer
		// picture to show.
		footview = (LinearLayout) inflater.inflate(R.layout.sale_remind_note, null);
		footNotepic = (ImageView) footview.findViewById(R.id.sale_remind_note_pic);
		footbtn = (Button) footview.findViewById(R.id.sale_remind_note_btn);
		footnum = (TextView) footview.findViewById(R.id.sale_remind_note_num);
		hotsaleLv.addFooterView(footview);
		footbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), SaleRemindSubmitActivity.class));
			}
		});
		footview.setVisibility(View.GONE);
		
	}

	/**
	 * Refreshes only when an area has already been loaded and the new id differs. For example,
	 * with currentId "A", passing "B" refreshes and passing "A" does nothing; with currentId null,
	 * nothing happens.
	 */
	public void setAddress(String areaId) {
		if (currentId != null && !currentId.equals(areaId)) {
			refreshView.headerRefreshing();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the first activity creation starts a refresh. Later ones just restore the saved
		// update label.
		if (oncreat == 1) {
			refreshView.headerRefreshing();
			oncreat += 1;
		} else {
			if (refreshTime != null) {
				refreshView.onHeaderRefreshComplete(refreshTime);
			}
		}
		
		// Load-more stays enabled while the list holds fewer than both sets combined, in either phase.
		if (SaleParameter.hotSalelist.size()<SaleParameter.hotSaleNum1+SaleParameter.hotSaleNum0) {
			refreshView.setEnablePullLoadMoreDataStatus(true);
		}else {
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

	/**
	 * 后台执行事件类
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * 1 reloads from the first page, 2 loads the next page, 3 fetches the subscriber count.
		 * Any other value does nothing in either phase.
		 */
		private int tasktype;

		public GetDataTask(int tasktype) {
			this.tasktype = tasktype;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
			switch (tasktype) {
				// 刷新
			case 1:
				
				// The area id is captured here on the background thread, so a later load-more
				// queries the area of the last refresh even if the activity's area has changed
				// since.
				currentId = WisdomCityActivity.currentAreaId;
				SaleService.getHotSale(currentId, 1, SaleParameter.hotSalePageSize,  1);
				break;
				// 上拉加载更多
			case 2:
				// When the phase flag is 0 and the list size equals hotSaleNum1, the first set is
				// exhausted, so the second set starts at page 1. Otherwise the next page after
				// hotSalePageIndex is requested. Example: hotSaleNum1 = 20 and size 20 requests
				// page 1, while size 30 requests hotSalePageIndex + 1.
				if (SaleParameter.Online==0 && SaleParameter.hotSalelist.size()==SaleParameter.hotSaleNum1) {
						SaleService.getHotSale(currentId, 1, SaleParameter.hotSalePageSize,  SaleParameter.Online);
				} else {
					SaleService.getHotSale(currentId, SaleParameter.hotSalePageIndex + 1, SaleParameter.hotSalePageSize, SaleParameter.Online);
				}
				break;
				//获取关注人数
			case 3:	
				try {
					String uriAPI = "http://m.carsale.example/api/subscribePerson";
					HttpPost httpRequest = new HttpPost(uriAPI);
					List<NameValuePair> listparams = new ArrayList<NameValuePair>();
					// The request carries an empty form body. Only the custom header is added.
					httpRequest.setEntity(new UrlEncodedFormEntity(listparams, HTTP.UTF_8));
					httpRequest.addHeader("useragent", "haoche.app.android");
					HttpResponse httpResponse = MySSLwebControl.getNewHttpClient().execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Log.d(TAG, strResult);
						try {
							if (strResult.contains("{")) {
								// The text is cut from the first "{" to the last "}" before
								// parsing, so anything around the JSON object is ignored.
								JSONObject ob = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}") + 1));
								if (ob.has("success") && ob.getString("success").equals("true")) {
									// A missing Num gives 0. A non-numeric value throws and is
									// caught below, which leaves remindPerson unchanged.
									saleRemindParameter.remindPerson = Integer.parseInt(ob.has("Num") ? ob.getString("Num") : "0");
								} else {
									ob.has("msg");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns null. Results travel through the static SaleParameter fields, which
			// onPostExecute reads according to tasktype.
			return null;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String[] result) {
			// Any exception while updating the views is printed and swallowed, so the calls after
			// the failing one in that case are skipped.
			try {
			switch (tasktype) {
			// 刷新
			case 1:
				// The failure path shows the error panel only when no entries are left to display.
				if (!SaleParameter.hotSaleSuccess) {
					saleadapter.notifyDataSetChanged();
					hotsaleLv.setSelection(0);
					refreshView.onHeaderRefreshComplete();
					if (SaleParameter.hotSalelist.size() <= 0) {
						messageLinear.setVisibility(View.VISIBLE);
						messageImage.setImageResource(R.drawable.logo_error);
						messageText.setText("网络不给力哦!");
						messageUrl.setVisibility(View.GONE);
						mestatus = 0;
						footview.setVisibility(View.GONE);
						refreshView.setEnablePullLoadMoreDataStatus(false);
					}else {
						// The old items stay on screen, so only a message is shown.
						Toast.makeText(getActivity(), SaleParameter.hotSaleMsg, Toast.LENGTH_LONG).show();
					}
					
				} else {
					saleadapter.notifyDataSetChanged();
					hotsaleLv.setSelection(0);
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
					// The update label combines a string resource with the current month, day and
					// time, and it is kept in refreshTime for view recreation.
					refreshTime = getString(R.string.update_at) + dateFormat.format(new Date());
					refreshView.onHeaderRefreshComplete(refreshTime);
					// Fewer entries than hotSaleNum1 means the first set still has pages, so
					// load-more stays on and the footer uses the third picture.
					if (SaleParameter.hotSalelist.size() < SaleParameter.hotSaleNum1) {
						refreshView.setEnablePullLoadMoreDataStatus(true);
						messageLinear.setVisibility(View.GONE);
						mestatus = 2;
						footview.setVisibility(View.VISIBLE);
						footNotepic.setImageResource(R.drawable.sale_remind_note3);
					} else {
						refreshView.setEnablePullLoadMoreDataStatus(true);
						SaleParameter.Online = 0;
						// Chains a load-more right away when the first set is fully loaded and its
						// last page was under half full. With a page size of 10 and hotSaleNum1 =
						// 21, 21 % 10 = 1 < 5, so task 2 fetches page 1 of the second set. With
						// 27, 7 ≥ 5, so the footer shows instead.
						if (SaleParameter.hotSalelist.size()==SaleParameter.hotSaleNum1 && SaleParameter.hotSaleNum1%SaleParameter.hotSalePageSize<SaleParameter.hotSalePageSize/2) {
							new GetDataTask(2).execute();
						}else {
							messageLinear.setVisibility(View.GONE);
							mestatus = 2;
							footview.setVisibility(View.VISIBLE);
							footNotepic.setImageResource(R.drawable.sale_remind_note3);
						}						
					}			
				}
				break;
			case 2:
				saleadapter.notifyDataSetChanged();
				// Reselecting the first visible row keeps the scroll position after the data
				// change instead of jumping to the top.
				hotsaleLv.setSelection(hotsaleLv.getFirstVisiblePosition());
				refreshView.onFooterRefreshComplete();
				if (!SaleParameter.hotSaleSuccess) {
					Toast.makeText(getActivity(), SaleParameter.hotSaleMsg, Toast.LENGTH_LONG).show();

					if (SaleParameter.hotSalelist.size() <= 0) {
						messageLinear.setVisibility(View.VISIBLE);
						messageImage.setImageResource(R.drawable.logo_error);
						messageText.setText("网络不给力哦!");
						messageUrl.setVisibility(View.GONE);
						mestatus = 0;
						footview.setVisibility(View.GONE);
						refreshView.setEnablePullLoadMoreDataStatus(false);
					}

				} else {
					// A successful load that is still empty sets mestatus to 1 and shows the
					// no-data panel with its link, and the footer with the alternate picture.
					if (SaleParameter.hotSalelist.size() <= 0) {
						mestatus = 1;
						messageLinear.setVisibility(View.VISIBLE);
						messageImage.setImageResource(R.drawable.logo_nodata);
						messageText.setText("本地最新特卖正在启动中");
						messageUrl.setVisibility(View.VISIBLE);
						messageUrl.setText("点此关注“好车网”微信公众号");
						footview.setVisibility(View.VISIBLE);
						footNotepic.setImageResource(R.drawable.sale_remind_note2);
					} else {
						messageLinear.setVisibility(View.GONE);
						mestatus =2;
						// A zero or negative hotSaleNum1 switches the footer to the alternate
						// picture even though entries exist.
						if (SaleParameter.hotSaleNum1 <=0) {
							footview.setVisibility(View.VISIBLE);
							footNotepic.setImageResource(R.drawable.sale_remind_note2);
						}else {
							footview.setVisibility(View.VISIBLE);
							footNotepic.setImageResource(R.drawable.sale_remind_note3);
						}
					}
					// In the first phase, reaching hotSaleNum1 flips the flag to 0 and may chain a
					// load-more under the same half-page rule used after a refresh.
					if (SaleParameter.Online == 1) {
						if (SaleParameter.hotSalelist.size() < SaleParameter.hotSaleNum1) {
							refreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							SaleParameter.Online = 0;
						    if (SaleParameter.hotSalelist.size()==SaleParameter.hotSaleNum1 && SaleParameter.hotSaleNum1%SaleParameter.hotSalePageSize<SaleParameter.hotSalePageSize/2) {
								new GetDataTask(2).execute();
							}
						}
					}else {
						// In the second phase, load-more stays available until the list holds both
						// counts combined. For example, 20 + 15 gives 35 entries.
						if (SaleParameter.hotSalelist.size()<SaleParameter.hotSaleNum1+SaleParameter.hotSaleNum0) {
							refreshView.setEnablePullLoadMoreDataStatus(true);
						}else {
							refreshView.setEnablePullLoadMoreDataStatus(false);
						}
					}
				}
				Log.d(TAG, "list数量" + SaleParameter.hotSalelist.size());
				break;
			case 3:
				// A positive count is shown with the number in red via Html.fromHtml. A count of
				// 0, which includes a failed request that left it at 0, hides the line.
				if (saleRemindParameter.remindPerson > 0) {
					footnum.setVisibility(View.VISIBLE);
					footnum.setText(Html.fromHtml("全国已有<font color=\"#FF0000\">" + saleRemindParameter.remindPerson + "</font>位小伙伴添加了。"));
				} else {
					footnum.setVisibility(View.GONE);
				}
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
}
