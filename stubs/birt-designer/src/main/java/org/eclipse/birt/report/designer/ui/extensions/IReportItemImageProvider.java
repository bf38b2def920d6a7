/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.ui.extensions;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.swt.graphics.Image;

/**
 * The image the designer's layout shows for a report item, and its disposal.
 */
public interface IReportItemImageProvider {
	Image getImage(ExtendedItemHandle item);

	void disposeImage(ExtendedItemHandle item, Image image);
}
