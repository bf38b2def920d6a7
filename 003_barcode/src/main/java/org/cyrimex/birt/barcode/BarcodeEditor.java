/*
 * Modal dialog that edits a BarcodeItem's data text and barcode type. createDialogArea builds a
 * two-column grid with a label and expression-builder row, then a label and read-only type-combo
 * row, and initValues then fills the builder. Edits are written to the item as they happen: the
 * builder's listener pushes the text, and combo selections push the type ID looked up in
 * configTypes. okPressed writes the text once more before closing.
 */
package org.cyrimex.birt.barcode;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.cyrimex.birt.barcode.config.Barcodes;
import org.cyrimex.birt.barcode.config.Configuration;
import org.cyrimex.birt.barcode.ui.BarcodeExpressionBuilder;

public class BarcodeEditor extends TrayDialog {

	protected BarcodeItem barcodeItem;

	protected Scale sclAngle;
	protected Label lbAngle;

	private Combo comboType;

	/**
	 * Barcode type IDs kept parallel to the combo entries, so a combo index maps to the ID that is
	 * stored on the item.
	 */
	private Vector<String> configTypes;

	private BarcodeExpressionBuilder builder;

	protected BarcodeEditor( Shell parentShell, BarcodeItem barcodeItem )
	{
		super( parentShell );
		this.barcodeItem = barcodeItem;
	}

	@Override
	protected void configureShell( Shell newShell )
	{
		super.configureShell( newShell );
		newShell.setText( "Barcode Builder" );
	}


	/**
	 * Adds the label and the expression builder as two cells of the parent's two-column grid;
	 * builder must exist before initValues fills it.
	 */
	protected void createTextArea( Composite parent )
	{
		Label lb = new Label(parent, SWT.NONE);
		lb.setText("Text Content:");
		builder = new BarcodeExpressionBuilder(parent);
		builder.setItem(barcodeItem);
		builder.setListener(new Listener(){

			public void handleEvent(Event event) {
				updateModel( "data" ); //$NON-NLS-1$
				
			}
			
		});

	}
	
	

	@Override
	protected Control createDialogArea( Composite parent )
	{
		// create a composite with standard margins and spacing
		Composite composite = new Composite( parent, SWT.NULL );
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels( IDialogConstants.VERTICAL_MARGIN );
		layout.marginWidth = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_MARGIN );
		layout.verticalSpacing = convertVerticalDLUsToPixels( IDialogConstants.VERTICAL_SPACING );
		layout.horizontalSpacing = convertHorizontalDLUsToPixels( IDialogConstants.HORIZONTAL_SPACING );
		composite.setLayout( layout );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );

		createTextArea( composite );

		Label lb = new Label(composite, SWT.NONE);
		lb.setText("Barcode-Type:");
		comboType = createBarcodeTypeControl(composite);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		comboType.setLayoutData(gd);
		

		applyDialogFont( composite );
		// Runs after createTextArea, so builder is non-null here; uses the item's data, or its
		// sample data when no data is set.
		initValues();
		return composite;
	}

	private Combo createBarcodeTypeControl( Composite parent )
	{
		Combo comboType = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		Collection<Configuration> types = barcodeItem.getTypes();
		configTypes = new Vector<String>();

		int idx = 0;
		for(Configuration choice : types) {
			// Name and ID go in at the same index, which keeps the combo and configTypes aligned
			// for getComboTypeValue.
			comboType.add(choice.getName(), idx);
			configTypes.add(idx, choice.getID());
		}

		Configuration config = Barcodes.getConfiguration(barcodeItem.getType());
		// Shows the item's current type by its display name; on a read-only combo, setText selects
		// the matching entry.
		comboType.setText(config.getName());

		SelectionListener listener = new SelectionListener( ) {

			public void widgetDefaultSelected( SelectionEvent e )
			{
				barcodeTypeChanged( );
			}

			private void barcodeTypeChanged( )
			{
				updateModel("barcodeType");
			}

			public void widgetSelected( SelectionEvent e )
			{
				barcodeTypeChanged( );
			}
		};
		comboType.addSelectionListener(listener);
		return comboType;
	}


	/**
	 * Copies one property from the widgets into the item, chosen by prop: "data" takes the builder
	 * text and "barcodeType" takes the selected type ID. Other names do nothing, and errors from
	 * the item are printed and ignored.
	 */
	private void updateModel( String prop )
	{
		if ( barcodeItem != null )
		{
			try {
				if ("data".equals( prop ))
				{
					barcodeItem.setData(builder.getText());
				}
				else if ("barcodeType".equals( prop )) {
					String type = getComboTypeValue();
					if ( type != null )
					{
						barcodeItem.setType( type );
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private String getComboTypeValue()
	{
		int idx = comboType.getSelectionIndex();
		// -1 means no entry is selected, and updateModel then leaves the item's type unchanged.
		if (idx == -1) return null;
		return configTypes.elementAt(idx);
	}

	private void initValues( )
	{

		if (barcodeItem.getData() == null) {
			builder.setText(barcodeItem.getSampleData());
		}
		else {
			builder.setText(barcodeItem.getData());
		}

	}

	@Override
	protected void okPressed( )
	{
		try {
			// A failure while storing the text is printed, and the dialog still closes as OK.
			barcodeItem.setData(builder.getText());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		super.okPressed( );
	}

}
