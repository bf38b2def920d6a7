package org.cyrimex.birt.barcode.views;

import org.eclipse.birt.report.designer.ui.views.IPageGenerator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Puts the barcode's general page into the designer's property view for the selection.
 */
public class BarcodePageGenerator implements IPageGenerator {

  private final BarcodeGeneralPage page = new BarcodeGeneralPage();

  public void createControl(Composite parent, Object input) {
    page.setInput(input);
    // buildUI fills the last child of the composite it gets.
    new Composite(parent, SWT.NONE);
    page.buildUI(parent);
    page.refresh();
  }
}
