/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.ui.extensions;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;

/**
 * The text the designer's outline shows for a report item.
 */
public interface IReportItemLabelProvider {
	String getLabel(ExtendedItemHandle item);
}
