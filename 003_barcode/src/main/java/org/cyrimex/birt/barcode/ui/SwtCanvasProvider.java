/*
 * Draws barcode4j output onto an SWT GC, multiplying the library's coordinates by 100 and scaling
 * them back through a shared transform so the integer drawing calls keep two decimals. setGraphics
 * captures the GC's current transform and scales it by 0.01. establishDimensions then rotates and
 * shifts that transform for the orientation, so it must run after the GC is set and before any
 * drawing. Each fill or text call installs the transform for its duration and restores the GC's
 * previous transform, background and font afterwards. The provider owns the transform and releases
 * it in dispose or on the next setGraphics.
 */
package org.cyrimex.birt.barcode.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Transform;
import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.TextAlignment;
import org.krysalis.barcode4j.output.AbstractCanvasProvider;

public class SwtCanvasProvider extends AbstractCanvasProvider {

	private GC gc;
	/**
	 * The GC's transform at setGraphics time, scaled by 0.01 and later rotated and translated by
	 * establishDimensions.
	 */
	private Transform tf;
	
	public SwtCanvasProvider(GC gc, int orientation) {
		super(orientation);
		setGraphics(gc);
	}

	/**
	 * @param gc The gc to set.
	 */
	public void setGraphics(GC gc) {
		this.gc = gc;
		transformToHMM(gc);
	}
	
	private void transformToHMM(GC gc) {
		// Releases the transform from an earlier setGraphics so that swapping the GC does not
		// leave a native Transform behind.
		if (tf != null) tf.dispose();
		tf = new Transform(gc.getDevice());
		gc.getTransform(tf);
		// Pairs with the times-100 factor in every drawing call: 1.25 becomes 125 in integer form
		// and is drawn back at 1.25.
		tf.scale(0.01f, 0.01f);
	}

	/* (non-Javadoc)
	 * @see org.krysalis.barcode4j.output.AbstractCanvasProvider#establishDimensions(org.krysalis.barcode4j.BarcodeDimension)
	 */
	@Override
	public void establishDimensions(BarcodeDimension dim) {
		super.establishDimensions(dim);
		int orientation = BarcodeDimension.normalizeOrientation(getOrientation());
		float w = (float) dim.getWidthPlusQuiet(orientation);
	    float h = (float) dim.getHeightPlusQuiet(orientation);
	    // After the rotation, the translate moves the turned symbol back into positive space, with
	    // sizes scaled by 100 to match the drawing units. For example, at 180 a symbol that is 40
	    // by 15 including quiet zones shifts by (-4000, -1500).
	    tf.rotate(-orientation);
	    switch (orientation) {
	    case 0:
	      tf.translate(0f, 0f);
	      break;
	    case 90:
	      tf.translate(-h * 100f, 0f);
	      break;
	    case 180:
	      tf.translate(-w * 100f, -h * 100f);
	      break;
	    case 270:
	      tf.translate(0f, -w * 100f);
	      break;
	    } 
	}

	public void deviceFillRect(double x, double y, double width, double height) {
		// Saves the GC's current transform so it can be restored at the end, and this temporary
		// Transform is disposed afterwards.
		Transform oldTransform = new Transform(gc.getDevice());
		gc.getTransform(oldTransform);
		gc.setTransform(tf);
	    int left = (int) Math.round(x * 100f);
	    int top = (int) Math.round(y * 100f);
	    int widthInPix =  (int) Math.round(width * 100f);
	    int heightInPix = (int) Math.round(height * 100f);
	    Color oldBg = gc.getBackground();
	    // Bars are always filled with the system black, whatever background the GC had before.
	    gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
	    gc.fillRectangle(left,top,widthInPix,heightInPix);
	    gc.setBackground(oldBg); // set Color back to old Color
	    gc.setTransform(oldTransform);
	    oldTransform.dispose();
	}
	
	
	public void deviceText(String text, double x1, double x2, double y1, String fontName, double fontSize, TextAlignment textAlign) {
		Transform oldTransform = new Transform(gc.getDevice());
		gc.getTransform(oldTransform);
		gc.setTransform(tf);
		
		// The font size is scaled by 100 like the coordinates, so a size of 2.5 becomes 250 before
		// the transform shrinks it.
		int ptSize = (int) Math.round(fontSize*100f);
		
		Font font =  new Font(gc.getDevice(), fontName, ptSize, SWT.NORMAL);
		Font oldFont = gc.getFont();
		gc.setFont(font);
		int stringExtent = gc.stringExtent(text).x;
		int textHeight = gc.stringExtent(text).y;
		int left, top;

		// Top position is calculated from the y1-parameter (baseline), so we need to adjust the y-position
		left = (int) Math.round(x1*100);
		top = ((int) Math.round(y1*100f)) - textHeight;
		// Right alignment makes the text end at x2. Centre alignment splits the leftover width
		// evenly, so x1 = 0, x2 = 30 and a 2000-wide string give left = (3000 - 2000) / 2 = 500.
		if( textAlign == TextAlignment.TA_LEFT ) {
			left = (int) Math.round(x1*100);
		} else if( textAlign == TextAlignment.TA_RIGHT ) {
			left = (int) Math.round(x2*100 - gc.stringExtent(text).x);
		} else if( textAlign == TextAlignment.TA_CENTER ) {
			left = (int) Math.round(x1*100 + (((x2-x1)*100) - stringExtent) / 2f);
		}
		
		// Now draw the text
		float intercharSpace = 0f;
		// Justify ignores left and draws one character at a time, spreading the spare width over
		// the gaps: 5 characters with 400 spare units get 100 per gap. A single character is
		// centred instead.
		if (textAlign == TextAlignment.TA_JUSTIFY) {
			float distributableSpace = (float) ((x2 - x1)*100 - stringExtent);
			float charLeft;
			if (text.length() > 1) {
				intercharSpace = distributableSpace / (text.length() -1);
				charLeft = (float) (x1*100);
            } else {
                intercharSpace = 0f;
                charLeft = (float) (x1*100 + distributableSpace / 2f);
            }
            // Justify the text by putting the characters to the right places
            for (int i = 0; i < text.length(); i++) {
            	String oneCharacter = String.valueOf(text.charAt(i));
            	gc.drawString(oneCharacter, Math.round(charLeft), top);
            	// Advances by the character's own width plus the gap, and rounds only when drawing
            	// so that float error does not add up across the string.
            	charLeft += gc.stringExtent(oneCharacter).x + intercharSpace;
            }
        } else {
        	gc.drawString(text, left, top);
        }
		// The font created for this call is disposed only after the previous font is back on the
		// GC.
		gc.setFont(oldFont); // set back to old Font
		font.dispose();
		gc.setTransform(oldTransform);
		oldTransform.dispose();
	}

	/**
	 * Releases the transform; the provider draws nothing more after this.
	 */
	public void dispose() {
		tf.dispose();
	}

}
