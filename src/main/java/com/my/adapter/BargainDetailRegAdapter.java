/*
 * Binds a flat list of row maps to a list where each row is either a plain text line or a priced
 * item under a group heading. Rows holding a buystyle value show only that text. Other rows show
 * their name and price, and a heading with pidName appears on the first row of each run of equal
 * pidName values, so same-group rows must sit next to each other in the list.
 */
package com.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.file.MyString;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BargainDetailRegAdapter extends BaseAdapter {
	 private ArrayList<HashMap<String, String>> mlist;
	 private Context mContext;
     private LayoutInflater mInflater;
     private ViewHolder holder;

     private class ViewHolder {
    	 	TextView head;
    	 	TextView price;
        	TextView content;
        	       	
        } 

	public BargainDetailRegAdapter(Context context,ArrayList<HashMap<String, String>> list ) {
		// The list is kept by reference, so changes the caller makes to it show after the next
		// notifyDataSetChanged.
		this.mlist = list;
		mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView != null) {
        	holder = (ViewHolder) convertView.getTag();           	            
        } else {	
        	convertView = mInflater.inflate(R.layout.sale_bargain_detail_reg_list, null);	
            holder = new ViewHolder();           
            
            holder.head=(TextView) convertView.findViewById(R.id.sale_bargain_detail_reg_list_head);
            holder.price=(TextView) convertView.findViewById(R.id.sale_bargain_detail_reg_list_price);
        	holder.content=(TextView) convertView.findViewById(R.id.sale_bargain_detail_reg_list_content);
            
            convertView.setTag(holder);         
        }	
		
        if (position < mlist.size()) {
        	HashMap<String, String> map = mlist.get(position);
            
        	// Any non-null buystyle, even an empty one, selects the text-only form and hides the
        	// heading and price views.
        	if(map.get("buystyle")!=null){
        		holder.head.setVisibility(View.GONE);
        		holder.price.setVisibility(View.GONE);
        		holder.content.setVisibility(View.VISIBLE);
        		holder.content.setText(map.get("buystyle"));
        	}else{
        		holder.price.setVisibility(View.VISIBLE);
        		holder.content.setVisibility(View.VISIBLE);
        		holder.content.setText(map.get("name"));
            	
        		// A heading is shown when the row is first or its pidName differs from the row
        		// above; for pidName values A, A, B, headings appear on rows 0 and 2. A row above
        		// with no pidName also counts as a change.
        		if(position==0||!map.get("pidName").equals(mlist.get(position-1).get("pidName"))) {
        			holder.head.setVisibility(View.VISIBLE);
            		holder.head.setText(map.get("pidName"));	
            	}else {
            		holder.head.setVisibility(View.GONE);
            	}
            	
        		// A missing price clears the text so a recycled row does not keep an old value.
        		if(map.get("price")!=null)
            		holder.price.setText(MyString.number2Wang(map.get("price")));   
            	else 
            		holder.price.setText("");   
        	}

        }    
        
		return convertView;
	}
}
