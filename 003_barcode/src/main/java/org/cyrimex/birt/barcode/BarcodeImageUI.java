/*
 * Renders the design-time preview image for a barcode report item on the SWT display. getImage
 * gets a generator for the item's type through Barcodes and its factory, sizes an image from the
 * barcode dimensions converted from millimetres to pixels with the screen DPI, and draws into it
 * through drawBarcode. Data that contains a row expression gets a text notice image instead, and
 * any exception becomes an image showing the error message. disposeImage frees an image unless it
 * is null or already disposed.
 */
package org.cyrimex.birt.barcode;

import java.util.regex.Pattern;

import org.eclipse.birt.report.designer.ui.extensions.IReportItemImageProvider;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.extension.IReportItem;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Display;
import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.cyrimex.birt.barcode.config.Barcodes;
import org.cyrimex.birt.barcode.config.Configuration;
import org.cyrimex.birt.barcode.config.IBarcodeFactory;
import org.cyrimex.birt.barcode.ui.SwtCanvasProvider;
import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.BarcodeGenerator;

public class BarcodeImageUI implements IReportItemImageProvider {

	private static final String WARNING = "Invalid Barcode Data";
	private static final Pattern INT_PATTERN = Pattern.compile("\\d+");
	private static final String EXPRESSION_WARNING = "Expressions are displayed just in the preview";
	
	public void disposeImage( ExtendedItemHandle item, Image image )
	{
		// dispose image
		if ( image != null && !image.isDisposed( ) )
		{
			image.dispose( );
		}
	}

	public Image getImage( ExtendedItemHandle item )
	{
		Image image = null;
		try {
			IReportItem reportItem = item.getReportItem();
			
			if (!(reportItem instanceof BarcodeItem)) {
				return null;
			}
			
			BarcodeItem barcodeItem = (BarcodeItem)reportItem;
			BarcodeGenerator barcode = getBarcode(barcodeItem);
			
			// An unknown barcode type gives no preview image.
			if (barcode == null) return null;
			
			String data = barcodeItem.getData();
			Device dev = Display.getCurrent();
			
			// No data yet: preview the item's sample data, or show nothing if there is none
			// either.
			if (data == null) {
				String sampleData = barcodeItem.getSampleData();
				if (sampleData == null) return null;

				BarcodeDimension dim = barcode.calcDimensions(sampleData);

				// Pixels per millimetre from the device DPI: at 96 dpi this is 96/25.4 ≈ 3.78, so
				// a 40 mm wide barcode becomes an image round(151.18) = 151 pixels wide.
				float scaleX = (float)(dev.getDPI().x / 25.4);
				float scaleY = (float)(dev.getDPI().y / 25.4);
				
				int orientation = barcodeItem.getOrientation();
				// Sizes include the quiet zones and follow the item's orientation, the same
				// orientation drawBarcode renders with.
				int width = (int)Math.round(dim.getWidthPlusQuiet(orientation) * scaleX);
				int height = (int)Math.round(dim.getHeightPlusQuiet(orientation) * scaleY);
				image = new Image(dev, width, height);
				drawBarcode(barcode, barcodeItem, image, scaleX, scaleY, sampleData);
				return image;
			}
			
			// Literal text such as 12345 or ABC-1 is drawn. Text containing row[, such as
			// row["code"], is a data-set expression that is only evaluated at run time, so a
			// notice is shown instead.
			if (INT_PATTERN.matcher(data).matches() || !data.contains("row[")){
				BarcodeDimension dim = barcode.calcDimensions(data);

				float scaleX = (float)(dev.getDPI().x / 25.4);
				float scaleY = (float)(dev.getDPI().y / 25.4);
				int orientation = barcodeItem.getOrientation();
				int width = (int)Math.round(dim.getWidthPlusQuiet(orientation) * scaleX);
				int height = (int)Math.round(dim.getHeightPlusQuiet(orientation) * scaleY);
				image = new Image(dev, width, height);
				drawBarcode(barcode, barcodeItem, image, scaleX, scaleY, data);

			} else {
				// A short-lived GC on the display measures the notice, so the image matches the
				// text's size exactly.
				GC gc = new GC(dev);
				Point size = gc.textExtent(EXPRESSION_WARNING);
				gc.dispose();
			
				image = new Image(dev, size.x, size.y);
				
				gc = new GC(image);
				gc.drawString(EXPRESSION_WARNING, 0, 0);
				gc.dispose();
			}
			
		} catch (Exception e) {
			// A barcode that fails while drawing leaves its half-drawn image behind.
			if (image != null) image.dispose();
			image = createImageWithErrorMessage(e);
		}
		return image;
	}


	/**
	 * Same measure-then-draw steps as the expression notice, with the exception's localized
	 * message appended to WARNING.
	 */
	private Image createImageWithErrorMessage(Exception e) {
		Image image;
		Device dev = Display.getCurrent();
		GC gc = new GC(dev);
		Point size = gc.textExtent(WARNING + ": " + e.getLocalizedMessage());
		gc.dispose();
	
		image = new Image(dev, size.x, size.y);
		
		gc = new GC(image);
		gc.drawString(WARNING + ": " + e.getLocalizedMessage(), 0, 0);
		gc.dispose();
		return image;
	}

	/**
	 * Returns null, after logging the type, when Barcodes has no configuration for it.
	 */
	private BarcodeGenerator getBarcode(BarcodeItem barcodeItem) {

		String barcodeType = barcodeItem.getType();

		BarcodeGenerator barcode = null;
		Configuration barcodeConfig = Barcodes.getConfiguration(barcodeType);
		if (barcodeConfig != null) {
			IBarcodeFactory factory = barcodeConfig.getFactory();
			barcode = factory.createBarcode(barcodeItem);
		}
		else {
			System.err.println("Unknown Barcode-type: " + barcodeType);
		}
		return barcode;
	}

	/**
	 * The transform scales the canvas's millimetre units to pixels. The nested finally blocks free
	 * the canvas, the GC and the transform even when generation throws.
	 */
	private void drawBarcode(BarcodeGenerator barcode, BarcodeItem barcodeItem, Image image, float scaleX, float scaleY, String content){
		GC gc = new GC(image);
		Transform tf = new Transform(gc.getDevice());
		try {
			tf.scale(scaleX, scaleY);
			gc.setTransform(tf);
			SwtCanvasProvider canvas = new SwtCanvasProvider(gc, barcodeItem.getOrientation());
			try {
				barcode.generateBarcode(canvas, content);
			} finally {
				canvas.dispose();
			}
		} finally {
			gc.dispose();
			tf.dispose();
		}
	}


}
