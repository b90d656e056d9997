/*
 * Adapter for one column of the two-level picker. Each row shows an entry's name in a fixed color
 * and background, with one row marked selected and an optional image shared by all rows.
 */
package com.my.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomDoublelistAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> mlist;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * Index of the highlighted row; -1 highlights none.
	 */
	private int selectPostion = -1;
	private int textcolor, textBackground;
	/**
	 * True shows the row image. False makes it INVISIBLE, so the text keeps the same position.
	 */
	private boolean isshow = false;

	public CustomDoublelistAdapter(Context c,
			ArrayList<HashMap<String, String>> list, int textcolor,
			int textBackground, boolean isshow) {
		mlist = list;
		mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textcolor = textcolor;
		this.textBackground = textBackground;
		this.isshow = isshow;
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
	 * Redraws every row, so the old selection is cleared and the new one set. A position beyond
	 * the list matches no row.
	 */
	public void setSelectItem(int postion) {
		this.selectPostion = postion;
		notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.custom_doublelist_list, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView
					.findViewById(R.id.custom_doublelist_list_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.custom_doublelist_list_image);

			convertView.setTag(holder);
		}
		// Text, colors and selected state are reset for every row, so recycled views never carry
		// over a previous row's highlight.
		HashMap<String, String> map = mlist.get(position);
		if (map != null) {
			holder.tv.setText(map.get(CustomDoublelist.ADDRESS_NAME));
			holder.tv.setTextColor(textcolor);
			holder.tv.setBackgroundResource(textBackground);

			if (selectPostion == position) {
				holder.tv.setSelected(true);
			} else {
				holder.tv.setSelected(false);
			}
			if (isshow) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv;
		ImageView image;
	}
}
