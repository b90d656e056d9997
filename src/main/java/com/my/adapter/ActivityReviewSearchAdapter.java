/*
 * Binds search results of four kinds to list rows, each kind recognised by the first key present
 * in the record: Title, AreaName, BrandName or RegTime, tried in that order. Title rows show the
 * key in red with an optional review count. Area and brand rows are grouped under the first
 * character of Prefix, shown in grey only where it differs from the previous row, and date rows
 * hide the key column.
 */
package com.my.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityReviewSearchAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mlist;
	private ViewHolder holder;

	public ActivityReviewSearchAdapter(Context c,
			ArrayList<HashMap<String, String>> list) {
		this.mlist = list;
		this.mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			convertView = mInflater.inflate(
					R.layout.sale_activityreview_search_list, null);

			holder = new ViewHolder();
			holder.key = (TextView) convertView
					.findViewById(R.id.sale_activityreview_search_list_key);
			holder.content1 = (TextView) convertView
					.findViewById(R.id.sale_activityreview_search_list_content1);
			holder.content2 = (TextView) convertView
					.findViewById(R.id.sale_activityreview_search_list_content2);
			convertView.setTag(holder);

		}

		if (position < mlist.size()) {

			HashMap<String, String> map = mlist.get(position);

			if (map.get("Title") != null) {
				holder.key.setVisibility(View.VISIBLE);
				holder.key.setText(Html.fromHtml("<font color=\"#FF0000\">"
						+ map.get("Title") + "</font>"));
				// content1 is cleared because a recycled row may still hold an area or brand name.
				holder.content1.setText(null);
				if (map.get("Num") != null && map.get("Num").length() > 0) {
					holder.content2.setVisibility(View.VISIBLE);
					holder.content2.setText("共" + map.get("Num") + "场回顾");
				} else
					holder.content2.setVisibility(View.GONE);
			} else if (map.get("AreaName") != null) {
				holder.key.setVisibility(View.VISIBLE);
				// The inner if/else pairs with the comparison. The outer else-if runs only when
				// position is 0 or either Prefix is missing, and then shows the current Prefix's
				// first character if it has one.
				if (position > 0 && map.get("Prefix") != null
						&& mlist.get(position - 1).get("Prefix") != null)
					if (map.get("Prefix").substring(0, 1)
							.equals(mlist.get(position - 1).get("Prefix")
									.substring(0, 1)))
						holder.key.setText(null);
					else
						holder.key.setText(Html
								.fromHtml("<font color=\"#808080\">"
										+ map.get("Prefix").substring(0, 1)
										+ "</font>"));
				else if (map.get("Prefix") != null)
					holder.key.setText(Html
							.fromHtml("<font color=\"#808080\">"
									+ map.get("Prefix").substring(0, 1)
									+ "</font>"));

				holder.content1.setText(map.get("AreaName"));

				holder.content2.setVisibility(View.VISIBLE);
				// Unlike Title rows, Num is not checked, so a missing value is concatenated as the
				// text null.
				holder.content2.setText("共" + map.get("Num") + "场回顾");
			} else if (map.get("BrandName") != null) {
				holder.key.setVisibility(View.VISIBLE);
				// Same grouping rule as for areas, applied to brand rows.
				if (position > 0 && map.get("Prefix") != null
						&& mlist.get(position - 1).get("Prefix") != null)
					if (map.get("Prefix").substring(0, 1)
							.equals(mlist.get(position - 1).get("Prefix")
									.substring(0, 1)))
						holder.key.setText(null);
					else
						holder.key.setText(Html
								.fromHtml("<font color=\"#808080\">"
										+ map.get("Prefix").substring(0, 1)
										+ "</font>"));
				else if (map.get("Prefix") != null)
					holder.key.setText(Html
							.fromHtml("<font color=\"#808080\">"
									+ map.get("Prefix").substring(0, 1)
									+ "</font>"));

				holder.content1.setText(map.get("BrandName"));

				holder.content2.setVisibility(View.VISIBLE);
				holder.content2.setText("共" + map.get("Num") + "场回顾");
			} else if (map.get("RegTime") != null) {
				holder.key.setVisibility(View.GONE);
				holder.content1.setText(map.get("RegTime"));
				holder.content2.setVisibility(View.VISIBLE);
				holder.content2.setText("共" + map.get("Num") + "场回顾");
			}
		}
		return convertView;
	}

	private class ViewHolder {

		TextView key;

		TextView content1;

		TextView content2;

	}

}
