package jpdf.gui.controller;

import java.awt.FlowLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import jpdf.attribute.ScaleFactor;
import jpdf.attribute.ScaleFactorMax;
import jpdf.attribute.ScaleFactorMin;
import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.component.spinner.NumericSpinner;
import priritec.gui.layout.ColLayout;
import priritec.gui.layout.RowLayout;

/**
 * Panel that hosts a numeric spinner that typically controls the
 * percentage scale factor (zoom value) of the object being scaled,
 * which is usually an image.
 *
 * @see ScaleFactor
 */
public class ScaleFactorPanel extends AbstractNumericSpinnerPanel {

	/**
	 * Shared by every instance because it is static: the step size saved by one panel's
	 * updatePrintOptions becomes the step size of spinners created by any later panel.
	 */
	private static int spinnerStepSize = 10;
	
	/**
	 * Create an instance of this class.
	 * 
	 * @param theMinScaleFactor     Minimum scale factor (between 0.00 and 1.00).
	 * @param theMaxScaleFactor     Maximum scale factor (greater than 1.00).
	 * @param isUpdatedImmediately  Panel is updated contents that are updated immediately.
	 * @param isRangeLabelIncluded  Label indicating the usable range is included.
	 * @param isRangeLabelBelow     Label indicating the usable range is below the spinner.
	 */
	public ScaleFactorPanel (float theMinScaleFactor, float theMaxScaleFactor, 
			                 boolean isUpdatedImmediately, boolean isRangeLabelIncluded, boolean isRangeLabelBelow) {
		// Passing a null locale keeps the English name "Scale" rather than looking one up.
		this (null, "Scale", theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately, isRangeLabelIncluded, isRangeLabelBelow);
	}
	
	/**
	 * Create an instance of this class.
	 * 
	 * @param theLocale             Locale for localized panel names.
	 * @param theMinScaleFactor     Minimum scale factor (between 0.00 and 1.00).
	 * @param theMaxScaleFactor     Maximum scale factor (greater than 1.00).
	 * @param isUpdatedImmediately  Panel is updated contents that are updated immediately.
	 * @param isRangeLabelIncluded  Label indicating the usable range is included.
	 * @param isRangeLabelBelow     Label indicating the usable range is below the spinner.
	 */
	public ScaleFactorPanel (Locale theLocale, float theMinScaleFactor, float theMaxScaleFactor,
							 boolean isUpdatedImmediately, boolean isRangeLabelIncluded, boolean isRangeLabelBelow) {
		this (theLocale, ResourceAdministrator.getLocalizedString ("scale"), theMinScaleFactor, theMaxScaleFactor, 
				isUpdatedImmediately, isRangeLabelIncluded, isRangeLabelBelow);
	}
	
	/**
	 * Create an instance of this class.
	 * 
	 * @param theName               Name label for spinner.
	 * @param theMinScaleFactor     Minimum scale factor (between 0.00 and 1.00).
	 * @param theMaxScaleFactor     Maximum scale factor (greater than 1.00).
	 * @param isUpdatedImmediately  Panel is updated contents that are updated immediately.
	 * @param isRangeLabelIncluded  Label indicating the usable range is included.
	 * @param isRangeLabelBelow     Label indicating the usable range is below the spinner.
	 */
	public ScaleFactorPanel (String theName, float theMinScaleFactor, float theMaxScaleFactor,
			                 boolean isUpdatedImmediately, boolean isRangeLabelIncluded, boolean isRangeLabelBelow) {
		this (null, theName, theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately, isRangeLabelIncluded, isRangeLabelBelow);
	}
	
