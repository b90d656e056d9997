package com.file;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

/**
 * Reads a small XML list, such as a sale's hot cars.
 */
public class MyXml {

	/**
	 * One map for each element named tag, holding its attributes and the texts of its child elements.
	 * An empty list when the text is no XML.
	 */
	public static ArrayList<HashMap<String, String>> getXml(String xml, String tag) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			HashMap<String, String> map = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (parser.getName().equals(tag)) {
						map = new HashMap<String, String>();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						list.add(map);
					} else if (map != null) {
						map.put(parser.getName(), parser.nextText());
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals(tag)) {
					map = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		}
		return list;
	}
}
