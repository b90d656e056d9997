/*
 * Builds a card view from the custom_addlayout layout with an optional picture, main text, note
 * and delete icon, each hidden when its argument is absent. The two constructors differ only in
 * the picture source: a drawable resource id, or a URL handed to the image SD-card cache. Taps on
 * the card and on the delete icon go to an ICallBack set through SetListener, which receives this
 * whole view rather than the tapped child. Taps before a listener is set are ignored. setDel can
 * show, change or hide the delete icon afterwards.
 */
package com.my.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.myImageSDCardCache;
import com.my.wisdomcity.haoche.R;

/***
 * 自定义选择布局
 */
public class CustomAddLayout extends LinearLayout {
	/**
	 * Read at tap time, so it may be set or replaced at any point after construction.
	 */
	ICallBack icallBack = null;
	private LinearLayout layout;
	private ImageView pic, del;
	private TextView content, note;

	public CustomAddLayout(Context context, int LayoutBackgroundId, int picId,
			String contentText, String noteText, int delid, int width,
			int height) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.custom_addlayout, this,
				true);
		layout = (LinearLayout) findViewById(R.id.custom_addlayout_layout);
		pic = (ImageView) findViewById(R.id.custom_addlayout_pic);
		del = (ImageView) findViewById(R.id.custom_addlayout_del);
		content = (TextView) findViewById(R.id.custom_addlayout_content);
		note = (TextView) findViewById(R.id.custom_addlayout_note);

		// Any value of 0 or more applies: the inner layout gets a width-by-height size, 10-pixel
		// margins on every side, and the background. Passing -1 keeps the layout's own size and
		// background.
		if (LayoutBackgroundId > -1) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					width, height);
			params.bottomMargin = 10;
			params.topMargin = 10;
			params.leftMargin = 10;
			params.rightMargin = 10;
			layout.setLayoutParams(params);
			layout.setBackgroundResource(LayoutBackgroundId);
		}

		// Only positive resource ids show an icon; 0 or a negative value hides it. The delete icon
		// below follows the same rule with delid.
		if (picId > 0) {
			pic.setImageResource(picId);
			pic.setVisibility(View.VISIBLE);
		} else {
			pic.setVisibility(View.GONE);
		}

		if (contentText != null) {
			content.setText(contentText);
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}

		if (noteText != null) {
			note.setText(noteText);
			note.setVisibility(View.VISIBLE);
		} else {
			note.setVisibility(View.GONE);
		}

		if (delid > 0) {
			del.setImageResource(delid);
			del.setVisibility(View.VISIBLE);
		} else {
			del.setVisibility(View.GONE);
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (icallBack != null) {
					icallBack.onClick(CustomAddLayout.this);
				}
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (icallBack != null) {
					icallBack.ondel(CustomAddLayout.this);
				}
			}
		});

	}

	public CustomAddLayout(Context context, int LayoutBackgroundId,
			String imageurl, String contentText, String noteText, int delid,
			int width, int height) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.custom_addlayout, this,
				true);
		layout = (LinearLayout) findViewById(R.id.custom_addlayout_layout);
		pic = (ImageView) findViewById(R.id.custom_addlayout_pic);
		del = (ImageView) findViewById(R.id.custom_addlayout_del);
		content = (TextView) findViewById(R.id.custom_addlayout_content);
		note = (TextView) findViewById(R.id.custom_addlayout_note);

		if (LayoutBackgroundId > -1) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					width, height);
			params.bottomMargin = 10;
			params.topMargin = 10;
			params.leftMargin = 10;
			params.rightMargin = 10;
			layout.setLayoutParams(params);
			layout.setBackgroundResource(LayoutBackgroundId);
		}

		// A null URL hides the picture. Any non-null URL, even an empty one, shows the picture
		// view and leaves loading to the cache.
		if (imageurl != null) {
			pic.setVisibility(View.VISIBLE);
			myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get(imageurl,
					pic);
		} else {
			pic.setVisibility(View.GONE);
		}

		if (contentText != null) {
			content.setText(contentText);
			content.setVisibility(View.VISIBLE);
		} else {
			content.setVisibility(View.GONE);
		}

		if (noteText != null) {
			note.setText(noteText);
			note.setVisibility(View.VISIBLE);
		} else {
			note.setVisibility(View.GONE);
		}

		if (delid > 0) {
			del.setImageResource(delid);
			del.setVisibility(View.VISIBLE);
		} else {
			del.setVisibility(View.GONE);
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (icallBack != null) {
					icallBack.onClick(CustomAddLayout.this);
				}
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (icallBack != null) {
					icallBack.ondel(CustomAddLayout.this);
				}
			}
		});

	}

	/**
	 * Same rule as the constructors: a positive id shows that icon, and anything else hides it.
	 */
	public void setDel(int delid) {
		if (delid > 0) {
			del.setImageResource(delid);
			del.setVisibility(View.VISIBLE);
		} else {
			del.setVisibility(View.GONE);
		}
	}

	public void SetListener(ICallBack iBack) {
		this.icallBack = iBack;
	}

	/**
	 * onClick reports a tap on the card and ondel a tap on the delete icon; both receive the
	 * CustomAddLayout.
	 */
	public interface ICallBack {
		public void onClick(View v);

		public void ondel(View v);
	}
}
