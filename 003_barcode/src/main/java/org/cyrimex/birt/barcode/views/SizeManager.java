/*
 * Edits a size as a free-text number plus a unit picked from pt, in, mm or cm, joined into one
 * string with no separator. The listener passed to the constructor is notified after each key
 * release, focus loss or unit selection. Each of those first reruns processAction, so sizeValue
 * matches the widgets when the listener reads it. setSizeValue splits an incoming string by its
 * unit suffix.
 */
package org.cyrimex.birt.barcode.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SizeManager extends Composite {
	
	private Text valueText;
	private Listener listener;
	private Combo unitCombo;
	private static String[] UNITVALUES = new String[] { "pt", "in", "mm", "cm" };
	private static final String DEFAULT_UNIT = "mm";

	/**
	 * After any processAction this is the valueText text directly followed by the unitCombo text,
	 * e.g. 12 and mm give 12mm; with empty text it is the unit alone.
	 */
	private String sizeValue;
	
	public SizeManager(Composite parent, int style,Listener listener) {
		super(parent, style);
		
		this.listener=listener;
		
        GridLayout layout = new GridLayout(2, false);
        this.setLayout(layout);
        
        createControls();
        initWidget();
	}
	
	private void initWidget() {
		for (int i = 0; i < UNITVALUES.length; i++) {
			unitCombo.add(UNITVALUES[i]);
		}
	}
	
	private void createControls() {
		valueText=new Text(this, SWT.NONE);
		GridData data=new GridData(GridData.FILL_HORIZONTAL);
		valueText.setLayoutData(data);
		
		valueText.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				processAction();
				listener.handleEvent(null);
			}
			public void focusGained(FocusEvent e) {
			}
		});
		
		valueText.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				processAction();
				listener.handleEvent(null);
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
		});
		
		unitCombo=new Combo(this,SWT.READ_ONLY | SWT.DROP_DOWN);
		data=new GridData();
		data.widthHint=50;
		data.horizontalAlignment=SWT.TOP;
		unitCombo.setLayoutData(data);
		unitCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				processAction();
				listener.handleEvent(null);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				processAction();
				listener.handleEvent(null);
			}
		});
		
	}
	
	public String getSizeValue() {
		processAction();
		return sizeValue;
	}

	public void setSizeValue(String size) {
		// Null or empty input only resets the unit to mm; valueText keeps whatever it already
		// holds.
		if (size == null || size.equals("")) {
			unitCombo.setText(DEFAULT_UNIT);
		} else {
			int unitIndex;
			// Example: 2.5cm does not end with pt, in or mm, so it reaches the cm branch. indexOf
			// gives 3, so valueText becomes 2.5 and the unit cm.
			if (size.endsWith("pt")) {
				unitCombo.setText("pt");
				unitIndex = size.indexOf("pt");
			} else if (size.endsWith("in")) {
				unitCombo.setText("in");
				unitIndex = size.indexOf("in");
			} else if (size.endsWith("mm")) {
				unitCombo.setText("mm");
				unitIndex = size.indexOf("mm");
			} else if (size.endsWith("cm")) {
				unitCombo.setText("cm");
				unitIndex = size.indexOf("cm");
			} else {
				// Without a known suffix the input is a number of mm, as SizeConverter reads it.
				unitCombo.setText(DEFAULT_UNIT);
				// Using the full length keeps the whole string as the number.
				unitIndex = size.length();
			}

			valueText.setText(size.substring(0, unitIndex));
		}
		processAction();
	}

	private void processAction() {
		String value = valueText.getText();
		sizeValue = value + unitCombo.getText();
	}
}
