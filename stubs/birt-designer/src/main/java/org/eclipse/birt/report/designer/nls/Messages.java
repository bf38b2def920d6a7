/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The designer's texts, from messages.properties beside this class.
 */
public class Messages {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("org.eclipse.birt.report.designer.nls.messages");

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
