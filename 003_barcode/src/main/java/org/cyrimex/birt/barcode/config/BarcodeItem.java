package org.cyrimex.birt.barcode.config;

import java.awt.Color;
import java.util.Collection;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.extension.ReportItem;

/**
 * Bean abstraction of the custom element model
 */
public class BarcodeItem extends ReportItem {

	/**
	 * Item type
	 */
	public static final String EXTENSION_NAME = "Barcode"; //$NON-NLS-1$

	/**
	 * Data property
	 */
	public static final String DATA_PROP = "data"; //$NON-NLS-1$
	
	/**
	 * Orientation
	 */
	public static final String ORIENTATION_PROP = "orientation"; //$NON-NLS-1$

	/**
	 * Barcode type property
	 */
	public static final String BARCODE_TYPE_PROP = "barcodeType"; //$NON-NLS-1$
    
	/**
	 * Use check-sum property
	 */
	public static final String USE_CHECKSUM_PROP = "useChecksum"; //$NON-NLS-1$
    
	/**
	 * Print human readable data property
	 */
	public static final String PRINT_DATA_PROP = "printData"; //$NON-NLS-1$

    /**
     * Barcode height
     */
	public static final String BAR_HEIGHT_PROP = "barHeight"; //$NON-NLS-1$

    /**
     * Total height
     */
	public static final String HEIGHT_PROP = "height"; //$NON-NLS-1$

    /**
     * Smallest module width for the barcode (type <i>linear</i>)
     */
	public static final String MODULE_WIDTH_PROP = "moduleWidth"; //$NON-NLS-1$
    
    /**
     * Quiet zone
     */
	public static final String QUIET_ZONE_PROP = "quietZone"; //$NON-NLS-1$
    
    /**
     * Vertical quiet zone
     */
	public static final String VERTICAL_QUIET_ZONE_PROP = "verticalQuietZone"; //$NON-NLS-1$
	
	/**
	 * Font name
	 */
	public static final String FONT_NAME_PROP = "fontFamily"; //$NON-NLS-1$
	
    /**
     * Font size
     */
	public static final String FONT_SIZE_PROP = "fontSize"; //$NON-NLS-1$
	
	/**
	 * Handle to the model element
	 */
	private ExtendedItemHandle modelHandle;

	/**
	 * Barcode type used when none is set in the model
	 */
	private static final String DEFAULT_TYPE = "int2of5"; //$NON-NLS-1$
	
	/**
	 * Invalid construct
	 */
	BarcodeItem( ) {
		// The no-argument constructor leaves modelHandle null, so every property getter and setter
		// on such an instance throws NullPointerException.
		System.err.println("Invalid constructor"); //$NON-NLS-1$
	}
	
	/**
	 *Constructor
	 *
     * @param modelHandle The current active model handle for reading model properties
     */
	BarcodeItem(ExtendedItemHandle modelHandle) {
		// Every getter and setter reads or writes through this handle; nothing is cached, so
		// values always reflect the current model.
		this.modelHandle = modelHandle;
	}

	/**
	 * Get the model handle.  We can then use to get model properties
	 *
	 * @return The handle
	 */
	public ExtendedItemHandle getModelHandle() {
		return modelHandle;
	}

	/**
	 * Get the data of the barcode
	 *
     * @return The data
     */
	public String getData() {
		return modelHandle.getStringProperty(DATA_PROP);
	}

	/**
	 * Get the orientation
	 *
     * @return The orientation
     */
	public int getOrientation() {
		return modelHandle.getIntProperty(ORIENTATION_PROP);
	}
    
    /**
	 * return the barcode type, or the default type when none is set
	 *
     * @return Barcode type
     */
	public String getType() {
	    String type = modelHandle.getStringProperty(BARCODE_TYPE_PROP);
		// A null type falls back to DEFAULT_TYPE, which keeps getSampleData and factory lookup
		// working on a fresh element.
		return ( type != null ) ? type : DEFAULT_TYPE;
	}
	
	/**
	 * return if we use the checksum
	 *
     * @return True if the checksum is used
     */
	public boolean getUseChecksum() {
		return modelHandle.getBooleanProperty(USE_CHECKSUM_PROP);
	}
	
	/**
	 * return if we print the message written below the barcode
	 *
     * @return True if the human readable data must be displayed
     */
	public boolean getPrintData() {
		return modelHandle.getBooleanProperty(PRINT_DATA_PROP);
	}
	
	/**
	 * Returns a new list sorted by name on each call, built from the registry loaded when Barcodes
	 * was initialized.
	 */
	public Collection<Configuration> getTypes() {
		return Barcodes.getConfigurations();
	}
	
	/**
	 * return the color
	 *
     * @return black color
     */
	public Color getColorFg() {
		// Foreground is fixed; no model property controls it.
		return Color.BLACK;
	}
    
	/**
	 * Return the background color
	 *
     * @return White color
     */
	public Color getColorBg() {
		// Background is fixed; no model property controls it.
		return Color.WHITE;
	}
	
	/**
	 * Get the font name
	 *
     * @return Name of the font face
     */
	public String getFontName() {
		return modelHandle.getStringProperty(FONT_NAME_PROP);
	}
	
