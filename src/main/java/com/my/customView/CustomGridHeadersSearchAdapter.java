/*
 * Adapter for the sticky-header grid that shows each entry's AreaName and groups entries under
 * headers keyed by parantPosition. It keeps two references: allList, the full data, and list, what
 * the grid shows. Both start as the caller's own list object, and only the filter replaces list
 * with a new result list. getFilter creates one Filter on first use and reuses it. That Filter
 * matches entries by jc prefix or AreaName substring and publishes the matches back into list.
 */
package com.my.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomGridHeadersSearchAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	// 数据源对象
	private ArrayList<HashMap<String, String>> allList;	// 总数据源
	private ArrayList<HashMap<String, String>> list; 	// 显示的数据源
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared across getView calls; it holds only the holder of the view being bound in the current
	 * call.
	 */
	private ViewHolder holder;
	private HeaderViewHolder headHolder;
	private Filter filter;

	public CustomGridHeadersSearchAdapter(Context c, ArrayList<HashMap<String, String>> list) {
		allList = list;
		this.list = list;
		mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the displayed list, so they shift whenever the filter replaces
		// list.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.custom_gridheaderssearch_list, viewgroup, false);
			holder = new ViewHolder();
			holder.tv = (TextView) view.findViewById(R.id.custom_gridheaderssearch_list_text);
			view.setTag(holder);
		}
		
		// A null entry leaves a recycled view showing the text it had before.
		if (list.get(position) != null) {
			
			holder.tv.setText(list.get(position).get("AreaName"));
		}
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		// Entries with the same parantPosition share a header. The value must parse as an int, or
		// Integer.parseInt throws NumberFormatException.
		return Integer.parseInt(list.get(position).get("parantPosition"));
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView != null){
			headHolder = (HeaderViewHolder) convertView.getTag();
		}else {
			convertView = mInflater.inflate(R.layout.custom_gridheaderssearch_header, parent, false);
			headHolder = new HeaderViewHolder();
			headHolder.htv = (TextView) convertView.findViewById(R.id.custom_gridheaderssearch_header_text);
			convertView.setTag(headHolder);
		}
		if (list.get(position) != null) {
			// The label comes from the parantName of the entry at this position, so every entry of
			// a group needs the same parantName.
			headHolder.htv.setText(list.get(position).get("parantName"));
		}
		return convertView;
	}
	
	public Filter getFilter(){
		if (filter == null) {
			filter = new Filter() {
				
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Filter calls publishResults on the UI thread, so the grid's next redraw
					// reads the new list.
					list = (ArrayList<HashMap<String, String>>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					}else {
						// An empty result invalidates the data instead of notifying a change, and
						// list is now empty.
						notifyDataSetInvalidated();
					}
				}
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
					if (allList != null && allList.size() > 0) {
						// The order of allList is kept, so entries of one group stay next to each
						// other in the result.
						for (final HashMap<String, String> map : allList) {
							// A null constraint keeps every entry.
							if (constraint == null) {
								result.add(map);
							}else if (map.get("jc").startsWith(constraint.toString().trim().toUpperCase())) {
								result.add(map);
							}else if (map.get("AreaName").contains(constraint.toString().trim())) {
								result.add(map);
							}
						}
					}
					results.values = result;
					results.count = result.size();
					return results;
				}
			};
		}
		return filter;
	}
	
	/**
	 * View holder for the header views.
	 */
	private class HeaderViewHolder {
		public TextView htv;
	}
	
	private class ViewHolder {
		TextView tv;
	}
}
