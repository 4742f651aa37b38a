/*
 * Connects a group of date format radio buttons to the HeaderFooterDateFormat print attribute.
 * initializePrintOptions selects the button whose index equals the attribute's value and shows a
 * sample in the base class's display label, using a DateFormat built from the attribute's style.
 * updatePrintOptions turns the selected index back into an attribute and stores it on every call.
 * Both finish with the inherited updatable-container hook.
 */
package jpdf.gui.controller;

import java.text.DateFormat;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JRadioButton;

import jpdf.attribute.HeaderFooterDateFormat;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class HeaderFooterDateFormatPanel extends
		AbstractDateTimeFormatPanel {
	// Constructor---------------------------------------------------------------
	/**
	 * Creates a new HeaderFooterDateFormatPanel
	 */
	public HeaderFooterDateFormatPanel(boolean isUpdatedImmediately,
			boolean isToMinimizeHeight) {
		super(null, "Date", isUpdatedImmediately, isToMinimizeHeight);
	}

	public HeaderFooterDateFormatPanel(Locale theLocale,
			boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
		super(theLocale, ResourceAdministrator.getLocalizedString("date"),
				isUpdatedImmediately, isToMinimizeHeight);
	}

	public HeaderFooterDateFormatPanel(String theTitle,
			boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
		super(null, theTitle, isUpdatedImmediately, isToMinimizeHeight);
	}

	public HeaderFooterDateFormatPanel(Locale theLocale, String theTitle,
			boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
		super(theLocale, theTitle, isUpdatedImmediately, isToMinimizeHeight);
	}

	// Communicative-----------------------------------------------
	public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder
				.getAttributeSet();
		HeaderFooterDateFormat theDateFormatAttribute = null;
		JRadioButton[] theRadioButtonArray = null;
		int theDateTimeStyle = 0;

		// Get HeaderFooterDateFormat attribute
		theDateFormatAttribute = (HeaderFooterDateFormat) thePrintRequestAttributeSet
				.get(HeaderFooterDateFormat.class);
		if (theDateFormatAttribute != null) {
			// Update print panel appearance based on attribute
			theRadioButtonArray = getButtonList();
			// The attribute's value is used directly as an index into the button list, so it must
			// lie within that array's bounds.
			theRadioButtonArray[theDateFormatAttribute.getValue()]
					.setSelected(true);
			// Update status panel-------------------
			theDateTimeStyle = theDateFormatAttribute.getDateTimeStyle();
			// The style comes from the attribute, not from the selected button, and is turned into
			// a formatter by getDateTimeFormat below.
			updateDisplayLabel(getDateTimeFormat(theDateTimeStyle));
		}
		// Initialize Updatable Container
		initializeUpdatableContainer(theInfoHolder);
	}

	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder
				.getAttributeSet();
		HeaderFooterDateFormat theDateFormatAttribute = null;
		// HeaderFooterDateFormat.getDateFormatAttribute maps the selected index to an attribute.
		// The add below runs every time, replacing any earlier value of that category even when
		// nothing changed.
		int theSelectedButtonIndex = getSelectedButtonIndex();

		// Get new HeaderFooterDateFormat attribute
		theDateFormatAttribute = HeaderFooterDateFormat
				.getDateFormatAttribute(theSelectedButtonIndex);
		// Add/Update HeaderFooterDateFormat attribute
		thePrintRequestAttributeSet.add(theDateFormatAttribute);

		// Update Updatable Container
		updateUpdatableContainer(theInfoHolder);

		return true;
	}

	// Retrieving--------------------------------------------------
	protected DateFormat getDateTimeFormat(int theDateTimeStyle) {
		// Always formats with the JVM default locale, whatever locale the constructor received.
		// DateFormat.getDateInstance accepts style constants such as SHORT or LONG and throws
		// IllegalArgumentException for other values.
		return DateFormat.getDateInstance(theDateTimeStyle, Locale.getDefault());
	}

}
