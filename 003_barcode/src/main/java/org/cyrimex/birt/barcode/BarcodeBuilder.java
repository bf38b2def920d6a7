/*
 * Opens the barcode editing dialog when the designer invokes the builder, and returns the dialog's
 * result code. Items that are not BarcodeItem instances, and any exception while opening, give
 * Window.CANCEL.
 */
package org.cyrimex.birt.barcode;

import org.eclipse.birt.report.designer.ui.extensions.ReportItemBuilderUI;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.extension.IReportItem;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.cyrimex.birt.barcode.config.BarcodeItem;

public class BarcodeBuilder extends ReportItemBuilderUI {

	@Override
	public int open( ExtendedItemHandle item )
	{
		try {
			IReportItem reportItem = item.getReportItem();
			
			if (!(reportItem instanceof BarcodeItem)) {
				return Window.CANCEL;
			}

			// The dialog is parented to the active shell of the current display, so this must run
			// on the UI thread.
			BarcodeEditor editor = new BarcodeEditor( Display.getCurrent( )
					.getActiveShell( ), (BarcodeItem)reportItem );
			return editor.open( );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Window.CANCEL;
	}
}
