/*
 * Counts down days, hours, minutes and seconds in a TextView that runs itself as a Runnable. Once
 * posted, each run subtracts one second and renders the largest non-zero unit and every smaller
 * one with red numbers. It then posts itself again after 1000 ms, until the time reaches zero or
 * setStop(true) is called.
 */
package com.my.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

public class CustomTextCountdown extends TextView implements Runnable{
	Paint mPaint=new Paint();
	private long mday;
	private long mhour;
	private long mmin;
	private long msecond;
	private long[] times;
	
	private String strTime;
	private boolean run=false,stop=false;

	public CustomTextCountdown(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.customTextCountdown);
		ta.recycle();
	}
	
	public long[] getTimes(){
		return times;
	}
	
	/**
	 * Indexes 0 to 3 are days, hours, minutes and seconds; an array with fewer than four elements
	 * throws.
	 */
	public void setTimes(long[] ts){
		times=ts;
		mday=ts[0];
		mhour=ts[1];
		mmin=ts[2];
		msecond=ts[3];
	}
	
	/**
	 * Example: 90061000 ms gives 90061 s, which splits into 1 day, 1 hour, 1 minute and 1 second.
	 * This overload leaves times unchanged.
	 */
	public void setTimes(long ms){
		long s=ms/1000;
		mday=s/(24*60*60);
		mhour=(s/(60*60))%24;
		mmin=(s/60)%60;
		msecond=s%60;
	}
	
	// 倒计时减一秒，逐级借位，全部归零时停止
	private void ComputeTime(){
		msecond--;
		// Borrow example: 1 h 0 min 0 s becomes 0 h 59 min 59 s. When every unit is 0, the seconds
		// stay 0 and stop is set.
		if(msecond<0&&(mmin>0||mhour>0||mday>0)){
			msecond=59;
			mmin--;
			if(mmin<0&&(mhour>0||mday>0)){
				mmin=59;
				mhour--;
				if(mhour<0&&mday>0){
					mhour=23;
					mday--;
				}else if(mhour<0){
					mhour=0;
				}
			}else if(mmin<0){
				mmin=0;
			}
		}else if(msecond<0){
			msecond=0;
			stop=true;
		}
	}
	
	public boolean isRun(){
		return run;
	}
	
	public void setStop(boolean stop){
		this.stop=stop;
	}

	@Override
	public void run() {
		run=true;
		// Stop is checked before the decrement, so the first tick already subtracts a second;
		// after setTimes(10000) the first text shows 9 seconds.
		if(!stop){
			ComputeTime();
			strTime="";
			if(mday>0){
				strTime+="<font color=\"#FF0000\"> "+mday+"</font>"+"天";
				strTime+="<font color=\"#FF0000\"> "+mhour+"</font>"+"时";
				strTime+="<font color=\"#FF0000\"> "+mmin+"</font>"+"分";
				strTime+="<font color=\"#FF0000\"> "+msecond+"</font>"+"秒";
			}else if(mhour>0){
				strTime+="<font color=\"#FF0000\"> "+mhour+"</font>"+"时";
				strTime+="<font color=\"#FF0000\"> "+mmin+"</font>"+"分";
				strTime+="<font color=\"#FF0000\"> "+msecond+"</font>"+"秒";
			}else if(mmin>0){
				strTime+="<font color=\"#FF0000\"> "+mmin+"</font>"+"分";
				strTime+="<font color=\"#FF0000\"> "+msecond+"</font>"+"秒";
			}else{
				strTime+="<font color=\"#FF0000\"> "+msecond+"</font>"+"秒";
			}
			setText(Html.fromHtml(strTime));
			// Each post starts its own one-second chain, so posting twice makes the count tick
			// twice per second.
			postDelayed(this, 1000);
		}
	}
}
