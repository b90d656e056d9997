/*
 * Shows a two-level picker as two ListViews. The first lists parent entries, and picking one fills
 * the second with the children stored under that entry's id. Colors and backgrounds come from
 * customDoubleList XML attributes read in the constructor. setAdapter supplies the data, builds
 * both adapters and selects the first parent. Choosing a child reports its map through the
 * ICoallBack set with setonClick.
 */
package com.my.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomDoublelist extends LinearLayout {
	private ListView lv1, lv2;
	/**
	 * ads1 holds the parent rows. selectAds is the list behind the child adapter and is refilled
	 * in place from ads2, a map from parent id to child rows.
	 */
	private ArrayList<HashMap<String, String>> ads1, selectAds;
	private HashMap<String, ArrayList<HashMap<String, String>>> ads2;
	private CustomDoublelistAdapter adapter1, adapter2;

	/**
	 * Map keys read from each row: the id links a parent to its children in ads2, and the name is
	 * the displayed text.
	 */
	public final static String ADDRESS_ID = "id";
	public final static String ADDRESS_NAME = "name";

	private int doublelisttextcolor, doublelisttextBackground,
			doublelistBackground;

	public CustomDoublelist(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_doublelist, this,
				true);
		lv1 = (ListView) findViewById(R.id.custom_doublelist_list1);
		lv2 = (ListView) findViewById(R.id.custom_doublelist_list2);

		// Reads the text color (default red), text background and list background attributes. A
		// failure here leaves the remaining fields at 0.
		try {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.customDoubleList);
			doublelisttextcolor = typedArray.getColor(R.styleable.customDoubleList_textColor, context.getResources()
					.getColor(R.color.red));
			doublelisttextBackground = typedArray.getResourceId(R.styleable.customDoubleList_textBackground,
					R.drawable.textview_useby_button);
			doublelistBackground = typedArray.getResourceId(R.styleable.customDoubleList_listBackground,
					R.color.lightblue);
			// 给ListView设置背景色
			lv1.setBackgroundResource(doublelistBackground);
			lv2.setBackgroundResource(doublelistBackground);
			typedArray.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped parent, then reloads the child list with that parent's
				// children.
				adapter1.setSelectItem(position);
				selectAddress1(ads1.get(position).get(ADDRESS_ID));
			}

		});
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reported map is the child at this position in selectAds.
				adapter2.setSelectItem(position);
				if (icallBack != null) {
					icallBack.onSelectAddress(selectAds.get(position));
				}
			}

		});

	}

	/**
	 * Must run before any item taps, because the click handlers use the adapters and lists set
	 * here. The child adapter is given the selectAds list itself, so later changes to it show up
	 * after notification without a new adapter. With a non-empty parent list, row 0 is selected
	 * and its children are loaded; with null or empty data the child list stays empty.
	 */
	public void setAdapter(ArrayList<HashMap<String, String>> address1,
			HashMap<String, ArrayList<HashMap<String, String>>> address2) {
		this.ads1 = address1;
		this.ads2 = address2;

		adapter1 = new CustomDoublelistAdapter(getContext(), address1,
				doublelisttextcolor, doublelisttextBackground, true);
		lv1.setAdapter(adapter1);
		selectAds = new ArrayList<HashMap<String, String>>();
		adapter2 = new CustomDoublelistAdapter(getContext(), selectAds,
				doublelisttextcolor,
				doublelisttextBackground, false);
		lv2.setAdapter(adapter2);
		if (ads1 != null && ads1.size() > 0) {
			adapter1.setSelectItem(0);
			selectAddress1(ads1.get(0).get(ADDRESS_ID));
		}
	}

	/**
	 * Replaces the right list's contents with ads2.get(addressId) and clears its selection. If the
	 * id has no entry, the right list is left empty.
	 */
	public void selectAddress1(String addressId) {
		try {
			// Rows are copied into the same list object because adapter2 keeps a reference to
			// selectAds.
			selectAds.clear();
			if (ads2.get(addressId) != null)
			for (HashMap<String, String> map : ads2.get(addressId)) {
				selectAds.add(map);
			}
			adapter2.setSelectItem(-1);
			adapter2.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until setonClick is called; child taps are ignored until then.
	 */
	ICoallBack icallBack = null;

	public void setonClick(ICoallBack iBack) {
		this.icallBack = iBack;
	}

	public interface ICoallBack {
		public void onSelectAddress(HashMap<String, String> address);
	}
}
