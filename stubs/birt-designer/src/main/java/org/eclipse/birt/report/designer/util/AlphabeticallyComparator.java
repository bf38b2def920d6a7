/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.util;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.birt.report.model.api.metadata.IChoice;

/**
 * Orders choices by display name, as a reader would.
 */
public class AlphabeticallyComparator implements Comparator<IChoice> {
	private final Collator collator = Collator.getInstance();

	public int compare(IChoice o1, IChoice o2) {
		return collator.compare(o1.getDisplayName(), o2.getDisplayName());
	}
}
