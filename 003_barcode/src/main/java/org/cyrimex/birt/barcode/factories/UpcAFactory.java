/*
 * Builds a UPC-A bean with the common settings. With useChecksum set the check digit is added;
 * otherwise CP_CHECK expects the data to already hold it.
 */
package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.impl.upcean.UPCABean;

public class UpcAFactory extends AbstractBarcodeFactory {
	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		UPCABean barcodeBean = new UPCABean();
		fillCommonData(barcodeBean, barcodeElement);
		barcodeBean.setChecksumMode(barcodeElement.getUseChecksum()?ChecksumMode.CP_ADD:ChecksumMode.CP_CHECK);
		return barcodeBean;
	}
}
