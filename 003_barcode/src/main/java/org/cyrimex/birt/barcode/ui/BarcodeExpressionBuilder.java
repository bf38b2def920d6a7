/*
 * A two-column SWT composite that pairs a single-line text field with a push button, and the
 * button opens BIRT's expression builder on the field's current value. The dialog gets an
 * expression provider built from the barcode item's model handle, so setItem must run before the
 * button is pressed. Changes reach the caller through the one Listener, which fires with a null
 * event whenever the text loses focus or setText stores a value. setListener must therefore be
 * called before either can happen.
 */
package org.cyrimex.birt.barcode.ui;

import java.net.URL;

import org.eclipse.birt.report.designer.ui.dialogs.ExpressionBuilder;
import org.eclipse.birt.report.designer.ui.dialogs.ExpressionProvider;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.osgi.framework.Bundle;

public class BarcodeExpressionBuilder extends Composite {

	private Text txtText;
	private Button btnExp;
	private BarcodeItem barcodeItem;
	private Listener listener;
	
	/**
	 * Shared by every instance and filled once by the static block from the plugin's icons folder.
	 */
	private static ImageDescriptor builderImageDescriptor;
	/**
	 * Built from the static descriptor, so the static block below must have set it before any
	 * instance exists; the image is created per widget and disposed with it.
	 */
	private final Image builderImage = builderImageDescriptor.createImage();
	
	static {
		URL url = null;
		try {
			// Lookup failures are caught and ignored, so url stays null and createFromURL receives
			// null.
			final Bundle bundle = Platform.getBundle("org.cyrimex.birt.barcode");
			url = FileLocator.find(bundle, new Path("/icons/fx_enabled.gif"), null);
		} catch (final Exception e) {
		}
		builderImageDescriptor = ImageDescriptor.createFromURL(url);
	}
	
	public BarcodeExpressionBuilder(final Composite composite) {
		super(composite, SWT.NONE);
		
		// Two columns of unequal width: the text field takes the spare horizontal room and the
		// button keeps its natural size.
		final GridLayout layout = new GridLayout(2, false);
		setLayout(layout);
		final GridData data = new GridData();
		data.verticalAlignment = SWT.FILL;
		setLayoutData(data);
		// Each widget creates its own Image from the shared descriptor, so it is released here
		// together with the composite.
		addDisposeListener(e -> builderImage.dispose());
		
		txtText = new Text(this, SWT.NONE);
		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		txtText.setLayoutData(gd);
		txtText.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
			}
			public void focusLost(FocusEvent arg0) {
				// Focus loss notifies even when the text is unchanged, and the event is always
				// null, so the listener must not read event details.
				listener.handleEvent(null);
			}
		});
		
		
		btnExp = new Button(this, SWT.PUSH);
		btnExp.setImage(builderImage);
		btnExp.setToolTipText("Invoke Expression Builder");
		btnExp.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				openExpression();
			}
		});
		
	}
	
	public void setItem(final BarcodeItem item) {
		this.barcodeItem = item;
	}
	
	public void setListener(final Listener listener) {
		this.listener = listener;
	}
	
	
	private void openExpression() {
		final String oldValue = getText();
		final ExpressionBuilder eb = new ExpressionBuilder(getShell(), oldValue);
		// Needs the item from setItem, because the provider works from the item's model handle.
		eb.setExpressionProvier(new ExpressionProvider(barcodeItem.getModelHandle()));
		String result = oldValue;
		if( eb.open() == Window.OK ) {
			result = eb.getResult();
		}
		// Cancel leaves result equal to oldValue, so only an accepted, different expression goes
		// through setText and notifies the listener.
		if( !oldValue.equals(result) ) {
			setText(result);
		}
	}
	
	public String getText() {
		return txtText.getText();
	}
	
	public void setText(final String text) {
		txtText.setText(text);
		// Notifies after every call, whether or not the value actually changed.
		listener.handleEvent(null);
	}
	
}
