/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.util;

import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class DEUtil {
	private static final Pattern SIZE = Pattern.compile("([-+]?[0-9]*\\.?[0-9]+)(.*)");

	/**
	 * The names of the fonts installed on this system, sorted, each once.
	 */
	public static String[] getSystemFontNames() {
		TreeSet<String> names = new TreeSet<String>();
		for (boolean scalable : new boolean[] { true, false })
			for (FontData font : Display.getCurrent().getFontList(null, scalable))
				names.add(font.getName());
		return names.toArray(new String[0]);
	}

	public static String removeQuote(String string) {
		if (string != null && string.length() >= 2
				&& (string.startsWith("\"") && string.endsWith("\"") || string.startsWith("'") && string.endsWith("'")))
			return string.substring(1, string.length() - 1);
		return string;
	}

	/**
	 * Splits a size such as "12pt" into its number and its unit; a size with no number, such as
	 * "large", gives a null number, and an empty one gives two nulls.
	 */
	public static String[] splitString(String value) {
		String[] parts = new String[2];
		if (value == null || value.trim().length() == 0)
			return parts;
		Matcher m = SIZE.matcher(value.trim());
		if (m.matches()) {
			parts[0] = m.group(1);
			parts[1] = m.group(2).length() == 0 ? null : m.group(2);
		} else
			parts[1] = value.trim();
		return parts;
	}

	public static String resolveNull(String value) {
		return value == null ? "" : value;
	}
}
