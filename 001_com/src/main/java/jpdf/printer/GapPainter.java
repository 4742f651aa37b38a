package jpdf.printer;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Paints the contents of the GAP between two Components of a Component List Printer, for
 * example a line or a string.
 */
public interface GapPainter {

    /**
     * Tells whether the GAP is painted at the bottom of the page, below the last page of the
     * Component above, instead of above the next Component.
     * @return <code>true</code> to paint at the page bottom.
     */
    public boolean isToPaintAtPageBottom();

    /**
     * Paints the GAP contents.
     * @param theComponentPrinter the Component List Printer with this GAP.
     * @param theGapIndex the index of the GAP to be painted.
     * @param the2DGraphics the graphics to paint with.
     * @param thePageFormat the page dimensions and imageable area.
     * @param theGapTopYPos the Y location of the GAP top.
     */
    public void paintGapContents(AbstractComponentListPrinter theComponentPrinter, int theGapIndex,
            Graphics2D the2DGraphics, PageFormat thePageFormat, int theGapTopYPos);
}
