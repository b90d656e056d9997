/*
 * Clickable row with an optional left image, a middle text and an optional right image, inflated
 * from one layout. It is set up either from XML attributes or from constructor arguments. Both
 * constructors send a tap on the middle layout to the ICallBack given through setonClick, which
 * can be set at any time after construction. The XML path treats the launcher drawable default as
 * "not set" and hides that image. The argument constructor and the public setters treat a resource
 * id of 0 or below as "not set". Each setter catches and prints its own exceptions.
 */
package com.my.customView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.myChange;
import com.my.wisdomcity.haoche.R;

public class CustomImageAndText extends LinearLayout {
	/**
	 * 左边的图像
	 */
	private ImageView imageleft;
	
	/**
	 * 中间的TextView
	 */
	private TextView text;
	
	/**
	 * 右边的图像
	 */
	private ImageView imageright;
	
	/**
	 * 中间布局
	 */
	private LinearLayout linear;
	
	/**
	 * Read on each click; while it is null, taps do nothing.
	 */
	ICallBack icallBack = null;

	public CustomImageAndText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.custom_imageandtext, this, true);
		linear = (LinearLayout) findViewById(R.id.custom_imageandtext_linear);
		imageleft = (ImageView)findViewById(R.id.custom_imageandtext_imageleft);
		imageright = (ImageView)findViewById(R.id.custom_imageandtext_imageright);
		text = (TextView)findViewById(R.id.custom_imageandtext_text);
		try {
			// Reads the text color, text size, text, left image, right image and background
			// attributes of R.styleable.customImageAndText. The hint attribute is not read here.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.customImageAndText);
			String textValue = ta.getString(R.styleable.customImageAndText_text);
			// getDimension returns pixels, and falls back to text_title_size when the attribute is
			// absent.
			float textSize = ta.getDimension(R.styleable.customImageAndText_textSize, context.getResources().getDimension(R.dimen.text_title_size));
			int textColor = ta.getColor(R.styleable.customImageAndText_textColor, context.getResources().getColor(R.color.red));
			int linearBackground = ta.getResourceId(R.styleable.customImageAndText_background, R.drawable.textview_useby_button);
			int srcleft = ta.getResourceId(R.styleable.customImageAndText_imageLeft, com.actionbarsherlock.R.drawable.ic_launcher);
			int srcright = ta.getResourceId(R.styleable.customImageAndText_imageRight, com.actionbarsherlock.R.drawable.ic_launcher);

			// Null or empty text hides the text view entirely.
			if (textValue == null || textValue.equals("")) {
				text.setVisibility(View.GONE);
			}else {
				text.setText(textValue);
				text.setVisibility(View.VISIBLE);
			}
			// The pixel size goes through myChange.px2sp because setTextSize(float) reads its
			// argument as sp.
			text.setTextSize(myChange.px2sp(context, textSize));
			text.setTextColor(textColor);
			linear.setBackgroundResource(linearBackground);
			linear.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (icallBack != null) {
						icallBack.onClick();
					}
				}
			});
			// The launcher icon doubles as the "absent" marker, so an image set explicitly to that
			// same drawable is hidden too.
			if (srcleft != com.actionbarsherlock.R.drawable.ic_launcher) {
				imageleft.setImageResource(srcleft);
				imageleft.setVisibility(View.VISIBLE);
			}else {
				imageleft.setVisibility(View.GONE);
			}
			
			if (srcright != com.actionbarsherlock.R.drawable.ic_launcher) {
				imageright.setImageResource(srcright);
				imageright.setVisibility(View.VISIBLE);
			}else {
				imageright.setVisibility(View.GONE);
			}
			
			// An exception in any earlier step jumps to the catch, which skips this recycle and
			// every step after the failing one, including the click listener.
			ta.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A 0 image id or a null text hides that view. A background id of 0 or below, a null color, or
	 * a size of 0 or below keeps the layout's own value.
	 */
	public CustomImageAndText(Context context, int srcleft, int srcright, int background, String textvalue, ColorStateList color, float size) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.custom_imageandtext, this, true);
		linear = (LinearLayout) findViewById(R.id.custom_imageandtext_linear);
		imageleft = (ImageView)findViewById(R.id.custom_imageandtext_imageleft);
		imageright = (ImageView)findViewById(R.id.custom_imageandtext_imageright);
		text = (TextView)findViewById(R.id.custom_imageandtext_text);
		
		// Attached before the try, so taps are still reported if one of the setters throws.
		linear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (icallBack != null) {
					icallBack.onClick();
				}
			}
		});
		try {
			setImageLeft(srcleft);
			setImageRight(srcright);
			// Calls this class's setBackground(int), which applies only a resource id above 0.
			setBackground(background);
			setTextValue(textvalue);
			setTextColor(color);
			setTextSize(context, size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setImageLeft(int resource){
		try {
			if (resource > 0) {
				imageleft.setImageResource(resource);
				imageleft.setVisibility(View.VISIBLE);
			}else {
				imageleft.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setImageRight(int resource){
		try {
			if (resource > 0) {
				imageright.setImageResource(resource);
				imageright.setVisibility(View.VISIBLE);
			}else {
				imageright.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setBackground(int resource){
		if (resource > 0) {
			try {
				linear.setBackgroundResource(resource);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setTextValue(String value){
		try {
			if (value != null) {
				// Unlike the XML constructor, an empty string still leaves the text view visible.
				text.setText(value);
				text.setVisibility(View.VISIBLE);
			}else {
				text.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setTextColor(ColorStateList color){
		// Null keeps the current color.
		if (color != null) {
			try {
				text.setTextColor(color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setTextSize(Context context, float size){
		if (size > 0) {
			try {
				// The size is taken as pixels and converted for the sp-based setTextSize, so
				// callers pass pixel values.
				text.setTextSize(myChange.px2sp(context, size));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setonClick(ICallBack iBack){
		icallBack = iBack;
	}
	public interface ICallBack{
		void onClick();
	}
}