	/**
	 * Create an instance of this class.
	 * 
	 * @param theLocale             Locale for localized panel names.
	 * @param theName               Name label for spinner.
	 * @param theMinScaleFactor     Minimum scale factor (between 0.00 and 1.00).
	 * @param theMaxScaleFactor     Maximum scale factor (greater than 1.00).
	 * @param isUpdatedImmediately  Panel is updated contents that are updated immediately.
	 * @param isRangeLabelIncluded  Label indicating the usable range is included.
	 * @param isRangeLabelBelow     Label indicating the usable range is below the spinner.
	 */
	public ScaleFactorPanel (Locale theLocale, String theName, float theMinScaleFactor, float theMaxScaleFactor,
			                 boolean isUpdatedImmediately, boolean isRangeLabelIncluded, boolean isRangeLabelBelow) {
		// The superclass is built before validation, so a bad range throws after the superclass
		// constructor has already run.
		super (theName, isUpdatedImmediately);
		// Equal bounds are rejected too, so the spinner always has a range of at least one step's
		// width to move in.
		if (theMinScaleFactor >= theMaxScaleFactor) {
			String theMsg = new StringBuilder ("The Minimum Scale Factor (")
			    .append (theMinScaleFactor)
			    .append (") must be less than the ")
			    .append ("Maximum Scale Factor (")
			    .append (theMaxScaleFactor)
			    .append (").")
			    .toString ();
			throw new IllegalArgumentException (theMsg);			
		}
		// The spinner starts at 100 percent, so the range must contain 1.0; for example 0.25 to
		// 4.0 passes, while 1.5 to 4.0 throws.
		if (theMinScaleFactor > 1.0f  ||  theMaxScaleFactor < 1.0f) {
			String theMsg = new StringBuilder ("The Scale Factor Range (")
			    .append (theMinScaleFactor)
			    .append (" - ")
			    .append (theMaxScaleFactor)
			    .append (") must bound 1.0.")
			    .toString ();
			throw new IllegalArgumentException (theMsg);
		}
		initializeContents (theName, theMinScaleFactor, theMaxScaleFactor, isRangeLabelIncluded, isRangeLabelBelow);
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
		ScaleFactor              theScaleFactorAttribute = null;
		SpinnerNumberModel       theSpinnerModel = null;
		int                      theMaxScalePercentage = 0;
		int                      theMinScalePercentage = 0;
		
		setPrintInfoHolder (theInfoHolder);
		// A stored ScaleFactor overrides the spinner's initial 100; if none is stored, the spinner
		// keeps whatever value it already holds.
		theScaleFactorAttribute = (ScaleFactor) thePrintRequestAttributeSet.get (ScaleFactor.class);
		if (theScaleFactorAttribute != null) {
			// The factor is truncated, not rounded, to a whole percentage: 0.755 becomes 75, and a
			// value that is slightly below in float, such as 0.29f times 100, may give 28.
			getNumericSpinner().setValue (new Integer ((int) (theScaleFactorAttribute.getValue () * 100)));
		}
		// The limits are read back from the model rather than from the constructor arguments, so
		// ScaleFactorMin and ScaleFactorMax always match what the spinner will accept.
		theSpinnerModel = (SpinnerNumberModel) getNumericSpinner().getModel ();
		theMinScalePercentage = ((Integer) theSpinnerModel.getMinimum ()).intValue ();
		theMaxScalePercentage = ((Integer) theSpinnerModel.getMaximum ()).intValue ();
		// Each limit is converted back to a factor, so a maximum of 400 percent is stored as
		// ScaleFactorMax 4.0.
		thePrintRequestAttributeSet.add (new ScaleFactorMin (theMinScalePercentage / 100.0f));
		thePrintRequestAttributeSet.add (new ScaleFactorMax (theMaxScalePercentage / 100.0f));
		
		initializeUpdatableContainer (theInfoHolder);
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
		ScaleFactor              theScaleFactorAttribute = null;
		NumericSpinner           theSpinner = getNumericSpinner ();
		float                    theInputScaleFactor = 0.0f;
		int                      theSpinnerValue = 0;
		
		// The spinner model holds Integer percentages, so the cast depends on createNumericSpinner
		// being given int bounds.
		theSpinnerValue = ((Integer) theSpinner.getValue()).intValue ();
		// A value of 150 percent becomes the factor 1.5f.
		theInputScaleFactor = theSpinnerValue / 100.0f;
		theScaleFactorAttribute = (ScaleFactor) thePrintRequestAttributeSet.get (ScaleFactor.class);
		// A new attribute is added only when none exists or the value differs. The exact float
		// comparison is valid because both values come from the same integer-over-100 division.
		if (theScaleFactorAttribute == null  ||  theScaleFactorAttribute.getValue () != theInputScaleFactor) {
			thePrintRequestAttributeSet.add (new ScaleFactor (theInputScaleFactor));
		}
		// This records the spinner's current step size for panels built later. The fractional part
		// of the float step size is dropped, so a step of 2.5 is stored as 2.
		setSpinnerStepSize ((int) theSpinner.getFloatStepSize());
		
		updateUpdatableContainer (theInfoHolder);
		return true;
	}

