/*
 * Builds a tab button from an icon, a bottom label and a top label. The XML constructor reads
 * these from the customTabButton attributes, and the code constructor takes an icon id and hides
 * both labels. The setters show or hide each part. The selected-state setters mark the icon and
 * the bottom label, so selector drawables or color state lists on them change their look.
 */
package com.my.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

public class CustomTabButton extends FrameLayout{
	private FrameLayout frame;
	private ImageView image;
	private TextView textBottom;
	private TextView textTop;

	public CustomTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_tabbutton, this, true);
		
		frame=(FrameLayout) findViewById(R.id.custom_tabbuttom_framelayout);
		image=(ImageView) findViewById(R.id.custom_tabbuttom_image);
		textBottom=(TextView) findViewById(R.id.custom_tabbuttom_textbottom);
		textTop=(TextView) findViewById(R.id.custom_tabbuttom_texttop);
		
		try{
			TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.customTabButton);
			// Reads the image, bottom and top attributes of the customTabButton styleable as the
			// icon, bottom text and top text.
			int imagesrc=ta.getResourceId(R.styleable.customTabButton_image, com.actionbarsherlock.R.drawable.ic_launcher);
			String valueBottom=ta.getString(R.styleable.customTabButton_bottom);
			String valueTop=ta.getString(R.styleable.customTabButton_top);
			// The fallback is the launcher drawable, whose id is positive, so the launcher icon is
			// shown when the attribute is missing.
			if(imagesrc>0){
				image.setImageResource(imagesrc);
				image.setVisibility(View.VISIBLE);
			}
			if(valueBottom!=null && valueBottom.length()>0){
				textBottom.setText(valueBottom);
				textBottom.setVisibility(View.VISIBLE);
			}else{
				textBottom.setVisibility(View.GONE);
			}
			if(valueTop!=null && valueTop.length()>0){
				textTop.setText(valueTop);
				textTop.setVisibility(View.VISIBLE);
			}else{
				// An empty top label is hidden with INVISIBLE and keeps its layout space, while an
				// empty bottom label is removed with GONE.
				textTop.setVisibility(View.INVISIBLE);
			}
			ta.recycle();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public CustomTabButton(Context context, int imageid) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.custom_tabbutton, this, true);
		
		frame=(FrameLayout) findViewById(R.id.custom_tabbuttom_framelayout);
		image=(ImageView) findViewById(R.id.custom_tabbuttom_image);
		textBottom=(TextView) findViewById(R.id.custom_tabbuttom_textbottom);
		textTop=(TextView) findViewById(R.id.custom_tabbuttom_texttop);
		// With no attributes, the image id decides the icon, setTop(null) makes the top label
		// INVISIBLE, and setBottom(null) makes the bottom label GONE.
		setImage(imageid);
		setTop(null);
		setBottom(null);
	}
	
	public void setImage(int imageid){
		try{
			// Zero or negative ids hide the icon with INVISIBLE, so the button keeps its size.
			if(imageid>0){
				image.setImageResource(imageid);
				image.setVisibility(View.VISIBLE);
			}else{
				image.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setBottom(String value){
		try{
			if(value!=null && !value.equals("")){
				textBottom.setVisibility(View.VISIBLE);
				textBottom.setText(value);
			}else{
				textBottom.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setTop(String value){
		try{
			// Unlike setBottom, an empty string still shows the top label; only null hides it.
			if(value==null){
				textTop.setVisibility(View.INVISIBLE);
			}else{
				textTop.setVisibility(View.VISIBLE);
				textTop.setText(value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The top label is left untouched, and setImageOnSelected changes only the icon.
	 */
	public void setOnSelected(boolean selected){
		try{
			image.setSelected(selected);
			textBottom.setSelected(selected);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setImageOnSelected(boolean selected){
		try{
			image.setSelected(selected);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setTextColor(int colorStateListId){
		// colorStateListId is a color state list resource id, not a color value. Zero or negative
		// values are ignored.
		if(colorStateListId>0){
			try{
				// An unknown id makes getColorStateList throw; the exception is printed and the
				// old color stays.
				textBottom.setTextColor(getResources().getColorStateList(colorStateListId));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
