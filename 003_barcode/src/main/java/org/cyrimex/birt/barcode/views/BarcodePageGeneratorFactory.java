/*
 * Adapts report item handles to page generators: an ExtendedItemHandle whose extension name is
 * Barcode gets a new BarcodePageGenerator, and anything else gets null. IPageGenerator is the only
 * adapter type it lists.
 */
package org.cyrimex.birt.barcode.views;

import org.eclipse.birt.report.designer.ui.views.IPageGenerator;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.core.runtime.IAdapterFactory;

public class BarcodePageGeneratorFactory implements IAdapterFactory {

  public Object getAdapter(Object adaptableObject, Class adapterType) {
    if (adaptableObject instanceof ExtendedItemHandle) {
      ExtendedItemHandle handle = (ExtendedItemHandle) adaptableObject;
      String name = handle.getExtensionName();
      if ("Barcode".equals(name)) {
        return new BarcodePageGenerator();
      }
    }
    return null;
  }

  public Class[] getAdapterList() {
    return new Class[] { IPageGenerator.class };
  }

}
