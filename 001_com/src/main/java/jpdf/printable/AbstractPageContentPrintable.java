package jpdf.printable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.attribute.AttributeSet;

import jpdf.ability.ContentAlignable;
import jpdf.attribute.ScaleFactor;
import jpdf.printer.AbstractPrinter;

/**
 * An abstract {@link Printable} for printing content on a single page. Content is customizable with an attribute set
 * and supports the {@link ContentAlignable} interface for horizontal and vertical alignment on the print page.<br>
 *<br>
 * <u>Embedded Attribute Keys:</u><br><br>
 *
 * <table border=1 cellpadding=2 cellspacing=0 summary="Common attribute keys used to configure print content" >
 *   <tr>
 *     <th>KEY&nbsp;NAME</th>
 *     <th>CLASS</th>
 *     <th>JAVADOC</th>
 *   </tr>
 *
 *   <tr>
 *     <td>scaleFactor</td>
 *     <td>{@link ScaleFactor}</td>
 *     <td>{@link ScaleFactor#getScaleFactor(AttributeSet, float)}</td>
 *   </tr>
 *
 * </table>
 */

public abstract class AbstractPageContentPrintable extends AbstractPrinter
 implements ContentAlignable {
    /**
     * A zero-based page index compared directly with the index passed to print; it defaults to the
     * first page.
     */
    private int printPageIndex = 0;

    /**
     * Creates a new instance of {@code AbstractPageContentPrintable}.
     */
    public AbstractPageContentPrintable(String theTitle) {
        super(theTitle);
    }

    /**
     * Creates a new instance of {@code AbstractPageContentPrintable}.
     */
    public AbstractPageContentPrintable(String theTitle, AttributeSet theAttributeSet) {
        super(theTitle, theAttributeSet);
    }

    /**
     * Creates a new instance of {@code AbstractPageContentPrintable}.
     */
    public AbstractPageContentPrintable(String theTitle, int theDisplayPageCount, int thePrintPageIndex) {
        super(theTitle);

        // The display count only affects decoration text; getPageCount still reports 1.
        setDisplayPageCount(theDisplayPageCount);
        setPrintPageIndex(thePrintPageIndex);
    }

    /**
     * Creates a new instance of {@code AbstractPageContentPrintable}.
     */
    public AbstractPageContentPrintable(String theTitle, AttributeSet theAttributeSet, int theDisplayPageCount, int thePrintPageIndex) {
        super(theTitle, theAttributeSet);

        setDisplayPageCount(theDisplayPageCount);
        setPrintPageIndex(thePrintPageIndex);
    }

    /**
     * Returns the page count to report to the print manager. The value is always {@code 1}.<br>
     * <br>
     * @return The value {@code 1}.
     */
    @Override
    public int getPageCount() {
        return 1;
    }

    /**
     * Returns a value for the print page index on which to print content. The default value is {@code 0}.<br>
     * <br>
     * @return The print page index on which to print content.
     * @see #setPrintPageIndex(int)
     */
    public int getPrintPageIndex() {
        return printPageIndex;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isHorizontallyAlignable() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVerticallyAlignable() {
        return true;
    }

    /**
     * Prints content to the page on the print page index defined by {@link #setPrintPageIndex(int)}.
     */
    @Override
    public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex) {
        Graphics2D the2DGraphics = (Graphics2D)theGraphics;
        AttributeSet theAttributeSet = getAttributeSet();
        // The scale factor is read before the page check and defaults to 1.0 when the attribute
        // set gives none; it is passed both to the decorations and to the content painter.
        float theScaleFactor = ScaleFactor.getScaleFactor(theAttributeSet, 1.0f);

        // Only the configured index gets content; every other index reports NO_SUCH_PAGE, so the
        // job never prints more than one page here, whatever index the print system asks for.
        if (thePageIndex != getPrintPageIndex()) {
            return Printable.NO_SUCH_PAGE;
        }

        // Preparation runs only for the page that will actually be printed, never for rejected
        // indices.
        prepareForPrinting(theAttributeSet);

        // Decorations are drawn before the translate and scale below, so they use page coordinates
        // at full size and not the scaled imageable-area coordinates.
        printPageDecorations(the2DGraphics, thePageFormat, thePageIndex, getDisplayPageCount(), theScaleFactor);

        // The imageable origin is cut to whole points by the int casts, so a fractional margin
        // such as 72.5 moves the content to 72.
        the2DGraphics.translate((int)thePageFormat.getImageableX(), (int)thePageFormat.getImageableY());
        // Scaling is skipped at exactly 1.0 so the transform is left unchanged in the common case.
        if (theScaleFactor != 1.0f) {
            the2DGraphics.scale(theScaleFactor, theScaleFactor);
        }

        // paintPageContents draws with its origin at the imageable area's corner and its units
        // multiplied by the factor; at 0.5, 100 units cover 50 points.
        paintPageContents(the2DGraphics, thePageFormat, thePageIndex, theAttributeSet, theScaleFactor);

        return Printable.PAGE_EXISTS;
    }

    /**
     * Sets the print page index on which to print content. The default value is {@code 0}.<br>
     * <br>
     * @param theIndex The page index on which to print content.
     */
    public void setPrintPageIndex(int theIndex) {
        printPageIndex = theIndex;
    }

    /**
     * Paints page contents to the given 2D graphics. The graphics are already translated to the imageable area of
     * the page and scaled by the scale factor.
     */
    protected abstract void paintPageContents(Graphics2D the2DGraphics, PageFormat thePageFormat, int thePageIndex, AttributeSet theAttributeSet, float theScaleFactor);
}
