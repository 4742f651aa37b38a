package jpdf.gui.controller;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Sides;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JRadioButton;

import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.gui.component.IconComponentPanel;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.layout.RowLayout;

/**
 *  Panel that manages the <code>Sides</code> attribute.  A ONE_SIDED choice (index = 0) 
 *  imprints on the first side of each piece of media.  It ignores any second-sides imprinting.
 *  A TUMBLE choice (index = 1) imprints on the first side of a piece of media and 
 *  imprints on the flipped second side such that a hole punched at the top of the
 *  sheet allows the sheet to tumble, the bottom of the first side aligning with 
 *  the top of the second.  A DUPLEX choice (index = 2) imprints on both sides of 
 *  a sheet of media such that a hole punched into the top of the sheet allows the 
 *  sheet to be turned like a book, the bottom of the first side aligning with the 
 *  bottom of the second.
 *  Only the choices supported by the selected print service are enabled.
 *  The panel also listens for PrintService selection, to properly enable/disable
 *  the sides radio buttons.
 */
public class SidesSpecificationPanel extends AbstractRadioButtonPanel implements PrintServiceSelectionObserver {
	
	/**
	 * These indexes tie together the button, icon, disabled-icon and width arrays; all of them
	 * must keep this order.
	 */
	private static final int ONE_SIDED_INDEX = 0;
	private static final int TUMBLE_INDEX = 1;
	private static final int DUPLEX_INDEX = 2;
	// Panel that hosts an array of icon/radio button component pairs.
	IconComponentPanel iconComponentPanel = null;
	
	/**
	 * Convenience constructor for creating a Sides panel.  All icons
	 * derive from the default sized pool.
	 * 
	 * @param theIconWidth       Icon width override (greater than 0 for an override).
	 * @param isColumnLayout     {@code true} if the icons and button are to be defined in a single column.
	 */
	public SidesSpecificationPanel (int theIconWidth, boolean isColumnLayout) {
		// A null locale selects the English button labels in createSidesRadioButtonList.
		this (null, "Sides", theIconWidth, isColumnLayout);
	}
	
	/**
	 * Convenience constructor for creating a Sides panel.  All icons
	 * derive from the default sized pool.
	 * 
	 * @param theName            Name for the border title and the print data source.
	 * @param theIconWidth       Icon width override (greater than 0 for an override).
	 * @param isColumnLayout     {@code true} if the icons and button are to be defined in a single column.
	 */
	public SidesSpecificationPanel (String theName, int theIconWidth, boolean isColumnLayout) {
		this (null, theName, theIconWidth, isColumnLayout);
	}
	
	/**
	 * Convenience constructor for creating a Sides panel.  All icons
	 * derive from the default sized pool.
	 * 
	 * @param theLocale          Locale for localized panel names.
	 * @param theIconWidth       Icon width override (greater than 0 for an override).
	 * @param isColumnLayout     {@code true} if the icons and button are to be defined in a single column.
	 */
	public SidesSpecificationPanel (Locale theLocale, int theIconWidth, boolean isColumnLayout) {
		this (theLocale, ResourceAdministrator.getLocalizedString ("sides.title"), theIconWidth, isColumnLayout);
	}
	
	/**
	 * Creates a standard Sides panel.  The icons must be equally sized.
	 * 
	 * @param theLocale          Locale for localized panel names.
	 * @param theName            Name for the border title.
	 * @param theIconWidth       Icon width override (greater than 0 for an override).
	 * @param isColumnLayout     {@code true} if the icons and button are to be defined in a single column.
	 */
	public SidesSpecificationPanel (Locale theLocale, String theName, int theIconWidth, boolean isColumnLayout) {
		super (theName);
		// The button list is set inside createContentPanel, so it exists before any print-option
		// call uses getButtonList.
		initializeBorderLayoutContents (createContentPanel (theLocale, theIconWidth, isColumnLayout), theName);
	}
	
	/**
     * Initialize this panel's contents with the values designated
     * by the printing options.
     *
     * @param theInfoHolder   Printing options container.  Cannot be null.
     */
	@Override
	public void initializePrintOptions (PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet ();
		PrintService             thePrintService = null;
		JRadioButton[]           theRadioButtonArray = null;
		Sides                    theSidesAttribute = null;
		int                      theButtonIndex = 0;
		
		theSidesAttribute = (Sides) thePrintRequestAttributeSet.get (Sides.class);
		if (theSidesAttribute == null) {
			// The selected print service must be non-null here, because its default value is used
			// when no Sides attribute is stored.
			thePrintService = theInfoHolder.getSelectedPrintService ();
			theSidesAttribute = (Sides) thePrintService.getDefaultAttributeValue (Sides.class);
		}
		// If neither the set nor the service supplies a value, ONE_SIDED remains selected from
		// construction.
		if (theSidesAttribute != null) {
			theRadioButtonArray = getButtonList ();
			if (theSidesAttribute == Sides.ONE_SIDED) {
				theRadioButtonArray[ONE_SIDED_INDEX].setSelected (true);
			}
			else if (theSidesAttribute == Sides.TUMBLE) {
				theRadioButtonArray[TUMBLE_INDEX].setSelected (true);
			}
			else if (theSidesAttribute == Sides.DUPLEX){
				theRadioButtonArray[DUPLEX_INDEX].setSelected (true);
			}
		}
		
		// This registers for service changes instead of enabling buttons directly; every button
		// stays disabled until selectedPrintService runs.
		theInfoHolder.getPrintServiceSetter ().addSelectionObserver (this);
	}
	
