package jpdf.printer;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;

import jpdf.ability.Unscalable;

/**
 * Prints any component at a fixed scale of 1.0 with no fit-to-page scaling.
 */
public class UnscalableGenericComponentPrinter extends GenericComponentPrinter implements Unscalable {

	public UnscalableGenericComponentPrinter(Component theComponentToBePrinted) {
		super(theComponentToBePrinted, getTitleForComponent(theComponentToBePrinted));
	} // end UnscalableGenericComponentPrinter(Component)

	public UnscalableGenericComponentPrinter(Component theComponentToBePrinted, String theTitle,
			int thePrintMode) {
		super(theComponentToBePrinted, theTitle, thePrintMode);
	} // end UnscalableGenericComponentPrinter(Component, String, int)

	public UnscalableGenericComponentPrinter(Component theComponentToBePrinted, String theTitle,
			int thePrintMode, AttributeSet theAttributeSet) {
		super(theComponentToBePrinted, theTitle, thePrintMode, theAttributeSet);
	} // end UnscalableGenericComponentPrinter(Component, String, int, AttributeSet)

	/** Overridden to always return a support code of 0. **/
	@Override
	public int getFitScalingSupportCode() {
		// Support code 0 is reported so callers do not offer fit scaling for this printer.
		return 0;
	} // end getFitScalingSupportCode()

	/** Overridden to always return a value of 1.0. **/
	@Override
	protected float computeScaleFactor(PageFormat thePageFormat, AttributeSet theAttributeSet,
			AbstractComponentPrinter.ScaleFactorInfoHolder theScaleFactorInfoHolder) {
		// The holder is marked fixed so the scale is never recomputed from the page format.
		theScaleFactorInfoHolder.setToFixedScaleFactor(1.0f);

		return 1.0f;
	} // end computeScaleFactor(PageFormat, AttributeSet, ScaleFactorInfoHolder)

	/** Overridden to return the given Graphics2D. **/
	@Override
	protected Graphics2D prepareScalableGraphics(Graphics2D the2DGraphics) {
		// The graphics is handed back unchanged, so no scaling transform is applied when painting.
		return the2DGraphics;
	} // end prepareScalableGraphics(Graphics2D)

} // end class UnscalableGenericComponentPrinter
