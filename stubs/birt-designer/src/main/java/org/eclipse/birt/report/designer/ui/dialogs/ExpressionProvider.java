/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.ui.dialogs;

import org.eclipse.birt.report.model.api.DesignElementHandle;

/**
 * What the expression builder offers for an element: here, the element's name as its title.
 */
public class ExpressionProvider {
	private final DesignElementHandle handle;

	public ExpressionProvider(DesignElementHandle handle) {
		this.handle = handle;
	}

	String getTitle() {
		return handle.getDisplayLabel();
	}
}