	/**
     * Notification that the print service has been selected.  Enable
     * these options only if they are available for the specified print
     * service and document source.
     *
     * @param theInfoHolder   Printing options container.  Cannot be null.
     */
	@Override
	public void selectedPrintService (PrintInfoHolder theInfoHolder) {
		IconComponentPanel theIconPanel = getIconComponentPanel ();
		DocFlavor          theDocFlavor = theInfoHolder.getDocFlavor ();
		Sides[]            theSidesArray = null;
		JRadioButton[]     theRadioButtonArray = getButtonList ();
		PrintService       theSelectedPrintService = theInfoHolder.getSelectedPrintService ();
		int                theButtonIndex = 0;
		
		// Everything is disabled first, so only the values the current service reports end up
		// enabled.
		for (int ii = 0;  ii < theRadioButtonArray.length;  ii++) {
			theIconPanel.setEnabled (ii, false);
		}
		// A null result means the service reports no support, and all three choices stay disabled.
		theSidesArray = (Sides[]) theSelectedPrintService.getSupportedAttributeValues (Sides.class, theDocFlavor, null);
		if (theSidesArray != null) {
			for (int ii = 0;  ii < theSidesArray.length;  ii++) {
				if (theSidesArray[ii] == Sides.ONE_SIDED) {
					theIconPanel.setEnabled (ONE_SIDED_INDEX, true);
				}
				else if (theSidesArray[ii] == Sides.TUMBLE) {
					theIconPanel.setEnabled (TUMBLE_INDEX, true);
				}
				else if (theSidesArray[ii] == Sides.DUPLEX){
					theIconPanel.setEnabled (DUPLEX_INDEX, true);
				}
			}
		}
		// If the selection has become unsupported, it falls back to ONE_SIDED only when ONE_SIDED
		// is itself enabled; otherwise the disabled selection is kept, and updatePrintOptions then
		// removes the attribute.
		theButtonIndex = getSelectedButtonIndex ();
		if (theButtonIndex >= 0  &&  ((! theRadioButtonArray[theButtonIndex].isEnabled())  &&
				                      theRadioButtonArray[ONE_SIDED_INDEX].isEnabled())) {
			theRadioButtonArray[ONE_SIDED_INDEX].setSelected (true);
		}
	}

	/**
     * Update the designated printing options container with the current
     * panel setting.
     *
     * @param theInfoHolder   Printing options container.  Cannot be null.
     *
     * @return  {@code true} if the printing options were updated and {@code false} if they were not.
     */
	@Override
	public boolean updatePrintOptions (PrintInfoHolder theInfoHolder) {
		PrintRequestAttributeSet thePrintRequestAttributeSet = theInfoHolder.getAttributeSet ();
		Sides                    theSidesInputValue = null;
		Sides                    theSidesAttributeValue = null;
		int                      theSelectedButtonIndex = getSelectedButtonIndex ();
		
		// A selection on a disabled button removes Sides from the set, leaving the choice to the
		// service's default. This relies on a button always being selected, which holds from
		// construction onward.
		if (! getButtonList()[theSelectedButtonIndex].isEnabled ()) {
			thePrintRequestAttributeSet.remove (Sides.class);
		}
		else {
			if (theSelectedButtonIndex == ONE_SIDED_INDEX) {
				theSidesInputValue = Sides.ONE_SIDED;
			}
			else if (theSelectedButtonIndex == TUMBLE_INDEX){
				theSidesInputValue = Sides.TUMBLE;
			}
			else {
				theSidesInputValue = Sides.DUPLEX;
			}
			theSidesAttributeValue = (Sides) thePrintRequestAttributeSet.get (Sides.class);
			// equals with a null stored value is false, so a missing attribute is always added.
			if (! theSidesInputValue.equals (theSidesAttributeValue)) {
				thePrintRequestAttributeSet.add (theSidesInputValue);
			}
		}
		
		return true;
	}
	
