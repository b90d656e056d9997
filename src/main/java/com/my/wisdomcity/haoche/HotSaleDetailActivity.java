/*
 * Displays one sale activity, fetched by its "Guid" extra through a bound HotSaleDetailService,
 * and offers a sign-up button. onCreate builds the views and then binds the service;
 * onServiceConnected calls load(), which runs the request on a worker thread. The callback copies
 * the shared SaleDetailParameter.HSDmap and posts to the main thread. There, a result carrying
 * ActivityID replaces map and show() fills the views; any other result turns the waiting panel
 * into a retry prompt that calls load() again. Sign-up writes this screen's map back into HSDmap
 * before opening HotSaleRegActivity.
 */
package com.my.wisdomcity.haoche;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyString;
import com.file.datetime;
import com.file.myImageSDCardCache;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomLayoutExpand;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.SaleDetailParameter;
import com.my.service.HotSaleDetailService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

//热销活动详情：按"Guid"取活动，报名时把本页的活动数据放回HSDmap交给HotSaleRegActivity
public class HotSaleDetailActivity extends SwipeBackActivity {
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;
	private Handler handler;
	/**
	 * Read once in onCreate and sent unchanged on the first load and on every retry.
	 */
	private String Guid;
	// HSDmap is shared by every detail screen, so this screen keeps its own copy of the loaded sale.
	private HashMap<String, String> map = new HashMap<String, String>();

	private ImageView ipic;
	private TextView ttitle, tsalesTitle, tperiod, tprice, tinfo, ttime, tsignup;
	private CustomLayoutExpand content;
	private Button btn;

