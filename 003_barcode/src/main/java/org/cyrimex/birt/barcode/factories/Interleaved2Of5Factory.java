package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.impl.int2of5.Interleaved2Of5Bean;

public class Interleaved2Of5Factory extends AbstractBarcodeFactory {
	public BarcodeGenerator createBarcode(BarcodeItem barcodeElement) {
		Interleaved2Of5Bean barcodeBean = new Interleaved2Of5Bean();
		fillCommonData(barcodeBean, barcodeElement);
		// Checksum handling follows useChecksum: add one when set, otherwise encode the data as it is.
		barcodeBean.setChecksumMode(barcodeElement.getUseChecksum()?ChecksumMode.CP_ADD:ChecksumMode.CP_IGNORE);
		// The checksum digit is shown in the human-readable text only when it was added.
		barcodeBean.setDisplayChecksum(barcodeElement.getUseChecksum());
		return barcodeBean;
	}
}
