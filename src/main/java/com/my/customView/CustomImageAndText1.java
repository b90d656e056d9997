/*
 * Three-part clickable row, built either from XML attributes or from constructor arguments. A tap
 * on the middle layout is reported to the ICallBack given through setonClick. A missing text or
 * hint leaves the layout's value in the XML path, but the setters clear it. setOnselected changes
 * the selected state of both images and switches the text and hint colors between the red and gray
 * color resources, overriding any color set earlier.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.myChange;
import com.my.wisdomcity.haoche.R;

/**
 * Like CustomImageAndText, but the middle is a RelativeLayout with a hint, and the text view is
 * never hidden. It reads the same customImageAndText attributes, plus the hint attribute.
 */
public class CustomImageAndText1 extends LinearLayout {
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
	private RelativeLayout layout;
	
	/**
	 * Read on each click; while it is null, taps do nothing.
	 */
	ICallBack icallBack = null;

	public CustomImageAndText1(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.custom_imageandtext1, this, true);
		layout = (RelativeLayout) findViewById(R.id.custom_imageandtext1_linear);
		imageleft = (ImageView)findViewById(R.id.custom_imageandtext1_imageleft);
		imageright = (ImageView)findViewById(R.id.custom_imageandtext1_imageright);
		text = (TextView)findViewById(R.id.custom_imageandtext1_text);
		try {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.customImageAndText);
			String textValue = ta.getString(R.styleable.customImageAndText_text);
			String textHintValue = ta.getString(R.styleable.customImageAndText_hint);
			float textSize = ta.getDimension(R.styleable.customImageAndText_textSize, context.getResources().getDimension(R.dimen.text_title_size));
			int textColor = ta.getColor(R.styleable.customImageAndText_textColor, context.getResources().getColor(R.color.red));
			// Falls back to textview_useby_button when no background attribute is given.
			int layoutBackground = ta.getResourceId(R.styleable.customImageAndText_background, R.drawable.textview_useby_button);
			int srcleft = ta.getResourceId(R.styleable.customImageAndText_imageLeft, com.actionbarsherlock.R.drawable.ic_launcher);
			int srcright = ta.getResourceId(R.styleable.customImageAndText_imageRight, com.actionbarsherlock.R.drawable.ic_launcher);

			// A null or empty hint or text attribute is skipped, leaving whatever the layout
			// already defines.
			if (textHintValue != null && !textHintValue.equals("")) {
				text.setHint(textHintValue);
			}
			if (textValue != null && !textValue.equals("")) {
				text.setText(textValue);
			}
			// The pixel size from getDimension goes through myChange.px2sp because
			// setTextSize(float) reads sp.
			text.setTextSize(myChange.px2sp(context, textSize));
			text.setTextColor(textColor);
			layout.setBackgroundResource(layoutBackground);
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (icallBack != null) {
						icallBack.onClick();
					}
				}
			});
			// The launcher icon marks "absent", so an image set explicitly to that same drawable
			// is hidden too.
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
			
			// An exception in any earlier step skips the rest of this block, including this
			// recycle and the click listener.
			ta.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The hint is applied before the text, and a null hint or text clears it. A 0 image id hides
	 * that image. A background id of 0 or below, a null color, or a size of 0 or below keeps the
	 * layout's own value.
	 */
	public CustomImageAndText1(Context context, int srcleft, int srcright, int background, String textHintValue, String textvalue, ColorStateList color, float size) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.custom_imageandtext1, this, true);
		layout = (RelativeLayout) findViewById(R.id.custom_imageandtext1_linear);
		imageleft = (ImageView)findViewById(R.id.custom_imageandtext1_imageleft);
		imageright = (ImageView)findViewById(R.id.custom_imageandtext1_imageright);
		text = (TextView)findViewById(R.id.custom_imageandtext1_text);
		
		// Attached before the try, so taps are still reported if one of the setters throws.
		layout.setOnClickListener(new OnClickListener() {
			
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
			setBackground(background);
			setTextHintValue(textHintValue);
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
				layout.setBackgroundResource(resource);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setTextValue(String value){
		try {
			if (value != null) {
				text.setText(value);
			}else {
				// Null clears the text instead of hiding the view.
				text.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setTextHintValue(String hint){
		try {
			if (hint != null) {
				text.setHint(hint);
			}else {
				// Null clears the hint, so the field shows nothing when it is also empty.
				text.setHint("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setTextColor(ColorStateList color){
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
	public void setOnselected(boolean selected){
		// setSelected updates each image's drawable state, so a state-list drawable can show its
		// selected image.
		imageleft.setSelected(selected);
		imageright.setSelected(selected);
		if (selected) {
			// These colors replace any color set through setTextColor or the textColor attribute,
			// and they stay until setOnselected or setTextColor runs again.
			text.setTextColor(getResources().getColorStateList(R.color.red));
			text.setHintTextColor(getResources().getColorStateList(R.color.red));
		}else {
			text.setTextColor(getResources().getColorStateList(R.color.gray));
			text.setHintTextColor(getResources().getColorStateList(R.color.gray));
		}
	}
	public void setonClick(ICallBack iBack){
		icallBack = iBack;
	}
	public interface ICallBack{
		void onClick();
	}
}
