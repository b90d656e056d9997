/*
 * Adapter that shows each map of a fixed list as one text row, built from its BrandName and Title
 * entries.
 */
package com.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class saleRemindActivityAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> mlist;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	public saleRemindActivityAdapter(Context c,
			ArrayList<HashMap<String, String>> list) {
		mlist = list;
		mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the holder stored in the tag of a recycled view; new views are inflated without a
		// parent and then tagged.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.sale_remind_activity_list,
					null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.sale_remind_activity_list_content);
			convertView.setTag(holder);
		}
		if (position < mlist.size()) {
			HashMap<String, String> map = mlist.get(position);
			// Builds "【BrandName】Title", dropping any part whose value is null. With both null the
			// row text is blank, which also clears text left on a recycled view. Example:
			// BrandName "X" and Title "Y" give "【X】Y".
			String content = "";
			if (map.get("BrandName") != null) {
				content += "【" + map.get("BrandName") + "】";
			}
			if (map.get("Title") != null) {
				content += map.get("Title");
			}
			holder.content.setText(content);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView content;
	}

}
