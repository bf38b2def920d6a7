package org.cyrimex.birt.barcode.config;

import org.krysalis.barcode4j.BarcodeGenerator;

/**
 * This class is capable of creating different types of barcode classes. The method
 * {@link #createBarcode(BarcodeItem)} will return the barcodeBean for the data as
 * given
 */
public interface IBarcodeFactory {
	/**
	 * Create a barcode class based on the informatin in the model element.
	 * 
	 * @param barcodeElement
	 *            the element as created in the model.
	 * @return a <code>BarcodeGenerator</code> object which can be used to print the
	 *         barcode
	 */
	BarcodeGenerator createBarcode(BarcodeItem barcodeElement);
}
