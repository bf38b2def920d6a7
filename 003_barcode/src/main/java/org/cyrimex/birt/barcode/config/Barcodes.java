package org.cyrimex.birt.barcode.config;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Registry of the barcode types contributed through the extension point
 */
public class Barcodes {
    
	/**
	 * Keyed by the contributed id; a later contribution with the same id replaces the earlier one.
	 */
	private static Map<String, Configuration> barcodes = new HashMap<String, Configuration>();
    
	/*
	 * Reads the registered barcode extensions when the class is loaded
	 */
	private static boolean initialized = initialize();

	/**
	 * Called once from the static field initializer, so the platform extension registry must be
	 * available when this class first loads.
	 */
	private static boolean initialize() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		
		IConfigurationElement[] extensions = reg.getConfigurationElementsFor("org.cyrimex.birt.barcode");
		
		for ( int i = 0; i < extensions.length; i++ ) {
			IConfigurationElement element = extensions[i];
			
			String barcodeID   = element.getAttribute("id");
			String name        = element.getAttribute("name");
			String sampleData  = element.getAttribute("sample-data");

			IBarcodeFactory factory = null;
			
			try {
				// On failure the configuration is still registered with a null factory, so callers
				// of getFactory must handle null.
				factory = (IBarcodeFactory) element.createExecutableExtension("factory-class");
			}
			catch ( CoreException e ) {
				e.printStackTrace();
				System.out.println("Factory-class is null");
			}
			
			barcodes.put(barcodeID, new Configuration(barcodeID, name, sampleData, factory));
		}
		
		return true;
	}

	/**
	 * Get the associated barcode for this id.
	 * @param idx index 
	 * 
	 * @return the barcode configuration, or null when not found
	 */
	public static Configuration getConfiguration(int idx) {
		// The map is keyed by String, so looking up an int key never matches and this always
		// returns null.
		return barcodes.get(idx);
	}

	/**
	 * Get the associated barcode for this id.
	 * @param name key id
	 * 
	 * @return the barcode representation, or null when not found
	 */
	public static Configuration getConfiguration(String name) {
		return barcodes.get(name);
	}

	/**
	 * Get all the registered configurations
	 * 
	 * @return a list of all configurations, sorted by name
	 */
	public static Collection<Configuration> getConfigurations()
	{
		Collection<Configuration> configs = barcodes.values(); 
		
		List<Configuration> values = new LinkedList<Configuration>(configs);
		// Sorting uses Configuration.compareTo, which throws NullPointerException if any
		// contribution has no name.
		Collections.sort(values);

		return values;
	}
}
