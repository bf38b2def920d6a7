/*
 * Base for the barcode factories. A subclass creates its barcode4j bean, then calls
 * fillCommonData, which copies the item's text, height and width settings onto it; the subclass
 * then sets type-specific options such as the checksum mode. Settings left unset in the model keep
 * the bean's own defaults, except font size and text placement, which are always written.
 */
package org.cyrimex.birt.barcode.factories;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.cyrimex.birt.barcode.config.IBarcodeFactory;
import org.cyrimex.birt.barcode.util.FontConverter;
import org.cyrimex.birt.barcode.util.SizeConverter;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;

/**
 * This class is capable of creating different types of barcode classes. The
 * method {@link #createBarcode(BarcodeItem)} will return the barcodeBean for the data as
 * given
 */
public abstract class AbstractBarcodeFactory implements IBarcodeFactory {

	/**
	 * Set the common data within a barcode.
	 * 
	 * @param bean
     *            Barcode generator to fill
	 * @param barcodeElement
     *            Definition of the barcode.
	 */
	protected void fillCommonData(AbstractBarcodeBean bean,
			BarcodeItem barcodeElement) {
        setMsgData(bean, barcodeElement);
        setHeightData(bean, barcodeElement);
        setWidthData(bean, barcodeElement);
	}

	/**
	 * The font name is applied only when stripFontName returns a value; otherwise the bean keeps
	 * its default font.
	 */
	private void setMsgData(AbstractBarcodeBean bean, BarcodeItem item) {
		String fontName = FontConverter.stripFontName(item.getFontName());

		if (fontName != null)
			bean.setFontName(fontName);
        
		bean.setFontSize(FontConverter.getFontSizeInMM(item.getFontSize(), 96));
        // Printing the data puts the human-readable text below the bars; otherwise no text is
        // drawn.
        HumanReadablePlacement textPosition = item.getPrintData()? HumanReadablePlacement.HRP_BOTTOM : HumanReadablePlacement.HRP_NONE;
        bean.setMsgPosition(textPosition);
    }
	
    private void setHeightData(AbstractBarcodeBean bean, BarcodeItem item) {
        String barHeight = item.getBarHeight();

		// Null or empty strings are skipped so the bean's default sizes stay in force. Each value
		// that is set goes through SizeConverter.getSizeInMM before reaching the bean.
		if (barHeight != null && barHeight.length() != 0)
        	bean.setBarHeight(SizeConverter.getSizeInMM(barHeight));

        String height = item.getHeight();

		if (height != null && height.length() != 0)
        	bean.setHeight(SizeConverter.getSizeInMM(height));
        
        String quietZone = item.getVerticalQuietZone();
        	
        if (quietZone != null && quietZone.length() != 0)
        	bean.setVerticalQuietZone(SizeConverter.getSizeInMM(quietZone));
    }

    private void setWidthData(AbstractBarcodeBean bean, BarcodeItem item) {
        String moduleWidth = item.getModuleWidth();

		if (moduleWidth != null && moduleWidth.length() != 0)
            bean.setModuleWidth(SizeConverter.getSizeInMM(moduleWidth));

        String quietZone = item.getQuietZone();
            	
        if (quietZone != null && quietZone.length() != 0)
        	bean.setQuietZone(SizeConverter.getSizeInMM(quietZone));
    }
}
