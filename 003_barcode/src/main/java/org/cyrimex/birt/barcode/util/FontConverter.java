package org.cyrimex.birt.barcode.util;

/**
 * Turns font size strings into mm or point values; unknown or bad input falls back to the medium
 * size.
 */
public class FontConverter extends SizeConverter {

	private static final int XX_LARGE = 18;
	private static final int X_LARGE = 16;
	private static final int LARGE = 14;
	private static final int MEDIUM = 12;
	private static final int SMALL = 10;
	private static final int X_SMALL = 8;
	private static final int XX_SMALL = 6;
	
	private static final double PT_PER_INCH = 72d;
	private static final double MM_PER_INCH = 25.4d;

	
	// fontSizeDesc can be any number with unit, for example 12pt, 2px, 1.5mm, or for CSS, 'large', 'x-small', and so on.
	// We output the font size in mm.
	// resolution is the DPI
	public static double getFontSizeInMM(String fontSizeDesc, int resolution) {
		
		fontSizeDesc = fontSizeDesc.trim().toLowerCase();
		
		/* Values used for the CSS font size keywords
	 		Font Size	/ Size
			-----------------
   			xx-small	/ 6pt
   			x-small		/ 8pt
   			small		/ 10pt
   			medium		/ 12pt
   			large		/ 14pt
   			x-large		/ 16pt
   			xx-large	/ 18pt
		*/
		if("xx-large".equalsIgnoreCase(fontSizeDesc)) {
			// Keyword sizes in points converted to mm: 18 / 72 * 25.4 is about 6.35 mm.
			return XX_LARGE/PT_PER_INCH*MM_PER_INCH;
		}
		if("x-large".equalsIgnoreCase(fontSizeDesc)) {
			return X_LARGE/PT_PER_INCH*MM_PER_INCH;
		}
		if("large".equalsIgnoreCase(fontSizeDesc)) {
			return LARGE/PT_PER_INCH*MM_PER_INCH;
		}
		if("medium".equalsIgnoreCase(fontSizeDesc)) {
			return MEDIUM/PT_PER_INCH*MM_PER_INCH;
		}
		if("small".equalsIgnoreCase(fontSizeDesc)) {
			return SMALL/PT_PER_INCH*MM_PER_INCH;
		}
		if("x-small".equalsIgnoreCase(fontSizeDesc)) {
			return X_SMALL/PT_PER_INCH*MM_PER_INCH;
		}
		if("xx-small".equalsIgnoreCase(fontSizeDesc)) {
			return XX_SMALL/PT_PER_INCH*MM_PER_INCH;
		}
		/* The actual size in pixels depends on the resolution
		 * Assuming 96dpi it is 1mm = 3,7795pixel
		 */ 
		if( fontSizeDesc.endsWith("px") ) {
			try {
				return Double.parseDouble(fontSizeDesc.substring(0, fontSizeDesc.length() - 2)) / resolution * MM_PER_INCH;
			} catch (NumberFormatException e) {
				return MEDIUM/PT_PER_INCH*MM_PER_INCH;
			}
		} 
		// If all other stuff fails we try to convert the passed value with the sizeConverter
		// if that fails, we return the MEDIUM size in mm
		try {
			// Covers pt, in, mm, cm and bare numbers.
			return SizeConverter.getSizeInMM(fontSizeDesc);
		} catch (NumberFormatException e) {
			return MEDIUM/PT_PER_INCH*MM_PER_INCH;
		}
	}
	
	// fontSizeDesc can be any number with unit, for example 12pt, 2px, 1.5mm, or for CSS, 'large', 'x-small', and so on.
	// We output the font Point Size.
	// fontSizeDesc, the font size description as String
	// resolution, the DPI the document is viewed/printed with
	// Return int, the point size the font (used for how large the text appears on the page)
	public static int getFontPointSize(String fontSizeDesc, int resolution) {

		fontSizeDesc = fontSizeDesc.trim().toLowerCase();
		
		/* Values used for the CSS font size keywords
 		Font Size	/ Size
		-----------------
		xx-small	/ 6pt
		x-small		/ 8pt
		small		/ 10pt
		medium		/ 12pt
		large		/ 14pt
		x-large		/ 16pt
		xx-large	/ 18pt
		*/
		if("xx-large".equalsIgnoreCase(fontSizeDesc)) {
			return XX_LARGE;
		}
		if("x-large".equalsIgnoreCase(fontSizeDesc)) {
			return X_LARGE;
		}
		if("large".equalsIgnoreCase(fontSizeDesc)) {
			return LARGE;
		}
		if("medium".equalsIgnoreCase(fontSizeDesc)) {
			return MEDIUM;
		}
		if("small".equalsIgnoreCase(fontSizeDesc)) {
			return SMALL;
		}
		if("x-small".equalsIgnoreCase(fontSizeDesc)) {
			return X_SMALL;
		}
		if("xx-small".equalsIgnoreCase(fontSizeDesc)) {
			return XX_SMALL;
		} 
		if( fontSizeDesc.endsWith("pt") ) {
			try {
				// Fractions are truncated: "10.5pt" gives 10.
				return (int) Double.parseDouble(fontSizeDesc.substring(0, fontSizeDesc.length() - 2));
			} catch (NumberFormatException e) {
				return MEDIUM;
			}
		} 
		if( fontSizeDesc.endsWith("in") ) {
			try {
				return (int) (Double.parseDouble(fontSizeDesc.substring(0, fontSizeDesc.length() - 2)) * PT_PER_INCH);
			} catch (NumberFormatException e) {
				return MEDIUM;
			}
		}
		if( fontSizeDesc.endsWith("mm")  ) {
			try {
				// Millimetres to points truncated: 5 mm / 25.4 * 72 is 14.17, returned as 14.
				return (int) (Double.parseDouble(fontSizeDesc.substring(0, fontSizeDesc.length() - 2)) / MM_PER_INCH * PT_PER_INCH);
			} catch (NumberFormatException e) {
				return MEDIUM;
			}
		}
		if( fontSizeDesc.endsWith("cm")  ) {
			try {
				return (int) (Double.parseDouble(fontSizeDesc.substring(0, fontSizeDesc.length() - 2)) / (MM_PER_INCH/10) * PT_PER_INCH);
			} catch (NumberFormatException e) {
				return MEDIUM;
			}
		}
		// The actual size in pixels depends on the resolution
		if( fontSizeDesc.endsWith("px") ) {
			try {
				// Pixels use the given DPI: 16 px at 96 dpi gives 16 / 96 * 72 = 12 pt. A
				// resolution of zero yields an undefined cast result rather than an exception.
				return (int) (Double.parseDouble(fontSizeDesc.substring(0, fontSizeDesc.length() - 2)) / resolution * PT_PER_INCH);
			} catch (NumberFormatException e) {
				return MEDIUM;
			}
		}
		return MEDIUM;
	}
	
	// Sometimes fonts are passed including quotes. This method strips those quotes.
	// fontName, the name of the font to strip the quotes from
	// Return String, the name of the font without quotes
	public static String stripFontName(String fontName) {
		
		if (fontName == null) {
			return "";
		}
		
		// Assumes a matching closing quote; the last character is dropped whatever it is.
		if( fontName.startsWith("\"") || fontName.startsWith("'") )
			return fontName.substring(1, fontName.length() - 1);
		
		return fontName;
	}

}