	/**
	 * Creates main/central panel of the Sides container, consisting
	 * of radio buttons paired with their image icon.
	 * 
	 * @param theLocale          Locale for the buttons of this panel.
	 * @param theIconWidth       Icon width override (greater than 0 for an override).
	 * @param isColumnLayout     {@code true} if the icons and button are to be defined in a single column.
	 * 
	 * @return  Configured panel of image icon/radio button pairs.
	 */
	private IconComponentPanel createContentPanel (Locale theLocale, int theIconWidth, boolean isColumnLayout) {
		final int            ICON_HEIGHT = 32;
		JRadioButton[]       theRadioButtonList = createSidesRadioButtonList (theLocale);
		LayoutManager        theLayout = null;
		int[]                theWidthList = null;
		Icon[]               theIconList = createSidesIconList ();
		Icon[]               theDisabledIconList = createSidesDisabledIconList ();
		
		if (isColumnLayout) {
			theLayout = new GridLayout (theRadioButtonList.length, 1, 0, 0);
			if (theIconWidth <= 0) {
				// In a column layout, a missing width override makes the icons square, 32 by 32.
				theIconWidth = ICON_HEIGHT;
			}
			iconComponentPanel = new IconComponentPanel (theLayout, theIconList, theDisabledIconList, theRadioButtonList, theIconWidth, ICON_HEIGHT);
		}
		else {
			theLayout = new RowLayout (2, 7);
			if (theIconWidth > 0) {
				iconComponentPanel = new IconComponentPanel (theLayout, theIconList, theDisabledIconList, theRadioButtonList, theIconWidth, ICON_HEIGHT);
			}
			else {
				// With no override in a row layout, each icon gets its own width: 24, 24 and 32,
				// in index order.
				theWidthList = new int[] {24, 24, ICON_HEIGHT};
				iconComponentPanel = new IconComponentPanel (theLayout, theIconList, theDisabledIconList, theRadioButtonList, 2, theWidthList, ICON_HEIGHT);
			}
		}
		
		// Save off the radio button list.
    	setButtonList (theRadioButtonList);
		
		return iconComponentPanel;
	}
	
	/**
	 * Create the Sides standard image icon list.
	 * 
	 * @return It's in the name.
	 */
	private Icon[] createSidesIconList () {
		// The array is sized 3 to match the three index constants.
		Icon[] theIconList = new Icon[3];
		
		theIconList[ONE_SIDED_INDEX] = ResourceAdministrator.getPrintIconResource ("sidesOneside.gif");
		theIconList[TUMBLE_INDEX] = ResourceAdministrator.getPrintIconResource ("sidesTumble.gif");
		theIconList[DUPLEX_INDEX] = ResourceAdministrator.getPrintIconResource ("sidesDuplex.gif");
		
		return theIconList;
	}
	
	/**
	 * Create the Sides disabled image icon list.
	 * 
	 * @return It's in the name.
	 */
	private Icon[] createSidesDisabledIconList () {
		
		Icon[] theIconList = new Icon[3];
		
		theIconList[ONE_SIDED_INDEX] = ResourceAdministrator.getPrintIconResource ("sidesOneside-disabled.gif");
		theIconList[TUMBLE_INDEX] = ResourceAdministrator.getPrintIconResource ("sidesTumble-disabled.gif");
		theIconList[DUPLEX_INDEX] = ResourceAdministrator.getPrintIconResource ("sidesDuplex-disabled.gif");
		
		return theIconList;
	}

	/**
	 * Create the Sides radio button list.
	 * 
	 * @param theLocale  Locale for the button labels; {@code null} for English labels.
	 * 
	 * @return It's in the name.
	 */
	private JRadioButton[] createSidesRadioButtonList (Locale theLocale) {
		// The array is sized 3 to match the three index constants.
		JRadioButton[] theRadioButtonList = new JRadioButton[3];
		ButtonGroup    theButtonGroup = getButtonGroup ();
		String         theLocalString = null;
		
		// Create the radio buttons.
		if (theLocale == null) {
			theRadioButtonList[ONE_SIDED_INDEX] = new JRadioButton ("One Sided");
			theRadioButtonList[TUMBLE_INDEX] = new JRadioButton ("Tumble");
			theRadioButtonList[DUPLEX_INDEX] = new JRadioButton ("Duplex");
		}
		else {
			theLocalString = ResourceAdministrator.getLocalizedString ("sides.oneside");
			theRadioButtonList[ONE_SIDED_INDEX] = new JRadioButton (theLocalString);
			theLocalString = ResourceAdministrator.getLocalizedString ("sides.tumble");
			theRadioButtonList[TUMBLE_INDEX] = new JRadioButton (theLocalString);
			theLocalString = ResourceAdministrator.getLocalizedString ("sides.duplex");
			theRadioButtonList[DUPLEX_INDEX] = new JRadioButton (theLocalString);
		}
		// Disable Sides (till a print service is selected) and add each button to the group.
		for(int ii = 0;  ii < theRadioButtonList.length;  ii++) {
			// Every button shares one group, so selecting one deselects the others.
			theButtonGroup.add (theRadioButtonList[ii]);
			theRadioButtonList[ii].setEnabled (false);
		}
		// ONE_SIDED is preselected so that getSelectedButtonIndex has a selection to return before
		// any print options are loaded.
		theRadioButtonList[ONE_SIDED_INDEX].setSelected (true);
		
		return theRadioButtonList;
	}

	private IconComponentPanel getIconComponentPanel () {
		return iconComponentPanel;
	}

}
