/*
 * Binds private-sale series rows to list items, each showing a series picture, a name and a count.
 * Tapping the order label opens PrivateSaleDetailActivity. The adapter holds the caller's list by
 * reference, with no copy or filter, so the caller changes the rows and then notifies.
 */
package com.my.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.myImageSDCardCache;
import com.my.parameter.SaleDetailParameter;
import com.my.wisdomcity.haoche.PrivateSaleDetailActivity;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivateSaleAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	private ArrayList<HashMap<String, String>> mlist;

	public PrivateSaleAdapter(Context c,ArrayList<HashMap<String, String>> list) {
		this.mlist = list;
		this.mContext = c;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	private class ViewHolder {
		ImageView pic;
		TextView name,person,order;
	}

	public View getView(int position, View view, ViewGroup parent) {

		// A recycled view already has its holder in its tag. A new one is inflated and tagged
		// once.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {

			view = mInflater.inflate(R.layout.sale_privatesale_list, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) view.findViewById(R.id.sale_privatesale_list_pic);
			holder.name=(TextView) view.findViewById(R.id.sale_privatesale_list_name);
			holder.person=(TextView) view.findViewById(R.id.sale_privatesale_list_person);
			holder.order=(TextView) view.findViewById(R.id.sale_privatesale_list_order);
			
			view.setTag(holder);
		}

		if (position < mlist.size()) {
			final HashMap<String, String> map = mlist.get(position);
			// A missing or empty CarSeriesID clears the picture, so a recycled view does not keep
			// the last row's image.
			if(map.get("CarSeriesID")!=null&&map.get("CarSeriesID").length()>0){
				myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get("http://img.autoshop.example/car/"+map.get("CarSeriesID")+".jpg",holder.pic);
			}else{
				holder.pic.setImageBitmap(null);
			}
			if(map.get("SeriesName")!=null&&map.get("SeriesName").length()>0){
				holder.name.setText(map.get("SeriesName"));
			}else{
				holder.name.setText("");
			}
			// A present Num is shown as is, even when empty.
			if(map.get("Num")!=null){
				holder.person.setText(map.get("Num"));
			}else if(map.get("CarSeriesID")!=null&&map.get("CarSeriesID").matches("\\d+")){
				// When Num is missing, the count comes from CarSeriesID truncated and taken modulo
				// 100. For example, "1234" shows 34. With neither, the count is 0.
				holder.person.setText(String.valueOf((int) Double.parseDouble(map.get("CarSeriesID"))%100));
			}else{
				holder.person.setText("0");
			}
			
			holder.order.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The row reaches the detail screen through the shared static map, not through
					// intent extras. putAll adds this row's keys to whatever the map already
					// holds.
					SaleDetailParameter.PSDselectMap.putAll(map);
					Intent intent=new Intent(mContext,PrivateSaleDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		}
		return view;
	}
}
