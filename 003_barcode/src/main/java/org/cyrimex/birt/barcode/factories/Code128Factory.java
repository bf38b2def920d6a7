/*
 * Builds a Code 128 bean carrying only the common settings from fillCommonData; the useChecksum
 * flag is not read for this type.
 */
package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.impl.code128.Code128Bean;

public class Code128Factory extends AbstractBarcodeFactory {
	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		Code128Bean barcodeBean = new Code128Bean();
		fillCommonData(barcodeBean, barcodeElement);
		return barcodeBean;
	}
}
