package org.cyrimex.birt.barcode.views;

import java.util.Collections;
import java.util.List;

import org.eclipse.birt.report.designer.ui.views.IPageGenerator;
import org.eclipse.birt.report.model.api.DesignElementHandle;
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
    // Like the designer's property view, tell the page of each change of the items it shows.
    for (Object element : input instanceof List ? (List<?>) input : Collections.singletonList(input))
      if (element instanceof DesignElementHandle)
        ((DesignElementHandle) element).addListener((focus, event) -> page.postElementEvent());
  }
}
