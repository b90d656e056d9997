/*
 * Shows one order passed in the launching intent, lets the user choose where the refund goes and
 * why the order is cancelled, and submits the request through a bound OrderApplyCancelService. Two
 * kinds of order are handled, told apart by whether the map holds SignUpID or PrivateSignUpID. On
 * submit, a worker thread waits until the binding has delivered the service and then calls
 * setOrders or setBargainOrders. The service answers through the ICallBack registered in
 * onServiceConnected, which dismisses the progress dialog, shows the message and closes the page
 * on success. The state shared across these steps is reasonKey, the selected flags of the two
 * refund icons and oacService.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.DisplayUtil;
import com.file.MyApplication;
import com.file.MyString;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.service.OrderApplyCancelService;

import java.util.HashMap;

/**
 * 申请订单取消
 * */
public class OrderApplyCancelActivity extends SwipeBackActivity implements View.OnClickListener{
	public static final String TAG = "OrderApplyCancelActivity";
	private CustomTitleBar ctb;// 标题栏
	private CustomImageAndText leftCiat;// 标题栏左边返回按钮
	private TextView tsaleName;// 定金活动名称
	private TextView tsaleContent;// 定金活动内容
	private TextView tPrice;// 定金价格
	private RelativeLayout rtdselect1;// 退定金事件响应
	private RelativeLayout rtdselect2;// 退定金事件响应
	private TextView ttdSelectContent1;// 退定金选择1
	private TextView ttdSelectContent2;// 退定金选择2
	private ImageView itdselect1;// 退定金按钮
	private ImageView itdselect2;// 退定金按钮
	private TextView treason1;// 退订原因1
	private TextView treason2;// 退订原因2
	private TextView treason3;// 退订原因3
	private EditText ereason3;// 退订原因3内容描述,原因1,原因2去掉
	private Button btn;// 提交
	/**
	 * Keys read here are SignUpID, PrivateSignUpID, Title, TrueName, Tel, Intention, BrandName and
	 * Price; the map is null when the intent carries no "order" extra.
	 */
	private HashMap<String, String> tdmap;// 订单数据
	private Handler handler;
	/**
	 * Assigned by the connection callbacks and polled by the submit worker thread; volatile makes
	 * the assignment visible to that polling loop.
	 */
	private volatile OrderApplyCancelService oacService;
	/**
	 * Created in onCreate, shown on submit, and dismissed either by the service callback or when
	 * the order has neither id.
	 */
	private ProgressDialog pgd=null;
	public SharedPreferences spc;//数据
	/**
	 * 0 means no reason picked yet, and submit refuses it; 1 and 2 map to fixed texts, and 3 takes
	 * free text from ereason3. Only onClick changes it.
	 */
	private int reasonKey=0;
	//定义onServiceConnected方法和onServiceDisconnected方法，这两个方法都可以通过onBind()方法裡面获取的IBinder接口对象间接调用Service裡面的方法。
    private ServiceConnection serviceConnection=new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on the service's onBind returning an
			// OrderApplyCancelService.MyBinder.
			oacService=((OrderApplyCancelService.MyBinder)service).getService();
			if(oacService!=null){
				oacService.setOnBackListener(new OrderApplyCancelService.ICallBack(){
					@Override
					public void onSetOrders(final boolean success,final String msg) {// 订单修改申请状态
						pgd.dismiss();
						// The toast and finish go through handler, which was created on the main
						// thread, so they run there whichever thread the service calls back on. A
						// failure only shows the message and leaves the form open for another try.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								if(success){
									finish();// 成功,关闭当前页面
								}
							}
						});					
					}
				});
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// A submit thread started after this point keeps sleeping in its loop until a new
			// connection sets the field again.
			oacService=null;
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderapply_cancel);
		tdmap=(HashMap<String, String>) this.getIntent().getSerializableExtra("order");
		spc =PreferenceManager.getDefaultSharedPreferences(this);
		// The dialog must exist before init(), because the submit listener set up there shows and
		// dismisses it.
		pgd  =new ProgressDialog(this);
		pgd.setTitle("处理中...");
    	pgd.setMessage("请等待...");
    	// Returns false for every key, so the back key and all others keep the dialog's default
    	// handling.
    	pgd.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 if (keyCode == KeyEvent.KEYCODE_BACK) {
					 if(pgd.isShowing()){
					 }
				 }
				return false;
			}
    	});
		initTitleBar();
		init();
		// Set before connection() starts the binding, so the service callback that posts to it
		// finds it ready.
		handler=new Handler();
		connection();
		MyApplication.getInstance().addActivity(this);
	}

	// 初始化标题栏
	public void initTitleBar() {
		ctb = (CustomTitleBar) findViewById(R.id.orderapply_cancel_titlebar);
		leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left,
				-1, R.drawable.textview_useby_button,
				"", this.getResources().getColorStateList(R.color.white),
				this.getResources().getDimension(R.dimen.text_title_size));
		leftCiat
		.setonClick(new com.my.customView.CustomImageAndText.ICallBack() {
			@Override
			public void onClick() {
				finish();
			}
		});
		ctb.leftAddView(leftCiat);
	}

	// 初始化
	@SuppressWarnings("deprecation")
	public void init() {
		tsaleName=(TextView) findViewById(R.id.orderapply_cancel_saleName);// 定金活动名称
		tsaleContent=(TextView) findViewById(R.id.orderapply_cancel_saleContent);// 定金活动内容
		tPrice=(TextView) findViewById(R.id.orderapply_cancel_price);// 定金价格
		rtdselect1=(RelativeLayout) findViewById(R.id.orderapply_cancel_tdRelativeSelect1);// 退定金事件响应
		rtdselect2=(RelativeLayout) findViewById(R.id.orderapply_cancel_tdRelativeSelect2);// 退定金事件响应
		ttdSelectContent1=(TextView) findViewById(R.id.orderapply_cancel_tdselectContent1);// 退定金选择1
		ttdSelectContent2=(TextView) findViewById(R.id.orderapply_cancel_tdselectContent2);// 退定金选择2
		itdselect1=(ImageView) findViewById(R.id.orderapply_cancel_tdselect1);// 退定金按钮
		itdselect2=(ImageView) findViewById(R.id.orderapply_cancel_tdselect2);// 退定金按钮
		treason1=(TextView) findViewById(R.id.orderapply_cancel_tdreason1);// 退订原因1
		treason2=(TextView) findViewById(R.id.orderapply_cancel_tdreason2);// 退订原因2
		treason3=(TextView) findViewById(R.id.orderapply_cancel_tdreason3);// 退订原因3
		ereason3=(EditText) findViewById(R.id.orderapply_cancel_tdreason3content);// 退订原因3内容描述,原因1,原因2去掉
		btn=(Button) findViewById(R.id.orderapply_cancel_sumbit);//提交
		// Only the two keyed order kinds fill the header; an order with neither id leaves these
		// views as the layout defines them.
		if(tdmap!=null&&!tdmap.isEmpty()){
			// SignUpID is tested first here and again at submit, so an order that carries both ids
			// is always treated as a deposit order.
			if(tdmap.get("SignUpID")!=null){// 定金购车
				tsaleName.setText(tdmap.get("Title"));// 定金活动名称
				// The labels are padded with &nbsp; so they line up. A missing value is
				// concatenated as the text "null", because Java string concatenation turns null
				// into "null".
				String content = "<font>" + "姓&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;名:" + "&nbsp;&nbsp;"
						+ tdmap.get("TrueName") + "</font><br>";// 姓名
				 content = content + "<font>" + "电&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;话:" + "&nbsp;&nbsp;"
						+ tdmap.get("Tel") + "</font><br>";// 电话
				 content = content + "<font>" + "下定车型:" + "&nbsp;&nbsp;"
						+ tdmap.get("Intention") + "</font><br>";// 车型
				 content = content
							+ "<font>"+"保&nbsp;&nbsp;证&nbsp;&nbsp;金:&nbsp;&nbsp;"+
							"<font><font color=\"#FF0000\">"+"￥" + MyString.doubleDelzero(tdmap.get("Price")) + "</font>";// 保证金
				 tsaleContent.setText(Html.fromHtml(content));
				 tPrice.setText(Html.fromHtml("现金:<font color=\"#FF0000\">"+MyString.doubleDelzero(tdmap.get("Price"))+"</font>元"));
			}else if(tdmap.get("PrivateSignUpID")!=null){// 砍价购车
				tsaleName.setText("示例商城砍价团");// 定金活动名称
				String content = "<font>" + "姓&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;名:" + "&nbsp;&nbsp;"
						+ tdmap.get("TrueName") + "</font><br>";// 姓名
				 content = content + "<font>" + "电&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;话:" + "&nbsp;&nbsp;"
						+ tdmap.get("Tel") + "</font><br>";// 电话
				 if(tdmap.get("BrandName")!=null){
					 // When BrandName has more than two comma parts, only the last two are shown,
					 // joined by a space: "A,B,C" shows "B C". With two parts or fewer the raw
					 // string is shown, commas included: "A,B" shows "A,B".
					 String[] brandParts=tdmap.get("BrandName").split(",");
					 if(brandParts.length>2){
					 content = content + "<font>" + "报名车型:" + "&nbsp;&nbsp;"
								+ brandParts[brandParts.length-2]+" "+brandParts[brandParts.length-1] + "</font><br>";// 车型
					 }else{
						 content = content + "<font>" + "报名车型:" + "&nbsp;&nbsp;"
									+ tdmap.get("BrandName") + "</font><br>";// 车型 
					 }
				 }
				 content = content
							+ "<font>"+"保&nbsp;&nbsp;证&nbsp;&nbsp;金:&nbsp;&nbsp;"+
							"<font><font color=\"#FF0000\">"+"￥" + MyString.doubleDelzero(tdmap.get("Price")) + "</font>";// 保证金
				 tsaleContent.setText(Html.fromHtml(content));
				 tPrice.setText(Html.fromHtml("现金:<font color=\"#FF0000\">"+MyString.doubleDelzero(tdmap.get("Price"))+"</font>元"));
			}
		}
		
		// 退至账户余额
		SpannableString balanceRefundText = new SpannableString( Html.fromHtml("<font color=\"#000000\">退至账户余额</font>"+
				"<font color=\"#808080\">（退订申请通过后到账）</font>")); 
		// The offsets count characters of the text after Html.fromHtml has dropped the tags.
		// "退至账户余额" is 6 characters, so 0–6 gets 16sp, and the 11-character note in brackets covers
		// 6–17 at 13sp. If the wording changes, these numbers must change too, because setSpan
		// throws when an end passes the text length.
		balanceRefundText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(OrderApplyCancelActivity.this, 16.0F)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		balanceRefundText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(OrderApplyCancelActivity.this, 13.0F)), 6, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		ttdSelectContent1.setText(balanceRefundText);// 退定金选择1——退至账户余额
				
		// 退至原支付账户
		SpannableString originalRefundText = new SpannableString( Html.fromHtml("<font color=\"#000000\">退至原支付账户</font>"+
				"<font color=\"#808080\">（退订申请通过后3-10天内到账）</font>")); 
		// Same scheme: "退至原支付账户" is 7 characters, taking 0–7, and the bracketed note
		// "（退订申请通过后3-10天内到账）" is 17 characters, taking 7–24.
		originalRefundText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(OrderApplyCancelActivity.this, 16.0F)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		originalRefundText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(OrderApplyCancelActivity.this, 13.0F)), 7, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		ttdSelectContent2.setText(originalRefundText);// 退定金选择2——退至原支付账户
		// The selected state of itdselect1 is the only record of the refund choice; submit reads
		// it directly, and option 1 is the default.
		itdselect1.setSelected(true);
		itdselect2.setSelected(false);
		rtdselect1.setOnClickListener(this);// 退定金事件响应
		rtdselect2.setOnClickListener(this);// 退定金事件响应
		treason1.setOnClickListener(this);// 退订原因1
		treason2.setOnClickListener(this);// 退订原因2
		treason3.setOnClickListener(this);// 退订原因3
		btn.setOnClickListener(new View.OnClickListener(){// 提交
			@Override
			public void onClick(View v) {
				// The checks run in order: first the order map, then whether a reason was picked,
				// then the free text for "other".
				if(tdmap==null||tdmap.isEmpty()){
					Toast.makeText(getApplicationContext(), "订单参数为空，请返回，重新选择退订", Toast.LENGTH_SHORT).show();
					return;
				}
				if(reasonKey==0){
					Toast.makeText(getApplicationContext(),  "请填写退订原因", Toast.LENGTH_SHORT).show();
					return;
				}else if(reasonKey==3){
					// Trimming also rejects input made only of spaces: "  " passes
					// TextUtils.isEmpty, but its trimmed length is 0.
					if(TextUtils.isEmpty(ereason3.getText())||ereason3.getText().toString().trim().length()<=0){
						Toast.makeText(getApplicationContext(),  "退订原因'其它':不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if(!pgd.isShowing())pgd.show();
				new Thread(){
					@Override
					public void run(){
						// The reason text is resolved inside the worker from reasonKey as it
						// stands when the thread runs.
						String reasonContent="";
						if(reasonKey==1){
							reasonContent="价格不满意";
						}else if(reasonKey==2){
							reasonContent="购车计划变动，暂时不想买了";
						}else if(reasonKey==3){
							reasonContent = ereason3.getText().toString();
						}
						try {
							while(oacService==null)Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(tdmap.get("SignUpID")!=null){// 定金购车
							oacService.setOrders(spc,tdmap.get("SignUpID"),itdselect1.isSelected()?"1":"2",reasonContent);// 账户余额1,原账户退款2
						}else if(tdmap.get("PrivateSignUpID")!=null){// 砍价购车
							// Bargain orders encode the refund choice as "0"/"1" rather than
							// "1"/"2". The reason goes in two arguments: for reasonKey 1 they are
							// "价格不满意" and "", and for reasonKey 3 with text "太贵" they are "其它" and
							// "太贵".
							oacService.setBargainOrders(spc,tdmap.get("PrivateSignUpID"),tdmap.get("Price"),itdselect1.isSelected()?"0":"1",reasonKey!=3?reasonContent:"其它",reasonKey==3?reasonContent:"");
						}else{
							// An order with neither id sends nothing; the dialog is closed without
							// any message.
							pgd.dismiss();
						}
					}
				}.start();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The two refund rows behave as a radio pair, and so do the three reason chips. Each
		// reason case sets reasonKey, highlights its own chip, greys the other two, and shows
		// ereason3 only for reason 3.
		switch (v.getId()) {
		case R.id.orderapply_cancel_tdRelativeSelect1:// 退定金事件响应
			itdselect1.setSelected(true);
			itdselect2.setSelected(false);
			break;
		case R.id.orderapply_cancel_tdRelativeSelect2:
			itdselect1.setSelected(false);
			itdselect2.setSelected(true);
			break;
		case R.id.orderapply_cancel_tdreason1:// 退订原因1
			reasonKey = 1;
			treason1.setTextColor(this.getResources().getColorStateList(R.color.darkblue));
			treason1.setBackgroundResource(R.drawable.view_round_darkblue);
			treason2.setTextColor(this.getResources().getColorStateList(R.color.gray));
			treason2.setBackgroundResource(R.drawable.view_round_gray);
			treason3.setTextColor(this.getResources().getColorStateList(R.color.gray));
			treason3.setBackgroundResource(R.drawable.view_round_gray);
			ereason3.setVisibility(View.GONE);
			break;
		case R.id.orderapply_cancel_tdreason2:// 退订原因2
			reasonKey = 2;
			treason1.setTextColor(this.getResources().getColorStateList(R.color.gray));
			treason1.setBackgroundResource(R.drawable.view_round_gray);
			treason2.setTextColor(this.getResources().getColorStateList(R.color.darkblue));
			treason2.setBackgroundResource(R.drawable.view_round_darkblue);
			treason3.setTextColor(this.getResources().getColorStateList(R.color.gray));
			treason3.setBackgroundResource(R.drawable.view_round_gray);
			ereason3.setVisibility(View.GONE);
			break;
		case R.id.orderapply_cancel_tdreason3:// 退订原因3
			reasonKey = 3;
			treason1.setTextColor(this.getResources().getColorStateList(R.color.gray));
			treason1.setBackgroundResource(R.drawable.view_round_gray);
			treason2.setTextColor(this.getResources().getColorStateList(R.color.gray));
			treason2.setBackgroundResource(R.drawable.view_round_gray);
			treason3.setTextColor(this.getResources().getColorStateList(R.color.darkblue));
			treason3.setBackgroundResource(R.drawable.view_round_darkblue);
			ereason3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * 连接服务（就是绑定，当然我们需要通过调用服务裡面的内容的时候我们就得绑定服务）
	 * */
	private void connection(){
		// The service is bound by its action name. oacService stays null until onServiceConnected
		// runs.
		Intent intent  =new Intent("service.orderapplycancelservice.bind");
		// The service is located by the intent's action string, and BIND_AUTO_CREATE creates it if
		// it is not yet running.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean portrait=true;// 当前是否时竖屏
		// Orientation is read from the activity's current resources, while the keyboard state
		// comes from newConfig.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
          // 当前屏幕宽度大于高度，即是横屏
			portrait=false;
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// 当前屏幕宽度小于高度，即是竖屏
		}
        boolean hardKeyboardShown=true;// 是否较上一次状态改变了键盘的显示
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
            // 物理键盘隐藏
        	hardKeyboardShown=false;
        }else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
            // 物理键盘显示
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the bindService call in connection(); unbindService does not trigger
		// onServiceDisconnected, so oacService is not reset to null here.
		unbindService(serviceConnection);
	}
}
