/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.ui.extensions;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;

/**
 * Opens the builder of a report item; the result is a JFace Window code.
 */
public abstract class ReportItemBuilderUI {
	public abstract int open(ExtendedItemHandle item);
}
