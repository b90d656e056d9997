/*
 * Backs a searchable selection list for sale reminders, grouped by letter. Each row is a string
 * map of one of two kinds: area rows that carry "AreaID", and other rows keyed by "id". getFilter
 * builds a Filter that narrows allList into mlist, and getCount, getItem, getView and
 * getPositionBySidebar all read mlist. setSelect toggles a row in the static key and remindList
 * pair, which every instance shares, and getView marks a row selected when its key is present.
 * setList swaps the data, restores the selections and reruns the filter with no constraint; it
 * uses the filter field, so getFilter must have run first.
 */
package com.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.myImageSDCardCache;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SaleRemindSearchAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Rows currently shown. The filter's publishResults replaces this list, while allList keeps
	 * the unfiltered source.
	 */
	private ArrayList<HashMap<String, String>> mlist;
	private LayoutInflater mInflater;
	/**
	 * Holds the views of the row most recently bound by getView, so it is only meaningful within
	 * one getView call.
	 */
	private ViewHolder holder;
	private Filter filter;
	private ArrayList<HashMap<String, String>> allList;

	/**
	 * Static, so selections persist across adapter instances. Kept parallel to key: remindList
	 * entry i is the row whose AreaID or id is key entry i, and setSelect removes both at the same
	 * index.
	 */
	public static ArrayList<HashMap<String, String>> remindList = new ArrayList<HashMap<String, String>>();
	public static ArrayList<String> key = new ArrayList<String>();

	public SaleRemindSearchAdapter(Context c,
			ArrayList<HashMap<String, String>> list) {
		this.allList = list;
		this.mlist = list;
		mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Both selection lists are cleared and refilled from the arguments, which must be parallel in
	 * the same way. Filtering with null copies every row of allList into mlist. Filter runs
	 * performFiltering off the UI thread and publishResults on it, so mlist changes only later.
	 */
	public void setList(ArrayList<HashMap<String, String>> list,
			ArrayList<HashMap<String, String>> remindlist,
			ArrayList<String> keylist) {
		allList = list;
		mlist = list;
		remindList.clear();
		key.clear();
		remindList.addAll(remindlist);
		key.addAll(keylist);
		filter.filter(null);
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

	/**
	 * Returns the index of the first shown row whose "letter" or "parantName" starts with the
	 * given letter. It returns -1 for no match or for a null or empty list. Example: rows with
	 * letters A, A, B and the letter "B" give 2.
	 */
	public int getPositionBySidebar(String letter) {
		if (mlist != null && !mlist.isEmpty()) {
			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).get("letter") != null
						&& mlist.get(i).get("letter").startsWith(letter)) {
					return i;
				} else if (mlist.get(i).get("parantName") != null
						&& mlist.get(i).get("parantName").startsWith(letter)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}

	}

	/**
	 * Toggles selection of the row at position; the key is AreaID when present, otherwise id.
	 * Example: key holds ["7"] and the row's AreaID is "7", so index 0 is removed from both lists,
	 * and a second call adds the row back at the end. Positions outside the shown rows are
	 * ignored, and exceptions are printed and swallowed.
	 */
	public void setSelect(int position) {
		try {
			if (position >= 0 && position < mlist.size()) {
				HashMap<String, String> map = mlist.get(position);
				if (map.get("AreaID") != null) {
					if (key.contains(map.get("AreaID"))) {
						int site = key.indexOf(map.get("AreaID"));
						remindList.remove(site);
						key.remove(site);
					} else {
						key.add(map.get("AreaID"));
						remindList.add(map);
					}
				} else {
					if (key.contains(map.get("id"))) {
						int site = key.indexOf(map.get("id"));
						remindList.remove(site);
						key.remove(site);
					} else {
						key.add(map.get("id"));
						remindList.add(map);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<String> getKey() {
		return key;
	}

	public ArrayList<HashMap<String, String>> getRemindList() {
		return remindList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.sale_remind_submit_search_list, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView
					.findViewById(R.id.sale_remind_submit_search_list_letter);
			holder.content = (TextView) convertView
					.findViewById(R.id.sale_remind_submit_search_list_content);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.sale_remind_submit_search_list_logo);
			holder.select = (ImageView) convertView
					.findViewById(R.id.sale_remind_submit_search_list_select);
			convertView.setTag(holder);
		}
		// The group header shows only on the first row of a run with the same header value. Later
		// rows use INVISIBLE, so they keep the header's space and stay aligned.
		if (position < mlist.size()) {
			HashMap<String, String> map = mlist.get(position);
			// Area rows take their header from parantName and their text from AreaName, and hide
			// the logo.
			if (map.get("AreaID") != null) {
				holder.letter.setText(map.get("parantName"));
				if (position > 0) {
					if (map.get("parantName").equals(
							mlist.get(position - 1).get("parantName"))) {
						holder.letter.setVisibility(View.INVISIBLE);
					} else {
						holder.letter.setVisibility(View.VISIBLE);
					}
				} else {
					holder.letter.setVisibility(View.VISIBLE);
				}
				holder.content.setText(map.get("AreaName"));
				holder.logo.setVisibility(View.GONE);
				if (key.contains(map.get("AreaID"))) {
					holder.select.setSelected(true);
				} else {
					holder.select.setSelected(false);
				}
			} else {
				holder.letter.setText(map.get("letter"));
				if (position > 0) {
					if (map.get("letter").equals(
							mlist.get(position - 1).get("letter"))) {
						holder.letter.setVisibility(View.INVISIBLE);
					} else {
						holder.letter.setVisibility(View.VISIBLE);
					}
				} else {
					holder.letter.setVisibility(View.VISIBLE);
				}
				holder.content.setText(map.get("name"));
				holder.logo.setVisibility(View.VISIBLE);
				// Rows without an id clear the image, so a recycled view does not keep the
				// previous row's logo.
				if (map.get("id") != null && map.get("id").length()>0) {
					myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(
							"http://img.carsite.example/logo/"
									+ map.get("id") + ".jpg",
							holder.logo);
				}else {
					holder.logo.setImageBitmap(null);
				}
				if (key.contains(map.get("id"))) {
					holder.select.setSelected(true);
				} else {
					holder.select.setSelected(false);
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView letter;
		TextView content;
		ImageView logo;
		ImageView select;
	}

	/**
	 * Created once and cached; setList relies on this same instance.
	 */
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
					if (allList != null && allList.size() > 0) {
						for (HashMap<String, String> map : allList) {
							if (constraint == null) {
								result.add(map);
							} else if (map.get("jc") != null
									&& map.get("jc")
											.contains(
													constraint.toString()
															.trim()
															.toUpperCase())) {
								result.add(map);
							} else if (map.get("AreaName") != null
									&& map.get("AreaName").contains(
											constraint.toString().trim())) {
								result.add(map);
							} else if (map.get("letter") != null
									&& map.get("letter")
											.contains(
													constraint.toString()
															.trim()
															.toUpperCase())) {
								result.add(map);
							} else if (map.get("name") != null
									&& map.get("name").contains(
											constraint.toString().trim())) {
								result.add(map);
							}
						}
					}
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// An empty result calls notifyDataSetInvalidated instead of
					// notifyDataSetChanged.
					mlist = (ArrayList<HashMap<String, String>>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
