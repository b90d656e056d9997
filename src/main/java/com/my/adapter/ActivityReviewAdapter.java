/*
 * Binds activity review records, each a string map, to list rows with a picture, an optional
 * period line, title, sales title, date and number. The picture size is fixed once in the
 * constructor from the width passed in, and every new row gets those layout params. While
 * setBusy(true) is in effect the image cache is not queried and rows show the placeholder
 * drawable, so the caller can toggle loading without touching the rows.
 */
package com.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.datetime;
import com.file.myImageSDCardCache;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActivityReviewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mlist;
	private ViewHolder holder;
	/**
	 * Shared by every row's picture view, and computed once from the constructor's width.
	 */
	private LinearLayout.LayoutParams piclp;
	private boolean isbusy = false;

	public ActivityReviewAdapter(Context c,
			ArrayList<HashMap<String, String>> list, int width) {
		this.mlist = list;
		this.mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		piclp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Integer division runs left to right: width 720 gives 720 / 7 = 102, times 3 = 306 pixels
		// wide, and a height of 306 / 2 = 153.
		piclp.width = width / 7 * 3;
		piclp.height = piclp.width / 2;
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

	public void setBusy(boolean b) {
		isbusy = b;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			convertView = mInflater.inflate(R.layout.sale_activityreview_list,
					null);

			holder = new ViewHolder();
			holder.pic = (ImageView) convertView
					.findViewById(R.id.sale_activityreview_list_pic);
			holder.pic.setLayoutParams(piclp);
			holder.whichPeriod = (TextView) convertView
					.findViewById(R.id.sale_activityreview_list_whichperiod);
			holder.title = (TextView) convertView
					.findViewById(R.id.sale_activityreview_list_title);
			holder.SalesTitle = (TextView) convertView
					.findViewById(R.id.sale_activityreview_list_saleTitle);
			holder.time = (TextView) convertView
					.findViewById(R.id.sale_activityreview_list_time);
			holder.number = (TextView) convertView
					.findViewById(R.id.sale_activityreview_list_number);
			convertView.setTag(holder);

		}

		if (position < mlist.size()) {

			HashMap<String, String> map = mlist.get(position);

			// The image is fetched through the SD-card cache only when not busy and PicUrl is
			// non-empty. Otherwise the placeholder replaces any picture left on a recycled view.
			if (!isbusy && map.get("PicUrl") != null
					&& map.get("PicUrl").length() > 0) {
				myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(
						map.get("PicUrl"), holder.pic);
				holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				holder.pic.setImageResource(R.drawable.trinea);
			}

			// WhichPeriod must parse as an int when present and non-empty. Values of zero or less
			// hide the line just as a missing value does, so "3" shows the line with 3 and "0"
			// shows nothing.
			if (map.get("WhichPeriod") != null
					&& map.get("WhichPeriod").length() > 0) {
				if (Integer.parseInt(map.get("WhichPeriod")) > 0) {
					holder.whichPeriod.setVisibility(View.VISIBLE);
					holder.whichPeriod.setText("全国第"
							+ map.get("WhichPeriod") + "场");
				} else
					holder.whichPeriod.setVisibility(View.GONE);
			} else
				holder.whichPeriod.setVisibility(View.GONE);

			holder.title.setText(map.get("Title"));

			holder.SalesTitle.setText(map.get("SalesTitle"));

			// The date line is hidden both when ActivityTime is absent and when turnStringToDate
			// returns null for it.
			if (map.get("ActivityTime") != null) {
				Date dt = datetime.turnStringToDate(map.get("ActivityTime"));
				if (dt != null) {
					holder.time.setVisibility(View.VISIBLE);
					holder.time.setText(datetime.getDateTimeStringYMD(dt));
				} else
					holder.time.setVisibility(View.GONE);
			} else
				holder.time.setVisibility(View.GONE);

			holder.number.setText(map.get("Number"));
		}
		return convertView;
	}

	private class ViewHolder {

		ImageView pic;

		TextView whichPeriod;

		TextView title;

		TextView SalesTitle;

		TextView time;

		TextView number;

	}

}
