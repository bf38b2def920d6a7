/*
 * Holds one registered barcode type: its id, display name, sample data and generator factory.
 * Barcodes stores these by id and sorts them by name through compareTo.
 */
package org.cyrimex.birt.barcode.config;

public class Configuration implements Comparable<Configuration> {
	private String            id;
	private String            name;
	private String            sampleData;
	/**
	 * Stays null when Barcodes failed to create the factory class.
	 */
	private IBarcodeFactory   factory = null;
    
	public Configuration(String id, String name, String sampleData, IBarcodeFactory factory)
	{
		this.id          = id;
		this.name        = name;
		this.sampleData  = sampleData;
		this.factory     = factory;
	}
	
	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getSampleData() {
		return sampleData;
	}
	
	public IBarcodeFactory getFactory() {
		return factory;
	}

	public int compareTo( Configuration o ) {
		return getName().compareTo( o.getName() );
	}

}
