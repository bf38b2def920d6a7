/*
 * Builds the general property page for a barcode report item in the BIRT designer, and keeps that
 * page and the item in sync. buildUI lays out label and control pairs in a two-column grid on the
 * parent's last child. Each control's listener calls updateModel with a property key, which reads
 * that widget and calls the matching setter on the BarcodeItem that getItem finds through the
 * input from setInput. In the other direction, refresh and postElementEvent call updateUI, which
 * copies the item's current values back into the widgets. The input must be set before buildUI,
 * because building the type and rotation controls reads the item.
 */
package org.cyrimex.birt.barcode.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.birt.report.designer.ui.views.attributes.AttributesUtil;
import org.eclipse.birt.report.designer.ui.views.attributes.providers.ChoiceSetFactory;
import org.eclipse.birt.report.designer.util.AlphabeticallyComparator;
import org.eclipse.birt.report.designer.util.DEUtil;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.metadata.IChoice;
import org.eclipse.birt.report.model.api.metadata.IChoiceSet;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.cyrimex.birt.barcode.config.BarcodeItem;
import org.cyrimex.birt.barcode.config.Barcodes;
import org.cyrimex.birt.barcode.config.Configuration;
import org.cyrimex.birt.barcode.ui.BarcodeExpressionBuilder;

public class BarcodeGeneralPage extends AttributesUtil.PageWrapper {

  /**
   * Created lazily by buildUI or refresh, and released by dispose.
   */
  protected FormToolkit toolkit;
	protected Object input;
  /**
   * Null until buildUI takes a child of the parent; refresh and postElementEvent do nothing while
   * it is null or disposed.
   */
  protected Composite contentpane;

  private Combo comboOrientation;
  private Combo comboType;
  private Button btnChecksum;
  /**
   * Holds configuration ids in the same order as the entries of comboType, so a selection index in
   * the combo is also an index here.
   */
  private Vector<String> configTypes;
  private Button btnPrintData;
  private Combo comboFont;
  private FontSizeControl comboFontSize;
  /**
   * Maps the display names shown in comboFont to the font names stored on the item; it is the
   * inverse of fontNameMap.
   */
  private final Map<String, String> fontDisplayNameMap = new HashMap<String, String>( );
  // maps fonts names to display names
  private final Map<String, String> fontNameMap = new HashMap<String, String>( );
  private SizeManager txtBarHeight;
  private SizeManager txtHeight;
  private SizeManager txtModuleWidth; 
  private Label fontTypeLabel;
  private Label fontSizeLabel;
  private BarcodeExpressionBuilder builder;

  /**
   * Rotation choices in degrees; updateModel parses the selected text back to an int, so each
   * entry must be a plain integer.
   */
  private static final String[] orientations = new String[4];
  static {
	orientations[0]="0";
	orientations[1]="90";
	orientations[2]="180";
	orientations[3]="270";
  }

  /**
   * Builds the controls only when the parent already has a child, which becomes the content pane;
   * with no children nothing is created and later refreshes return early. The widgets are created
   * in row order, because each label and each control fills the next cell of the two-column grid.
   */
  public void buildUI(Composite parent) {
    if (toolkit == null) {
      toolkit = new FormToolkit(Display.getCurrent());
      toolkit.setBorderStyle(SWT.NULL);
    }

    Control[] children = parent.getChildren();

    if (children != null && children.length > 0) {
      contentpane = (Composite) children[children.length - 1];
      GridLayout layout = new GridLayout(2, false);
      layout.marginLeft = 8;
      layout.verticalSpacing = 12;
      contentpane.setLayout(layout);

      createBarcodeTypeWidgets();
      createDataWidgets();
      createSizeWidgets();
      createChecksumWidgets();
      createPrintDataWidgets();
      createOrientationWidgets();
    }
  }

