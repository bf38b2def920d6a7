/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.ui.views.attributes.providers;

import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.metadata.IChoice;
import org.eclipse.birt.report.model.api.metadata.IChoiceSet;
import org.eclipse.birt.report.model.api.metadata.IPropertyDefn;

/**
 * Choice sets of an element's property, from the BIRT model's metadata.
 */
public class ChoiceSetFactory {
	private static IPropertyDefn property(String elementName, String property) {
		return DesignEngine.getMetaDataDictionary().getElement(elementName).getProperty(property);
	}

	public static IChoiceSet getElementChoiceSet(String elementName, String property) {
		return property(elementName, property).getChoices();
	}

	public static IChoiceSet getDimensionChoiceSet(String elementName, String property) {
		return property(elementName, property).getAllowedUnits();
	}

	public static String[] getDisplayNamefromChoiceSet(IChoiceSet choiceSet) {
		IChoice[] choices = choiceSet.getChoices();
		String[] names = new String[choices.length];
		for (int i = 0; i < choices.length; i++)
			names[i] = choices[i].getDisplayName();
		return names;
	}
}
