/*
 * Binds activity detail entries to list rows with a picture, a title line and an HTML
 * participant-count line. f_type chooses how the count is worded: type 1 shows f_count directly,
 * and type 2 passes the car series and count through SaleParameter.getPerson and shows its result.
 * Picture size comes once from the constructor width.
 */
package com.my.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.myImageSDCardCache;
import com.my.parameter.SaleParameter;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityReviewDetailActdataAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mlist;
	private ViewHolder holder;
	private LinearLayout.LayoutParams piclp;

	public ActivityReviewDetailActdataAdapter(Context c,
			ArrayList<HashMap<String, String>> list, int width) {
		this.mlist = list;
		this.mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		piclp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Integer steps: width 720 gives 720 / 5 = 144, times 2 = 288 wide, and 288 / 3 = 96,
		// times 2 = 192 high.
		piclp.width = width / 5 * 2;
		piclp.height = piclp.width / 3 * 2;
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
					R.layout.sale_activityreviewdetail_actdata_list, null);

			holder = new ViewHolder();
			holder.pic = (ImageView) convertView
					.findViewById(R.id.sale_activityreviewdetail_actdata_list_pic);
			holder.pic.setLayoutParams(piclp);
			holder.content1 = (TextView) convertView
					.findViewById(R.id.sale_activityreviewdetail_actdata_list_content1);
			holder.content2 = (TextView) convertView
					.findViewById(R.id.sale_activityreviewdetail_actdata_list_content2);
			convertView.setTag(holder);

		}

		if (position < mlist.size()) {

			HashMap<String, String> map = mlist.get(position);

			if (map.get("PicUrl") != null && map.get("PicUrl").length() > 0) {
				myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(
						map.get("PicUrl"), holder.pic);
				holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				// Clearing the bitmap stops a recycled row from showing the previous entry's
				// picture when this one has no PicUrl.
				holder.pic.setImageBitmap(null);
			}
			String content1 = "";
			String content2 = "";

			if (map.get("Title") != null) {
				content1 += map.get("Title");
			}

			// f_type is trimmed before comparing, so " 1 " counts as type 1. Any other type, or a
			// count that is missing, empty or not above zero, leaves the second line empty.
			if (map.get("f_type") != null
					&& map.get("f_type").trim().equals("1")) {
				if (map.get("f_count") != null
						&& map.get("f_count").length() > 0
						&& Integer.parseInt(map.get("f_count")) > 0) {
					content2 += "<font color=\"#FF0000\">"
							+ map.get("f_count") + "</font>人已报名";
				}
			} else if (map.get("f_type") != null
					&& map.get("f_type").trim().equals("2")) {
				if (map.get("f_count") != null
						&& map.get("f_count").length() > 0
						&& Integer.parseInt(map.get("f_count")) > 0) {
					// When f_count equals CarSeriesID, "0" is passed to getPerson in its place;
					// for example, CarSeriesID 12 with f_count 12 sends 12 and 0.
					content2 += "<font color=\"#FF0000\">"
							+ SaleParameter.getPerson(

							map.get("CarSeriesID"),
									map.get("f_count").equals(
											map.get("CarSeriesID")) ? "0" : map
									.get("f_count")) + "</font>人已加入砍价团";
				}
			}

			// Both lines are always set, so empty strings clear text from a recycled row.
			holder.content1.setText(content1);
			holder.content2.setText(Html.fromHtml(content2));

		}
		return convertView;
	}

	private class ViewHolder {

		ImageView pic;

		TextView content1;

		TextView content2;

	}

}
