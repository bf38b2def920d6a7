package org.cyrimex.birt.barcode.config;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.extension.IMessages;
import org.eclipse.birt.report.model.api.extension.IReportItem;
import org.eclipse.birt.report.model.api.extension.ReportItemFactory;

/**
 * Factory for the barcode element
 */
public class BarcodeItemFactory extends ReportItemFactory {
	/**
	 * Get a reference to the barcode element
	 * 
	 * @return the barcode element
	 */
	public IReportItem newReportItem(DesignElementHandle modelHandle) {
		// Only extended items whose extension name is "Barcode" get a BarcodeItem; any other
		// handle yields null.
		if (modelHandle instanceof ExtendedItemHandle
				&& BarcodeItem.EXTENSION_NAME.equals(((ExtendedItemHandle) modelHandle)
						.getExtensionName())) {
			return new BarcodeItem((ExtendedItemHandle) modelHandle);
		}
		return null;
	}

	/**
	 * Get a reference to the messages
	 * 
	 * @return the messages
	 */
	public IMessages getMessages() {
		// No message bundle is supplied for this extension.
		return null;
	}
}