  /**
   * Each size row is a label plus a SizeManager whose listener writes its value to the item under
   * that row's own property key.
   */
  private void createSizeWidgets() {
	GridData gd;

	// Bar Height
	toolkit.createLabel(contentpane, "Bar height:");
	Listener barHeightListener = new Listener() {

	  public void handleEvent(Event event) {
		updateModel("barHeight");
	  }
	};
	txtBarHeight = new SizeManager(contentpane, SWT.NULL,
		barHeightListener);
	gd = new GridData();
	gd.horizontalSpan = 1;
	txtBarHeight.setLayoutData(gd);

	// Height
	toolkit.createLabel(contentpane, "Height:");
	Listener heightListener = new Listener() {

	  public void handleEvent(Event event) {
		updateModel("height");
	  }
	};
	txtHeight = new SizeManager(contentpane, SWT.NULL,
		heightListener);
	gd = new GridData();
	gd.horizontalSpan = 1;
	txtHeight.setLayoutData(gd);

	// Module Width
	toolkit.createLabel(contentpane, "Module Width:");
	Listener moduleWidthListener = new Listener() {

	  public void handleEvent(Event event) {
		updateModel("moduleWidth");
	  }
	};
	txtModuleWidth = new SizeManager(contentpane, SWT.NULL,
		moduleWidthListener);
	gd = new GridData();
	gd.horizontalSpan = 1;
	txtModuleWidth.setLayoutData(gd);
	// Module width is also written on focus loss, in addition to the SizeManager listener, so a
	// typed value is stored when the user leaves the field.
	txtModuleWidth.addFocusListener(new FocusAdapter() {

	  @Override
	  public void focusLost(FocusEvent e) {
		updateModel("moduleWidth");
	  }

	});
  }

  /**
   * The checkbox spans both columns, and both selection callbacks store its state as useChecksum.
   */
  private void createChecksumWidgets() {
    btnChecksum = toolkit.createButton(contentpane, "Add Checksum",
        SWT.CHECK);
    GridData gd = new GridData();
    gd.horizontalSpan = 2;
    btnChecksum.setLayoutData(gd);

    btnChecksum.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e) {
        updateModel("useChecksum");
      }

