/*
 * Lets the user pick a font size from a read-only value combo and a unit combo, and turns the pair
 * into one size string. The constructor fills both combos from fixed integer sizes and from the
 * Style element's fontSize choice sets. setFontSizeValue goes the other way, splitting a stored
 * string back into combo text. processAction is the one place that rebuilds fontSizeValue from the
 * combo text and fires SWT.Modify, and both the setter and getFontSizeValue run it. Combo
 * selections instead call the Listener given to setListener, which must be set before the user
 * selects anything, since the handlers call it without a null check.
 */
package org.cyrimex.birt.barcode.views;

import org.eclipse.birt.report.designer.internal.ui.util.WidgetUtil;
import org.eclipse.birt.report.designer.nls.Messages;
import org.eclipse.birt.report.designer.ui.views.attributes.providers.ChoiceSetFactory;
import org.eclipse.birt.report.designer.util.DEUtil;
import org.eclipse.birt.report.model.api.metadata.IChoice;
import org.eclipse.birt.report.model.api.metadata.IChoiceSet;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class FontSizeControl extends Composite {

	private static final String DEFAULT_FONTSIZE = Messages
			.getString("FontSizeBuilder.displayname.Auto"); //$NON-NLS-1$
	/**
	 * Bare integer sizes that get the chosen unit appended; a match here also keeps unitCombo
	 * enabled.
	 */
	private static String[] VALUES = new String[] { "9", "10", "12", "14", "16", "18", "24", "36" };

	private Combo valueCombo;
	private Combo unitCombo;

	private IChoiceSet units;
	private IChoiceSet values;
	/**
	 * Model form of the current selection: null for Auto or empty text, otherwise a number
	 * followed by a unit choice name, or a fontSize choice name on its own.
	 */
	private String fontSizeValue;

	private Listener listener;

	public FontSizeControl(Composite parent, int style) {
		super(parent, style);

		this.setLayout(WidgetUtil.createSpaceGridLayout(2, 0));
		((GridLayout) this.getLayout()).horizontalSpacing = 1;

		createControls();
		initWidgets();
	}

	private void createControls() {
		valueCombo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		valueCombo.setLayoutData(data);
		valueCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fontSizeValueChanged();
			}

			// The listener is told before the enablement changes. Auto and the integers keep
			// unitCombo enabled, and anything else, such as a named choice, disables it.
			private void fontSizeValueChanged() {
				listener.handleEvent(null);

				String val = valueCombo.getText();
				if (isInPreIntTable(val)
						|| DEFAULT_FONTSIZE.equals(val)) {
					unitCombo.setEnabled(true);
				} else {
					unitCombo.setEnabled(false);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				fontSizeValueChanged();
			}

		});

		unitCombo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
		data = new GridData();
		data.widthHint = 50;
		data.horizontalAlignment = SWT.TOP;
		unitCombo.setLayoutData(data);
		unitCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				listener.handleEvent(null);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				listener.handleEvent(null);
			}

		});

	}

	private void initWidgets() {
		initValues();
		initUnits();
	}

	private void initValues() {
		// Combo order is Auto, then the integers, then the choice display names; processAction
		// tells these apart by their text, not by index.
		values = ChoiceSetFactory.getElementChoiceSet("Style", "fontSize"); //$NON-NLS-1$ //$NON-NLS-2$

		valueCombo.add(DEFAULT_FONTSIZE);
		for (int i = 0; i < VALUES.length; i++) {
			valueCombo.add(VALUES[i]);
		}

		String[] cvs = ChoiceSetFactory.getDisplayNamefromChoiceSet(values);
		for (int i = 0; i < cvs.length; i++) {
			valueCombo.add(cvs[i]);
		}
	}

	private void initUnits() {
		units = ChoiceSetFactory.getDimensionChoiceSet("Style", "fontSize"); //$NON-NLS-1$ //$NON-NLS-2$

		String[] cvs = ChoiceSetFactory.getDisplayNamefromChoiceSet(units);
		for (int i = 0; i < cvs.length; i++) {
			unitCombo.add(cvs[i]);
		}
	}

	private String getUnitsValue(String val) {
		IChoice ci = units.findChoiceByDisplayName(val);
		if (ci != null)
			return ci.getName();
		else
			return null;
	}

	public String getFontSizeValue() {
		processAction();
		return fontSizeValue;
	}

	public void setFontSizeValue(String size) {
		if (size == null || size.equals(DEFAULT_FONTSIZE)) {
			valueCombo.setText(DEFAULT_FONTSIZE);
			processAction();
			return;
		}
		String[] sp = DEUtil.splitString(size);

		// Neither a number nor a unit could be split out, so the control falls back to Auto.
		if (sp[0] == null && sp[1] == null) {
			valueCombo.setText(DEFAULT_FONTSIZE);
			processAction();
			return;
		}
		if (sp[0] == null) {
			// predefined value or invalid

			if (isPredefinedNameValue(sp[1])) {
				// Stored values use choice names but the combo shows display names, so a choice
				// name is mapped to its display name; Auto and the integers are shown as they are.
				if (values.contains(sp[1]))
				{
					IChoice ci = values.findChoice(sp[1]);
					valueCombo.setText(ci.getDisplayName());
				} else {
					valueCombo.setText(sp[1]);
				}
			} else {
				//a invalid property
				valueCombo.setText(""); //$NON-NLS-1$
			}
		} else {
			// The read-only combo shows only its own items, so a size outside the list is added.
			if (valueCombo.indexOf(sp[0]) < 0) valueCombo.add(sp[0]);
			valueCombo.setText(sp[0]);
			if (units.contains(sp[1])) {
				IChoice ci = units.findChoice(sp[1]);
				unitCombo.setText(ci.getDisplayName());
			} 
		}
		processAction();
	}

	protected void processAction() {
		String val = valueCombo.getText();
		if (val == null || val.length() == 0 || DEFAULT_FONTSIZE.equals(val)) {
			fontSizeValue = null;
		} else {

			// Example: text 12 is in VALUES, so the result is 12 followed by the unit choice name
			// looked up from unitCombo's display text. getUnitsValue gives null when no unit
			// matches, and resolveNull handles that case.
			if (isPredefinedValue(val)) {
				if (isInPreIntTable(val)) {
					fontSizeValue = val
							+ DEUtil.resolveNull(getUnitsValue(unitCombo
									.getText()));
				} else {
					// Reached only for a choice display name, because Auto was excluded above. The
					// last check in isPredefinedValue guarantees this lookup is non-null.
					fontSizeValue = values.findChoiceByDisplayName(val)
							.getName();
				}
			} else { // not a predefined value

				fontSizeValue = val
						+ DEUtil.resolveNull(getUnitsValue(unitCombo.getText()));

			}

		}

		// notify Modify listeners
		notifyListeners(SWT.Modify, null);

	}

	private boolean isPredefinedValue(String val) {

		if (DEFAULT_FONTSIZE.equals(val)) {
			return true;
		}
		if (isInPreIntTable(val)) {
			return true;
		}
		if (values.findChoiceByDisplayName(val) != null) {
			return true;
		}
		return false;
	}

	private boolean isInPreIntTable(String val) {
		if (val == null) {
			return false;
		}
		for (int i = 0; i < VALUES.length; i++) {
			if (VALUES[i].equals(val)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike isPredefinedValue, this matches choice names rather than display names, because that
	 * is the form setFontSizeValue receives from the model.
	 */
	private boolean isPredefinedNameValue(String val) {

		if (DEFAULT_FONTSIZE.equals(val)) {
			return true;
		}
		if (isInPreIntTable(val)) {
			return true;
		}
		return values.contains(val);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		valueCombo.setEnabled(enabled);
		unitCombo.setEnabled(enabled);
	}

}
