package jpdf.printer;

import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;
import javax.swing.JTextArea;

import jpdf.ability.Unscalable;

/**
 * Prints a text area at a fixed scale of 1.0 through a clone of its view.
 */
public class UnscalableTextAreaPrinter extends TextAreaPrinter implements Unscalable {

	public UnscalableTextAreaPrinter(JTextArea theOriginalTextArea, String theTitle) {
		super(theOriginalTextArea, cloneTextAreaView(theOriginalTextArea), theTitle);
	} // end UnscalableTextAreaPrinter(JTextArea, String)

	public UnscalableTextAreaPrinter(JTextArea theOriginalTextArea, JTextArea theViewClone,
			String theTitle) {
		super(theOriginalTextArea, theViewClone, theTitle);
	} // end UnscalableTextAreaPrinter(JTextArea, JTextArea, String)

	/** Always returns a fixed value of 1.0. **/
	@Override
	protected float computeScaleFactor(PageFormat thePageFormat, AttributeSet theAttributeSet,
			AbstractComponentPrinter.ScaleFactorInfoHolder theScaleFactorInfoHolder) {
		theScaleFactorInfoHolder.setToFixedScaleFactor(1.0f);

		return 1.0f;
	} // end computeScaleFactor(PageFormat, AttributeSet, ScaleFactorInfoHolder)

	/** Overridden to only disable double buffering unless running a 1.4 VM without Swing rendering. **/
	@Override
	protected void configureCloneForPrinting(JTextArea theOriginalTextArea, JTextArea theClone) {
		// Only on a 1.4 VM without Swing rendering does the parent's full print setup run.
		if (RUNNING_VM_1_4 && !isToUseSwingRenderingForJ4Unscalables()) {
			super.configureCloneForPrinting(theOriginalTextArea, theClone);
		} else {
			// Make sure offscreen buffering is not used by Swing when printing.
			theClone.setDoubleBuffered(false);
		} // end if/else(1.4 VM without Swing rendering)
	} // end configureCloneForPrinting(JTextArea, JTextArea)

} // end class UnscalableTextAreaPrinter
