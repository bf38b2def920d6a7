package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.impl.code39.Code39Bean;

public class Barcode39Factory extends AbstractBarcodeFactory {

	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		Code39Bean barcodeBean = new Code39Bean();

		fillCommonData(barcodeBean, barcodeElement);

		// With the checksum on, one is added to the data; with it off, the data is encoded as it is.
		barcodeBean.setChecksumMode(barcodeElement.getUseChecksum()?ChecksumMode.CP_ADD:ChecksumMode.CP_IGNORE);
		// tell the user we have a checksum
		barcodeBean.setDisplayChecksum(barcodeElement.getUseChecksum());
		// tell whether we have start & stop characters
		barcodeBean.setDisplayStartStop(barcodeElement.getUseChecksum());
		return barcodeBean;
	}
}
