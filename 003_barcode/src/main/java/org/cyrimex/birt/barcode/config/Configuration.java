package org.cyrimex.birt.barcode.config;

/**
 * Immutable description of one contributed barcode type, ordered by display name.
 */
public class Configuration implements Comparable<Configuration> {
	private String            id;
	private String            name;
	private String            sampleData;
	private IBarcodeFactory   factoryObject = null;
    
	public Configuration(String id, String name, String sampleData, IBarcodeFactory factoryClass)
	{
		this.id          = id;
		this.name        = name;
		this.sampleData  = sampleData;
		this.factoryObject = factoryClass;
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
		return factoryObject;
	}

	/**
	 * Orders by name only; two types with the same name compare as equal.
	 */
	public int compareTo( Configuration o ) {
		return getName().compareTo( o.getName() );
	}

}
