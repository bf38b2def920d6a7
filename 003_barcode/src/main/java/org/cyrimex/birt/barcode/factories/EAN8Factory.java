/*
 * Builds an EAN-8 bean with the common settings. When useChecksum is set the check digit is added;
 * otherwise CP_CHECK expects it already in the data.
 */
package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.impl.upcean.EAN8Bean;

public class EAN8Factory extends AbstractBarcodeFactory {
	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		EAN8Bean barcodeBean = new EAN8Bean();
		fillCommonData(barcodeBean, barcodeElement);
		barcodeBean.setChecksumMode(barcodeElement.getUseChecksum()?ChecksumMode.CP_ADD:ChecksumMode.CP_CHECK);
		return barcodeBean;
	}
}
