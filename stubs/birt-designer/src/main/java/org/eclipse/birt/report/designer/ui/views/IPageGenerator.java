/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.ui.views;

import org.eclipse.swt.widgets.Composite;

/**
 * Builds the property page of the selected elements into a composite of the designer.
 */
public interface IPageGenerator {
	void createControl(Composite parent, Object input);
}
