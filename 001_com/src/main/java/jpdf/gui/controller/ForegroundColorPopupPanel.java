/*
 * Binds a color popup to the ForegroundColor print attribute. initializePrintOptions stores the
 * holder and selects the attribute's color in the popup. updatePrintOptions writes the popup's
 * current selection back to the set. Both end with the inherited updatable-container hook, and
 * each constructor passes the superclass the same default foreground color list and the same two
 * numeric arguments.
 */
package jpdf.gui.controller;

import java.awt.Color;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.attribute.ForegroundColor;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

public class ForegroundColorPopupPanel extends AbstractColorPopupPanel {

	// Constructor-------------------------------------------------
	/**
	 * Construct ForegroundColorPopupPanel
	 * 
	 * @param isToUseShortTitle
	 *            whether the panel is titled "Color" instead of
	 *            "Foreground Color"
	 */
	public ForegroundColorPopupPanel(boolean isUpdatedImmediately,
			boolean isToUseShortTitle) {
		super(isToUseShortTitle ? "Color" : "Foreground Color",
				isUpdatedImmediately, DEFAULT_FOREGROUND_COLOR_LIST, 0, 1);
	}

	public ForegroundColorPopupPanel(Locale theLocale,
			boolean isUpdatedImmediately, boolean isToUseShortTitle) {
		// Makes the same short or long title choice through the "color" and "foregroundColor"
		// resource keys; the locale argument itself is not used.
		super(isToUseShortTitle ? ResourceAdministrator
				.getLocalizedString("color") : ResourceAdministrator
				.getLocalizedString("foregroundColor"), isUpdatedImmediately,
				DEFAULT_FOREGROUND_COLOR_LIST, 0, 1);
	}

	public ForegroundColorPopupPanel(String theTitle, boolean isUpdatedImmediately) {
		super(theTitle, isUpdatedImmediately, DEFAULT_FOREGROUND_COLOR_LIST,
				0, 1);
	}

	// Communicative-----------------------------------------------
	public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet();
		ForegroundColor theColorAttribute = null;
		Color theColor = null;

		// Save reference to PrintInfoHolder.
		setPrintInfoHolder(theInfoHolder);

		// Get color attribute
		theColorAttribute = (ForegroundColor) thePrintRequestAttributeSet
				.get(ForegroundColor.class);
		// With no attribute in the set, the popup keeps whatever selection it already has.
		if (theColorAttribute != null) {
			// Get Color
			theColor = theColorAttribute.getValue();
			// Update Popup Panel
			getColorPopupPanel().selectColor(theColor, true);
		}
		
		// Initialize Updatable Container
		initializeUpdatableContainer(theInfoHolder);
	}

	/**
	 * Adds a new attribute only when none exists or the selected color differs under Color.equals,
	 * which compares the packed RGBA value. The method always returns true.
	 */
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet theAttributeSet = theInfoHolder
				.getAttributeSet();
		ForegroundColor theColorAttribute = null;
		// Get Color from popup panel
		Color theSelectedColor = getColorPopupPanel().getSelectedColor();

		// Get Existing ColorAttribute
		theColorAttribute = (ForegroundColor) theAttributeSet
				.get(ForegroundColor.class);
		// Add New Attribute with Selected Color
		if (theColorAttribute == null
				|| !theSelectedColor.equals(theColorAttribute.getValue()))
			theAttributeSet.add(new ForegroundColor(theSelectedColor));

		// Update Updatable Container
		updateUpdatableContainer(theInfoHolder);

		return true;
	}
}
