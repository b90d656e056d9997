/*
 * Binds order rows, each a map of string fields, to list items. For each row it picks a status
 * label and one action from the payment, order, audit and use statuses, plus the activity end time
 * and the sign-up deadline. Tapping the title opens the detail screen. Tapping a pay or cancel
 * action goes to the registered ICallBack with code 1 or 2 and the row. The filter swaps the shown
 * rows for a subset of the full list, split by whether getView would show each row as paid.
 */
package com.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.MyString;
import com.file.datetime;
import com.my.wisdomcity.haoche.HotSaleDetailActivity;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class OrderAdapter1 extends BaseAdapter implements Filterable{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * getCount, getItem and getView read mlist. alllist keeps the constructor's list, and every
	 * filter pass reads from it.
	 */
	private ArrayList<HashMap<String,String>> mlist,alllist;
	private Filter filter;
	private HashMap<String,String> infostatusMap=new HashMap<String,String>();
	
	/**
	 * Both fields point at the caller's list itself, so rows the caller adds show after
	 * notifyDataSetChanged, until a filter result puts its own list in mlist.
	 */
	public OrderAdapter1(Context c,ArrayList<HashMap<String,String>> list){
		this.mlist=list;
		this.alllist=list;
		this.mContext=c;
		this.mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return mlist.size();
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder{
		TextView statue,title,activitytime,price,opear,regtime,code,codeused,info;
		LinearLayout titleLinear,codeLinear;
		FrameLayout infoLinear;
		ImageView infoImage;
	}

	/**
	 * While this is null, taps on pay and cancel do nothing. Codes passed are 1 for pay and 2 for
	 * cancel.
	 */
	ICallBack icallback=null;
	public interface ICallBack{
		public void operate(int i,HashMap<String,String> map);
	}
	
	public  void setOnBackListener(ICallBack back){
		icallback=back;
	}
	
	/**
	 * A recycled view keeps the visibility and text of its last row, so every branch below sets
	 * codeLinear and opear for itself.
	 */
	public View getView(int position, View view, ViewGroup parent){
		
		if(view!=null){
			holder=(ViewHolder) view.getTag();
		}else{
			view=mInflater.inflate(R.layout.order_list1, null);
			holder=new ViewHolder();
			holder.statue=(TextView) view.findViewById(R.id.order_list1_status);
			holder.regtime=(TextView) view.findViewById(R.id.order_list1_regtime);
			holder.titleLinear=(LinearLayout) view.findViewById(R.id.order_list1_titleLinear);
			holder.title=(TextView) view.findViewById(R.id.order_list1_title);
			holder.activitytime=(TextView) view.findViewById(R.id.order_list1_activitytime);
			holder.price=(TextView) view.findViewById(R.id.order_list1_price);
			holder.codeLinear=(LinearLayout) view.findViewById(R.id.order_list1_codeLinear);
			holder.code=(TextView) view.findViewById(R.id.order_list1_code);
			holder.codeused=(TextView) view.findViewById(R.id.order_list1_codeused);
			holder.opear=(TextView) view.findViewById(R.id.order_list1_opear);
			holder.infoLinear=(FrameLayout)view.findViewById(R.id.order_list1_InfoFrame);
			holder.infoImage=(ImageView)view.findViewById(R.id.order_list1_Infoimage);
			holder.info=(TextView) view.findViewById(R.id.order_list1_Info);
			
			view.setTag(holder);
		}
		
		// A position past the current rows, as can happen right after a filter shrinks mlist,
		// returns the view untouched.
		if(position<mlist.size()){
			final HashMap<String,String> map=mlist.get(position);
			
			holder.price.setText(Html.fromHtml("<font color=\"#FF0000\">"+MyString.doubleDelzero(map.get("Price"))+"</font>"));
			holder.regtime.setText(datetime.getDateTimeString(datetime.turnStringToDate(map.get("RegTime"))));
			
			holder.title.setText(map.get("Title"));
			holder.titleLinear.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent(mContext,HotSaleDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The detail screen gets Guid2 under the extra key "Guid". The Guid field
					// itself is shown below as the verification code.
					intent.putExtra("Guid", map.get("Guid2"));
					mContext.startActivity(intent);
				}
			});
			
			holder.activitytime.setText("活动时间:"+datetime.getDateTimeString(datetime.turnStringToDate(map.get("ActivityTime")))+"至"+datetime.getDateTimeString(datetime.turnStringToDate(map.get("ActivityTimeOver"))));
			
			String infostr="";
			infostr+="姓        名  : "+map.get("TrueName")+"\n";
			infostr+="电        话  : "+map.get("Tel")+"\n";
			infostr+="意向车型  : "+map.get("Intention");
			holder.info.setText(infostr);
			
			// Clickable and background are reset on each bind, because a recycled view may come
			// from a row whose button was active. Only the cancel and pay branches turn it back
			// on.
			holder.opear.setClickable(false);
			holder.opear.setBackgroundResource(R.drawable.button_press);
			// PaySts and OrderSts must be present, or this throws NullPointerException. A row
			// counts as paid when PaySts is anything but "N", or when OrderSts is "B", even if
			// unpaid. This is the same test the "Y" filter uses.
			if(!map.get("PaySts").equals("N")||map.get("OrderSts").equals("B")){
				holder.statue.setText(Html.fromHtml("<font color=\"#000000\">已支付</font>"));
				// A "B" in either status means refunded, which shows a label and no code.
				if(map.get("PaySts").equals("B")||map.get("OrderSts").equals("B")){
					holder.codeLinear.setVisibility(View.GONE);
					holder.opear.setVisibility(View.VISIBLE);
					holder.opear.setText("已退款");
				}else{
					// A missing AuditSts, "N", an empty string and the literal text "null" all
					// mean no cancellation has been asked for. Any other value shows a
					// cancellation state instead.
					if(map.get("AuditSts")==null||map.get("AuditSts").equals("N")||map.get("AuditSts").equals("")||map.get("AuditSts").equals("null")){
						long now=new Date().getTime();
						long last=datetime.turnStringToDate(map.get("ActivityTimeOver")).getTime();
						// Seconds since ActivityTimeOver, negative while the activity runs. For
						// example, an end 4 days ago gives 345600, which lies between 259200 and
						// 1296000, so cancel is offered.
						long timelen=(now-last)/1000;
						// ActivityType must parse as an int, or NumberFormatException is thrown.
						// Type 2 never offers cancel.
						int activitytype=Integer.parseInt(map.get("ActivityType"));
						// cancelling is offered from 3 to 15 days after the activity ends
						if(map.get("OrderSts").equals("Y")&&activitytype!=2&&timelen>=72*60*60&&timelen<=15*24*60*60){
							holder.codeLinear.setVisibility(View.GONE);
							holder.opear.setVisibility(View.VISIBLE);
							holder.opear.setText("退订");
							holder.opear.setClickable(true); 
							holder.opear.setBackgroundResource(R.drawable.button_useby_button);
							holder.opear.setOnClickListener(new View.OnClickListener() {
								
								public void onClick(View v) {
									if(icallback!=null){
										icallback.operate(2, map);
									}
								}
							});
						}else{
							// Otherwise the code is shown. UseSts "N" reads as unused, and any
							// other value is marked used in red.
							holder.codeLinear.setVisibility(View.VISIBLE);
							holder.code.setText(map.get("Guid"));
							String usestr="";
							if(map.get("UseSts").equals("N")){
								usestr="(未使用)";
							}else{
								usestr="<font color=\"#FF0000\">(已使用)</font>";
							}
							holder.codeused.setText(Html.fromHtml("验证码-"+usestr));
							holder.opear.setVisibility(View.GONE);
						}
					}else{
						holder.codeLinear.setVisibility(View.GONE);
						holder.opear.setVisibility(View.VISIBLE);
						// "D" reads as rejected. Every other audit value reads as still in
						// progress.
						if(map.get("AuditSts").equals("D")){
							holder.opear.setText("退订未通过");
						}else{
							holder.opear.setText("退订中");
						}
						
					}
				}
			}else{
				holder.statue.setText(Html.fromHtml("<font color=\"#FF0000\">未支付</font>"));
				holder.codeLinear.setVisibility(View.GONE);
				holder.opear.setVisibility(View.VISIBLE);
				Calendar c= datetime.turnDateToCalendar(datetime.turnStringToDate(map.get("SignUpOverTime")));
				int year=c.get(Calendar.YEAR);
				// A deadline in year 3000 or later is never treated as past, so pay stays offered.
				// Before that year, a deadline earlier than now shows the expired label.
				if(year<3000&&datetime.turnStringToDate(map.get("SignUpOverTime")).before(new Date())){
					holder.opear.setText("活动已过期");
				}else{
					holder.opear.setText("立即支付");
					holder.opear.setClickable(true);
					holder.opear.setBackgroundResource(R.drawable.button_useby_button);
					holder.opear.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							if(icallback!=null){
								icallback.operate(1, map);
							}
						}
					});
				}
			}
		}
		return view;
	}

	

	
	/**
	 * Created once on first call, and the same Filter is reused afterwards.
	 */
	public Filter getFilter() {
		if(filter==null){
			filter=new Filter() {
				
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The filtered list becomes mlist. An empty result calls
					// notifyDataSetInvalidated instead of notifyDataSetChanged.
					mlist=(ArrayList<HashMap<String, String>>) results.values;
					if(results.count>0){
						notifyDataSetChanged();
					}else{
						notifyDataSetInvalidated();
					}
				}
				
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults(); 
					ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>(); 
					
					if(alllist!=null&&alllist.size()>0){
						for(HashMap<String, String> item:alllist){
							// "N" keeps unpaid rows whose OrderSts is not "B". "Y" keeps the rest, the
							// rows getView shows as paid. Any other constraint, including null, keeps
							// every row.
							if("N".equals(constraint)){
								if(item.get("PaySts").equals("N")&&!item.get("OrderSts").equals("B"))  result.add(item);  
							}else if("Y".equals(constraint)){
								if(!item.get("PaySts").equals("N")||item.get("OrderSts").equals("B")) result.add(item);
							}else{
								result.add(item);
							}
						}
					}
					
					filterResults.values = result; 
					filterResults.count = result.size(); 
					return filterResults;
				}
			};
		}
		return filter;
	}



	

}
