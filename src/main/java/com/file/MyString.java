package com.file;

import java.math.BigDecimal;

/**
 * Formats money strings from the server.
 */
public class MyString {

	/** Drops trailing decimal zeros: "12.50" gives "12.5", "3.00" gives "3"; null or text that is no number comes back as it is. */
	public static String doubleDelzero(String s) {
		if (s == null) {
			return s;
		}
		try {
			return new BigDecimal(s.trim()).stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return s;
		}
	}

	/** A price in yuan shown in units of ten thousand: "125800" gives "12.58万". */
	public static String number2Wang(String s) {
		try {
			return new BigDecimal(s.trim()).movePointLeft(4).stripTrailingZeros().toPlainString() + "万";
		} catch (Exception e) {
			return s;
		}
	}
}