      public void widgetSelected(SelectionEvent e) {
        updateModel("useChecksum");
      }
    });
  }

  private void createOrientationWidgets() {
    toolkit.createLabel(contentpane, "Rotation Angle:");
	comboOrientation = new Combo(contentpane, SWT.DROP_DOWN | SWT.READ_ONLY);
	comboOrientation.setItems(orientations);
	// Starts from the item's stored angle, so 90 is shown as "90"; this reads getItem, so the
	// input must already be set.
	comboOrientation.setText(""+getItem().getOrientation());
	toolkit.adapt(comboOrientation);
    comboOrientation.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        updateModel("orientation");
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        updateModel("orientation");
      }
    });
  }

  /**
   * Builds the print data checkbox plus the font family and size controls; toggling the box stores
   * printData and enables the four font widgets only while it is checked.
   */
  private void createPrintDataWidgets() {
	btnPrintData = toolkit.createButton(contentpane, "Print data",
			SWT.CHECK);
	GridData gd = new GridData();
	gd.horizontalSpan = 2;
	btnPrintData.setLayoutData(gd);
	btnPrintData.addSelectionListener(new SelectionListener() {

	  public void widgetDefaultSelected(SelectionEvent e) {
		printDataChanged();
	  }

	  public void widgetSelected(SelectionEvent e) {
		printDataChanged();
	  }

	  private void printDataChanged() {
		updateModel("printData");
		boolean printData = btnPrintData.getSelection();
		fontTypeLabel.setEnabled(printData);
		comboFont.setEnabled(printData);
		fontSizeLabel.setEnabled(printData);
		comboFontSize.setEnabled(printData);
	  }
	});

	// The font family pane and the font size pane each take one grid cell, each with its own
	// two-column label and control layout.
	Composite fontStyleComposite = new Composite(contentpane, SWT.NONE);
	GridLayout layout = new GridLayout();
	layout.numColumns = 2;
	fontStyleComposite.setLayout(layout);
	gd = new GridData();
	gd.horizontalSpan = 1;
	fontStyleComposite.setLayoutData(gd);

	// Font Family Name label and combobox
	fontTypeLabel = toolkit.createLabel(fontStyleComposite, "Font:");
	comboFont = createFontFamilyControl(fontStyleComposite);
	toolkit.adapt(comboFont);
	gd = new GridData();
	gd.horizontalSpan = 1;
	comboFont.setLayoutData(gd);

	Composite fontSizePane = new Composite(contentpane, SWT.NONE);
	GridLayout fontSizeLayout = new GridLayout();
	fontSizeLayout.numColumns = 2;
	fontSizePane.setLayout(fontSizeLayout);
	gd = new GridData();
	gd.horizontalSpan = 1;
	fontSizePane.setLayoutData(gd);

	// Font Size label and combobox
	fontSizeLabel = toolkit.createLabel(fontSizePane, "Size:");
	comboFontSize = new FontSizeControl(fontSizePane, SWT.NONE);
	gd = new GridData();
	gd.horizontalSpan = 1;
	comboFontSize.setLayoutData(gd);
	comboFontSize.setListener(new Listener() {

	  public void handleEvent(Event event) {
		updateModel("fontSize");
	  }
	});

  }

  /**
   * The expression builder starts from the current item and writes its text as data whenever its
   * listener fires.
   */
  private void createDataWidgets() {
    toolkit.createLabel(contentpane, "Text Content:");
    builder = new BarcodeExpressionBuilder(contentpane);
    builder.setItem(getItem());
	builder.setListener(new Listener(){

	  public void handleEvent(Event event) {
		updateModel("data");
	  }
	});
  }

  private void createBarcodeTypeWidgets() {
    toolkit.createLabel(contentpane, "Barcode-Type: ");
    comboType = createBarcodeTypeControl(contentpane);
	toolkit.adapt(comboType);
    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalSpan = 1;
    comboType.setLayoutData(gd);
  }

  /**
   * Clears the checkbox as well as disabling it; allowChecksum only re-enables it and leaves the
   * selection as it was.
   */
  protected void disallowChecksum() {
	btnChecksum.setSelection(false);
	btnChecksum.setEnabled(false);
  }

  protected void allowChecksum() {
	btnChecksum.setEnabled(true);
  }
  
  protected boolean allowsChecksum(int selectionIdx) {
	return true;
  }

  public void setInput(Object input) {
    this.input = input;
  }

  public void dispose() {
    if (toolkit != null)
      toolkit.dispose();
  }

  /**
   * Walks the widget tree depth first, so each nested Composite gets the toolkit's borders and
   * form look before its parent does.
   */
  private void adaptFormStyle(Composite comp) {
    Control[] children = comp.getChildren();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof Composite) {
        adaptFormStyle((Composite) children[i]);
      }
    }
    toolkit.paintBordersFor(comp);
    toolkit.adapt(comp);
  }

  /**
   * Resolves the item being edited: a non-empty List input uses its first element. Only an
   * ExtendedItemHandle whose report item is a BarcodeItem gives a result; anything else, or an
   * exception from getReportItem (printed), gives null, which callers treat as nothing to edit.
   */
  protected BarcodeItem getItem() {
    Object element = input;

    if (input instanceof List && ((List<?>) input).size() > 0)
      element = ((List<?>) input).get(0);

    if (element instanceof ExtendedItemHandle) {
      try {
    	if (!(((ExtendedItemHandle)element).getReportItem() instanceof BarcodeItem))
    	  return null;
        return (BarcodeItem) ((ExtendedItemHandle)element).getReportItem();
      } catch (Exception e) {
		e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Recreates the toolkit if none exists, restyles the whole content pane, then reloads the widget
   * values; postElementEvent does only the reload.
   */
  public void refresh() {
    if (contentpane == null || contentpane.isDisposed())
      return;

    if (toolkit == null) {
      toolkit = new FormToolkit(Display.getCurrent());
      toolkit.setBorderStyle(SWT.NULL);
    }

    adaptFormStyle(contentpane);
    updateUI();
  }

  public void postElementEvent() {
    if (contentpane == null || contentpane.isDisposed())
      return;
    updateUI();
  }

  /**
   * Copies one widget's value to the item, chosen by the property key each listener passes. An
   * unknown key or a missing item changes nothing, and any exception from parsing or a setter is
   * printed and swallowed. For example, selecting "270" in the rotation combo calls
   * setOrientation(270).
   */
  private void updateModel(String prop) {
	BarcodeItem item = getItem();
	if (item != null) {
	  try {
		if ("orientation".equals(prop)) {
		  item.setOrientation(Integer.parseInt(comboOrientation.getText()));
		} else if ("data".equals(prop)) {
		  item.setData(builder.getText());
		} else if ("barcodeType".equals(prop)) {
		  // A null type means no combo entry is selected, so the stored type is left unchanged.
		  String type = getComboTypeValue();
		  if (type != null) {
			item.setType(type);
		  }
		} else if ("useChecksum".equals(prop)) {
		  item.setUseChecksum(btnChecksum.getSelection());
		} else if ("printData".equals(prop)) {
		  item.setPrintData(btnPrintData.getSelection());
		} else if ("fontFamily".equals(prop)) {
		  // The combo shows display names, so the selection is translated back to the stored font
		  // name first.
		  item.setFontName(getFontName(comboFont.getText()));
		} else if ("fontSize".equals(prop)) {
	      item.setFontSize(comboFontSize.getFontSizeValue());
		} else if ("barHeight".equals(prop)) { 
		  item.setBarHeight(txtBarHeight.getSizeValue());
		} else if ("height".equals(prop)) {
		  item.setHeight(txtHeight.getSizeValue());
		} else if ("moduleWidth".equals(prop)) {
		  item.setModuleWidth(txtModuleWidth.getSizeValue());
		}
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	}
  }

  /**
   * @return the configuration id of the selected barcode type, or null if none is selected
   */
  private String getComboTypeValue() {
    int idx = comboType.getSelectionIndex();
    if (idx == -1)
      return null;
    // This works because comboType and configTypes were filled in step, so both hold the same
    // order.
    return configTypes.elementAt(idx);
  }

  /**
   * Pulls every value from the item into the widgets, the opposite direction to updateModel; it
   * does nothing when getItem returns null.
   */
  protected void updateUI() {
	BarcodeItem item = getItem();
	if (item != null) {
	  String typeName = item.getType();

	  // The item stores a configuration id but the combo shows the configuration's name, so the id
	  // is looked up first; an unknown id leaves the combo text empty.
	  Configuration config = Barcodes.getConfiguration(typeName);
	  String type = config != null ? config.getName() : "";

	  if (type == null || type.equals("")) {
		type = "";
	  }
	  comboType.setText(type == null ? "" : type);

	  String text = item.getData();
	  // When no data is set yet, the item's sample data is shown instead.
	  builder.setText(text == null ? item.getSampleData() : text);

	  btnChecksum.setSelection(item.getUseChecksum());

	  comboOrientation.setText(String.valueOf(item.getOrientation()));
	  // pdf417 and datamatrix get the print data option and font controls switched off.
	  if (typeName.equals("pdf417") || typeName.equals("datamatrix")) {
		btnPrintData.setSelection(false);
		btnPrintData.setEnabled(false);
		fontTypeLabel.setEnabled(false);
		comboFont.setEnabled(false);
		fontSizeLabel.setEnabled(false);
		comboFontSize.setEnabled(false);
	  } else {
		// For other types, the font controls follow the stored printData flag, the same rule the
		// checkbox listener applies.
		btnPrintData.setSelection(item.getPrintData());
		String fontDisplayName = getFontDisplayName(item.getFontName());
		comboFont.setText(fontDisplayName == null ? "" : fontDisplayName);
	    comboFontSize.setFontSizeValue(item.getFontSize());
		btnPrintData.setEnabled(true);
		fontTypeLabel.setEnabled(item.getPrintData());
		comboFont.setEnabled(item.getPrintData());
		fontSizeLabel.setEnabled(item.getPrintData());
		comboFontSize.setEnabled(item.getPrintData());
	  }
	  
	  // A null size is shown as an empty field.
	  String height = item.getHeight();
	  if ( height != null ){
		txtHeight.setSizeValue( height);
	  } 
	  else{
		txtHeight.setSizeValue("");
	  }
	  
	  String barHeight = item.getBarHeight();
	  if ( barHeight != null ){
        txtBarHeight.setSizeValue(barHeight);
	  } else{
		txtBarHeight.setSizeValue("");
	  }
	  
	  String moduleWidth = item.getModuleWidth();
	  if ( moduleWidth != null ){
        txtModuleWidth.setSizeValue(moduleWidth);
	  } else{
		txtModuleWidth.setSizeValue("");
	  }
	  
	}
  }

  /**
   * @return the combo listing the available barcode types
   */
  private Combo createBarcodeTypeControl(Composite parent) {
	final Combo comboType = new Combo(contentpane, SWT.DROP_DOWN | SWT.READ_ONLY);
	Collection<Configuration> types = getItem().getTypes();
	configTypes = new Vector<String>();
	int idx = 0;
	// Both inserts use index 0, so each type goes to the front of the combo and of configTypes.
	// The two lists end up in the same reversed order, and combo index i still maps to the id at
	// position i.
	for (Configuration choice : types) {
	  comboType.add(choice.getName(), idx);
	  configTypes.add(idx, choice.getID());
	}

	comboType.addSelectionListener(new SelectionListener() {

	  public void widgetDefaultSelected(SelectionEvent e) {
		barcodeTypeChanged();
	  }

	  // Stores the new type, then for pdf417 or datamatrix disables the print data box and the
	  // font controls; for other types the controls are left as they are.
	  private void barcodeTypeChanged() {
		updateModel("barcodeType");
		String barcodetype = getComboTypeValue();
		if ((barcodetype.contentEquals("pdf417"))
			|| (barcodetype.contentEquals("datamatrix"))) {
			btnPrintData.setEnabled(false);
			fontTypeLabel.setEnabled(false);
			comboFont.setEnabled(false);
			fontSizeLabel.setEnabled(false);
			comboFontSize.setEnabled(false);
		}
	  }
	  public void widgetSelected(SelectionEvent e) {
		barcodeTypeChanged();
	  }
	});
	return comboType;
  }

  /*
   * Font methods
   */
  private Combo createFontFamilyControl( Composite parent )
  {
    // Fills the font combo with "Auto" first, then the BIRT style fontFamily choices sorted by
    // display name, then the system fonts with quotes removed, recording each name in both font
    // maps.
    final Combo combo = new Combo( parent, SWT.DROP_DOWN | SWT.READ_ONLY );

    IChoiceSet choiceSet = ChoiceSetFactory.getElementChoiceSet( "Style",
        "fontFamily" ); //$NON-NLS-1$ //$NON-NLS-2$

    List<IChoice> choiceList = new ArrayList<IChoice>( );
    for ( IChoice choice : choiceSet.getChoices( ) )
    {
      String displayName = choice.getDisplayName( );
      Object choiceValue = choice.getValue( );
      // A choice with a String value maps its display name and value to each other; any other kind
      // of value maps the display name to itself.
      if ( choiceValue instanceof String )
      {
        String fontName = (String) choiceValue;
        fontDisplayNameMap.put( displayName, fontName );
        fontNameMap.put( fontName, displayName );
      }
      else
      {
        fontDisplayNameMap.put( displayName, displayName );
        fontNameMap.put( displayName, displayName );
      }
      choiceList.add( choice );
    }
    Collections.sort( choiceList, new AlphabeticallyComparator( ) );

    List<String> list = new ArrayList<String>( );
    list.add( "Auto" );
    for ( IChoice choice : choiceList )
      list.add( choice.getDisplayName( ) );

    // Add the system-dependent font names at last
    String[] sysFont = DEUtil.getSystemFontNames( );
    for (String item:sysFont){
      String name = DEUtil.removeQuote( item );
      list.add( name );
      fontDisplayNameMap.put( name, name );
      fontNameMap.put( name, name );
    }

    combo.setItems( list.toArray( new String[0] ) );
    // Starts on the first item, "Auto".
    combo.setText( combo.getItem( 0 ) );
    combo.addSelectionListener( new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        updateModel("fontFamily");
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        updateModel("fontFamily");
      }
    } );

    return combo;
  }
  /**
   * Returns null for a name that is not in the map; "Auto" is not added to the map, so it gives
   * null unless a choice or system font has that display name.
   */
  private String getFontName(String fontDisplayName) {
	return fontDisplayNameMap.get(fontDisplayName);
  }
  
  /**
   * A null font name is shown as "Auto". Otherwise quotes are stripped before the lookup, so a
   * stored quoted name matches the unquoted system font entry. An unknown name gives null, which
   * updateUI shows as empty text.
   */
  private String getFontDisplayName(String fontName) {
	if (fontName == null) {
	  return "Auto";
	}
	String unquotedFontName = DEUtil.removeQuote(fontName);
	return fontNameMap.get(unquotedFontName);
  }
}
