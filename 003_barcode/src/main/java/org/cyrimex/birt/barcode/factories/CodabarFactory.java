package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.impl.codabar.CodabarBean;

public class CodabarFactory extends AbstractBarcodeFactory {
	/**
	 * @see org.cyrimex.birt.barcode.config.IBarcodeFactory#createBarcode(org.cyrimex.birt.barcode.config.BarcodeItem)
	 * @param barcodeElement
	 * @return BarcodeGenerator
	 */
	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		// Common sizes and font come first; the checksum mode is then set from the useChecksum
		// flag.
		CodabarBean barcodeBean = new CodabarBean();
		fillCommonData(barcodeBean, barcodeElement);

		// barcode4j supports no Codabar checksum: CP_ADD is refused (the item then shows its error
		// image), and without a checksum the data is encoded as it is, since CP_CHECK would reject
		// every message.
		barcodeBean.setChecksumMode(barcodeElement.getUseChecksum()?ChecksumMode.CP_ADD:ChecksumMode.CP_AUTO);

		return barcodeBean;
	}
}
