package jpdf.utility;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;

/**
 * Prints the decorations of a page, such as headers and footers.
 */
public interface PageDecorator {

    /**
     * Prints the page decorations.
     * @param the2DGraphics the graphics of the page.
     * @param thePageFormat the page format.
     * @param theTitle the title of the printed material.
     * @param thePageIndex the index of the page.
     * @param theAttributeSet the print attributes.
     * @param theDefaultFont the default font.
     * @param theDefaultPageDecorator the decorator printing the default decorations, or
     *        <code>null</code>.
     */
    public void printPageDecorations(Graphics2D the2DGraphics, PageFormat thePageFormat, String theTitle,
            int thePageIndex, AttributeSet theAttributeSet, Font theDefaultFont,
            PageDecorator theDefaultPageDecorator);
}
