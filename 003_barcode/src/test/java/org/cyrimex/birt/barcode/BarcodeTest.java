/*
 * Tests the barcode plug-in end to end: the eleven barcode configurations and their factories,
 * rendering a sample report to PDF, the layout image, the outline label, the builder dialog and
 * the property page. The platform and one Display are started once for the class. The Display
 * tracks its graphics objects, so a test can count them before and after to prove that images and
 * pages free what they allocate. Each test gets a new design whose body holds one Barcode extended
 * item. The test drives the item both through its handle and through the BarcodeItem behind it.
 * The helpers find widgets by class in creation order, pick combo entries with their Selection
 * event and answer modal dialogs from the event queue.
 */
package org.cyrimex.birt.barcode;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.cyrimex.birt.barcode.config.Barcodes;
import org.cyrimex.birt.barcode.config.Configuration;
import org.cyrimex.birt.barcode.ui.BarcodeExpressionBuilder;
import org.cyrimex.birt.barcode.util.FontConverter;
import org.cyrimex.birt.barcode.util.SizeConverter;
import org.cyrimex.birt.barcode.views.BarcodePageGeneratorFactory;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.birt.report.designer.ui.views.IPageGenerator;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.PDFRenderOption;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

import com.ibm.icu.util.ULocale;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;

public class BarcodeTest {
	private static Display display;
	private ExtendedItemHandle handle;
	private BarcodeItem item;

	@BeforeClass
	public static void startPlatform() throws Exception {
		Platform.startup(new PlatformConfig());
		DeviceData data = new DeviceData();
		// With tracking on, getDeviceData().objects lists every live graphics object of the
		// display, which the disposal test counts.
		data.tracking = true;
		display = new Display(data);
	}

