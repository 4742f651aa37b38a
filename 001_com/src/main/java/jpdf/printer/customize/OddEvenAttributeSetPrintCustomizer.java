package jpdf.printer.customize;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

import jpdf.manage.PrintParameterHolder;
import jpdf.printer.AbstractPrinter;
import jpdf.printer.PrintCustomizer;

/**
 * {@link PrintCustomizer} which sets a different Attribute for the
 * {@link AttributeSet} based on whether the page being printed is
 * odd or even.
 */
public class OddEvenAttributeSetPrintCustomizer implements PrintCustomizer {
	/**
	 * Attribute for Odd Pages.
	 */
	private final Attribute ODD_ATTRIBUTE;

	/**
	 * Attribute for Even Pages.
	 */
	private final Attribute EVEN_ATTRIBUTE;

	/**
	 * Creates a OddEvenAttributeSetPrintCustomizer
	 * 
	 * @param theOddAttribute
	 *            {@link Attribute} to set for odd pages.
	 * @param theEvenAttribute
	 *            {@link Attribute} to set for even pages.
	 */
	public OddEvenAttributeSetPrintCustomizer(Attribute theOddAttribute, Attribute theEvenAttribute) {
		ODD_ATTRIBUTE = theOddAttribute;
		EVEN_ATTRIBUTE = theEvenAttribute;
	}// OddEvenAttributeSetPrintCustomizer

	/**
	 * {@inheritDoc} Sets the appropriate Attribute for Odd and Even pages.
	 */
	@Override
	public Graphics2D customizePrint(Graphics2D the2DGraphics, PageFormat thePageFormat, int thePageIndex,
			AbstractPrinter thePrinter, AttributeSet thePrintAttributeSet,
			PrintParameterHolder thePrintParameterHolder) {
		// The zero based index becomes a one based page number, so index 0 is page 1 and counts as
		// odd.
		int thePageNo = thePageIndex + 1;
		// Integer division drops the remainder: page 3 gives 3 / 2 * 2 = 2, not 3, so it is odd;
		// page 4 gives 4, so it is even.
		if ((thePageNo / 2 * 2) == thePageNo) {
			// The attribute set is changed in place for each page; adding replaces any earlier
			// value of the same category, so odd and even attributes alternate rather than
			// accumulate.
			thePrintAttributeSet.add(EVEN_ATTRIBUTE);
		} else {
			thePrintAttributeSet.add(ODD_ATTRIBUTE);
		}// else
		// The graphics pass through unchanged; only the attribute set is customized.
		return the2DGraphics;
	}// customizePrint

}// OddEvenAttributeSetPrintCustomizer
