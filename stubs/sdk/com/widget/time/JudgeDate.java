/*
 * Stand-in for the date-wheel helper's date check (com.widget.time, not served): whether a
 * text is a real date in the given pattern.
 */
package com.widget.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/** True when the whole text parses strictly (no 2013-02-30) with the pattern. */
	public static boolean isDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(text, position) != null && position.getIndex() == text.length();
	}
}