	@Before
	public void newItem() throws Exception {
		ReportDesignHandle design = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH).createDesign();
		// The item is named "code" and uses the "Barcode" extension; getReportItem gives the
		// BarcodeItem whose setters the tests use to change what the handle shows.
		handle = design.getElementFactory().newExtendedItem("code", "Barcode");
		design.getBody().add(handle);
		item = (BarcodeItem) handle.getReportItem();
	}

	@Test
	public void elevenTypesSortedByNameEachEncodingItsSample() throws Exception {
		List<String> names = new ArrayList<String>();
		// Each configuration sets its ID as the item's type and encodes its own sample into a
		// discarded 100 dpi binary PNG; any exception fails the test.
		for (Configuration config : Barcodes.getConfigurations()) {
			names.add(config.getName());
			item.setType(config.getID());
			config.getFactory().createBarcode(item).generateBarcode(new BitmapCanvasProvider(new ByteArrayOutputStream(),
					"image/x-png", 100, BufferedImage.TYPE_BYTE_BINARY, false, 0), config.getSampleData());
		}
		// The expected order is plain string order, which puts "Code 128" before "Code 39" because
		// '1' sorts before '3'.
		assertEquals(Arrays.asList("Codabar", "Code 128", "Code 39", "DataMatrix", "EAN-128", "EAN-13", "EAN-8",
				"Interleaved 2 of 5", "PDF417", "UPC-A", "UPC-E"), names);
	}

	@Test
	public void reportShowsLiteralSampleRowAndWrongDataImages() throws Exception {
		IReportEngine engine = ((IReportEngineFactory) Platform
				.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY)).createReportEngine(new EngineConfig());
		File pdf = File.createTempFile("barcodes", ".pdf");
		pdf.deleteOnExit();
		// The design path is relative to the working folder.
		IRunAndRenderTask task = engine.createRunAndRenderTask(engine.openReportDesign("example/barcodes.rptdesign"));
		PDFRenderOption option = new PDFRenderOption();
		option.setOutputFormat("pdf");
		option.setOutputFileName(pdf.getPath());
		task.setRenderOption(option);
		task.run();
		task.close();
		PdfReader reader = new PdfReader(pdf.getPath());
		Set<String> images = new HashSet<String>();
		int wrongData = 0;
		// Walks every object of the PDF and keeps the image streams. Keying the set by raw bytes
		// counts identical images once, so the five expected are distinct images.
		for (int i = 0; i < reader.getXrefSize(); i++) {
			Object object = reader.getPdfObject(i);
			if (object instanceof PdfStream && PdfName.IMAGE.equals(((PdfStream) object).get(PdfName.SUBTYPE))) {
				images.add(Arrays.toString(PdfReader.getStreamBytesRaw((PRStream) object)));
				// The error image is the one written at 100 dpi, 5 mm high.
				if (((PdfNumber) ((PdfStream) object).get(PdfName.HEIGHT)).intValue() == 20)
					wrongData++;
			}
		}
		assertEquals("literal, sample, two rows, wrong data", 5, images.size());
		assertEquals(1, wrongData);
	}

	@Test
	public void layoutImageShowsBarcodeSampleNoticeOrError() throws Exception {
		item.setType("code128");
		// With no data set, the layout shows the type's sample barcode, whose width the HELLO
		// image must differ from.
		Image sample = new BarcodeImageUI().getImage(handle);
		item.setData("HELLO");
		Image image = new BarcodeImageUI().getImage(handle);
		BarcodeDimension dim = Barcodes.getConfiguration("code128").getFactory().createBarcode(item).calcDimensions("HELLO");
		// The size in millimetres, quiet zones included, becomes pixels as mm × dpi / 25.4; for
		// example 30 mm at 96 dpi is 113.4, rounded to 113.
		assertEquals(Math.round(dim.getWidthPlusQuiet() * display.getDPI().x / 25.4), image.getBounds().width);
		assertEquals(Math.round(dim.getHeightPlusQuiet() * display.getDPI().y / 25.4), image.getBounds().height);
		ImageData data = image.getImageData();
		Set<Integer> pixels = new HashSet<Integer>();
		for (int x = 0; x < data.width; x++)
			pixels.add(data.getPixel(x, data.height / 2));
		assertTrue("black bars and white gaps", pixels.size() >= 2);
		assertNotEquals(sample.getBounds().width, image.getBounds().width);

		// Data that is an expression yields an image exactly the size of the notice text. Data the
		// encoder rejects yields an image the size of the error message.
		item.setData("row[\"code\"]");
		assertEquals(textExtent("Expressions are displayed just in the preview"), sizeOf(new BarcodeImageUI().getImage(handle)));
		item.setType("ean8");
		item.setData("12345");
		assertEquals(textExtent("Invalid Barcode Data: Message must be 7 or 8 characters long. Message: 12345"),
				sizeOf(new BarcodeImageUI().getImage(handle)));
	}

	@Test
	public void layoutImagesAndPageReleaseTheirGraphicsResources() throws Exception {
		BarcodeImageUI ui = new BarcodeImageUI();
		item.setType("ean13");
		item.setPrintData(true);
		// The sample, literal data, and a bad check digit that fails while drawing.
		for (String data : new String[] { null, "4006381333931", "4006381333932" }) {
			item.setData(data);
			int before = display.getDeviceData().objects.length;
			// The tracked-object count must be the same before and after making and disposing an
			// image.
			ui.disposeImage(handle, ui.getImage(handle));
			assertEquals(before, display.getDeviceData().objects.length);
		}
		int before = display.getDeviceData().objects.length;
		// Disposing the shell of the page must free every graphics object the page made.
		openPage().dispose();
		assertEquals(before, display.getDeviceData().objects.length);
	}

	@Test
	public void checksumOffEncodesTheDataAsItIs() throws Exception {
		item.setUseChecksum(false);
		// With the checksum off, both encodings must accept the data as given without throwing.
		for (String[] typeAndData : new String[][] { { "code39", "HELLO" }, { "int2of5", "12345678" } }) {
			item.setType(typeAndData[0]);
			Barcodes.getConfiguration(typeAndData[0]).getFactory().createBarcode(item).generateBarcode(
					new BitmapCanvasProvider(new ByteArrayOutputStream(), "image/x-png", 100, BufferedImage.TYPE_BYTE_BINARY, false, 0),
					typeAndData[1]);
		}
	}

	@Test
	public void layoutImageSpreadsJustifiedDigitsUnderTheBars() throws Exception {
		item.setType("ean13");
		item.setPrintData(true);
		item.setData("4006381333931");
		ImageData data = new BarcodeImageUI().getImage(handle).getImageData();
		// Bars run from the top, so a dark pixel in a column that is light at the top is text.
		int textPixels = 0;
		for (int x = data.width / 2; x < data.width; x++)
			for (int y = 0; y < data.height; y++)
				if (isDark(data, x, y) && !isDark(data, x, 0))
					textPixels++;
		assertTrue("text in the right half", textPixels > 0);
	}

	@Test
	public void sizesInPixelsAndDecimalPoints() {
		// 12 px at 96 dpi is 0.125 in, times 25.4 gives 3.175 mm; 10.5 pt is 10.5 / 72 in, about
		// 3.704 mm.
		assertEquals(3.175, FontConverter.getFontSizeInMM("12px", 96), 1e-9);
		assertEquals(3.704, SizeConverter.getSizeInMM("10.5pt"), 1e-3);
	}

	@Test
	public void outlineLabelIsTheData() throws Exception {
		item.setData("4006381333931");
		assertEquals("4006381333931", new BarcodeLabelUI().getLabel(handle));
	}

	@Test
	public void builderStoresTypeAndText() throws Exception {
		// The answer is queued first; it runs once open() spins the event loop of the modal
		// dialog.
		answerDialog("Barcode Builder", dialog -> {
			Combo type = find(dialog, Combo.class).get(0);
			type.select(Arrays.asList(type.getItems()).indexOf("EAN-13"));
			// Combo.select sends no event, so Selection is raised by hand for the dialog to see
			// the new type.
			type.notifyListeners(SWT.Selection, new Event());
			find(dialog, Text.class).get(0).setText("4006381333931");
		});
		// 0 is the code of an OK close.
		assertEquals(0, new BarcodeBuilder().open(handle));
		assertEquals("ean13", item.getType());
		assertEquals("4006381333931", item.getData());
	}

	@Test
	public void propertyPageShowsAndStoresEachValue() throws Exception {
		// With no type set, the page shows Interleaved 2 of 5; the bar height "5cm" is split into
		// the number text and the unit combo.
		item.setData("HELLO");
		item.setBarHeight("5cm");
		Composite page = openPage();
		List<Combo> combos = find(page, Combo.class);
		List<Text> texts = find(page, Text.class);
		List<Button> buttons = find(page, Button.class);
		assertEquals("Interleaved 2 of 5", combos.get(0).getText());
		assertEquals("HELLO", texts.get(0).getText());
		assertEquals("5", texts.get(1).getText());
		assertEquals("cm", combos.get(1).getText());

		// Widget indexes follow creation order: texts 0 to 3 are data, bar height, height and
		// module width. Combos 0 to 7 are type, the bar-height, height and module-width units,
		// font, size, size unit and orientation. Buttons 1 and 2 are checksum and print data.
		select(combos.get(0), "UPC-A");
		texts.get(2).setText("20");
		texts.get(2).notifyListeners(SWT.KeyUp, new Event());
		// The module width text gets no event; choosing the unit afterwards stores "0.01in" with
		// it.
		texts.get(3).setText("0.01");
		select(combos.get(3), "in");
		buttons.get(1).setSelection(true);
		buttons.get(1).notifyListeners(SWT.Selection, new Event());
		buttons.get(2).setSelection(true);
		buttons.get(2).notifyListeners(SWT.Selection, new Event());
		select(combos.get(4), "Sans Serif");
		select(combos.get(5), "14");
		select(combos.get(6), "points");
		select(combos.get(7), "90");
		assertEquals("upca", item.getType());
		assertEquals("20mm", item.getHeight());
		assertEquals("0.01in", item.getModuleWidth());
		assertTrue(item.getUseChecksum() && item.getPrintData());
		assertEquals("sans-serif", item.getFontName());
		assertEquals("14pt", item.getFontSize());
		assertEquals(90, item.getOrientation());

		// PDF417 disables the print-data button and the font combos; Code 128 enables the button
		// again.
		select(combos.get(0), "PDF417");
		assertFalse(buttons.get(2).isEnabled() || combos.get(4).isEnabled() || combos.get(5).isEnabled());
		select(combos.get(0), "Code 128");
		assertTrue(buttons.get(2).isEnabled());
		// Changing the item directly must update the combo through the listener the page generator
		// adds.
		item.setType("ean8");
		assertEquals("EAN-8", combos.get(0).getText());
	}

	@Test
	public void propertyPageOpensForAnUnknownFont() throws Exception {
		// An unknown font, a module width without unit and sizes with units must still open the
		// page, whose fields show the bare numbers.
		item.setFontName("No Such Font");
		item.setHeight("12mm");
		item.setModuleWidth("0.5");
		item.setFontSize("11pt");
		Composite page = openPage();
		assertEquals("12", find(page, Text.class).get(2).getText());
		assertEquals("0.5", find(page, Text.class).get(3).getText());
		assertEquals("11", find(page, Combo.class).get(5).getText());
	}

	@Test
	public void expressionDialogResultReachesTextAndItem() throws Exception {
		item.setData("1234");
		Composite page = openPage();
		answerDialog("Expression Builder", dialog -> {
			assertEquals("1234", find(dialog, Text.class).get(0).getText());
			find(dialog, Text.class).get(0).setText("row[\"code\"]");
		});
		// The second child of the expression builder opens the dialog; after OK, the text and the
		// item hold the edited expression.
		find(page, BarcodeExpressionBuilder.class).get(0).getChildren()[1].notifyListeners(SWT.Selection, new Event());
		assertEquals("row[\"code\"]", find(page, Text.class).get(0).getText());
		assertEquals("row[\"code\"]", item.getData());
	}

	/**
	 * The input is a one-element list, as the property view passes it; returning the shell lets a
	 * caller dispose the whole page at once.
	 */
	private Composite openPage() {
		Shell shell = new Shell(display);
		IPageGenerator generator = (IPageGenerator) new BarcodePageGeneratorFactory().getAdapter(handle, IPageGenerator.class);
		generator.createControl(shell, Collections.singletonList(handle));
		return shell;
	}

	private static void select(Combo combo, String text) {
		combo.select(Arrays.asList(combo.getItems()).indexOf(text));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/** Fills the dialog with the given title once it is open, then presses its OK button. */
	private static void answerDialog(final String title, final Consumer<Shell> fill) {
		// Runs later on the UI thread, while a modal dialog's open() is waiting. OK is pressed in
		// finally even when fill throws, so open() still returns and the test does not hang; "&"
		// is the mnemonic marker.
		display.asyncExec(() -> {
			for (Shell shell : display.getShells())
				if (shell.getText().startsWith(title)) {
					try {
						fill.accept(shell);
					} finally {
						for (Button button : find(shell, Button.class))
							if (button.getText().replace("&", "").equals("OK"))
								button.notifyListeners(SWT.Selection, new Event());
					}
				}
		});
	}

	/**
	 * Depth first with each parent before its children, so the list order matches widget creation
	 * order.
	 */
	private static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	private static Point textExtent(String text) {
		// The GC is disposed in finally so that measuring adds nothing to the tracked objects.
		GC gc = new GC(display);
		try {
			return gc.textExtent(text);
		} finally {
			gc.dispose();
		}
	}

	private static boolean isDark(ImageData data, int x, int y) {
		// A pixel is dark when its palette red value is below 128.
		return data.palette.getRGB(data.getPixel(x, y)).red < 128;
	}

	private static Point sizeOf(Image image) {
		return new Point(image.getBounds().width, image.getBounds().height);
	}
}
