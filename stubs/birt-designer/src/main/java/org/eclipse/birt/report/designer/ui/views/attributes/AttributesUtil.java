/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.ui.views.attributes;

import org.eclipse.swt.widgets.Composite;

public class AttributesUtil {
	/**
	 * A property page: it gets the selection, builds its controls, and shows the selection's values.
	 */
	public static abstract class PageWrapper {
		public abstract void setInput(Object input);

		public abstract void buildUI(Composite parent);

		public abstract void refresh();
	}
}
