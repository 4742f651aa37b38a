package jpdf.printer;

import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;
import javax.swing.JTable;

import jpdf.ability.Unscalable;

/**
 * Prints a table at a fixed scale of 1.0 with no fit-to-page scaling.
 */
public class UnscalableTableComponentPrinter extends TableComponentPrinter implements Unscalable {

	public UnscalableTableComponentPrinter(JTable theTableComponent, String theTitle) {
		super(theTableComponent, theTitle);
	} // end UnscalableTableComponentPrinter(JTable, String)

	public UnscalableTableComponentPrinter(JTable theTableComponent, String theTitle,
			boolean isToCloneView, boolean isToConfigureForPrinting) {
		super(theTableComponent, theTitle, isToCloneView, isToConfigureForPrinting);
	} // end UnscalableTableComponentPrinter(JTable, String, boolean, boolean)

	@Override
	public int getFitScalingSupportCode() {
		return 0;
	} // end getFitScalingSupportCode()

	/** Overridden to always return a fixed value of 1.0f. **/
	@Override
	protected float computeScaleFactor(PageFormat thePageFormat, AttributeSet theAttributeSet,
			AbstractComponentPrinter.ScaleFactorInfoHolder theScaleFactorInfoHolder) {
		// Marking the holder fixed keeps page layout at component size whatever the page format.
		theScaleFactorInfoHolder.setToFixedScaleFactor(1.0f);

		return 1.0f;
	} // end computeScaleFactor(PageFormat, AttributeSet, ScaleFactorInfoHolder)

} // end class UnscalableTableComponentPrinter
