/*
 * Binds one mixed list of brand rows and car series rows, told apart by the dep field. Brand rows
 * show an index letter, a small logo and a name; series rows show a group heading, a larger
 * picture and a name. The single ImageView is resized per row from two shared LayoutParams made in
 * the constructor. The letter and the heading show only where the value changes from the row
 * above, so the list must keep equal letters and equal pidName values next to each other.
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

import com.file.DisplayUtil;
import com.file.myImageSDCardCache;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CarSelectAdapter extends BaseAdapter {
	 private ArrayList<HashMap<String, String>> mlist;
	 private Context mContext;
     private LayoutInflater mInflater;
     private ViewHolder holder;
     private LinearLayout.LayoutParams logolp;  //图标
     private LinearLayout.LayoutParams piclp;  //图片
     
	public CarSelectAdapter(Context context,ArrayList<HashMap<String, String>> list) {
		this.mlist = list;
		mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Both parameter objects are built once and shared by every row. Logos are 40 by 40 and
        // series pictures 90 by 60, each converted by DisplayUtil.dip2px.
        logolp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT);
        logolp.width = DisplayUtil.dip2px(context, 40);
        logolp.height=DisplayUtil.dip2px(context, 40);    
        
        piclp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    			LinearLayout.LayoutParams.WRAP_CONTENT);
        piclp.width = DisplayUtil.dip2px(context, 90);
        piclp.height=DisplayUtil.dip2px(context, 60);
        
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
        	convertView = mInflater.inflate(R.layout.carselect_list, null);	
            holder = new ViewHolder();           
            
            holder.head=(TextView) convertView.findViewById(R.id.carselect_list_head);
            holder.letter=(TextView) convertView.findViewById(R.id.carselect_list_letter);
            
            holder.logo=(ImageView) convertView.findViewById(R.id.carselect_list_logo);
            holder.content=(TextView) convertView.findViewById(R.id.carselect_list_content);
            
            convertView.setTag(holder);         
        }	
		
        if (position < mlist.size()) {
        	HashMap<String, String> map = mlist.get(position);
        	// A brand row hides the heading and a series row hides the letter, so each branch
        	// resets the view that the other kind uses on a recycled row.
        	if(map.get("dep").equals("1")){   //品牌
        		holder.head.setVisibility(View.GONE);
        		// For letters A, A, B, the letter shows on rows 0 and 2. On row 1 it is INVISIBLE,
        		// which keeps its width so the logos stay in line; GONE would drop that space.
        		if(position>0&&map.get("letter").equals(mlist.get(position-1).get("letter"))) {
        			holder.letter.setText(map.get("letter"));	
                	holder.letter.setVisibility(View.INVISIBLE);
                }
                else
                {
                	holder.letter.setText(map.get("letter"));
                	holder.letter.setVisibility(View.VISIBLE);
                }
            	
            	// The layout params are applied again on every bind because a recycled view may
            	// last have held a series row at the larger size.
            	holder.logo.setLayoutParams(logolp);
            	// An empty or missing id clears the image so the picture of an earlier row is not
            	// left in place.
            	if(map.get("id")!=null&&map.get("id").length()>0)
            		myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get("http://img.autoshop.example/logo/"+map.get("id")+".jpg", holder.logo);
            	else 
            		holder.logo.setImageBitmap(null);
            	holder.content.setText(map.get("name"));
        	}else{  //车系
        		// Same rule as the letter above, but repeats set the heading to GONE: a heading
        		// appears only where pidName changes.
        		if(position>0&&map.get("pidName").equals(mlist.get(position-1).get("pidName"))) {
        			holder.head.setVisibility(View.GONE);
            	}
            	else
            	{
            		holder.head.setVisibility(View.VISIBLE);
            		holder.head.setText(map.get("pidName"));
            	}
        		
        		holder.letter.setVisibility(View.GONE);
        		// The larger series size replaces any logo size left on this view from a brand
        		// row.
        		holder.logo.setLayoutParams(piclp);
        		if(map.get("id")!=null&&map.get("id").length()>0)
            		myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get("http://img.autoshop.example/car/"+map.get("id")+".jpg", holder.logo);
            	else 
            		holder.logo.setImageBitmap(null);
            	holder.content.setText(map.get("name"));
        	}
            
        }    
        
		return convertView;
	}
	
	private class ViewHolder {
    		TextView head; //首部
    		TextView letter;   //字母
        	ImageView logo;
        	TextView content;        	
        } 
}
