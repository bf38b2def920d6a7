/*
 * Builds a PDF417 bean with only the common settings from fillCommonData; useChecksum is not read
 * for this type.
 */
package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.impl.pdf417.PDF417Bean;

public class Pdf417Factory extends AbstractBarcodeFactory {
	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		PDF417Bean barcodeBean = new PDF417Bean();
		fillCommonData(barcodeBean, barcodeElement);
		return barcodeBean;
	}
}
