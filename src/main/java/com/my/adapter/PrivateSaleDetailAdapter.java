package com.my.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The car picker of PrivateSaleDetailActivity: the same rows as HotSaleRegAdapter's.
 */
public class PrivateSaleDetailAdapter extends HotSaleRegAdapter {

	public PrivateSaleDetailAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}
}
