/*
 * Binds a list of transaction records, each a string map, to list rows that show title, amount,
 * time and a status label. Rows are read from mlist, a snapshot of the caller's list that is
 * retaken only in notifyDataSetChanged, so getCount and getView agree between refreshes. A group
 * header with the record's RegTimeM value appears above the first row of each run of equal values.
 */
package com.my.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.file.MyString;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * source is the caller's live list; mlist is the copy that every read in this adapter uses.
	 */
	private ArrayList<HashMap<String, String>> mlist, source;
	private ViewHolder holder;

	public AccountDetailAdapter(Context c,
			ArrayList<HashMap<String, String>> list) {
		this.source = list;
		this.mlist = new ArrayList<HashMap<String, String>>(list);
		this.mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Rows are a copy of the shared list taken here on the UI thread, since services fill that list on their own threads. */
	@Override
	public void notifyDataSetChanged() {
		mlist = new ArrayList<HashMap<String, String>>(source);
		super.notifyDataSetChanged();
	}

	public long getItemId(int position) {
		return 0;
	}

	public Object getItem(int position) {
		return mlist.get(position);
	}

	public int getCount() {
		return mlist.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows carry their ViewHolder as the view tag, so the five lookups run only when
		// a row is first inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			convertView = mInflater.inflate(R.layout.accountdetail_list, null);

			holder = new ViewHolder();
			holder.top = (TextView) convertView
					.findViewById(R.id.accountdetail_list_top);
			holder.title = (TextView) convertView
					.findViewById(R.id.accountdetail_list_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.accountdetail_list_price);
			holder.time = (TextView) convertView
					.findViewById(R.id.accountdetail_list_time);
			holder.opear = (TextView) convertView
					.findViewById(R.id.accountdetail_list_opeartext);
			convertView.setTag(holder);

		}

		if (position < mlist.size()) {

			HashMap<String, String> map = mlist.get(position);
	
			try {
				
				// The header shows when this row starts a new RegTimeM run: RegTimeM values A, A,
				// B give headers on rows 0 and 2 only, and a missing value on either row also
				// forces the header.
				if (position == 0
						|| map.get("RegTimeM") == null
						|| mlist.get(position - 1).get("RegTimeM") == null
						|| !(map.get("RegTimeM").equals(mlist.get(position - 1)
								.get("RegTimeM")))) {
					holder.top.setVisibility(View.VISIBLE);
					holder.top.setText(map.get("RegTimeM"));
				} else {
					holder.top.setVisibility(View.GONE);
				}

				holder.title.setText(map.get("Title"));

				holder.price.setText(MyString.doubleDelzero(map.get("Amount")));
				
				holder.time.setText(map.get("RegTimeD"));

				// Sts selects the label: Y plain, W orange, N red, and any other value blank. A
				// missing Sts throws here and is caught below, which leaves the label from a
				// recycled row.
				String stu=map.get("Sts");
				if(stu.equals("Y"))
				{
					holder.opear.setText("交易成功 ");
				}else if(stu.equals("W"))
				{
					holder.opear.setText(Html.fromHtml("<font color=\"#FF8C00\">"+"系统处理中"+"</font>"));
				}else if(stu.equals("N"))
				{
					holder.opear.setText(Html.fromHtml("<font color=\"#FF0000\">"+"交易失败"+"</font>"));
				}else{
					holder.opear.setText("");
				}
			
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		return convertView;
	}

	private class ViewHolder {

		TextView top;

		TextView title;

		TextView price;

		TextView time;
		
		TextView opear;

	}

}
