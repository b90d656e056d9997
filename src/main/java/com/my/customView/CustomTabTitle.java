/*
 * Builds a tab header from the customTabTitle attributes: a text, a text color, an optional icon,
 * a background and colors for the two lines. setOnselected then drives the selected state. It
 * marks the text and the icon, shows or hides the selected line, and switches the text color
 * between fixed red and gray color resources.
 */
package com.my.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

/**
 * Tab header with a text, an optional icon and two line views. selectedLine shows only while the
 * tab is selected.
 */
public class CustomTabTitle extends FrameLayout{
	
	private LinearLayout linear;
	private ImageView image;
	private TextView text;
	private View bottomLine, selectedLine;

	public CustomTabTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_tabtitle,this,true);
		
		linear=(LinearLayout) findViewById(R.id.custom_tabtitle_linear);
		image=(ImageView) findViewById(R.id.custom_tabtitle_image);
		text=(TextView) findViewById(R.id.custom_tabtitle_text);
		bottomLine=findViewById(R.id.custom_tabtitle_v1);
		selectedLine=findViewById(R.id.custom_tabtitle_v2);
		
		try{
			TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.customTabTitle);
			String tabTextValue=ta.getString(R.styleable.customTabTitle_text);
			int tabTextColor=ta.getColor(R.styleable.customTabTitle_textColor,context.getResources().getColor(R.color.black));
			int tabImageSrc=ta.getResourceId(R.styleable.customTabTitle_image,com.actionbarsherlock.R.drawable.ic_launcher);
			// The background and line defaults are color resource ids, which are applied below
			// with setBackgroundResource.
			int tabBackground=ta.getResourceId(R.styleable.customTabTitle_background,R.color.white);
			int tabLineColor1=ta.getResourceId(R.styleable.customTabTitle_lineColor1,R.color.gray);
			int tabLineColor2=ta.getResourceId(R.styleable.customTabTitle_lineColor2,R.color.red2);
			
			if(tabTextValue!=null){
				text.setText(tabTextValue);
			}else{
				// A missing text attribute falls back to a fixed placeholder title.
				text.setText("标题");
			}
			// This attribute color lasts only until the first setOnselected call, which replaces
			// it.
			text.setTextColor(tabTextColor);
			// The icon shows only when its id differs from the fallback launcher id, so an icon
			// set to that same drawable is hidden as well.
			if(tabImageSrc!=com.actionbarsherlock.R.drawable.ic_launcher){
				image.setImageResource(tabImageSrc);
				image.setVisibility(View.VISIBLE);
			}else{
				image.setVisibility(View.GONE);
			}
			linear.setBackgroundResource(tabBackground);
			bottomLine.setBackgroundResource(tabLineColor1);
			selectedLine.setBackgroundResource(tabLineColor2);
			ta.recycle();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setText(String value){
		text.setText(value);
	}
	
	public void setOnselected(boolean selected){
		text.setSelected(selected);
		image.setSelected(selected);
		if(selected){
			selectedLine.setVisibility(View.VISIBLE);
			text.setTextColor(getResources().getColorStateList(R.color.red));
		}else{
			// INVISIBLE keeps the line's space, so the header height is the same in both states.
			selectedLine.setVisibility(View.INVISIBLE);
			text.setTextColor(getResources().getColorStateList(R.color.gray));
		}
	}
	

}
