/*
 * Binds activity review records to full-width picture cards with a caption strip at the bottom of
 * each card. The caption's first line is HTML assembled from the date, period and deal count, and
 * the second is the title. Rows are read from mlist, a snapshot of source retaken in
 * notifyDataSetChanged, and setBusy(true) stops image cache lookups so rows show the placeholder.
 */
package com.my.adapter;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.datetime;
import com.file.myImageSDCardCache;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ActivityReviewAdapter1 extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mlist, source;
	private ViewHolder holder;
	private FrameLayout.LayoutParams piclp;
	private FrameLayout.LayoutParams contentlp;
	private boolean isbusy = false;

	public ActivityReviewAdapter1(Context c,
			ArrayList<HashMap<String, String>> list, int width) {
		this.source = list;
		this.mlist = new ArrayList<HashMap<String, String>>(list);
		this.mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		piclp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Picture height is half of width plus 15, and the caption strip a quarter, pinned to the
		// bottom: width 720 gives 735 / 2 = 367 for the picture and 735 / 4 = 183 for the strip.
		piclp.height = (width + 15) / 2;
		contentlp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		contentlp.height = (width + 15) / 4;
		contentlp.gravity = Gravity.BOTTOM;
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

	public void setBusy(boolean b) {
		isbusy = b;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			convertView = mInflater.inflate(
					R.layout.sale_activityreview_list1, null);

			holder = new ViewHolder();
			holder.pic = (ImageView) convertView
					.findViewById(R.id.sale_activityreview_list1_pic);
			holder.pic.setLayoutParams(piclp);
			holder.contentLinear = (LinearLayout) convertView
					.findViewById(R.id.sale_activityreview_list1_contentLinear);
			// The params are applied only on inflation; recycled rows keep them, so a different
			// width needs a new adapter.
			holder.contentLinear.setLayoutParams(contentlp);
			holder.content1 = (TextView) convertView
					.findViewById(R.id.sale_activityreview_list1_content1);
			holder.content2 = (TextView) convertView
					.findViewById(R.id.sale_activityreview_list1_content2);
			convertView.setTag(holder);

		}

		if (position < mlist.size()) {

			HashMap<String, String> map = mlist.get(position);

			// Busy or an empty PicUrl gives the placeholder, which also overwrites a picture left
			// by a recycled row.
			if (!isbusy && map.get("PicUrl") != null
					&& map.get("PicUrl").length() > 0) {
				myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(
						map.get("PicUrl"), holder.pic);
				holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				holder.pic.setImageResource(R.drawable.trinea);
			}
			// 日期、第几场、成交台数
			String text = "";
			if (map.get("ActivityTime") != null) {
				Date dt = datetime.turnStringToDate(map.get("ActivityTime"));
				if (dt != null)
					text += datetime.getDateTimeStringYMD(dt);
			}

			// WhichPeriod and Number must parse as ints when non-empty. Each is added only when
			// above zero, wrapped in a yellow font tag that Html.fromHtml turns into colored text,
			// with fixed spaces between parts.
			if (map.get("WhichPeriod") != null
					&& map.get("WhichPeriod").length() > 0
					&& Integer.parseInt(map.get("WhichPeriod")) > 0)
				text += "        全国第<font color=\"#FFFF00\">"
						+ map.get("WhichPeriod") + "</font>场";

			if (map.get("Number") != null && map.get("Number").length() > 0
					&& Integer.parseInt(map.get("Number")) > 0)
				text += "        成交<font color=\"#FFFF00\">"
						+ map.get("Number") + "</font>台";

			holder.content1.setText(Html.fromHtml(text));
			// 名称
			holder.content2.setText(map.get("Title"));
		}
		return convertView;
	}

	private class ViewHolder {

		ImageView pic;

		LinearLayout contentLinear;

		TextView content1;

		TextView content2;

	}

}
