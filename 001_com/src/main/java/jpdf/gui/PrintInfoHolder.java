package jpdf.gui;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.controller.AbstractPrintServiceSetterPanel;
import jpdf.gui.dialog.AbstractPrintDialog;

/**
 * Use to store the print information of an object prior to printing.
 */
public class PrintInfoHolder
{
	/**
	 * An additional information object passed along with this print info.
	 */
	private final Object ADDITIONAL_INFO_OBJECT;

	/**
	 * Indicates if and how the Print Dialog was closed.  If no dialog state was
	 * given to this holder then this field will be {@code null}.
	 */
	private final AbstractPrintDialog.DialogState PRINT_DIALOG_STATE;

	/**
	 * Instances of this class maintain the current print settings.
	 */
	private static class DefaultPrintServiceSetterPanel extends AbstractPrintServiceSetterPanel
	{
		/**
		 * Only the containing class can create instances.
		 */
		private DefaultPrintServiceSetterPanel(PrintInfoHolder theInfoHolder)
		{
			// The panel title is a fixed display name; the options panels are built from the
			// holder passed in, so the holder must already be usable when this runs.
			super("Default Print Service Setter");///TODO - Make this a constant.

			//add the print options panels
			initializePrintOptions(theInfoHolder);
		}
	}

	/**
	 * The set attributes that apply to the print request.
	 */
	private PrintRequestAttributeSet attributeSet = null;

	/**
	 * The DocFlavor that defines the format of the object to print.
	 */
	private DocFlavor docFlavor = null;

	/**
	 * The {@code PrintServiceSetter} for this holder.
	 */
	private PrintServiceSetter printServiceSetter = null;

	/**
	 * Creates a {@code PrintInfoHolder} with no additional info object.
	 * <br>Use this constructor when you don't need to store any additional information.
	 */
	public PrintInfoHolder()
	{
		//pass in a null additional info object
		this(null, null);
	}

	/**
	 * Creates a {@code PrintInfoHolder} with the additional info object specified.
	 *
	 * @param theAdditionalInfoObject The additional information to pass along with this print info.
	 *    This object can be of any type.
	 * @param theDialogState The dialog state that specifies if and how the dialog was closed.  This
	 *    may be {@code null} if the dialog was not closed when the constructing this object.
	 */
	public PrintInfoHolder(Object theAdditionalInfoObject,
			AbstractPrintDialog.DialogState theDialogState)
	{
		//initialize the final object
		ADDITIONAL_INFO_OBJECT = theAdditionalInfoObject;
		// Only this constructor records a dialog state; the value-taking constructors always leave
		// it null. The attribute set, flavor and setter stay null until setValues is called, so
		// getSelectedPrintService fails on a holder built here until then.
		PRINT_DIALOG_STATE = theDialogState;
		//values will be set when the print occurs
	}

	/**
	 * Creates a {@code PrintInfoHolder} using the print values specified.
	 *
	 * @param theAttributeSet The attribute set used for printing the object.
	 * @param theDocFlavor The doc flavor of the object to print.
	 * @param thePrintServiceSetter The set of print service options panels to be
	 *    shown to the user.
	 * @param theSelectedPrintService The print service that the user wants to use when
	 *    printing.
	 */
	public PrintInfoHolder(PrintRequestAttributeSet theAttributeSet,
			DocFlavor theDocFlavor, PrintServiceSetter thePrintServiceSetter,
			PrintService theSelectedPrintService)
	{
		//pass in a null additional info object
		this(theAttributeSet, theDocFlavor, thePrintServiceSetter,
			theSelectedPrintService, null);
	}

	/**
	 * Creates a {@code PrintInfoHolder} using the print values specified.
	 *
	 * @param theAttributeSet The attribute set used for printing the object.
	 * @param theDocFlavor The doc flavor of the object to print.
	 * @param thePrintServiceSetter The set of print service options panels to be
	 *    shown to the user.
	 * @param theSelectedPrintService The print service that the user wants to use when
	 *    printing.
	 * @param theAdditionalInfoObject The additional information to pass along with this print info.
	 *    This object can be of any type.
	 */
	public PrintInfoHolder(PrintRequestAttributeSet theAttributeSet,
			DocFlavor theDocFlavor, PrintServiceSetter thePrintServiceSetter,
			PrintService theSelectedPrintService, Object theAdditionalInfoObject)
	{
		//initialize the final object
		ADDITIONAL_INFO_OBJECT = theAdditionalInfoObject;
		// A holder built from explicit print values never carries a dialog state.
		PRINT_DIALOG_STATE = null;

		//initialize fields
		setValues(theAttributeSet, theDocFlavor, thePrintServiceSetter,
			theSelectedPrintService);
	}

