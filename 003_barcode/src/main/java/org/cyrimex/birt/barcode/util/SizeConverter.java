package org.cyrimex.birt.barcode.util;

/**
 * Converts a length string to mm; a bare number is taken as mm.
 */
public class SizeConverter {

	private static final double PT_PER_INCH = 72d;
	private static final double MM_PER_INCH = 25.4d;


	// sizeDesc can be any number with unit, for example 1.2mm, or just a number which is assumed to be mm.
	// We output the size in mm.
	public static double getSizeInMM(String sizeDesc) {
		if( sizeDesc.endsWith("pt") )
			return Double.parseDouble(sizeDesc.substring(0, sizeDesc.length() - 2)) * MM_PER_INCH / PT_PER_INCH;
		if( sizeDesc.endsWith("in") )
			return Double.parseDouble(sizeDesc.substring(0, sizeDesc.length() - 2)) * MM_PER_INCH;
		if( sizeDesc.endsWith("mm") )
			return Double.parseDouble(sizeDesc.substring(0, sizeDesc.length() - 2));
		if( sizeDesc.endsWith("cm") )
			return Double.parseDouble(sizeDesc.substring(0, sizeDesc.length() - 2)) * 10d;
		// An empty or unrecognised unit string throws NumberFormatException to the caller.
		return Double.parseDouble(sizeDesc);
	}

	
}
