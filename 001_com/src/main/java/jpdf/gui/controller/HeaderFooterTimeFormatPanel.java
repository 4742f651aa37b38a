/*
 * Connects a group of time format radio buttons to the HeaderFooterTimeFormat print attribute.
 * initializePrintOptions selects the button indexed by the attribute's value and shows a sample in
 * the base class's display label, using a time formatter built from the attribute's style.
 * updatePrintOptions converts the selected index back into an attribute and stores it on every
 * call. Both end with the inherited updatable-container hook.
 */
package jpdf.gui.controller;

import java.text.DateFormat;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JRadioButton;

import jpdf.attribute.HeaderFooterTimeFormat;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class HeaderFooterTimeFormatPanel extends
		AbstractDateTimeFormatPanel {
	// Constructor---------------------------------------------------------------
	/**
	 * Creates a new HeaderFooterTimeFormatPanel
	 */
	public HeaderFooterTimeFormatPanel(boolean isUpdatedImmediately,
			boolean isToMinimizeHeight) {
		super(null, "Time", isUpdatedImmediately, isToMinimizeHeight);
	}

	public HeaderFooterTimeFormatPanel(Locale theLocale,
			boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
		super(theLocale, ResourceAdministrator.getLocalizedString("time"),
				isUpdatedImmediately, isToMinimizeHeight);
	}

	public HeaderFooterTimeFormatPanel(String theTitle,
			boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
		super(null, theTitle, isUpdatedImmediately, isToMinimizeHeight);
	}

	public HeaderFooterTimeFormatPanel(Locale theLocale, String theTitle,
			boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
		super(theLocale, theTitle, isUpdatedImmediately, isToMinimizeHeight);
	}

	// Communicative-----------------------------------------------
	public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder
				.getAttributeSet();
		HeaderFooterTimeFormat theTimeFormatAttribute = null;
		JRadioButton[] theRadioButtonArray = null;
		int theDateTimeStyle = 0;

		// Get TimeFormat attribute
		theTimeFormatAttribute = (HeaderFooterTimeFormat) thePrintRequestAttributeSet
				.get(HeaderFooterTimeFormat.class);
		if (theTimeFormatAttribute != null) {
			// Update print panel appearance based on attribute
			theRadioButtonArray = getButtonList();
			// The attribute's value is the button index itself, so it must fall within the bounds
			// of the button array.
			theRadioButtonArray[theTimeFormatAttribute.getValue()]
					.setSelected(true);
			// Update status panel-------------------
			theDateTimeStyle = theTimeFormatAttribute.getDateTimeStyle();
			// The sample is built from the attribute's style value, not from the button's
			// position, through getDateTimeFormat below.
			updateDisplayLabel(getDateTimeFormat(theDateTimeStyle));
		}
		// Initialize Updatable Container
		initializeUpdatableContainer(theInfoHolder);
	}

	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder
				.getAttributeSet();
		HeaderFooterTimeFormat theTimeFormatAttribute = null;
		// HeaderFooterTimeFormat.getTimeFormatAttribute maps the selected index to an attribute.
		// It is added without comparison, replacing any earlier value of the same category.
		int theSelectedButtonIndex = getSelectedButtonIndex();

		// Get new HeaderFooterTimeFormat attribute
		theTimeFormatAttribute = HeaderFooterTimeFormat
				.getTimeFormatAttribute(theSelectedButtonIndex);
		// Add/Update HeaderFooterTimeFormat attribute
		thePrintRequestAttributeSet.add(theTimeFormatAttribute);

		// Update Updatable Container
		updateUpdatableContainer(theInfoHolder);

		return true;
	}

	// Retrieving--------------------------------------------------
	protected DateFormat getDateTimeFormat(int theDateTimeStyle) {
		// Uses the JVM default locale regardless of the constructor's locale.
		// DateFormat.getTimeInstance accepts style constants such as SHORT or LONG and rejects
		// other values with IllegalArgumentException.
		return DateFormat.getTimeInstance(theDateTimeStyle, Locale.getDefault());
	}

}
