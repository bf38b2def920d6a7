/*
 * Builds a DataMatrix bean carrying only the common settings from fillCommonData; the item's
 * useChecksum flag plays no part for this type.
 */
package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.impl.datamatrix.DataMatrixBean;

public class DataMatrixFactory extends AbstractBarcodeFactory {
	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		DataMatrixBean barcodeBean = new DataMatrixBean();
		fillCommonData(barcodeBean, barcodeElement);
		return barcodeBean;
	}
}
