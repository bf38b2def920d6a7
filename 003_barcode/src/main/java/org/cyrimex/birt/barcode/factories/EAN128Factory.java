/*
 * Builds an EAN-128 bean with the common settings and a checksum mode chosen from the item.
 */
package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.impl.code128.EAN128Bean;

/**
 * Factory to create an EAN128 barcode.
 */
public class EAN128Factory extends AbstractBarcodeFactory {
	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		EAN128Bean barcodeBean = new EAN128Bean();
		fillCommonData(barcodeBean, barcodeElement);
		// useChecksum adds a check digit; without it, CP_CHECK expects the data to carry a valid
		// one.
		barcodeBean.setChecksumMode(barcodeElement.getUseChecksum()?ChecksumMode.CP_ADD:ChecksumMode.CP_CHECK);
		return barcodeBean;
	}
}
