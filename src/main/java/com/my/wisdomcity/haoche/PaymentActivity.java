/*
 * Reads the order prepared in the static PaymentParameter.paymap, shows its summary and the
 * account balance, and pays either through a bound PaymentService or by opening
 * PaymentWebActivity. onCreate decides hotsale from paytype first, because init() and the
 * callbacks branch on it; it then binds the service and starts loadInfo() on a worker thread. A
 * balance payment runs on a worker thread that waits for the binding, and the service answers
 * through onBalancePay. For a hotsale success, PaySuccessGet then fetches the sign-up result,
 * which onPaySuccessGet renders in tresult.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyCookie;
import com.file.MyString;
import com.file.datetime;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.MyParameter;
import com.my.parameter.PaymentParameter;
import com.my.service.MyService;
import com.my.service.PaymentService;

import java.util.HashMap;

/**
 * 支付:PaymentParameter.paymap中的订单,余额支付(PaymentService)或在线支付(PaymentWebActivity)
 */
public class PaymentActivity extends SwipeBackActivity {
	public static final String TAG = "PaymentActivity";
	/**
	 * Default preferences, passed to every service call and read for the saved phone and password
	 * when logging in again.
	 */
	public SharedPreferences spc;
	public SharedPreferences.Editor spcSet;
	private CustomTitleBar ctb;
	private CustomImageAndText leftCiat;
	private TextView tname, tcontent, tprice, tbalance, tresult;
	private Button bbalance, bonline;
	private Handler handler;
	private ProgressDialog pgd = null;
	/**
	 * volatile because a click thread polls this field in a loop while the main thread sets it in
	 * onServiceConnected.
	 */
	private volatile PaymentService paymentService;
	private boolean hotsale;// 活动报名/订单(定金),否则砍价团

	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The listener is registered before paymentService is assigned, so the polling thread
			// cannot start a payment before callbacks are in place.
			PaymentService bound = ((PaymentService.MyBinder) service).getService();
			if (bound != null) {
				bound.setOnBackListener(new PaymentService.ICallBack() {
					@Override
					public void onBalancePay(final boolean success, final String msg) {
						// 活动支付成功后在同一线程取报名信息(验证码)
						if (success && hotsale) {
							// paymentService is already set here, since a balance call is only
							// made after onServiceConnected assigned it.
							paymentService.PaySuccessGet(spc, getSignUpID());
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								pgd.dismiss();
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								if (success) {
									// The shared order is cleared only on success, so after a
									// failure the user can retry from this screen.
									PaymentParameter.clear();
									finish();
								}
							}
						});
					}

					@Override
					public void onPaySuccessGet(final boolean success, final String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								pgd.dismiss();
								// The success heading is shown in both branches because the
								// balance payment itself already succeeded; only the follow-up
								// fetch may fail, and then its message is appended.
								String content = "<font color=\"#FF0000\">支付成功</font><br>";
								if (success) {
									HashMap<String, String> map = PaymentParameter.paySuccessMap;
									content = content + "验证码: " + map.get(PaymentParameter.PAY_Success_Guid) + "<br>"
											+ "保证金: ￥" + MyString.doubleDelzero(map.get(PaymentParameter.PAY_Success_Price)) + "<br>"
											+ "活动时间: " + map.get(PaymentParameter.PAY_Success_ActivityTime);
									// Pressing is optional and adds a line only when present.
									if (map.get(PaymentParameter.PAY_Success_Pressing) != null) {
										content = content + "<br>" + map.get(PaymentParameter.PAY_Success_Pressing);
									}
								} else {
									content = content + msg;
								}
								tresult.setText(Html.fromHtml(content));
								tresult.setVisibility(View.VISIBLE);
								// The result replaces both pay buttons, and PaymentParameter is
								// cleared right after.
								bbalance.setVisibility(View.GONE);
								bonline.setVisibility(View.GONE);
								PaymentParameter.clear();
							}
						});
					}
				});
			}
			paymentService = bound;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			paymentService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		spc = PreferenceManager.getDefaultSharedPreferences(this);
		spcSet = spc.edit();
		handler = new Handler();
		pgd = new ProgressDialog(this);
		pgd.setTitle("处理中..");
		pgd.setMessage("请等待..");
		// This must run before init(), which picks the title and content by hotsale.
		hotsale = PaymentParameter.PAY_type_hotsaleReg.equals(PaymentParameter.paytype)
				|| PaymentParameter.PAY_type_hotsaleOrder.equals(PaymentParameter.paytype);

		initTitleBar();
		init();
		connection();
		loadInfo();
		MyApplication.getInstance().addActivity(this);
	}

	public void initTitleBar() {
		ctb = (CustomTitleBar) findViewById(R.id.payment_titlebar);
		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "", getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
		leftCiat.setonClick(new CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				finish();
			}
		});
		ctb.leftAddView(leftCiat);
	}

	public void init() {
		tname = (TextView) findViewById(R.id.payment_name);
		tcontent = (TextView) findViewById(R.id.payment_content);
		tprice = (TextView) findViewById(R.id.payment_price);
		tbalance = (TextView) findViewById(R.id.payment_balance);
		tresult = (TextView) findViewById(R.id.payment_result);
		bbalance = (Button) findViewById(R.id.payment_balancepay);
		bonline = (Button) findViewById(R.id.payment_onlinepay);

		HashMap<String, String> map = PaymentParameter.paymap;
		// The car text is taken from Intention, else SeriesName, else BrandName.
		String car = map.get("Intention") != null ? map.get("Intention")
				: map.get("SeriesName") != null ? map.get("SeriesName") : map.get("BrandName");
		// With three or more comma parts only the last two are kept, so "A,B,C" becomes "B C". One
		// or two parts are shown as is.
		if (car != null && car.split(",").length > 2) {
			String[] parts = car.split(",");
			car = parts[parts.length - 2] + " " + parts[parts.length - 1];
		}
		// Hotsale orders show their own Title; bargain groups show a fixed name.
		tname.setText(hotsale ? map.get("Title") : "示例商城砍价团");
		String content = "";
		// Name and phone are shown only when TrueName exists; Tel is not checked separately.
		if (map.get("TrueName") != null) {
			content = "姓名: " + map.get("TrueName") + "<br>电话: " + map.get("Tel") + "<br>";
		}
		if (car != null) {
			content = content + "车型: " + car + "<br>";
		}
		if (hotsale && map.get("ActivityTime") != null) {
			content = content + "活动时间: " + map.get("ActivityTime");
		}
		tcontent.setText(Html.fromHtml(content));
		// 砍价团报名的保证金固定为99(PrivateSaleDetailService.bargainReg)
		tprice.setText(Html.fromHtml("需支付保证金:<font color=\"#FF0000\">￥"
				+ MyString.doubleDelzero(map.get("Price") != null ? map.get("Price") : "99") + "</font>元"));

		bbalance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check avoids calling show() on a dialog that is already up.
				if (!pgd.isShowing()) pgd.show();
				new Thread() {
					@Override
					public void run() {
						// Polls once a second until the service is bound, so a click made before
						// binding completes still pays; the dialog stays up meanwhile.
						while (paymentService == null) {
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						try {
							// orderid为空时按"ticks-报名ID"支付
							String orderid = getOrderid();
							HashMap<String, String> map = PaymentParameter.paymap;
							if (hotsale) {
								// With an orderid the ticks argument is 0. Otherwise hotsale
								// orders convert RegTime to .NET ticks, and bargain groups parse
								// the stored Ticks. A missing Ticks makes parseLong throw and
								// lands in the catch below.
								paymentService.balancePay(spc, orderid, orderid != null ? 0
										: datetime.GetTicks(datetime.turnStringToDateMilli(map.get("RegTime"))), map.get("SignUpID"));
							} else {
								paymentService.balancePay1(spc, orderid, orderid != null ? 0
										: Long.parseLong(map.get("Ticks")), map.get("PrivateSignUpID"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.post(new Runnable() {
								@Override
								public void run() {
									pgd.dismiss();
									Toast.makeText(getApplicationContext(), "订单参数为空，请返回，重新选择支付", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}.start();
			}
		});
		bonline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Online payment is handed entirely to PaymentWebActivity, which shares the same
				// PaymentParameter state.
				startActivity(new Intent(PaymentActivity.this, PaymentWebActivity.class));
			}
		});
	}

	private String getOrderid() {
		String orderid = PaymentParameter.paymap.get("orderid");
		// Both a missing and an empty orderid mean there is no order id.
		return orderid == null || orderid.length() == 0 ? null : orderid;
	}

	/** 报名ID:订单有SignUpID时用它,活动报名时取orderid("ticks-报名ID")的后段 */
	private String getSignUpID() {
		String orderid = getOrderid();
		if (PaymentParameter.paymap.get("SignUpID") == null && orderid != null) {
			// For "635478-12", lastIndexOf("-") picks "12". With no dash, lastIndexOf gives -1 and
			// the whole id is returned.
			return orderid.substring(orderid.lastIndexOf("-") + 1);
		}
		// Otherwise the stored SignUpID is used, which is null when absent.
		return PaymentParameter.paymap.get("SignUpID");
	}

	/** 取账户余额(MyParameter.infoMap),无cookie时先重新登录 */
	private void loadInfo() {
		new Thread() {
			@Override
			public void run() {
				// Without a valid cookie the saved phone and password are used to log in again
				// before the balance is fetched.
				if (!MyCookie.isCookie(spc)) {
					MyService.userReLogin(spcSet, spc.getString("setting_tel", ""), spc.getString("setting_password", ""));
					if (!MyService.ReLoginSuccess) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								String msg = MyService.ReLoginMsg;
								// The message matching login_error1 is replaced by the login_lose
								// text.
								if (msg != null && msg.trim().equals(getResources().getString(R.string.login_error1))) {
									msg = getResources().getString(R.string.login_lose);
								}
								tbalance.setText("当前余额:获取失败");
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						});
						// Returning here skips getMyInfo, so no balance request is made without a
						// session.
						return;
					}
				}
				MyService.getMyInfo(spc);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// getMyInfo fills MyParameter.infoMap; a missing CurrentBalance shows the
						// failure text.
						if (MyParameter.infoMap.get("CurrentBalance") != null) {
							tbalance.setText(Html.fromHtml("当前余额:<font color=\"#FF0000\">"
									+ MyString.doubleDelzero(MyParameter.infoMap.get("CurrentBalance")) + "</font>元"));
						} else {
							tbalance.setText("当前余额:获取失败");
						}
					}
				});
			}
		}.start();
	}

	private void connection() {
		Intent intent = new Intent("com.my.service.paymentservice.bind");
		bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(sc);
	}
}