	/**
	 * The waiting panel covers the content while loading. On failure it hides its progress bar and
	 * shows the retry button wbtn.
	 */
	private LinearLayout wlinear;
	private TextView wtext, wbtn;
	private ProgressBar wprogbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_hotsaledetail);
		Guid = getIntent().getStringExtra("Guid");
		handler = new Handler();
		initTitleBar();
		init();
		// Binding comes after init() because onServiceConnected calls load(), which uses btn and
		// the waiting views.
		connection();
		MyApplication.getInstance().addActivity(this);
	}

	private void initTitleBar() {
		ctb = (CustomTitleBar) findViewById(R.id.sale_hotsaledetail_titlebar);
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
		ipic = (ImageView) findViewById(R.id.sale_hotsaledetail_pic);
		ttitle = (TextView) findViewById(R.id.sale_hotsaledetail_title);
		tsalesTitle = (TextView) findViewById(R.id.sale_hotsaledetail_salesTitle);
		tperiod = (TextView) findViewById(R.id.sale_hotsaledetail_period);
		tprice = (TextView) findViewById(R.id.sale_hotsaledetail_price);
		tinfo = (TextView) findViewById(R.id.sale_hotsaledetail_info);
		ttime = (TextView) findViewById(R.id.sale_hotsaledetail_time);
		tsignup = (TextView) findViewById(R.id.sale_hotsaledetail_signup);
		content = (CustomLayoutExpand) findViewById(R.id.sale_hotsaledetail_content);
		content.setTitle("活动详情");
		content.setPic(null);
		content.setListAdapter(null);
		btn = (Button) findViewById(R.id.sale_hotsaledetail_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The copy is made at click time rather than load time, because another detail
				// screen may have refilled HSDmap in between.
				SaleDetailParameter.setHSDmap(map);
				startActivity(new Intent(HotSaleDetailActivity.this, HotSaleRegActivity.class));
			}
		});

		wlinear = (LinearLayout) findViewById(R.id.sale_hotsaledetail_wait);
		wtext = (TextView) findViewById(R.id.sale_hotsaledetail_waitText);
		wprogbar = (ProgressBar) findViewById(R.id.sale_hotsaledetail_waitProgressbar);
		wbtn = (TextView) findViewById(R.id.sale_hotsaledetail_waitButton);
		wbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	/**
	 * Null-safe lookup: a missing key yields "", so the text builders below never print "null".
	 */
	private String get(String key) {
		return map.get(key) == null ? "" : map.get(key);
	}

	/**
	 * Builds one row, or nothing when the value is empty. For example, BrandName "X" gives
	 * "品牌:X\n", and a missing BrandName gives "".
	 */
	private String line(String label, String key) {
		return get(key).length() > 0 ? label + get(key) + "\n" : "";
	}

	/**
	 * Reformats a date field through datetime. If the value does not parse, the raw text (or ""
	 * when absent) is shown as is.
	 */
	private String time(String key) {
		Date dt = datetime.turnStringToDate(map.get(key));
		return dt != null ? datetime.getDateTimeString(dt) : get(key);
	}

	private void show() {
		// The image is fetched only when PicUrl is non-empty; the cache call places it into ipic.
		if (get("PicUrl").length() > 0) {
			myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(map.get("PicUrl"), ipic);
		}
		ttitle.setText(get("Title"));
		tsalesTitle.setText(get("SalesTitle"));
		String period = "全国第" + get("WhichPeriod") + "场    " + get("AllCount") + "人报名";
		// The limit is added only when Number parses to a positive int. For example, "50" appends
		// "    限50人", while "", "0" or non-numeric text add nothing.
		try {
			if (Integer.parseInt(get("Number")) > 0) {
				period += "    限" + get("Number") + "人";
			}
		} catch (NumberFormatException e) {
		}
		tperiod.setText(period);
		tprice.setText(Html.fromHtml("保证金:<font color=\"#FF0000\">￥" + MyString.doubleDelzero(get("Price")) + "</font>"));
		// trim() drops the newline left by the last non-empty row.
		tinfo.setText((line("品牌:", "BrandName") + line("优惠价:", "OfferPrice") + line("市场价:", "MarketPrice")
				+ line("奖励:", "Reward") + line("标签:", "Tags") + line("活动区域:", "ActivityAreas")
				+ line("咨询电话:", "Tel")).trim());
		ttime.setText("活动时间:" + time("ActivityTime") + " 至 " + time("ActivityTimeOver") + "\n报名时间:"
				+ time("SignUpStartTime") + " 至 " + time("SignUpOverTime"));

		// Sign-up is open between SignUpStartTime and SignUpOverTime; an end in year 3000 or later
		// means no deadline, as in HotSaleAdapter.
		boolean open = true;
		Date now = new Date();
		Date start = datetime.turnStringToDate(map.get("SignUpStartTime"));
		Date over = datetime.turnStringToDate(map.get("SignUpOverTime"));
		tsignup.setVisibility(View.VISIBLE);
		// Before the start time, the countdown shows the wait until start and sign-up stays
		// closed.
		if (start != null && now.before(start)) {
			tsignup.setText("距开始:" + datetime.getDateDiffent(start, now));
			open = false;
		} else if (over != null && datetime.turnDateToCalendar(over).get(Calendar.YEAR) < 3000) {
			if (now.before(over)) {
				tsignup.setText("剩余:" + datetime.getDateDiffent(over, now));
			} else {
				tsignup.setText("活动已结束");
				open = false;
			}
		} else {
			tsignup.setVisibility(View.GONE);
		}
		// load() disabled the button; it comes back only when sign-up is open.
		btn.setEnabled(open);
		// map.get is used rather than get(), so an absent ActivityContent passes null.
		content.setWebData(map.get("ActivityContent"));
	}

	private void load() {
		// Disabled while loading, so a click cannot copy an empty or outdated map into HSDmap.
		btn.setEnabled(false);
		wlinear.setVisibility(View.VISIBLE);
		wtext.setText("获取中...请等待");
		wprogbar.setVisibility(View.VISIBLE);
		wbtn.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				// The service keeps one listener, so it is set again before each call.
				hsdService.setOnBackListener(callback);
				hsdService.getHotSaleDetail(Guid, WisdomCityActivity.currentAreaId, WisdomCityActivity.currentArea);
			}
		}.start();
	}

	private HotSaleDetailService.ICallBack callback = new HotSaleDetailService.ICallBack() {
		@Override
		public void onGetHotSaleDetail(final boolean isok, final String msg) {
			// The copy is taken on the callback's thread before posting, so any change made to the
			// shared map after this point cannot alter what this screen shows.
			final HashMap<String, String> loaded = new HashMap<String, String>(SaleDetailParameter.HSDmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The service does not read "success", so a sale without ActivityID counts as a failure.
					if (isok && loaded.get("ActivityID") != null) {
						// map is replaced only on success, so a failed retry leaves the previous
						// data in place.
						map = loaded;
						wlinear.setVisibility(View.GONE);
						show();
					} else {
						// A successful call without ActivityID shows "返回数据为空"; a failed call shows
						// the service's message.
						Toast.makeText(getApplicationContext(), isok ? "返回数据为空" : msg, Toast.LENGTH_SHORT).show();
						wtext.setText("获取失败，请重新获取");
						wprogbar.setVisibility(View.GONE);
						wbtn.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	};

	/**
	 * Set in onServiceConnected, and the first load() is started from there, so the first request
	 * is made only once the field is set.
	 */
	private HotSaleDetailService hsdService = null;
	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			hsdService = ((HotSaleDetailService.MyBinder) service).getService();
			if (hsdService != null) {
				load();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			hsdService = null;
		}
	};

	private void connection() {
		// Binds by an action string; BIND_AUTO_CREATE creates the service if it is not running.
		Intent intent = new Intent("com.my.service.hotsaledetailservice.bind");
		bindService(intent, sc, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(sc);
	}
}
