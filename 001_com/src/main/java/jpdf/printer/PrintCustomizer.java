package jpdf.printer;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;

import jpdf.manage.PrintParameterHolder;

/**
 * Customizes the graphics a printer prints a page with.
 */
public interface PrintCustomizer {

    /**
     * Customizes the graphics for printing a page.
     * @param the2DGraphics the graphics of the page.
     * @param thePageFormat the page format.
     * @param thePageIndex the index of the page.
     * @param thePrinter the printer printing the page.
     * @param thePrintAttributeSet the print attributes.
     * @param thePrintParameterHolder the print parameters of the page.
     * @return the graphics to print the page with.
     */
    public Graphics2D customizePrint(Graphics2D the2DGraphics, PageFormat thePageFormat, int thePageIndex,
            AbstractPrinter thePrinter, AttributeSet thePrintAttributeSet,
            PrintParameterHolder thePrintParameterHolder);
}
