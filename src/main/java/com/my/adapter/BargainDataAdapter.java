/*
 * Shows one page of a two-level list of car series rows: the outer list holds pages, and each
 * inner list holds rows of string fields. The constructor starts on page 0, and setSelect swaps
 * the visible page and refreshes. getCount, getItem and getView all read whichever inner list
 * mlist points at at that moment. Each row shows a cached series picture, the series name, a
 * struck-through min-max price and a participant count built by getPerson.
 */
package com.my.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.DisplayUtil;
import com.file.MyString;
import com.file.myImageSDCardCache;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BargainDataAdapter extends BaseAdapter {
	 /**
	  * The page being shown. It is an element of allList itself, or a fresh empty list when no
	  * page exists at the selected index.
	  */
	 private ArrayList<HashMap<String, String>> mlist;
	 private ArrayList<ArrayList<HashMap<String, String>>> allList=new ArrayList<ArrayList<HashMap<String, String>>>();
	 private Context mContext;
     private LayoutInflater mInflater;
     /**
      * Reassigned at the start of each getView call before it is used, so it carries nothing from
      * one call to the next.
      */
     private ViewHolder holder;
     /**
      * Index into allList of the shown page. Only setSelect writes it.
      */
     private int selectPosition=0;
     private class ViewHolder {
        	ImageView pic;
        	TextView name;
        	TextView person;
        	TextView price;       	
        } 
     
	public BargainDataAdapter(Context context,ArrayList<ArrayList<HashMap<String, String>>> list ) {
		allList=list;
		mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An empty outer list leaves mlist as an empty list rather than null, so getCount returns
		// 0 instead of failing.
		if(!allList.isEmpty()&&allList.size()>0)
			mlist=allList.get(0);
		else
			mlist=new ArrayList<HashMap<String, String>>();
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
	 * Changing the page replaces mlist and redraws. An index at or past the end of allList shows
	 * no rows; with 3 pages, setSelect(3) gives 0 rows.
	 */
	public void setSelect(int position){
		selectPosition=position; 
		if(!allList.isEmpty()&&allList.size()>selectPosition){
			mlist=allList.get(selectPosition);
			notifyDataSetChanged();
		}else {
			mlist=new ArrayList<HashMap<String, String>>();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its ViewHolder as a tag, set when it was first inflated
		// below, so the findViewById lookups run once per row view.
		if (convertView != null) {
        	holder = (ViewHolder) convertView.getTag();           	            
        } else {	
        	convertView = mInflater.inflate(R.layout.sale_bargain_datalist, null);	
            holder = new ViewHolder();           
            
            holder.pic=(ImageView) convertView.findViewById(R.id.sale_bargain_datalist_pic);
            holder.name=(TextView) convertView.findViewById(R.id.sale_bargain_datalist_name);
            holder.person=(TextView) convertView.findViewById(R.id.sale_bargain_datalist_cns);
            holder.price=(TextView) convertView.findViewById(R.id.sale_bargain_datalist_price);
            
            convertView.setTag(holder);         
        }	
		
        if (position < mlist.size()) {
        	HashMap<String, String> map = mlist.get(position);
            
        	// Each field is set on both branches because views are recycled: an empty series id
        	// clears the picture so the image of an earlier row does not stay.
        	if(map.get("CarSeriesID")!=null&&map.get("CarSeriesID").length()>0)
        		myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get("http://img.autoshop.example/car/"+map.get("CarSeriesID")+".jpg", holder.pic);
        	else 
        		holder.pic.setImageBitmap(null);
        	
        	if(map.get("SeriesName")!=null&&map.get("SeriesName").length()>0)        		
        		holder.name.setText(map.get("SeriesName"));
        	else 
        		holder.name.setText("");
        	
        	if(map.get("minPrice")!=null&&map.get("minPrice").length()>0&&
        			map.get("maxPrice")!=null&&map.get("maxPrice").length()>0){
        		// The price reads as min-max followed by a unit suffix, each bound passed through
        		// MyString.doubleDelzero. Both bounds must be non-empty, or the text is cleared.
        		holder.price.setText(MyString.doubleDelzero(map.get("minPrice"))+"-"+MyString.doubleDelzero(map.get("maxPrice"))+"万");
        		// setFlags replaces every paint flag on the view, so anti-aliasing has to be
        		// listed again next to strike-through.
        		holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); //设置中划线并加清晰 
        	}
        	else 
        		holder.price.setText("");
        	
        	//人数
        	String num=String.valueOf(getPerson(map.get("CarSeriesID"), map.get("cnt")));
        	// The text is the count followed by a single suffix character, and the spans below
        	// rely on that layout. Characters 0 to num.length() get 16sp and the one character
        	// after them gets 13sp; for a count of 145, the number covers 0-3 and the suffix 3-4.
        	SpannableString personText = new SpannableString(Html.fromHtml("<font color=\"#F74B4B\">"+num+"</font>"+"<font color=\"#808080\">人</font>"));
        	personText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext,16)), 0, num.length(), 
        	        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	personText.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(mContext,13)), num.length(), num.length()+1, 
        	        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	holder.person.setText(personText);
        }    
        
		return convertView;
	}
	
	
	
	//参与人数 = 基础人数（cnt）+ carserieid 尾号两位（个位数时乘10）
	public  int getPerson(String carid,String cnt)
	{
		// A missing or non-numeric cnt counts as 0, and a missing or non-numeric id adds nothing. cnt "100"
		// with carid "12345" adds 45, giving 145. With carid "12307" it adds 7×10, giving 170. An id of two
		// characters or fewer is used whole, so "5" adds 50.
		int count=cnt!=null&&cnt.matches("\\d+")?Integer.parseInt(cnt):0;
		if(carid==null||!carid.matches("\\d+"))
			return count;
		if(carid.length()>2)
		{
			// Only the last two digits count, so tail runs from 0 to 99 and so does the amount
			// added. An id ending in 00, such as "12300", adds nothing.
			int tail=Integer.parseInt(carid.substring(carid.length()-2,carid.length()));
			if(tail<10)
				count=count+tail*10;
			else 
				count=count+tail;
		}
		else
		{
			int tail=Integer.parseInt(carid);
			if(tail<10)
				count=count+tail*10;
			else 
				count=count+tail;
		}
		return count;
		
	}
}
