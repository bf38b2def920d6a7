/*
 * Eclipse UI plug-in class that keeps the most recently constructed instance in a static field;
 * getDefault returns it, creating one first if none exists yet.
 */
package org.cyrimex.birt.barcode;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BarcodePlugin extends AbstractUIPlugin {

	public BarcodePlugin() {
		singleton = this;
		System.out.println("Plugin loaded");
		System.err.println("Plugin loaded");
	}

	public static BarcodePlugin getDefault() {
		
		if (singleton == null) {
			singleton = new BarcodePlugin();
		}

		System.out.println("Plugin loaded");
		System.err.println("Plugin loaded");
		return singleton;
	}

	static BarcodePlugin singleton;
}