	/**
	 * Get the font size
	 *
     * @return Size of the font
     */
	public String getFontSize() {
		// Returned as text; the factory converts it to millimetres assuming 96 dots per inch.
		return modelHandle.getStringProperty(FONT_SIZE_PROP);
	}
	
	/**
	 * Return some sample data
	 *
     * @return Sample data
     */
	public String getSampleData() {
		// Throws NullPointerException when the type has no registered configuration, including the
		// default type if it was not contributed.
		return Barcodes.getConfiguration(getType()).getSampleData();
	}
    
    /**
     * Get the barcode height
     *
     * @return Height of the bars
     */
	public String getBarHeight() {
		return modelHandle.getStringProperty(BAR_HEIGHT_PROP);
	}

    /**
     * Get the total height
     *
     * @return Total height
     */
	public String getHeight() {
		// Returned as text with its unit; an empty or null value leaves the generator's own
		// default in place.
		return modelHandle.getStringProperty(HEIGHT_PROP);
	}

    /**
     * Get the module width
     *
     * @return Width of the most narrow bar in the barcode
     */
	public String getModuleWidth() {
		return modelHandle.getStringProperty(MODULE_WIDTH_PROP);
	}
    
    /**
     * Get the quiet zone
     *
     * @return Quiet zone, that's the empty space at the left and right border of the barcode
     */
	public String getQuietZone() {
		return modelHandle.getStringProperty(QUIET_ZONE_PROP);
	}
    
    /**
     * Get the vertical quiet zone
     *
     * @return Vertical quiet zone, that's the empty space at the top and and bottom of the barcode
     */
	public String getVerticalQuietZone() {
		// There is no matching setter in this class, so this value can only be changed through the
		// model handle directly.
		return modelHandle.getStringProperty(VERTICAL_QUIET_ZONE_PROP);
	}

	/**
	 * Method to update the model and save the value in the model
	 * 
	 * @param value
	 * @throws org.eclipse.birt.report.model.api.activity.SemanticException
	 */
	public void setData(String value) throws SemanticException {
		modelHandle.setProperty(DATA_PROP, value);
	}
    
	/**
	 * Method to update the model with the orientation
	 *
     * @param value Orientation
     * @throws SemanticException
     */
	public void setOrientation(int value) throws SemanticException {
		modelHandle.setProperty(ORIENTATION_PROP, value);
	}
    
	/**
	 * Method to update the model and save the barcode type
	 * 
	 * @param value
	 * @throws org.eclipse.birt.report.model.api.activity.SemanticException
	 */
	public void setType(String value) throws SemanticException {
		modelHandle.setProperty(BARCODE_TYPE_PROP, value);
	}

	/**
	 * Method to update the model and save the checksum flag type
	 * 
	 * @param value the new value
	 * @throws org.eclipse.birt.report.model.api.activity.SemanticException
	 */
	public void setUseChecksum(boolean value) throws SemanticException {
		modelHandle.setProperty(USE_CHECKSUM_PROP, value);
	}
    
	/**
	 * Method to update the model with the data printing
	 *
     * @param value Print human-readable data along with the barcode
     * @throws SemanticException
     */
	public void setPrintData(boolean value) throws SemanticException {
		modelHandle.setProperty(PRINT_DATA_PROP, value);
	}

	/**
	 * Method to update the model and save the fontname
	 * 
	 * @param value
	 * @throws org.eclipse.birt.report.model.api.activity.SemanticException
	 */
	public void setFontName(String value) throws SemanticException {
		modelHandle.setProperty(FONT_NAME_PROP, value);
	}

	/**
	 * Method to update the model and save the fontsize
	 * 
	 * @param value
	 * @throws org.eclipse.birt.report.model.api.activity.SemanticException
	 */
	public void setFontSize(String value) throws SemanticException {
		modelHandle.setProperty(FONT_SIZE_PROP, value);
	}

    /**
     * Method to update the model and save the barcode height
     *
     * @param value
     * @throws org.eclipse.birt.report.model.api.activity.SemanticException
     */
	public void setBarHeight(String value) throws SemanticException {
		modelHandle.setProperty(BAR_HEIGHT_PROP, value);
	}

    /**
     * Method to update the model and save the total height
     *
     * @param value
     * @throws org.eclipse.birt.report.model.api.activity.SemanticException
     */
	public void setHeight(String value) throws SemanticException {
		modelHandle.setProperty(HEIGHT_PROP, value);
	}

    /**
     * Method to update the model and save the module width
     *
     * @param value
     * @throws org.eclipse.birt.report.model.api.activity.SemanticException
     */
	public void setModuleWidth(String value) throws SemanticException {
		modelHandle.setProperty(MODULE_WIDTH_PROP, value);
	}

    /**
     * Method to update the model and save the quiet zone
     *
     * @param value
     * @throws org.eclipse.birt.report.model.api.activity.SemanticException
     */
	public void setQuietZone(String value) throws SemanticException {
		// Only the horizontal quiet zone is written here.
		modelHandle.setProperty(QUIET_ZONE_PROP, value);
    }
}
