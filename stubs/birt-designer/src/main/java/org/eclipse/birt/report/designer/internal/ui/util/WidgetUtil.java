/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.internal.ui.util;

import org.eclipse.swt.layout.GridLayout;

public class WidgetUtil {
	/**
	 * A grid layout of the given columns with no margins and the given spacing.
	 */
	public static GridLayout createSpaceGridLayout(int numColumns, int space) {
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = space;
		layout.verticalSpacing = space;
		return layout;
	}
}
