/*
 * Reads name/value pairs from the R.xml.color resource in onCreate, then in onActivityCreated adds
 * one coloured text row per pair to a list in the layout. getXml must run before that loop, or no
 * rows are built. Tapping the header text opens a ColorListDialogFragment.
 */
package com.my.fragment;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.dialogFragment.ColorListDialogFragment;
import com.my.wisdomcity.haoche.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ColorListFragment extends Fragment {
	private final String TAG="ColorListFragment";
	private TextView tv;
	private LinearLayout colorList;
	private ArrayList<HashMap<String,String>>colors = new ArrayList<HashMap<String,String>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getXml();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity, so the fragment's inflated layout must already
		// be in the activity's view tree by this callback.
		tv = (TextView) getActivity().findViewById(R.id.fragment2_text);
		tv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				ColorListDialogFragment df = new ColorListDialogFragment();
				df.show(fm, "dialog");
			}});
		colorList = (LinearLayout) getActivity().findViewById(R.id.fragment2_list);
		for(int i=0;i<colors.size();i++){
			TextView row  =new TextView(getActivity());
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,80));
			row.setGravity(Gravity.CENTER_VERTICAL);
			// The row background comes from the entry's "value"; a value that Color.parseColor
			// cannot read throws and stops building the remaining rows.
			row.setBackgroundColor(Color.parseColor(colors.get(i).get("value")));
			row.setText(colors.get(i).get("name"));
			colorList.addView(row);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment2, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Walks the parser events until END_DOCUMENT. Every start tag whose name ends with "color"
	 * adds one map: its first attribute becomes "name" and its text content becomes "value". On an
	 * exception the stack trace is printed and the entries read so far are kept. The parser is
	 * then closed.
	 */
	public void getXml(){
		XmlResourceParser xrp = getActivity().getResources().getXml(R.xml.color);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if(xrp.getEventType() == XmlResourceParser.START_TAG)
				{
					HashMap<String,String> hm = new HashMap<String,String>();
					if(xrp.getName().endsWith("color")){
						hm.put("name", xrp.getAttributeValue(0));
						// nextText moves the parser to the element's end tag, and the next() below
						// then steps past it.
						hm.put("value", xrp.nextText());
						colors.add(hm);
					}
				}
				xrp.next();
			}
		} catch (XmlPullParserException x) {
			x.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		xrp.close();
	}

}