	/**
	 * Create a label that represents the printer's range (limits) of
	 * scaling.
	 * 
	 * @param theMinScaleFactor  Minimum scaling factor.
	 * @param theMaxScaleFactor  Maximum scaling factor.
	 * 
	 * @return  Configured label object describing the scaling range.
	 */
	private JLabel createRangeLabel (float theMinScaleFactor, float theMaxScaleFactor) {
		// The label truncates each bound to a whole percentage: a range of 0.255 to 4.0 shows as "
		// (25% - 400%)". The spinner itself rounds, and would use 26.
		return new JLabel (new StringBuilder (" (")
		    .append ((int) (theMinScaleFactor * 100))
		    .append ("% - ")
		    .append ((int) (theMaxScaleFactor * 100))
		    .append ("%)")
		    .toString ());
	}
	
	/**
	 * Create a Spinner controller for scaling.
	 * 
	 * @param theLabelText       Name of the spinner, such as "Scale Factor".
	 * @param theMinScaleFactor  Minimum supported scale factor.
	 * @param theMaxScaleFactor  Maximum supported scale factor.
	 * 
	 * @return  A panel holding the spinner, its label and its units label.
	 */
	private JPanel createSpinnerPanel (String theLabelText, float theMinScaleFactor, float theMaxScaleFactor) {
		NumericSpinner          theSpinner = null;
		JPanel                  thePanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
		JLabel                  theLabel = null;
		
		// Create the scaling control.
		theSpinner = createNumericSpinner (100, Math.round (theMinScaleFactor * 100.0f), 
		    Math.round (theMaxScaleFactor * 100.0f), getSpinnerStepSize());
		// Create the label for the scaling control.
		theLabel = createSpinnerLabel (new StringBuilder (String.valueOf (theLabelText)).append (": ").toString(), theSpinner);
		thePanel.add (theLabel);
		// Create the scaling Spinner panel.
		thePanel.add (theSpinner.createContainingSpinnerDeltaPanel (2));
		// Create the label for the numeric control's measurement units.
		thePanel.add (new JLabel (" %"));
		
		return thePanel;
	}
    
	/**
	 * @return The step size of the spinner buttons.
	 */
	private static int getSpinnerStepSize () {
		return spinnerStepSize;
	}
	
	/**
	 * Set up the panel contents.
	 * 
	 * @param theLabelText         Name associated with the scale spinner.
	 * @param theMinScaleFactor    Minimum supported scale factor.
	 * @param theMaxScaleFactor    Maximum supported scale factor.
	 * @param isRangeLabelIncluded  Label indicating the usable range is included.
	 * @param isRangeLabelBelow     Label indicating the usable range is below the spinner.
	 */
	private void initializeContents (String theLabelText, float theMinScaleFactor, float theMaxScaleFactor,
			                         boolean isRangeLabelIncluded, boolean isRangeLabelBelow) {
		
		// A column layout is used only when there is a range label to put below the spinner;
		// otherwise a row layout is used even if isRangeLabelBelow is true.
		if (isRangeLabelIncluded  &&  isRangeLabelBelow) {
			// Range label goes below the spinner.
			setLayout (new ColLayout (1, 0, 7));
		}
		else {
			// Range label goes beside the spinner.
			setLayout (new RowLayout (2, 7));
		}
		// Create the Spinner.
		add (createSpinnerPanel (theLabelText, theMinScaleFactor, theMaxScaleFactor));
		// The range label is added second, so it falls after the spinner in either layout.
		if (isRangeLabelIncluded) {
			add (createRangeLabel (theMinScaleFactor, theMaxScaleFactor));
		}
	}

	/**
	 * Written only from updatePrintOptions, and read only when a new spinner is created.
	 */
	private static void setSpinnerStepSize (int theStepSize) {
		spinnerStepSize = theStepSize;
	}
	
}