	/**
	 * Returns the additional information object that was passed into the
	 * constructors.
	 *
	 * @return The object {@code returned} from this method was set in the constructors.
	 */
	public Object getAdditionalInfoObject()
	{
		//return the object that was passed into the constructor
		return ADDITIONAL_INFO_OBJECT;
	}

	/**
	 * Retrieves the {@code PrintRequestAttributeSet} for this print info.
	 *
	 * @return The set of attributes used for a {@code PrintRequest}.
	 */
	public PrintRequestAttributeSet getAttributeSet()
	{
		//return the requested set
		return attributeSet;
	}

	/**
	 * Retrieves the {@code DocFlavor} for this print info.
	 *
	 * @return The flavor of the content being printed.
	 */
	public DocFlavor getDocFlavor()
	{
		//return the requested flavor
		return docFlavor;
	}

	/**
	 * Returns how the Print Dialog was closed that created this holder.
	 *
	 * @return One of the values from {@code DialogState} to declare how the
	 *    dialog was closed.  This may be {@code null} if no dialog state was
	 *    given to this holder.
	 */
	public AbstractPrintDialog.DialogState getPrintDialogState()
	{
		//return the set instance
		return PRINT_DIALOG_STATE;
	}

	/**
	 * Gets the {@code PrintServiceSetter} for this holder.
	 *
	 * @return The print service setter containing the print options to use when
	 *    a print occurs.  If no setter was given, this is a default setter.
	 */
	public PrintServiceSetter getPrintServiceSetter()
	{
		//return the current setter
		return printServiceSetter;
	}

	/**
	 * Gets the selected {@code PrintService} from this holder's print service setter.
	 *
	 * @return The print service that should be used when a print occurs.
	 */
	public PrintService getSelectedPrintService()
	{
		//return the selected print service for this holder's Print Service Setter
		return getPrintServiceSetter().getSelectedPrintService();
	}

	/**
	 * Sets the print attributes to use when printing the object
	 * held by this {@code PrintInfoHolder}.
	 *
	 * @param theAttributeSet The set of attributes used while printing the object.
	 * @throws IllegalArgumentException If the provided attribute set is {@code null}.
	 */
	public void setAttributeSet(PrintRequestAttributeSet theAttributeSet)
	{
		// Null is rejected here so that setValues, which routes through this method, also enforces
		// a non-null attribute set.
		if (theAttributeSet == null)
		{
			// The check runs before assignment, so a rejected call leaves the previous attribute
			// set in place.
			String theMsg = "The Print Request Attribute Set must be specified.";
			throw new IllegalArgumentException(theMsg);
		}

		//set the attribute set
		attributeSet = theAttributeSet;
	}

	/**
	 * Sets the selected print service to use in order to print in the print options panel.
	 *
	 * @param theSelectedPrintService The selected print service to use when printing.
	 */
	public void setSelectedPrintService(PrintService theSelectedPrintService)
	{
		//send the selected print service to the print service setter
		getPrintServiceSetter().setSelectedPrintService(theSelectedPrintService);
	}

	/**
	 * Sets all the values used by this object to declare
	 * the way this object should print.
	 *
	 * @throws IllegalArgumentException If the provided selected print
	 *    service is {@code null}.
	 */
	public void setValues(PrintRequestAttributeSet theAttributeSet,
			DocFlavor theDocFlavor, PrintServiceSetter thePrintServiceSetter,
			PrintService theSelectedPrintService)
	{
		//no validation is done on the doc flavor
		if (theSelectedPrintService == null)
		{
			// This check comes first so that a missing service throws before any field changes; a
			// later failure in setAttributeSet would still leave the flavor and setter untouched.
			String theMsg = "The Selected Print Service must be specified.";
			throw new IllegalArgumentException(theMsg);
		}

		//set the attribute set (using the method for validation)
		setAttributeSet(theAttributeSet);

		//set the doc flavor
		docFlavor = theDocFlavor;

		//set the print service setter
		if (thePrintServiceSetter == null)
			thePrintServiceSetter = new DefaultPrintServiceSetterPanel(this);
		// A null setter is replaced by a default panel built on this holder, so
		// getPrintServiceSetter never returns null after setValues succeeds. The default panel is
		// created before the field is assigned, so during its construction this holder's setter is
		// still the old value.
		printServiceSetter = thePrintServiceSetter;

		//set the service from the setter
		printServiceSetter.setSelectedPrintService(theSelectedPrintService);
	}
}
