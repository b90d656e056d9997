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
 * Title bar: left and right slots for buttons and a centre title, either text (android:text in
 * XML, or setTextValue) or an image (setImage). Red when the layout gives no background.
 */
public class CustomTitleBar extends FrameLayout {
	private LinearLayout left, right;
	private TextView text;
	private ImageView image;

	public CustomTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_titlebar, this, true);
		left = (LinearLayout) findViewById(R.id.custom_titlebar_left);
		right = (LinearLayout) findViewById(R.id.custom_titlebar_right);
		text = (TextView) findViewById(R.id.custom_titlebar_text);
		image = (ImageView) findViewById(R.id.custom_titlebar_image);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.customTitleBar);
		text.setText(ta.getString(R.styleable.customTitleBar_android_text));
		ta.recycle();
		if (getBackground() == null) {
			setBackgroundResource(R.color.red);
		}
	}

	public void leftAddView(View v) {
		left.addView(v, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void rightAddView(View v) {
		right.addView(v, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows the image as the title and hides the text. */
	public void setImage(int resource) {
		image.setImageResource(resource);
		image.setVisibility(View.VISIBLE);
		text.setVisibility(View.GONE);
	}

	/** Shows the text as the title and hides the image. */
	public void setTextValue(String value) {
		text.setText(value);
		text.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
	}
}
