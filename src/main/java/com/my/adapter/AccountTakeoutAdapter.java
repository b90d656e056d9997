/*
 * Binds payout account records, each a string map, to list rows with a type icon, the TrueName
 * text and an account line. Views are inflated once per row and found again through the ViewHolder
 * set as the view tag.
 */
package com.my.adapter;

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

public class AccountTakeoutAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<HashMap<String, String>> mlist;
	private ViewHolder holder;

	public AccountTakeoutAdapter(Context c,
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

		// A recycled row already holds its ViewHolder in the tag, so only new rows pay for
		// inflation and the three findViewById calls.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			convertView = mInflater.inflate(R.layout.accounttakeout_list, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.accounttakeout_list_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.accounttakeout_list_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.accounttakeout_list_content);
			convertView.setTag(holder);

		}

		// Positions at or past mlist.size() return the row unchanged, with whatever a recycled
		// view last showed.
		if (position < mlist.size()) {

			HashMap<String, String> map = mlist.get(position);

			// TypeID must be present, since equals is called on it directly. "0" shows the bank
			// name followed by the account number, and "1" and any other value show the account
			// number alone, with the other value's own icon.
			if (map.get("TypeID").equals("0")) {
				holder.image.setImageResource(R.drawable.logo_card_yellow);
				// With TypeID 0, BankName and AccountNo are joined with no separator, and a
				// missing key appears as the text null in the string.
				holder.content.setText(map.get("BankName") + map.get("AccountNo"));
			} else if (map.get("TypeID").equals("1")) {
				holder.image.setImageResource(R.drawable.logo_zfb_yellow);
				holder.content.setText(map.get("AccountNo"));
			}else {
				holder.image.setImageResource(R.drawable.logo_person);
				holder.content.setText(map.get("AccountNo"));
			}
			// The name line is filled the same way for all three TypeID cases.
			holder.title.setText(map.get("TrueName"));
			
		}
		return convertView;
	}

	private class ViewHolder {

		ImageView image;

		TextView title;

		TextView content;

	}

}
