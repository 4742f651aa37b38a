package jpdf.printer;

import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;
import javax.swing.JTextPane;

import jpdf.ability.Unscalable;

/**
 * Prints a text pane at a fixed scale of 1.0 through a clone of its view.
 */
public class UnscalableTextPanePrinter extends TextPanePrinter implements Unscalable {

	public UnscalableTextPanePrinter(JTextPane theOriginalTextPane, String theTitle) {
		super(theOriginalTextPane, cloneTextPaneView(theOriginalTextPane), theTitle);
	} // end UnscalableTextPanePrinter(JTextPane, String)

	public UnscalableTextPanePrinter(JTextPane theOriginalTextPane, JTextPane theViewClone,
			String theTitle) {
		super(theOriginalTextPane, theViewClone, theTitle);
	} // end UnscalableTextPanePrinter(JTextPane, JTextPane, String)

	/** Always returns a fixed value of 1.0. **/
	@Override
	protected float computeScaleFactor(PageFormat thePageFormat, AttributeSet theAttributeSet,
			AbstractComponentPrinter.ScaleFactorInfoHolder theScaleFactorInfoHolder) {
		theScaleFactorInfoHolder.setToFixedScaleFactor(1.0f);

		return 1.0f;
	} // end computeScaleFactor(PageFormat, AttributeSet, ScaleFactorInfoHolder)

	/** Overridden to only disable double buffering unless running a 1.4 VM without Swing rendering. **/
	@Override
	protected void configureCloneForPrinting(JTextPane theOriginalTextPane, JTextPane theClone) {
		// Only on a 1.4 VM without Swing rendering is the print editor kit installed; otherwise
		// the clone keeps its own kit.
		if (RUNNING_VM_1_4 && !isToUseSwingRenderingForJ4Unscalables()) {
			super.configureCloneForPrinting(theOriginalTextPane, theClone);

			return;
		} // end if(not needed)

		// Make sure offscreen buffering is not used by Swing when printing.
		theClone.setDoubleBuffered(false);
	} // end configureCloneForPrinting(JTextPane, JTextPane)

} // end class UnscalableTextPanePrinter
