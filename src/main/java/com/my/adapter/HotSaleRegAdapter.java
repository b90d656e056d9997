/*
 * Binds a list of maps to rows of a two-text layout, each showing its name and, when it opens a
 * new group, a head above it. The group is pidName, or letter when there is no pidName, and is
 * compared with the previous row's, so the list's order decides where heads appear. The list is
 * held rather than copied, so a caller that changes it must call notifyDataSetChanged.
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

/**
 * The car picker of HotSaleRegActivity (and, as PrivateSaleDetailAdapter, of PrivateSaleDetailActivity): brand rows (grouped under their letter) or model rows (grouped under
 * their brand, pidName). A group's head shows on its first row only, so rows must come ordered by group.
 */
public class HotSaleRegAdapter extends BaseAdapter {
	/**
	 * The caller's own list.
	 */
	private ArrayList<HashMap<String, String>> mlist;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder holder;

	public HotSaleRegAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.mlist = list;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Every row reports id 0.
		return 0;
	}

	//分组:车型按品牌(pidName)，品牌按字母
	private String getGroup(HashMap<String, String> map) {
		// A present but empty pidName wins over letter and yields "", which shows no head.
		return map.get("pidName") != null ? map.get("pidName") : map.get("letter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.sale_hotsalereg_selectlist, null);
			holder = new ViewHolder();
			holder.head = (TextView) convertView.findViewById(R.id.sale_hotsalereg_selectlist_head);
			holder.content = (TextView) convertView.findViewById(R.id.sale_hotsalereg_selectlist_content);
			convertView.setTag(holder);
		}

		if (position < mlist.size()) {
			HashMap<String, String> map = mlist.get(position);
			String group = getGroup(map);
			// Groups A, A, B give heads on rows 0 and 2 only.
			if (group != null && group.length() > 0
					&& (position == 0 || !group.equals(getGroup(mlist.get(position - 1))))) {
				holder.head.setVisibility(View.VISIBLE);
				holder.head.setText(group);
			} else {
				// Hiding is needed because a recycled row may still show a head from an earlier
				// position.
				holder.head.setVisibility(View.GONE);
			}
			holder.content.setText(map.get("name"));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView head;
		TextView content;
	}
}
