/*
 * Supplies the designer label for a barcode item, which is its stored data text. Non-barcode
 * items, items with no data, and failures while reading the item give null; the exception is
 * printed.
 */
package org.cyrimex.birt.barcode;

import org.eclipse.birt.report.designer.ui.extensions.IReportItemLabelProvider;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.birt.report.model.api.extension.IReportItem;
import org.cyrimex.birt.barcode.config.BarcodeItem;

public class BarcodeLabelUI implements IReportItemLabelProvider {

	public String getLabel( ExtendedItemHandle item )
	{
		try {
			IReportItem reportItem = item.getReportItem();
			if (!(reportItem instanceof BarcodeItem)) {
				return null;
			}
			BarcodeItem barcodeItem = (BarcodeItem)reportItem;
			return barcodeItem.getData();
		} catch (ExtendedElementException e) {
			e.printStackTrace();
		}
		return null;
	}
}
