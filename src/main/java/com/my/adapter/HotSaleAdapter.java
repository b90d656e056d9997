/*
 * Binds sale campaign rows to a list. Each row shows a banner picture, an optional logo, title,
 * round, sign-up count, price, a head-count limit, a sign-up countdown and an optional tag. The
 * caller's list is kept as source, but rows are read only from mlist, a copy refreshed on each
 * notifyDataSetChanged, so changes to source appear only after that call. setBusy switches off
 * image loading, and getView compares the sign-up start and end times with the current time to
 * pick one of three states: not started, open or ended.
 */
package com.my.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.MyString;
import com.file.datetime;
import com.file.myImageSDCardCache;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class HotSaleAdapter extends BaseAdapter {
	 /**
	  * source is the caller's list and mlist is the snapshot that getCount, getItem and getView
	  * read. The two can differ between a change to source and the next notifyDataSetChanged.
	  */
	 private ArrayList<HashMap<String, String>> mlist, source;
	 private Context mContext;
     private LayoutInflater mInflater;
     private ViewHolder holder;
     /**
      * Given a new drawable on each bind before use, so it carries nothing from one row to the
      * next.
      */
     Drawable drawableLeft;  //图标
     /**
      * While true, getView skips image loading and shows a placeholder picture and an empty logo.
      * Rows bound during that time keep these until they are bound again.
      */
     private boolean isbusy=false;
     private LinearLayout.LayoutParams piclp;
     
     private class ViewHolder {
        	ImageView pic;
        	ImageView logo;
        	TextView title;
        	TextView whichPeriod;  //活动轮次
        	TextView allCount;
        	TextView price;
        	TextView bondtext;
        	TextView number;
        	LinearLayout timeLinear;
        	TextView timeText;   //文字
        	TextView timeValue;  //时间差值
        	TextView salesTitle;  //标签
        	
        } 
	public HotSaleAdapter(Context context,ArrayList<HashMap<String, String>> list,int width) {
		this.source = list;
		// The copy means later edits to list leave the rows unchanged until notifyDataSetChanged
		// copies it again.
		this.mlist = new ArrayList<HashMap<String, String>>(list);
		mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        piclp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT);
        // The picture slot is half the given width tall, so a width of 720 gives a height of 360.
        // It is applied to each picture view when its row is inflated.
        piclp.height =width/2;
	}

	/** Rows are a copy of the shared list taken here on the UI thread, since services fill that list on their own threads. */
	@Override
	public void notifyDataSetChanged() {
		mlist = new ArrayList<HashMap<String, String>>(source);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setBusy(boolean busy){	
		isbusy=busy;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("HotSaleAdapter", "hotsale getView "+position);
		if (convertView != null) {
        	holder = (ViewHolder) convertView.getTag();           	            
        } else {	
        	convertView = mInflater.inflate(R.layout.sale_hotsale_list, null);	
            holder = new ViewHolder();           
            holder.pic=(ImageView) convertView.findViewById(R.id.sale_hotsale_list_pic);
            holder.pic.setLayoutParams(piclp);
            holder.logo=(ImageView) convertView.findViewById(R.id.sale_hotsale_list_logo);
            holder.title=(TextView) convertView.findViewById(R.id.sale_hotsale_list_title);
            holder.whichPeriod=(TextView) convertView.findViewById(R.id.sale_hotsale_list_WhichPeriod);
            holder.allCount=(TextView) convertView.findViewById(R.id.sale_hotsale_list_AllCount);
            holder.price=(TextView) convertView.findViewById(R.id.sale_hotsale_list_price);
            holder.bondtext=(TextView) convertView.findViewById(R.id.sale_hotsale_list_bondtext);
            holder.number=(TextView) convertView.findViewById(R.id.sale_hotsale_list_number);
            
            holder.timeLinear=(LinearLayout) convertView.findViewById(R.id.sale_hotsale_list_timelinear);
            holder.timeText=(TextView) convertView.findViewById(R.id.sale_hotsale_list_timetext);
            holder.timeValue=(TextView) convertView.findViewById(R.id.sale_hotsale_list_timevalue);
            holder.salesTitle=(TextView) convertView.findViewById(R.id.sale_hotsale_list_salesTitle);
            convertView.setTag(holder);         
        }	
		
        if (position < mlist.size()) {
        	HashMap<String, String> map = mlist.get(position);
        	
        	// The picture loads only when not busy and the URL is non-empty. Otherwise the
        	// placeholder is set, which also replaces a picture left on a recycled view.
        	if(!isbusy&&map.get("PicUrl")!=null&&map.get("PicUrl").length()>0){
        		myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(map.get("PicUrl"), holder.pic);
        		holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
        	}else
        		holder.pic.setImageResource(R.drawable.trinea);
        	
        	// The title is left-aligned next to a logo and centred when there is none.
        	if(map.get("logo")!=null&&map.get("logo").length()>0){
        		if(!isbusy){
        			holder.logo.setVisibility(View.VISIBLE);
            		myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(map.get("logo"), holder.logo);
        		}else
        			holder.logo.setImageBitmap(null);
        		
        		holder.title.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT); 
        	}else {
        		holder.logo.setVisibility(View.GONE);
        		holder.title.setGravity(Gravity.CENTER);
        	}
        	
        	holder.title.setText(map.get("Title"));
        	holder.whichPeriod.setText("全国第"+map.get("WhichPeriod")+"场");
        	holder.allCount.setText(map.get("AllCount")+"人报名");
        	// The price color, the red money icon and the normal badge backgrounds are set on
        	// every bind before the time check. A recycled view that last showed an ended row
        	// therefore gets its normal look back.
        	holder.price.setTextColor(mContext.getResources().getColorStateList(R.color.red2));  //普通情况为红色
        	holder.price.setText(MyString.doubleDelzero(map.get("Price")));
        	
        	drawableLeft = mContext.getResources().getDrawable(R.drawable.logo_money_red);
			// setCompoundDrawables draws with the drawable's own bounds, which are empty until
			// set, so the bounds are set first from its minimum size.
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			holder.price.setCompoundDrawables(drawableLeft, null, null, null);
			
			// Only a positive Number shows the head-count badge; 0 hides it.
			if(Integer.parseInt(map.get("Number"))>0){
				holder.number.setText("限"+map.get("Number")+"人");
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setBackgroundResource(R.drawable.view_background_round_blue);  //普通
			}else {
				holder.number.setVisibility(View.GONE);
			}
			holder.bondtext.setBackgroundResource(R.drawable.view_background_round_greenyellow);  //普通
			
			// When either sign-up time is missing, the countdown row is hidden.
			if(map.get("SignUpOverTime")==null||map.get("SignUpStartTime")==null){
				holder.timeLinear.setVisibility(View.GONE);
			}
			else{
				// An end time in year 3000 or later also hides the countdown row.
				if(datetime.turnDateToCalendar(datetime.turnStringToDate(map.get("SignUpOverTime"))).get(Calendar.YEAR)>=3000){
					holder.timeLinear.setVisibility(View.GONE);
				}else{
					holder.timeLinear.setVisibility(View.VISIBLE);
					
					// The current time is read once, so the before-start and before-end checks
					// compare against the same instant.
					Date current=new Date();
					// The start is checked first. Before it, the row counts down to the start;
					// between start and end, it counts down to the end; at or after the end, it
					// takes the ended state.
					if(current.before(datetime.turnStringToDate(map.get("SignUpStartTime")))){  //还未开始
						holder.timeText.setVisibility(View.VISIBLE);
						holder.timeText.setText("距开始:");
						holder.timeValue.setText(datetime.getDateDiffent(datetime.turnStringToDate(map.get("SignUpStartTime")), current));
						holder.timeValue.setTextColor(mContext.getResources().getColorStateList(R.color.black));
					}   
					else if(current.before(datetime.turnStringToDate(map.get("SignUpOverTime")))){
						holder.timeText.setVisibility(View.VISIBLE);
						holder.timeText.setText("剩余:");
						holder.timeValue.setText(datetime.getDateDiffent(datetime.turnStringToDate(map.get("SignUpOverTime")), current));
						holder.timeValue.setTextColor(mContext.getResources().getColorStateList(R.color.black));
					}
					else{
						// The ended state turns the countdown text, price, icon and both badges
						// gray.
						holder.timeText.setVisibility(View.GONE);
						holder.timeValue.setText("活动已结束");
						holder.timeValue.setTextColor(mContext.getResources().getColorStateList(R.color.gray));
						
						//改变背景
						holder.price.setTextColor(mContext.getResources().getColorStateList(R.color.gray));  //灰色
						drawableLeft = mContext.getResources().getDrawable(R.drawable.logo_money_gray);
						drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
						holder.price.setCompoundDrawables(drawableLeft, null, null, null);
						
						holder.bondtext.setBackgroundResource(R.drawable.view_background_round_gray);
						holder.number.setBackgroundResource(R.drawable.view_background_round_gray);
					}
				}
			}
			
			//标签
			if(map.get("SalesTitle")!=null&&map.get("SalesTitle").length()>0){
				holder.salesTitle.setVisibility(View.VISIBLE);
				holder.salesTitle.setText(map.get("SalesTitle"));
			}
			else
				holder.salesTitle.setVisibility(View.GONE);
			
        }    
        
		return convertView;
	}
}
