/*
 * Stand-in for the BIRT report designer (not served anywhere): one window that does the designer's
 * part for the barcode plug-in, for the first Barcode item of a design.
 *
 * Usage: java designer.example.DesignerExample DESIGN.rptdesign   (needs a display)
 */
package designer.example;

import java.util.Collections;

import org.cyrimex.birt.barcode.BarcodeBuilder;
import org.cyrimex.birt.barcode.BarcodeImageUI;
import org.cyrimex.birt.barcode.BarcodeLabelUI;
import org.cyrimex.birt.barcode.BarcodePlugin;
import org.cyrimex.birt.barcode.views.BarcodePageGeneratorFactory;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.birt.report.designer.ui.views.IPageGenerator;
import org.eclipse.birt.report.model.api.CommandStack;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.ibm.icu.util.ULocale;

/**
 * Starts the BIRT platform, opens the design named by the first argument, takes the first body
 * item whose extension name is Barcode, then runs the SWT event loop until the window closes. The
 * window shows the plug-in's label and image, redrawn by show() on each event of the item, with
 * the old image disposed only after the new one is set. It also hosts the plug-in's property pages
 * and saves the design on demand.
 */
public class DesignerExample {
	private final ExtendedItemHandle item;
	private final BarcodeLabelUI labelUI = new BarcodeLabelUI();
	private final BarcodeImageUI imageUI = new BarcodeImageUI();
	private Label outline, layout;

	DesignerExample(ExtendedItemHandle item) {
		this.item = item;
	}

	public static void main(String[] args) throws Exception {
		// The BIRT platform registers the plug-in from its plugin.xml on the classpath.
		Platform.startup(new PlatformConfig());
		ReportDesignHandle design = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.getDefault()).openDesign(args[0]);
		ExtendedItemHandle item = null;
		for (Object content : design.getBody().getContents())
			if (content instanceof ExtendedItemHandle && "Barcode".equals(((ExtendedItemHandle) content).getExtensionName())) {
				item = (ExtendedItemHandle) content;
				break;
			}
		if (item == null) {
			System.err.println("No Barcode item in the body of " + args[0]);
			System.exit(1);
		}
		new BarcodePlugin();
		Display display = new Display();
		Shell shell = new DesignerExample(item).open(display, design);
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		display.dispose();
		Platform.shutdown();
	}

	Shell open(Display display, final ReportDesignHandle design) {
		Shell shell = new Shell(display);
		shell.setText("Barcode - " + design.getFileName());
		shell.setLayout(new GridLayout(1, false));
		outline = new Label(shell, SWT.NONE);
		layout = new Label(shell, SWT.BORDER);
		Button builder = new Button(shell, SWT.PUSH);
		builder.setText("Builder...");
		// As in the designer, the builder's edits stand only when it answers OK.
		builder.addListener(SWT.Selection, e -> {
			CommandStack stack = design.getCommandStack();
			stack.startTrans("Barcode Builder");
			if (new BarcodeBuilder().open(item) == Window.OK)
				stack.commit();
			else
				stack.rollback();
		});
		Composite properties = new Composite(shell, SWT.NONE);
		properties.setLayout(new FillLayout());
		IPageGenerator generator = (IPageGenerator) new BarcodePageGeneratorFactory().getAdapter(item, IPageGenerator.class);
		generator.createControl(properties, Collections.singletonList(item));
		Button save = new Button(shell, SWT.PUSH);
		save.setText("Save");
		save.addListener(SWT.Selection, e -> {
			try {
				design.save();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		item.addListener((focus, event) -> show());
		show();
		shell.pack();
		shell.open();
		return shell;
	}

	private void show() {
		if (outline.isDisposed())
			return;
		String label = labelUI.getLabel(item);
		outline.setText("Outline: " + (label == null ? "" : label));
		Image old = layout.getImage();
		layout.setImage(imageUI.getImage(item));
		imageUI.disposeImage(item, old);
		outline.getShell().layout(true, true);
	}
}
