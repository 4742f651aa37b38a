package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import jpdf.attribute.RequestMediaSizeName;
import jpdf.diagnostics.JpdfInvalidMinimumMarginsException;
import jpdf.diagnostics.MinimumMarginFixer;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.PrintServiceSelectionObserver;
import jpdf.gui.PrintableAreaUpdateObserver;
import jpdf.gui.component.MeasurementSpinner;
import jpdf.gui.component.PrintComponentFactory;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.utility.PrintUtility;

import priritec.system.manage.BasicResourceManager;

/**
 * 
 * The Class <code>PageMarginsPanel</code> contains the Panel to display
 * the top, left, right and bottom margins of the page.
 * 
 * The Margins are used to update the <code>PrintableArea</code> of the
 * print request.  The spinner minimums are taken from the printable area
 * supported by the selected print service.
 */
public class PageMarginsPanel extends
		AbstractPrintOptionsControllerPanel implements
		PrintServiceSelectionObserver, PrintableAreaUpdateObserver
{	
	/**
	 * The Class <code>MarginSpinner</code> performs some actions when a
	 * margin value is set and contains other convenience methods.
	 *
	 */
	private class MarginSpinner extends MeasurementSpinner
	{
		/**
		 * Constructs the spinner with the given arguments.  If the 
		 * <code>setUniformMargins<code> option is selected, all
		 * other margins will be equal to this one.
		 * 
		 * @param theValue			the current value
		 * @param theMinimum		the minimum value for the current units
		 * @param theMaximum		the maximum value for the current units
		 * @param theStepSize		the fixed increment value for the current units
		 */
		private MarginSpinner(int theValue, int theMinimum, int theMaximum,
				int theStepSize)
		{
			super(theValue, theMinimum, theMaximum, theStepSize);
		}
		
		/**
		 * Constructs the spinner with the given arguments.  If the 
		 * <code>setUniformMargins<code> option is selected, all
		 * other margins will be equal to this one.
		 * 
		 * @param theValue			the current value
		 * @param theMinimum		the minimum value for the current units
		 * @param theMaximum		the maximum value for the current units
		 * @param theStepSize		the fixed increment value for the current units
		 */
		private MarginSpinner(float theValue, float theMinimum, float theMaximum,
				float theStepSize)
		{
			super(theValue, theMinimum, theMaximum, theStepSize);
		}
		
		/**
		 * Override of the <code>setValue<code> implementation.
		 * 
		 * @param theNewValue the new value for this spinner
		 */
		@Override
		public void setValue(Object theNewValue)
		{
			Object theOldValue = getValue();
			
			// Equal values are skipped, so programmatic resets to the current value do no
			// printable-area update and do not re-enter the uniform path.
			if (!theNewValue.equals(theOldValue))
			{
				if (isToDisplayUniformMargins())
					setUniformValue(theOldValue, theNewValue);
				else
					setMarginValue(theOldValue, theNewValue);
			}
		}
		
		private void setMarginValue(Object theOldValue, Object theNewValue)
		{
			// The value is applied before the printable-area check because getMarginValues reads
			// the spinners. On rejection it is rolled back, and the editor text is rewritten so
			// the field does not keep showing the refused number.
			super.setValue(theNewValue);
			
			try
			{
				updatePrintableArea(getPrintInfoHolder(), getMarginValues(),
				        false, false);
			}
			catch (IllegalArgumentException theEx)
			{
				// Restore the previous value and its displayed text
				reportBadValue("setMarginValue Printable Area violation",
				        theNewValue);
				// This goes through super.setValue so the rollback does not run the equality and
				// uniform handling again.
				super.setValue(theOldValue);
				getEditorField().setText(getFormattedValueString());
			}
		}
		
		/**
		 * The message and value are not used; only an audible beep is given.
		 */
		private void reportBadValue(String theMsg, Object theBadValue)
		{
			BasicResourceManager.beep();
		}
		
		private void setUniformValue(Object theOldValue, Object theNewValue)
		{
			float theNewFloat = ((Number)theNewValue).floatValue();
			
			// The uniform value must satisfy every side at once, so it is checked against the
			// largest of the four spinner minimums. For example, with minimums 0.2, 0.25, 0.25 and
			// 0.5, a request of 0.3 is refused, because the bottom cannot go below 0.5.
			if (theNewFloat < getMaximumMinimumMargin())
			{
				reportBadValue("setUniformValue minimum violation",
				        theNewValue);
				return;
			}
			
			setUniformMargins(theNewValue);
			
			// A spinner whose own minimum is above the requested value may clamp or refuse it,
			// leaving the four values unequal. When that happens the old uniform value is put back
			// rather than keeping a mixed set.
			if (isDisplayingUniformMargins() == false)
				setUniformMargins(theOldValue);
			else
			{
				try
				{
					updatePrintableArea(getPrintInfoHolder(),
                            getMarginValues(), false, false);
				}
				catch (IllegalArgumentException theEx)
				{
					reportBadValue("setUniformValue Printable Area violation",
                            theNewValue);
					setUniformMargins(theOldValue);
				}
			}
		}
		
		/**
		 * Clearing the uniform flag first lets each spinner's setValue take the plain
		 * single-margin path; with the flag left on, every call would re-enter setUniformValue and
		 * recurse. The flag is always restored to true afterwards, because this is reached only
		 * while uniform mode is on.
		 */
		private void setUniformMargins(Object theValue)
		{
			// Uniform handling is switched off so each spinner takes the value directly
			setToDisplayUniformMargins(false);
			setMarginValues(((Number)theValue).floatValue());
			setToDisplayUniformMargins(true);
		}
	}
	
	/**
	 * The Class <code>MimimumMarginsCheckBox</code> changes the Minimum margins
	 * and responds accordingly.
	 *
	 */
	private class MimimumMarginsCheckBox extends JCheckBox
		implements ActionListener
	{
		/**
		 * Constructs the check box with the given arguments.
		 * 
         * @param theText the text that appears on this check box
		 */
		private MimimumMarginsCheckBox(String theText)
		{
			// The initial check state comes from the panel flag, which the constructor seeded from
			// the previous dialog's choice.
			super(theText, isToDisplayMinimumMargins());
			addActionListener(this);
		}
		
		/**
		 * ActionListener method to respond to checking or unchecking this
		 * box.
		 * 
		 * @param theEvent the action event
		 */
		@Override
		public void actionPerformed(ActionEvent theEvent)
        {
			setToDisplayMinimumMargins(isSelected());
			handleToDisplayMinimumMarginsChange();
        }
	}
	
	/**
	 * The Class <code>UniformMarginsCheckBox</code> changes the Uniform
	 * margins and responds accordingly.
	 *
	 */
	private class UniformMarginsCheckBox extends JCheckBox
		implements ActionListener
	{
		/**
		 * Constructs the check box with the given arguments.
		 * 
         * @param theText the text that appears on this check box
		 */
		private UniformMarginsCheckBox(String theText)
		{
			super(theText, isToDisplayUniformMargins());
			addActionListener(this);
		}
		
		/**
		 * ActionListener method to respond to checking or unchecking this
		 * box.
		 * 
		 * @param theEvent the action event
		 */
		@Override
		public void actionPerformed(ActionEvent theEvent)
        {
			setToDisplayUniformMargins(isSelected());
			handleToDisplayUniformMarginsChange();
        }
	}
	
	private static final int TOP_INDEX = 0;				 // Index of the top margin spinner
	private static final int LEFT_INDEX = 1;			 // Index of the left margin spinner
	private static final int RIGHT_INDEX = 2;			 // Index of the right margin spinner
	private static final int BOTTOM_INDEX = 3;			 // Index of the bottom margin spinner
	
	/**
	 * These static settings are shared by every panel instance, so a change affects panels built
	 * afterwards.
	 */
	private static boolean toAllowMinimumMargins = true; // Display minimum margins option
	private static boolean toAllowUniformMargins = true; // Display uniform margins option
	private static float spinnerIncrementInch = 0.1f;	 // Value is 1/10 of an inch
	private static int spinnerIncrementMillimeter = 5;	 // Value is 5mm (about 0.2 inches)
	
	private static boolean
		prevToDisplayMinimumMargins = false;		     // To display Minimum margins of previous Dialog
	private static boolean
		prevToDisplayUniformMargins = false;		     // To display Uniform margins of previous Dialog
	
	/**
	 * A single holder is reused and refilled on each getMarginValues call. Callers must not keep
	 * the returned object expecting its values to stay fixed.
	 */
	private final MarginValuesHolder
		MARGIN_HOLDER = new MarginValuesHolder();	     // The Margins to populate
	
	private PrintInfoHolder printInfoHolder = null;		 // The Panel's Info
	/**
	 * The array is filled at construction by createContentPanel in the order Top, Left, Right,
	 * Bottom, matching the *_INDEX constants.
	 */
	private MarginSpinner[] marginSpinnerList =
		new MarginSpinner[4];							 // The homogeneous collection of Margin Spinners
	
	private boolean toDisplayMinimumMargins = false;	         // Whether to display Minimum margins
	private boolean toDisplayUniformMargins = false;	         // Whether to display Uniform margins
	
	/**
	 * Default constructor with the default English labels.
	 */
	public PageMarginsPanel()
	{
		this((Locale)null, "Margins");
	}
	
	/**
	 * Creates the labels in language from the given locale.
	 * 
	 * @param theLocale the locale indicator
	 */
	public PageMarginsPanel(Locale theLocale)
	{
		this(theLocale, ResourceAdministrator.getLocalizedString("margins"));
	}
			
	/**
	 * Constructor that specifies the border label.
	 * Uses the default English labels.
	 * 
	 * @param theName		 	the name of this instance
	 */
	public PageMarginsPanel(String theName)
	{
		this((Locale)null, theName);
	}
			
	/**
	 * Constructs the panel components in the given language from the
	 * given locale.
	 * 
	 * @param theLocale			the locale indicator
	 * @param theName		 	the name of this instance
	 */
	public PageMarginsPanel(Locale theLocale, String theName)
	{
		super(theName);
		
		// The Minimum and Uniform choices carry over from the last dialog closed with OK, through
		// the static prev* fields.
		toDisplayMinimumMargins = prevToDisplayMinimumMargins;
		toDisplayUniformMargins = prevToDisplayUniformMargins;
		
		initializeBorderLayoutContents(
                createContentPanel(theLocale),
		        theName + " (" +
		        ResourceAdministrator.getMediaSizeUnitsString() + ")");
	}
	
	/**
	 * Gets the margin spinner increment in inches.
	 * 
	 * @return the spinner increment value
	 */
	public static float getSpinnerIncrementInch()
	{
		return spinnerIncrementInch;
	}
	
	/**
	 * Gets the margin spinner increment in millimeters.
	 * 
	 * @return the spinner increment value
	 */
	public static int getSpinnerIncrementMillimeter()
	{
		return spinnerIncrementMillimeter;
	}
	
	/**
	 * Sets the initial margin values, registers this panel as a selection
	 * observer of the print service setter and then displays either the
	 * minimum margins or uniform margins, if so designated.
	 * 
	 * @param theInfoHolder the print information to be adjusted for the given
	 * 						Panel's option values
	 */
	@Override
	public void initializePrintOptions(PrintInfoHolder theInfoHolder)
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet = 
            theInfoHolder.getAttributeSet();
		
		// The info holder must be set before any spinner change, because MarginSpinner.setValue
		// passes getPrintInfoHolder to updatePrintableArea.
		setPrintInfoHolder(theInfoHolder);
		
		// Calculates and sets the initial margin values
		setMarginValues(computeMarginValues(thePrintRequestAttributeSet, null));
		
		initializeUpdatableContainer(theInfoHolder);	
		
		initializePrintableArea(thePrintRequestAttributeSet, 
                theInfoHolder.getSelectedPrintService());
		
		// The panel registers only after the initial values and printable area are set, so a
		// selection event cannot arrive while it is half initialized.
		theInfoHolder.getPrintServiceSetter().addSelectionObserver(this);
		
		// Either the minimum or uniform margins are displayed, if so designated
		if (isToDisplayMinimumMargins())		
		{
			handleToDisplayMinimumMarginsChange();
		}
		else if (isToDisplayUniformMargins())
		{
			handleToDisplayUniformMarginsChange();
		}
	}
	
	/**
	 * Gets whether the display of the minimum margins can be
	 * selected.
	 * 
	 * @return <code>true<code> if the minimum margins can be selected
	 * 		   and otherwise <code>false<code>
	 */
	public static boolean isToAllowMinimumMargins()
	{
		return toAllowMinimumMargins;
	}
	
	/**
	 * Gets whether the display of all the uniform margins can be
	 * selected.
	 * 
	 * @return <code>true<code> if all the uniform margins can be selected
	 * 		   and otherwise <code>false<code>
	 */
	public static boolean isToAllowUniformMargins()
	{
		return toAllowUniformMargins;
	}
	
	/**
	 * The handler for this <code>PrintServiceSelectionObserver<code> updates
	 * the margins for the newly selected print service.
	 * 
     * @param theInfoHolder the print information to be adjusted for the given
	 * 						Panel's option values
	 */
	@Override
	public void selectedPrintService(PrintInfoHolder theInfoHolder)
	{
		updatePrintOptions(theInfoHolder, false);
	}
	
	/**
	 * Sets the margin spinner increment in inches.  Must be between
	 * 0.01 inches and 0.25 inches.  Default is 0.1 inch.
	 * 
     * @param theIncrement the new increment value
	 */
	public static void setSpinnerIncrementInch(float theIncrement)
	{
		// The limits are inclusive: 0.01 and 0.25 are accepted, and anything outside throws
		// without changing the current increment.
		if (theIncrement < 0.01f || theIncrement > 0.25f)
		{
			String theMsg = "Invalid Margin Spinner increment: " + theIncrement +
				"\nMust be between 0.01 and 0.25 inches.";
		
			throw new IllegalArgumentException(theMsg);
		}
		
		spinnerIncrementInch = theIncrement;
	}
	
	/**
	 * Sets the margin spinner increment in millimeters.  Must be between
	 * 1 and 10 millimeters.  Default is 5 millimeters.
	 * 
     * @param theIncrement the new increment value
	 */
	public static void setSpinnerIncrementMillimeter(int theIncrement)
	{
		// The limits are inclusive: 1 through 10 mm are accepted.
		if (theIncrement < 1 || theIncrement > 10)
		{
			String theMsg = "Invalid Margin Spinner increment: " + theIncrement +
				"\nMust be between 1 and 10 millimeters.";
		
			throw new IllegalArgumentException(theMsg);
		}
		
		spinnerIncrementMillimeter = theIncrement;
	}
	
	/**
	 * Sets whether the display of the minimum margins can be
	 * selected.  Default is <code>true<code>.
	 * 
	 * @param isToAllow <code>true<code> if the minimum margins can be
	 * 		               selected and otherwise <code>false<code>
	 */
	public static void setToAllowMinimumMargins(boolean isToAllow)
	{
		toAllowMinimumMargins = isToAllow;
	}
	
	/**
	 * Sets whether the display of all the uniform margins can be
	 * selected.  Default is <code>true<code>.
	 * 
	 * @param isToAllow <code>true<code> if all the uniform margins can be
	 * 		               selected and otherwise <code>false<code>
	 */
	public static void setToAllowUniformMargins(boolean isToAllow)
	{
		toAllowUniformMargins = isToAllow;
	}
	
	/**
	 * The handler for this <code>PrintableAreaUpdateObserver<code> updates
	 * the margins for the changed printable area.
	 * 
     * @param theInfoHolder the print information to be adjusted for the given
	 * 						Panel's option values
	 */
	@Override
	public void updatedPrintableArea(PrintInfoHolder theInfoHolder)
	{
		updatePrintOptions(theInfoHolder, false);
	}
	
	/**
	 * Updates the Print Options controlled by this Panel in the given
	 * information argument and sets the previous values to these new
	 * values.
	 * 
     * @param theInfoHolder the print information to be adjusted for the given
             			    Panel's option values
     *
	 * @return <code>true</code>
	 */
	@Override
	public boolean updatePrintOptions(PrintInfoHolder theInfoHolder)
	{
		return updatePrintOptions(theInfoHolder, true);
	}
	
	/**
	 * Gets the basic <code>PrintInfoHolder<code> for use by the associated container.
	 * 
	 * @return the Print Settings information.
	 */
	@Override
	protected PrintInfoHolder getPrintInfoHolder()
	{
		return printInfoHolder;
	}
	
	/**
	 * Sets the values of the margin spinners to the given value.
	 * 
	 * @param theMarginValue the new margin size.
	 */
	protected void setMarginValues(float theMarginValue)
	{
		MarginSpinner[] theSpinnerList = getMarginSpinnerList();
		
		theSpinnerList[TOP_INDEX].setValue(theMarginValue);
		theSpinnerList[LEFT_INDEX].setValue(theMarginValue);
		theSpinnerList[RIGHT_INDEX].setValue(theMarginValue);
		theSpinnerList[BOTTOM_INDEX].setValue(theMarginValue);
	}
	
	/**
	 * Sets the values of the margin spinners to the given set of values.
	 * 
	 * @param theValueHolder the values to set the spinners.
	 */
	protected void setMarginValues(MarginValuesHolder theValueHolder)
	{
		MarginSpinner[] theSpinnerList = getMarginSpinnerList();
		
		theSpinnerList[TOP_INDEX].setValue(theValueHolder.topMargin);
		theSpinnerList[LEFT_INDEX].setValue(theValueHolder.leftMargin);
		theSpinnerList[RIGHT_INDEX].setValue(theValueHolder.rightMargin);
		theSpinnerList[BOTTOM_INDEX].setValue(theValueHolder.bottomMargin);
	}
	
	/**
	 * Create content for viewing in <code>Page Setup</code> dialog.
	 * 
	 * @param theLocale the locale indicator
	 * 
	 * @return the content panel
	 */
	private JPanel createContentPanel(Locale theLocale)
	{
		JPanel theContentPanel = new JPanel(new BorderLayout(0, 7));
		JPanel theSpinnerPanel = new JPanel(new GridLayout(3, 1, 0, 0));
		JPanel theOptionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 7, 0));
		
		String theTopLabel = null;
		String theLeftLabel = null;
		String theRightLabel = null;
		String theBottomLabel = null;
		String theOptionLabel = null;
		
		boolean isInInches =
			(ResourceAdministrator.getMediaSizeUnits() == MediaSize.INCH);
		boolean isWithOptions = false;
		boolean isLocalized = (theLocale != null);
		
		if (isLocalized)
		{
			theTopLabel = ResourceAdministrator.getLocalizedString("marginTop");
			theLeftLabel = ResourceAdministrator.getLocalizedString("marginLeft");
			theRightLabel = ResourceAdministrator.getLocalizedString("marginRight");
			theBottomLabel = ResourceAdministrator.getLocalizedString("marginBottom");
		}
		else
		{
			theTopLabel = "Top";
			theLeftLabel = "Left";
			theRightLabel = "Right";
			theBottomLabel = "Bottom";
		}
		
		theSpinnerPanel.add(createMarginSpinnerPanel(TOP_INDEX, theTopLabel, isInInches));
		theSpinnerPanel.add(createMiddlePanel(theLeftLabel, theRightLabel, isInInches));
		theSpinnerPanel.add(createMarginSpinnerPanel(BOTTOM_INDEX, theBottomLabel, isInInches));
			
		if (isToAllowMinimumMargins())
		{
			theOptionLabel = (isLocalized) ?
					ResourceAdministrator.getLocalizedString("minimum") :
					"Minimum";
	    	
	    	theOptionsPanel.add(new MimimumMarginsCheckBox(theOptionLabel));
	    	isWithOptions = true;
	    }
	    
	    if (isToAllowUniformMargins())
	    {
	    	theOptionLabel = (isLocalized) ?
					ResourceAdministrator.getLocalizedString("uniform") :
					"Uniform";
	    	theOptionsPanel.add(new UniformMarginsCheckBox(theOptionLabel));
	    	isWithOptions = true;
	    }
		
		theContentPanel.add(theSpinnerPanel, BorderLayout.CENTER);
		
		if (isWithOptions)
		    theContentPanel.add(theOptionsPanel, BorderLayout.SOUTH);
		
		return theContentPanel;
	}
	
	private JPanel createMarginSpinnerPanel(int theIndex, String theTitle,
			boolean isInInches)
	{
		// The upper bounds of 100 inches or 10000 mm are wide limits only. Real lower bounds are
		// set later by setMarginMinimums.
		marginSpinnerList[theIndex] = (isInInches) ?
			new MarginSpinner(0.0f, 0.0f, 100.0f, getSpinnerIncrementInch()) :
			new MarginSpinner(0, 0, 10000, getSpinnerIncrementMillimeter());
		marginSpinnerList[theIndex].setName(theTitle);		
		
		return PrintComponentFactory.buildTopLabeledComponentPanel(theTitle, marginSpinnerList[theIndex], true);
	}
	
	private JPanel createMiddlePanel(String theLeftTitle, String theRightTitle,
			boolean isInInches)
	{
		JPanel thePanel = new JPanel(new GridLayout(1, 2, 0, 0));
		
		thePanel.add(createMarginSpinnerPanel(LEFT_INDEX, theLeftTitle, isInInches));
		thePanel.add(createMarginSpinnerPanel(RIGHT_INDEX, theRightTitle, isInInches));
		
		return thePanel;
	}
	
	/**
	 * If the Uniform margin is not selected, display each of the
	 * minimum margins of each of the margin spinners.  If Uniform
	 * is selected, display the maximum minimum of the set of
	 * minimums.
	 */
	private void displayMinimumMargins()
	{
		MarginSpinner[] theMarginSpinnerList = null;
		
		// Without uniform mode each spinner drops to its own minimum. With it, all four get the
		// largest minimum, so no side falls below its own limit.
		if (isToDisplayUniformMargins() == false)
		{
			theMarginSpinnerList = getMarginSpinnerList();
			
			for (int ii = 0; ii < theMarginSpinnerList.length; ii++)
			{
				theMarginSpinnerList[ii].setValueToMinimum();	
			}
			
			return;
		}
		
		setMarginValues(getMaximumMinimumMargin());
	}
	
	/**
	 * Sets all the margin spinners to the smallest current margin value,
	 * but not less than the maximum of the minimums.
	 */
	private void displayUniformMargins()
	{
		float theUniformMargin = 0.0f;
		float theMaximumMinimumMargin = 0.0f;
		
		theUniformMargin = getMinimumMargin();
		theMaximumMinimumMargin = getMaximumMinimumMargin();
		
		// The smallest current value is raised to the largest minimum if needed. For example,
		// values 0.3, 0.5, 0.5, 0.5 with a largest minimum of 0.4 give 0.4 on every side.
		if (theUniformMargin < theMaximumMinimumMargin)
			theUniformMargin = theMaximumMinimumMargin;
		
		setMarginValues(theUniformMargin);
	}
	
	/**
	 * Gets the margin values of each of the margin spinners for use
	 * with the <code>PrintableArea<code>.
	 * 
	 * @return the set of Margins in the current units
	 */
	private MarginValuesHolder getMarginValues()
	{
		// Gets the homogeneous collection of measurement spinners
		// in sequence of Top, Left, Right and Bottom Margins and returns
		// the set of these four values
		MarginSpinner[] theSpinnerList = getMarginSpinnerList();
		
		MARGIN_HOLDER.topMargin = theSpinnerList[TOP_INDEX].getFloatValue();
		MARGIN_HOLDER.leftMargin = theSpinnerList[LEFT_INDEX].getFloatValue();
		MARGIN_HOLDER.rightMargin = theSpinnerList[RIGHT_INDEX].getFloatValue();
		MARGIN_HOLDER.bottomMargin = theSpinnerList[BOTTOM_INDEX].getFloatValue();
		
		return MARGIN_HOLDER;
	}
	
	/**
	 * Gets the margin spinner with the given index in the
	 * collection of spinners in the order of Top, Left, Right
	 * and Bottom Margins.
	 * 
	 * @param theIndex	the given index
	 * 
	 * @return the margin spinner at the given index
	 */
	private MarginSpinner getMarginSpinner(int theIndex)
	{
		return marginSpinnerList[theIndex];
	}
	
	/**
	 * Gets the collection of margin spinners in the order of
	 * Top, Left, Right and Bottom Margins.
	 * 
	 * @return the sequence of Top, Left, Right and Bottom
	 * 			margin spinners
	 */
	private MarginSpinner[] getMarginSpinnerList()
	{
		return marginSpinnerList;
	}
	
	/**
	 * Gets maximum of the minimum margins expressed in the current 
	 * units.
	 * 
	 * @return the maximum of the minimum margins in the current units
	 */
	private float getMaximumMinimumMargin()
	{
		MarginSpinner[] theMarginSpinnerList = getMarginSpinnerList();
		// Starting at 0 means a result of 0 when all minimums are 0 or lower.
		float theMaximumMinimum = 0.0f;
		float theMinimum = 0.0f;
			
		for (int ii = 0; ii < theMarginSpinnerList.length; ii++)
		{
			theMinimum = theMarginSpinnerList[ii].getMinimum();
			
			if (theMinimum > theMaximumMinimum)
				theMaximumMinimum = theMinimum;
		}
		
		return theMaximumMinimum;
	}
	
	/**
	 * Gets the smallest of the current margin values expressed in the
	 * current units.
	 * 
	 * @return the smallest current margin value in the current units
	 */
	private float getMinimumMargin()
	{
		MarginSpinner[] theMarginSpinnerList = getMarginSpinnerList();
		// The starting value of 9999 acts as a ceiling, so margins larger than that are never
		// reported as the smallest.
		float theMinimumValue = 9999.0f;
		float theValue = 0.0f;
			
		for (int ii = 0; ii < theMarginSpinnerList.length; ii++)
		{
			theValue = theMarginSpinnerList[ii].getFloatValue();
			
			if (theValue < theMinimumValue)
				theMinimumValue = theValue;
		}
		
		return theMinimumValue;
	}
	
	/**
	 * Enables or disables the margin spinners according to the value of the
	 * <code>Minimum<code> checkbox and, when checked, displays the minimum
	 * margins and updates the printable area.
	 */
	private void handleToDisplayMinimumMarginsChange()
	{
		MarginSpinner[] theMarginSpinnerList = getMarginSpinnerList();
		
		// The spinners are disabled while minimums are shown, so the user cannot edit values that
		// this mode overrides.
		for (int ii = 0; ii < theMarginSpinnerList.length; ii++)
			theMarginSpinnerList[ii].setEnabled(! toDisplayMinimumMargins);
		
		// If we are going to display the minimums rather than the
		// user-set values, display the minimums of all the margin spinners
		// and set the PrintableArea to reflect these values
		if (toDisplayMinimumMargins)
		{
			displayMinimumMargins();
			
			// Unchecking Minimum leaves the spinners at their minimum values; only re-enabling
			// happens in that case.
			updatePrintableArea(getPrintInfoHolder(), getMarginValues(),
			        false, false);
		}
	}
	
	/**
	 * If the Uniform checkbox is now checked, set the uniform margins.
	 * Otherwise, if the minimum margins are to be displayed, display them.
	 */
	private void handleToDisplayUniformMarginsChange()
	{
		if (toDisplayUniformMargins)
			displayUniformMargins();
		else if (isToDisplayMinimumMargins())
			displayMinimumMargins();
	}
	
	/**
	 * Gets whether all the margins being displayed are equal or not.
	 * 
	 * @return <code>true<code> if all the margins are equal and
	 * 		otherwise <code>false<code>
	 */
	private boolean isDisplayingUniformMargins()
	{
		MarginSpinner[] theSpinnerList = getMarginSpinnerList();
		
		// Exact float equality is used. Top equals bottom, left equals right, and top equals left
		// together imply that all four are equal.
		if (!(theSpinnerList[TOP_INDEX].getFloatValue() == theSpinnerList[BOTTOM_INDEX].getFloatValue() &&
	        theSpinnerList[LEFT_INDEX].getFloatValue() == theSpinnerList[RIGHT_INDEX].getFloatValue() &&
			theSpinnerList[TOP_INDEX].getFloatValue() == theSpinnerList[LEFT_INDEX].getFloatValue()))
			return false;

		return true;
	}
	
	/**
	 * Gets whether the minimum margins are to be displayed.
	 * 
	 * @return <code>true<code> if the minimum margins are to be displayed
	 * 		   and otherwise <code>false<code>
	 */
	private boolean isToDisplayMinimumMargins()
	{
		return toDisplayMinimumMargins;
	}
	
	/**
	 * Gets whether uniform margins are to be displayed.
	 * 
	 * @return <code>true<code> if uniform margins are to be displayed
	 * 		   and otherwise <code>false<code>
	 */
	private boolean isToDisplayUniformMargins()
	{
		return toDisplayUniformMargins;
	}
	
	/**
	 * Sets the minimums of the margin spinners to the margins computed
	 * from the given media size and printable area.  Negative minimums
	 * are replaced by a fixed margin width and reported.
	 *
	 * @param theSelectedPrintService the Service whose attributes are being adjusted
	 * @param theMediaSize the size of the selected media
	 * @param thePrintableArea the printable area on the given media
	 * @param isLandscape <code>true<code> if the orientation is Landscape
	 * @param isReverseOrientation <code>true<code> if the orientation is Reverse
	 * 			[Landscape or Portrait]
	 */
	private void setMarginMinimums(PrintService theSelectedPrintService, MediaSize theMediaSize,
			MediaPrintableArea thePrintableArea, boolean isLandscape, boolean isReverseOrientation)
    {
		MarginValuesHolder theValueHolder = null;
		MarginSpinner[] theSpinnerList = getMarginSpinnerList();
		String theErrorMsg = "";
		float theFixedMarginWidth = 0;
		int theMarginUnits = 0;
		
		theValueHolder = computeMarginValues(theMediaSize, thePrintableArea,
                isLandscape, isReverseOrientation, null);
	
		// A negative minimum means the printable area reaches past the media edge. Each offending
		// side is listed in the message.
		if (theValueHolder.topMargin < 0.0f)
			theErrorMsg += " top: " + theValueHolder.topMargin;
		if (theValueHolder.leftMargin < 0.0f)
			theErrorMsg += " left: " + theValueHolder.leftMargin;
		if (theValueHolder.rightMargin < 0.0f)
			theErrorMsg += " right: " + theValueHolder.rightMargin;
		if (theValueHolder.bottomMargin < 0.0f)
			theErrorMsg += " bottom: " + theValueHolder.bottomMargin;
		
		// Negative Minimum Margins - Display a "default" value and report the
		// problem
		if (theErrorMsg.length() > 0)
		{
			theMarginUnits = ResourceAdministrator.getMediaSizeUnits();
			// The fallback is 0.25 inch or 7 mm, and it is applied to all four sides, not just the
			// negative ones.
			theFixedMarginWidth = (theMarginUnits == MediaSize.INCH) ? 0.25f : 7.0f;
			
			theValueHolder.topMargin = theFixedMarginWidth;
			theValueHolder.leftMargin = theFixedMarginWidth;
			theValueHolder.bottomMargin = theFixedMarginWidth;
			theValueHolder.rightMargin = theFixedMarginWidth;
					
			theErrorMsg = "Invalid negative margin minimums converted to " +
					theFixedMarginWidth + ":\n   " + theErrorMsg;

			Exception theError = new JpdfInvalidMinimumMarginsException(
                    theSelectedPrintService, theErrorMsg, false,
                    theFixedMarginWidth);
			
			// The error is reported and processing continues, so the fallback minimums below are
			// still applied.
			PrintManager.handleException(theError);
		}
		
		// Just set the minimums
		theSpinnerList[TOP_INDEX].setMinimum(theValueHolder.topMargin);
		theSpinnerList[LEFT_INDEX].setMinimum(theValueHolder.leftMargin);
		theSpinnerList[RIGHT_INDEX].setMinimum(theValueHolder.rightMargin);
		theSpinnerList[BOTTOM_INDEX].setMinimum(theValueHolder.bottomMargin);
    }
	
	/**
	 * Sets the reference to the Print Settings information required for use
	 * by this Panel.
	 * 
	 * @param theInfoHolder the Print Settings information.
	 */
	private void setPrintInfoHolder(PrintInfoHolder theInfoHolder)
	{
		printInfoHolder = theInfoHolder;
	}
	
	private void setToDisplayMinimumMargins(boolean isToDisplayMinimums)
	{
		toDisplayMinimumMargins = isToDisplayMinimums;
	}
	
	private void setToDisplayUniformMargins(boolean isToDisplayUniform)
	{
		toDisplayUniformMargins = isToDisplayUniform;
	}
	
	/**
	 * Sets the margin spinner minimums to the corresponding
	 * margins necessary to enclose the printable area of the
	 * selected media on the given print service.
	 * 
	 * @param theSelectedPrintService The current selected printer.
	 * @param theDocFlavor			the format of the specified document type
	 * @param thePrintRequestAttributeSet the requested attributes of the print job
	 */
	private void updateMarginMinimums(
			PrintService theSelectedPrintService, DocFlavor theDocFlavor,
	        PrintRequestAttributeSet thePrintRequestAttributeSet)
	{
		MediaPrintableArea thePrintableArea = null;
		MediaSizeName theMediaSizeName = null;
		MediaSize theMediaSize = null;
		Media theMedia = null;
		
		theMedia = (Media)thePrintRequestAttributeSet.get(Media.class);
		
		// When the media is not a size name, one is derived. It is added to a copy of the set so
		// the caller's request attributes stay unchanged.
		if (theMedia instanceof MediaSizeName)
		{
			theMediaSizeName = (MediaSizeName)theMedia;
		}
		else
		{
			theMediaSizeName =
				PageSizePanel.getMediaSizeName(thePrintRequestAttributeSet);
			
			thePrintRequestAttributeSet =
				new HashPrintRequestAttributeSet(thePrintRequestAttributeSet);
			
			thePrintRequestAttributeSet.add(theMediaSizeName);
		}
		
		// Check if printer's MediaPrintableArea is wrong and fix it
		thePrintableArea = MinimumMarginFixer.getFixedPrintableArea(
                theSelectedPrintService, theMediaSizeName);
		
		// A corrected area from MinimumMarginFixer takes precedence. The service-reported area is
		// used only when no correction exists.
		if (thePrintableArea == null)
			thePrintableArea =
				PrintUtility.getSupportedPrintableArea(theSelectedPrintService,
                        thePrintRequestAttributeSet, null);
		
		// With no printable area available, the spinner minimums keep their previous values.
		if (thePrintableArea != null)
		{
			theMediaSize = RequestMediaSizeName.getMediaSize(theMediaSizeName);
			
			setMarginMinimums(theSelectedPrintService, theMediaSize,
			        thePrintableArea,
		        PageOrientationPanel.isLandscape(thePrintRequestAttributeSet),
		        PageOrientationPanel.isReverse(thePrintRequestAttributeSet));	
		}
	}
	
	/**
     * @param theInfoHolder the print information to be adjusted for the given
     * 						Panel's option values
     * @param okClicked <code>true<code> if <code>OK<code> was clicked,
	 * 		  else <code>false<code> to do minimal updating
     *
	 * @return Returns <code>true</code>.
	 */
	private boolean updatePrintOptions(PrintInfoHolder theInfoHolder,
	                                   boolean okClicked)
	{
		PrintRequestAttributeSet thePrintRequestAttributeSet = 
            theInfoHolder.getAttributeSet();
		PrintService theSelectedPrintService =
            theInfoHolder.getSelectedPrintService();
		DocFlavor theDocFlavor = theInfoHolder.getDocFlavor();
		
		// Sets the minimum margins from the given PrintService
		updateMarginMinimums(theSelectedPrintService, theDocFlavor,
                thePrintRequestAttributeSet);
		
		// Update the margins
		if (isToDisplayMinimumMargins())
			displayMinimumMargins();
		// Uniform is applied only when the four values differ, so a set of values that is already
		// uniform, including one just set by minimum display, is not replaced by the
		// smallest-value rule.
		if (isToDisplayUniformMargins() && !isDisplayingUniformMargins())
			displayUniformMargins();
		
		// Update the printable area with the given Print Settings and the
		// margins settings from this panel
		updatePrintableArea(theInfoHolder, getMarginValues(), true, false);
		
		// Only the OK path records the current choices for the next dialog. Observer callbacks
		// pass false.
		if (okClicked)
		{
			prevToDisplayMinimumMargins = toDisplayMinimumMargins;
			prevToDisplayUniformMargins = toDisplayUniformMargins;
		}

		return true;
	}
}
