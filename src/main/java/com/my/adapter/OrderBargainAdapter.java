/*
 * Binds bargain-group order rows to list items. Each row shows a registration time, a car picture
 * and name taken from comma-separated brand fields, and a status and action chosen from PaySts,
 * Sts and IsOffer. Action taps go to the registered ICallBack with code 1 to pay, 2 to request a
 * refund, or 3 for other groups. The phone label starts a dialer. The shown rows are a copy of the
 * constructor's list, taken again only when notifyDataSetChanged is called.
 */
package com.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.datetime;
import com.file.myImageSDCardCache;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderBargainAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * source is the caller's list, held by reference. mlist is the copy that getCount, getItem and
	 * getView read.
	 */
	private ArrayList<HashMap<String,String>> mlist, source;
	private HashMap<String,String> infostatusMap=new HashMap<String,String>();
	
	public OrderBargainAdapter(Context c,ArrayList<HashMap<String,String>> list){
		this.source=list;
		this.mlist=new ArrayList<HashMap<String,String>>(list);
		this.mContext=c;
		this.mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/** Rows are a copy of the shared list taken here on the UI thread, since services fill that list on their own threads. */
	@Override
	public void notifyDataSetChanged() {
		// The copy is made before super is called, so observers that ask for getCount see the new
		// size. For example, if source grew from 3 to 5 rows, getCount returns 5.
		mlist = new ArrayList<HashMap<String,String>>(source);
		super.notifyDataSetChanged();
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
		TextView statue,regtime,cartext,note,opear1,opear2,phone;
		ImageView pic;
	}

	/**
	 * While this is null, the pay, refund and other-group actions do nothing.
	 */
	ICallBack icallback=null;
	public interface ICallBack{
		public void operate(int i,HashMap<String,String> map);
	}
	
	public  void setOnBackListener(ICallBack back){
		icallback=back;
	}
	
	private boolean isbusy=false;
	public void setBusy(boolean b){
		isbusy=b;
	}
	public View getView(int position, View view, ViewGroup parent){
		
		// A recycled view keeps its old visibilities, so each status branch below sets opear1,
		// opear2, note and phone again.
		if(view!=null){
			holder=(ViewHolder) view.getTag();
		}else{
			
			view=mInflater.inflate(R.layout.order_bargain_list, null);
			holder=new ViewHolder();
			holder.statue=(TextView) view.findViewById(R.id.order_bargain_list_status);
			holder.regtime=(TextView) view.findViewById(R.id.order_bargain_list_regtime);
			holder.pic=(ImageView) view.findViewById(R.id.order_bargain_list_pic);
			holder.cartext=(TextView) view.findViewById(R.id.order_bargain_list_cartext);
			holder.opear1=(TextView) view.findViewById(R.id.order_bargain_list_opeartext1);
			holder.opear2=(TextView) view.findViewById(R.id.order_bargain_list_opeartext2);
			holder.note=(TextView) view.findViewById(R.id.order_bargain_list_note);
			holder.phone=(TextView) view.findViewById(R.id.order_bargain_list_phone);
			
			view.setTag(holder);
		}
		
		if(position<mlist.size()){
			final HashMap<String,String> map=mlist.get(position);
			holder.regtime.setText(datetime.getDateTimeString(datetime.turnStringToDate(map.get("RegTime"))));
			// BrandIDs is split on commas. With more than two parts, the second-to-last id names
			// the picture, so "1,22,333" loads image 22. Fewer parts, or an absent or empty value,
			// clears the picture so a recycled view does not keep the old one.
			if(map.get("BrandIDs")!=null&&map.get("BrandIDs").length()>0){
				String []brandIds=map.get("BrandIDs").split(",");
				if(brandIds.length>2){
					myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get("http://img.autoshop.example/car/"+brandIds[brandIds.length-2]+".jpg",holder.pic);
				}else{
					holder.pic.setImageBitmap(null);
				}
			}else{
				holder.pic.setImageBitmap(null);
			}
			
			if(map.get("BrandName")!=null){
				// With more than two parts, the last two are joined by a space, so "A,B,C" shows
				// "B C". Otherwise the whole value is shown as is.
				String []brandNames=map.get("BrandName").split(",");
				if(brandNames.length>2){
					holder.cartext.setText(brandNames[brandNames.length-2]+" "+brandNames[brandNames.length-1]);
				}else{
					holder.cartext.setText(map.get("BrandName"));
				}
			}
			// PaySts must be present, or this throws NullPointerException. "N" offers pay (code
			// 1), "B" offers other groups (code 3), and "Y" branches on Sts. Any other value
			// changes none of the status views.
			if(map.get("PaySts").equals("N")){
				holder.statue.setText(Html.fromHtml("<font color=\"#FF0000\">未支付</font>"));
				holder.opear1.setVisibility(View.GONE);
				holder.opear2.setVisibility(View.VISIBLE);
				holder.opear2.setText("立即支付");
				holder.note.setText(Html.fromHtml("<font color=\"#FF0000\">本平台客服将在您支付保证金后的24小时内为您申请大客户价格</font>"));
				holder.note.setVisibility(TextView.VISIBLE);
				holder.phone.setVisibility(TextView.GONE);
				holder.opear2.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if(icallback!=null){
							icallback.operate(1, map);
						}
					}
				});
			}else if(map.get("PaySts").equals("B")){
				holder.statue.setText(Html.fromHtml("<font color=\"#000000\">保证金已退</font>"));
				holder.opear1.setVisibility(View.GONE);
				holder.opear2.setVisibility(View.VISIBLE);
				holder.opear2.setText("其它砍价团");
				holder.note.setText(null);
				holder.note.setVisibility(TextView.GONE);
				holder.phone.setVisibility(TextView.VISIBLE);
				holder.opear2.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if(icallback!=null){
							icallback.operate(3, map);
						}
					}
				});
			}else if(map.get("PaySts").equals("Y")){
				// Sts "E" means booked. Its opear1 listener has an empty body, so tapping it does
				// nothing.
				if(map.get("Sts").equals("E")){
					holder.statue.setText(Html.fromHtml("<font color=\"#000000\">已订车</font>"));
					holder.opear1.setVisibility(View.VISIBLE);
					holder.opear2.setVisibility(View.GONE);
					holder.opear1.setText("恭喜获得爱车");
					holder.note.setText(Html.fromHtml("本平台大客户价格<font color=\"#FF0000\">已申请</font>"));
					holder.note.setVisibility(TextView.VISIBLE);
					holder.phone.setVisibility(TextView.VISIBLE);
					holder.opear1.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							
						}
					});
				}else{
					// Both IsOffer branches offer the refund request with code 2. Only the note
					// text differs.
					if(map.get("IsOffer").equals("Y")){
						holder.statue.setText(Html.fromHtml("<font color=\"#000000\">已支付</font>"));
						holder.opear1.setVisibility(View.VISIBLE);
						holder.opear2.setVisibility(View.GONE);
						holder.opear1.setText("申请退意向金");
						holder.note.setText(Html.fromHtml("本平台大客户价格<font color=\"#FF0000\">已申请</font>"));
						holder.note.setVisibility(TextView.VISIBLE);
						holder.phone.setVisibility(TextView.VISIBLE);
						holder.opear1.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(icallback!=null){
									icallback.operate(2, map);
								}
							}
						});
					}else{
						holder.statue.setText(Html.fromHtml("<font color=\"#000000\">已支付</font>"));
						holder.opear1.setVisibility(View.VISIBLE);
						holder.opear2.setVisibility(View.GONE);
						holder.opear1.setText("申请退意向金");
						holder.note.setText(Html.fromHtml("<font color=\"#FF0000\">本平台客服将在24小时内为您申请大客户价格</font>"));
						holder.note.setVisibility(TextView.VISIBLE);
						holder.phone.setVisibility(TextView.VISIBLE);
						holder.opear1.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(icallback!=null){
									icallback.operate(2, map);
								}
							}
						});
					}
				}
			}
			// The dial listener is set on every bound row, whether or not the phone label is
			// visible.
			holder.phone.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:10000000000"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		}
		return view;
	}

	
	
}
