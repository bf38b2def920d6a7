/*
 * Produces the run-time barcode image for a report item as a PNG byte stream. setModelObject keeps
 * the BarcodeItem, and onRowSets then settles the text to encode: the stored data, the sample data
 * when nothing is stored, or the value of a row expression evaluated against the first row set or
 * the report context. The text goes through a generator made by the type's factory onto a bitmap
 * canvas whose resolution depends on the output format. Any exception turns into a PNG that shows
 * the error message instead.
 */
package org.cyrimex.birt.barcode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.extension.IBaseResultSet;
import org.eclipse.birt.report.engine.extension.IQueryResultSet;
import org.eclipse.birt.report.engine.extension.ReportItemPresentationBase;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.cyrimex.birt.barcode.config.Barcodes;
import org.cyrimex.birt.barcode.config.Configuration;
import org.cyrimex.birt.barcode.util.SizeConverter;
import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.TextAlignment;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

public class BarcodePresentationImpl extends ReportItemPresentationBase {

	private BarcodeItem barcodeItem;
	private static final String WARNING = "Wrong data";
	private static final Pattern INT_PATTERN = Pattern.compile("\\d+");
	private static final String PDF_OUTPUT = "pdf";

	@Override
	public void setModelObject(ExtendedItemHandle modelHandle) {
		try {
			// If reading the item fails, barcodeItem stays null and onRowSets returns null.
			barcodeItem = (BarcodeItem) modelHandle.getReportItem();
		} catch (ExtendedElementException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getOutputType() {
		return OUTPUT_AS_IMAGE;
	}

	@Override
	public Object onRowSets(IBaseResultSet[] rowSets) throws BirtException {
		try {
			if (barcodeItem == null) return null;
			String data = barcodeItem.getData();
			
			if (data == null) {
				data = barcodeItem.getSampleData();
			}
			else {
				// Same literal-versus-expression test as the designer preview: only text
				// containing row[ is evaluated here.
				if(!INT_PATTERN.matcher(data).matches() && data.contains("row[")) {
					Object evaluationResult = null;
					if (rowSets != null && rowSets.length > 0){
						// A query result set not yet positioned is moved to its first row, so the
						// expression reads that row's values.
						if(rowSets[0] instanceof IQueryResultSet && ((IQueryResultSet) rowSets[0]).isBeforeFirst()){
							((IQueryResultSet) rowSets[0]).next();
						}
						evaluationResult = rowSets[0].evaluate(data);
					}
					else {
						// Without row sets, the expression is evaluated in the report context.
						evaluationResult = context.evaluate(data);
					}
					
					// Numbers are truncated to long, so a value such as 12345.0 is encoded as
					// 12345 with no decimal part.
					if (evaluationResult instanceof Number){
						data = "" + ((Number) evaluationResult).longValue();
					}
					else {
						// A null result makes this throw, and the catch below turns that into an
						// error image.
						data = evaluationResult.toString(); 
					}
				}
			}
			
			ByteArrayInputStream bis = null;
			
			// An unknown type returns null instead of an image.
			Configuration config = Barcodes.getConfiguration(barcodeItem.getType());
			if (config != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BarcodeGenerator barcode = config.getFactory().createBarcode(barcodeItem);
				// The bitmap resolution in dpi is higher for PDF output than for other formats.
				int resolution = PDF_OUTPUT.equals(context.getOutputFormat()) ? 1200 : 100;
				// One-bit black-and-white PNG without antialiasing, rotated by the item's
				// orientation.
				BitmapCanvasProvider canvas = new BitmapCanvasProvider(baos, "image/x-png", resolution, BufferedImage.TYPE_BYTE_BINARY, false, barcodeItem.getOrientation());
				barcode.generateBarcode(canvas, data);
				try {
					// finish encodes the bitmap into baos; the bytes are complete only after this
					// call.
					canvas.finish();
					bis = new ByteArrayInputStream(baos.toByteArray());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bis;
		} catch (Exception e) {
			return createImageWithErrorMessage(e);
		}
	}

	private ByteArrayInputStream createImageWithErrorMessage(Exception e) {
		ByteArrayInputStream bis = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BitmapCanvasProvider canvas = new BitmapCanvasProvider(baos, "image/x-png", 100, BufferedImage.TYPE_BYTE_BINARY, false, 0);
		String msg = WARNING + ": " + e.getLocalizedMessage();
		// The width allows about six characters per inch: a 30-character message gives 25.4*30/6 =
		// 127 mm.
		BarcodeDimension dim = new BarcodeDimension(25.4*msg.length()/6, SizeConverter.getSizeInMM("5.0mm"));
		canvas.establishDimensions(dim);
		// Draws the message left-aligned from x 0 to an unbounded right edge at y 3, with Serif at
		// size 2.5, in the same units as the dimension above.
		canvas.deviceText(msg, 0, Integer.MAX_VALUE, 3, "Serif", 2.5, TextAlignment.TA_LEFT);
		try {
			canvas.finish();
			bis = new ByteArrayInputStream(baos.toByteArray());
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return bis;
	}
}
