package com.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.file.datetime;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Message rows: Title, Remark and RegTime. An unread message (Sts "N") shows its title in red.
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mlist, source;
	private ViewHolder holder;

	public MessageAdapter(Context c, ArrayList<HashMap<String, String>> list) {
		this.source = list;
		this.mlist = new ArrayList<HashMap<String, String>>(list);
		this.mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.message_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.message_list_title);
			holder.remark = (TextView) convertView.findViewById(R.id.message_list_remark);
			holder.time = (TextView) convertView.findViewById(R.id.message_list_time);
			convertView.setTag(holder);
		}

		if (position < mlist.size()) {
			HashMap<String, String> map = mlist.get(position);
			holder.title.setText(map.get("Title"));
			// Both colours are set because rows are recycled.
			if ("N".equals(map.get("Sts"))) {
				holder.title.setTextColor(mContext.getResources().getColorStateList(R.color.red));
			} else {
				holder.title.setTextColor(mContext.getResources().getColorStateList(R.color.black));
			}
			holder.remark.setText(map.get("Remark"));
			// An unreadable date is shown as the server sent it.
			Date dt = datetime.turnStringToDate(map.get("RegTime"));
			holder.time.setText(dt != null ? datetime.getDateTimeString(dt) : map.get("RegTime"));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView remark;
		TextView time;
	}
}
