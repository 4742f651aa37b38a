package jpdf.printer;

import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;
import javax.swing.JTree;

import jpdf.ability.Unscalable;

/**
 * Prints a tree at a fixed scale of 1.0; it clones the tree's view by default.
 */
public class UnscalableTreeComponentPrinter extends TreeComponentPrinter implements Unscalable {

	public UnscalableTreeComponentPrinter(JTree theTreeComponent, String theTitle) {
		this(theTreeComponent, theTitle, true);
	} // end UnscalableTreeComponentPrinter(JTree, String)

	public UnscalableTreeComponentPrinter(JTree theTreeComponent, String theTitle,
			boolean isToCloneView) {
		super(theTreeComponent, theTitle, isToCloneView);
	} // end UnscalableTreeComponentPrinter(JTree, String, boolean)

	/** Overridden to always return a fixed value of 1.0f. **/
	@Override
	protected float computeScaleFactor(PageFormat thePageFormat, AttributeSet theAttributeSet,
			AbstractComponentPrinter.ScaleFactorInfoHolder theScaleFactorInfoHolder) {
		// The holder is marked fixed so the tree prints at component size.
		theScaleFactorInfoHolder.setToFixedScaleFactor(1.0f);

		return 1.0f;
	} // end computeScaleFactor(PageFormat, AttributeSet, ScaleFactorInfoHolder)

} // end class UnscalableTreeComponentPrinter
