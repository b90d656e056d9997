/*
 * Binds ActivityReviewDetailService, and once it connects load() shows the wait panel and asks it
 * for the review on a worker thread. The callback copies the service's shared static results, then
 * on the UI thread replaces this screen's lists in place, refreshes both adapters and fills the
 * views through show(). Picking a past period stores its Guid and loads again. Picking a model
 * either opens a detail screen at once or waits behind the progress dialog for another service
 * call.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.datetime;
import com.file.myImageSDCardCache;
import com.my.adapter.ActivityReviewAdapter;
import com.my.adapter.ActivityReviewDetailActdataAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomLayoutExpand;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.SaleDetailParameter;
import com.my.parameter.SaleParameter;
import com.my.service.ActivityReviewDetailService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

//往期活动详情：活动车型按f_type进入热销(1)、砍价团(2)、私人特卖(3)，往期列表点开另一期
public class ActivityReviewDetailActivity extends SwipeBackActivity {
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;
	private Handler handler;
	private ProgressDialog pgd;
	/**
	 * Starts from the intent extra and is replaced when a past period is picked; load() reads the
	 * current value, so a retry reloads the last choice.
	 */
	private String Guid;

	private ImageView ipic;
	private TextView ttitle, tsalesTitle, tperiod, ttime;
	private CustomLayoutExpand content, actdata, periods;
	// The screen's own copies of the shared lists, replaced on the UI thread after each load.
	private ArrayList<HashMap<String, String>> actlist = new ArrayList<HashMap<String, String>>(),
			datalist = new ArrayList<HashMap<String, String>>();
	/**
	 * The adapters get these same list objects, so the lists are changed in place and never
	 * reassigned.
	 */
	private ActivityReviewDetailActdataAdapter actAdapter;
	private ActivityReviewAdapter dataAdapter;

	private LinearLayout wlinear;
	private TextView wtext, wbtn;
	private ProgressBar wprogbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_activityreviewdetail);
		Guid = getIntent().getStringExtra("Guid");
		handler = new Handler();
		pgd = new ProgressDialog(this);
		pgd.setTitle("处理中...");
		pgd.setMessage("请等待...");
		initTitleBar();
		init();
		connection();
		MyApplication.getInstance().addActivity(this);
	}

	private void initTitleBar() {
		ctb = (CustomTitleBar) findViewById(R.id.sale_activityreviewdetail_titlebar);
		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "",
				getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
		ctb.leftAddView(leftCiat);
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	private void init() {
		int width = getResources().getDisplayMetrics().widthPixels;
		ipic = (ImageView) findViewById(R.id.sale_activityreviewdetail_pic);
		ttitle = (TextView) findViewById(R.id.sale_activityreviewdetail_title);
		tsalesTitle = (TextView) findViewById(R.id.sale_activityreviewdetail_salesTitle);
		tperiod = (TextView) findViewById(R.id.sale_activityreviewdetail_period);
		ttime = (TextView) findViewById(R.id.sale_activityreviewdetail_time);

		content = (CustomLayoutExpand) findViewById(R.id.sale_activityreviewdetail_content);
		content.setTitle("活动回顾");
		content.setPic(null);
		content.setListAdapter(null);

		actdata = (CustomLayoutExpand) findViewById(R.id.sale_activityreviewdetail_actdata);
		actdata.setTitle("活动车型");
		actdata.setPic(null);
		actdata.setWebData(null);
		actAdapter = new ActivityReviewDetailActdataAdapter(this, actlist, width);
		actdata.setListAdapter(actAdapter);
		actdata.setListOnListener(new CustomLayoutExpand.ICallBack() {
			@Override
			public void ListonitemClick(int position) {
				// Positions outside the current list are ignored.
				if (position >= 0 && position < actlist.size()) {
					openCar(actlist.get(position));
				}
			}
		});

		periods = (CustomLayoutExpand) findViewById(R.id.sale_activityreviewdetail_datalist);
		periods.setTitle("往期活动");
		periods.setPic(null);
		periods.setWebData(null);
		dataAdapter = new ActivityReviewAdapter(this, datalist, width);
		periods.setListAdapter(dataAdapter);
		periods.setListOnListener(new CustomLayoutExpand.ICallBack() {
			@Override
			public void ListonitemClick(int position) {
				if (position >= 0 && position < datalist.size()) {
					Guid = datalist.get(position).get("Guid");
					load();
				}
			}
		});

		wlinear = (LinearLayout) findViewById(R.id.sale_activityreviewdetail_wait);
		wtext = (TextView) findViewById(R.id.sale_activityreviewdetail_waitText);
		wprogbar = (ProgressBar) findViewById(R.id.sale_activityreviewdetail_waitProgressbar);
		wbtn = (TextView) findViewById(R.id.sale_activityreviewdetail_waitButton);
		wbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	private void openCar(final HashMap<String, String> item) {
		// A null f_type becomes "" and spaces are trimmed, so " 1 " opens hot sale; any value
		// other than 1, 2 or 3 does nothing.
		final String type = item.get("f_type") == null ? "" : item.get("f_type").trim();
		if (type.equals("1")) {
			Intent intent = new Intent(this, HotSaleDetailActivity.class);
			intent.putExtra("Guid", item.get("Guid"));
			startActivity(intent);
		} else if (type.equals("2") || type.equals("3")) {
			// The dialog is shown only for types 2 and 3, which wait for the service; onGetCar and
			// onGetBargainSeriesData dismiss it.
			if (!pgd.isShowing()) pgd.show();
			// PrivateSaleDetailActivity reads PSDselectMap, which getCar only adds to.
			if (type.equals("3")) SaleDetailParameter.PSDselectMap.clear();
			new Thread() {
				@Override
				public void run() {
					ardService.setOnBackListener(callback);
					if (type.equals("2")) {
						ardService.getBargainSeriesData(item.get("CarSeriesID"));
					} else {
						ardService.getCar(item.get("CarSeriesID"), item.get("f_count"));
					}
				}
			}.start();
		}
	}

	private void show(HashMap<String, String> map) {
		// A missing or empty PicUrl shows the built-in picture.
		if (map.get("PicUrl") != null && map.get("PicUrl").length() > 0) {
			myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(map.get("PicUrl"), ipic);
		} else {
			ipic.setImageResource(R.drawable.trinea);
		}
		ttitle.setText(map.get("Title"));
		tsalesTitle.setText(map.get("SalesTitle"));
		String period = "";
		// Each part appears only when its key is present, with the numbers in red through
		// Html.fromHtml; e.g. WhichPeriod and Number set with no Hits gives only the first two
		// parts.
		if (map.get("WhichPeriod") != null) period += "全国第<font color=\"#FF0000\">" + map.get("WhichPeriod") + "</font>场    ";
		if (map.get("Number") != null) period += "成交<font color=\"#FF0000\">" + map.get("Number") + "</font>台    ";
		if (map.get("Hits") != null) period += "浏览" + map.get("Hits") + "次";
		tperiod.setText(Html.fromHtml(period));
		// If the date cannot be parsed, the raw ActivityTime text is shown.
		Date dt = datetime.turnStringToDate(map.get("ActivityTime"));
		ttime.setText("活动时间:" + (dt != null ? datetime.getDateTimeStringYMD(dt) : map.get("ActivityTime")));
		content.setWebData(map.get("ActivityContent"));
		// The panels are hidden when their lists are empty, so show() must run after the lists are
		// replaced, as the callback does.
		actdata.setVisibility(actlist.isEmpty() ? View.GONE : View.VISIBLE);
		periods.setVisibility(datalist.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void load() {
		// Each load resets the wait panel, hiding the retry button while a request is in flight.
		wlinear.setVisibility(View.VISIBLE);
		wtext.setText("获取中...请等待");
		wprogbar.setVisibility(View.VISIBLE);
		wbtn.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				// The service keeps one listener, so it is set again before each call.
				ardService.setOnBackListener(callback);
				ardService.getActivityReviewDetail(Guid, WisdomCityActivity.currentAreaId, WisdomCityActivity.currentArea);
			}
		}.start();
	}

	private ActivityReviewDetailService.ICallBack callback = new ActivityReviewDetailService.ICallBack() {
		@Override
		public void onActivityReviewDetail(final boolean isSucess, final String msg) {
			// Copied when the callback runs, before posting, so later changes to the shared
			// collections do not alter what is shown; the row maps inside are shared, not copied.
			final HashMap<String, String> detail = new HashMap<String, String>(SaleDetailParameter.ARDmap);
			final ArrayList<HashMap<String, String>> act = new ArrayList<HashMap<String, String>>(SaleDetailParameter.ARDactdatalist);
			final ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>(SaleDetailParameter.ARDdatalistlist);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The service does not read "success", so a review without Title counts as a failure.
					if (isSucess && detail.get("Title") != null) {
						wlinear.setVisibility(View.GONE);
						actlist.clear();
						actlist.addAll(act);
						datalist.clear();
						datalist.addAll(data);
						actAdapter.notifyDataSetChanged();
						dataAdapter.notifyDataSetChanged();
						show(detail);
					} else {
						// A success without Title reports empty data, a failure shows the
						// service's message, and both bring back the retry button.
						Toast.makeText(getApplicationContext(), isSucess ? "返回数据为空" : msg, Toast.LENGTH_SHORT).show();
						wtext.setText("获取失败，请重新获取");
						wprogbar.setVisibility(View.GONE);
						wbtn.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		@Override
		public void onGetCar(final boolean isSucess, final String msg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					pgd.dismiss();
					if (isSucess) {
						// No extras are passed to the next screen.
						startActivity(new Intent(ActivityReviewDetailActivity.this, PrivateSaleDetailActivity.class));
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onGetBargainSeriesData(final boolean isSucess, final String msg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					pgd.dismiss();
					if (isSucess) {
						Intent intent = new Intent(ActivityReviewDetailActivity.this, BargainDetailActivity.class);
						// get(0) needs bargainCarList to hold at least one entry whenever success
						// is reported.
						intent.putExtra("data", SaleParameter.bargainCarList.get(0));
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	/**
	 * Null until bound, and set back to null on disconnect.
	 */
	private ActivityReviewDetailService ardService = null;
	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ardService = ((ActivityReviewDetailService.MyBinder) service).getService();
			// The first load starts only once the service is bound.
			if (ardService != null) {
				load();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			ardService = null;
		}
	};

	private void connection() {
		Intent intent = new Intent("com.my.service.activityreviewdetailservice.bind");
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(intent, sc, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bindService call made from onCreate.
		unbindService(sc);
	}
}
