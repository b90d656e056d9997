/*
 * Shows a list of plain strings as selectable tabs, drawing the item at selectPosition highlighted
 * and the rest plain. setSelect stores a new index and redraws; it leaves the list itself
 * untouched.
 */
package com.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;

public class BargainNameAdapter extends BaseAdapter {
	 private ArrayList<String> mlist;
	 private Context mContext;
     private LayoutInflater mInflater;
     private ViewHolder holder;
     /**
      * Starts at 0, so the first item is highlighted until setSelect is called. An index outside
      * the list highlights nothing.
      */
     private int selectPosition=0;
     private class ViewHolder {
        	LinearLayout layout;
        	TextView name;     	
        } 
     
	public BargainNameAdapter(Context context,ArrayList<String> list ) {
		// Held by reference, so caller edits to the list appear after the next refresh.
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
	
	public void setSelect(int position){
		selectPosition=position; 
		notifyDataSetChanged();	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView != null) {
        	holder = (ViewHolder) convertView.getTag();           	            
        } else {	
        	convertView = mInflater.inflate(R.layout.sale_bargain_namelist, null);	
            holder = new ViewHolder();           
            
            holder.layout=(LinearLayout) convertView.findViewById(R.id.sale_bargain_namelist_linear);
            holder.name=(TextView) convertView.findViewById(R.id.sale_bargain_namelist_name);
        
            convertView.setTag(holder);         
        }	
		
        if (position < mlist.size()) {
            // Both branches set the background and the text color because a recycled view may have
            // been the highlighted one.
            if(selectPosition==position)   {
            	holder.layout.setBackgroundResource(R.drawable.button_normal);
            	holder.name.setTextColor(mContext.getResources().getColorStateList(R.color.white));
        	}
        	else
        	{
        		holder.layout.setBackgroundResource(R.drawable.textview_normal);
        		holder.name.setTextColor(mContext.getResources().getColorStateList(R.color.red2));
        	}
            	
        	// The text is set after the colors on every bind, whether or not the row is selected.
        	holder.name.setText(mlist.get(position));
            
        }    
        
		return convertView;
	}
}
