package com.drarator.aurora.ui.plugins.plot;

import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPrintable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.print.attribute.AttributeSet;

import jpdf.attribute.ScaleFactor;
import jpdf.manage.PrintManager;
import jpdf.printable.FullyNavigablePrintable;
import jpdf.printer.PrintablePrinter;
import jpdf.utility.PrintUtility;

/**
 * Class PlotPrinter provides printing services to GUI elements containing
 * a plot panel for the purpose of creating a printable document.
 * @deprecated this class is obsolete.
 *
 * @see jpdf.printer.PrintablePrinter
 */
@Deprecated
public class PlotPrinter extends PrintablePrinter
    implements FullyNavigablePrintable {
    
    /**
     * Plot printable used for printing.
     */
    private PlotPrintable printable;

    /**
     * Constructor
     * @param theTargetDisplay is the target display from which the
     * print-job was created.  Must be non-null.
     * @param theTitle is the caption for the dialog or title for the job.
     * @see PlotPrintable#PlotPrintable(PlotDisplay)
     */
    public PlotPrinter (PlotDisplay theTargetDisplay, String theTitle) {
        this(new PlotPrintable(theTargetDisplay), theTitle);
        }
    
    /**
     * Constructor
     * @param theTargetDisplay is the target display from which the
     * print-job was created.  Must be non-null.
     * @param theTitle is the caption for the dialog or title for the job.
     * @param theAttributeSet describes printing attributes.
     * @see PlotPrintable#PlotPrintable(PlotDisplay)
     */
    public PlotPrinter (PlotDisplay theTargetDisplay, String theTitle,
                        AttributeSet theAttributeSet) {
        this(new PlotPrintable(theTargetDisplay), theTitle, theAttributeSet);
        }
    
    /**
     * Constructor
     * @param theTargetPrintable is the target printable from which the
     * print-job was created.  Must be non-null.
     * @param theTitle is the caption for the dialog or title for the job.
     */
    public PlotPrinter (PlotPrintable theTargetPrintable, String theTitle) {
        super(theTargetPrintable, theTitle);
        printable = theTargetPrintable;
        }
    
    /**
     * Constructor
     * @param theTargetPrintable is the target printable from which the
     * print-job was created.  Must be non-null.
     * @param theTitle is the caption for the dialog or title for the job.
     * @param theAttributeSet describes printing attributes.
     */
    public PlotPrinter (PlotPrintable theTargetPrintable, String theTitle,
                        AttributeSet theAttributeSet) {
        super(theTargetPrintable, theTitle, theAttributeSet);
        printable = theTargetPrintable;
        }

    /**
     * Prints the specified page.
     * @param theGraphics specifies the graphics context.
     * @param theFormat is the PageFormat for the page.
     * @param thePageIndex is the page index being printed, must be greater
     * than or equal to zero.
     * @return the results of printing the page.  One of:<BR>
     * <UL>
     * <LI>PAGE_EXISTS, OR
     * <LI>NO_SUCH_PAGE (also when cancelled or on a printer error).
     * </UL>
     * @see java.awt.print.Printable#print
     */
	@Override
	public int print(Graphics theGraphics, PageFormat theFormat, int thePageIndex) {
		// The cast assumes a Java2D context, which printing supplies; the printable's scale and
		// page count are reset on every call, so each page is laid out afresh.
		Graphics2D g2D = (Graphics2D)theGraphics;
		AttributeSet attributeSet = getAttributeSet();
		Rectangle paperDimension = null;
		// The page format is changed below to the area inside the decorations; the original paper
		// is saved so the caller's format is restored before returning, even after a printer
		// error.
		Paper savedPaper = theFormat.getPaper();
		int theResult = Printable.PAGE_EXISTS;
		float aScale = ScaleFactor.getScaleFactor(attributeSet, 1.0f);
	

		// A cancelled job reports no such page, which ends printing without touching the page
		// format.
		if (PrintManager.isPrintJobCancelled())
			return Printable.NO_SUCH_PAGE;

		printable.setScaleFactor(aScale);
	
		prepareForPrinting(attributeSet);
		printPageDecorations(g2D, theFormat, thePageIndex, getPageCount(), aScale);
		// The clip left after the decorations are drawn is shrunk by one unit on each side to stay
		// inside the border, e.g. a clip of 0,0,500x700 becomes 1,1,498x698.
		paperDimension = g2D.getClipBounds();
		++paperDimension.x;
		++paperDimension.y;
		paperDimension.width -= 2;
		paperDimension.height -= 2;

		// set the size of the paper as the size of the graphic area within borders
		PrintUtility.updatePageFormat(paperDimension, theFormat);

		// Pages are counted again against the reduced format, so the count matches the area the
		// plot actually gets.
		printable.computePageCount(theFormat);
		try
			{
			// invoking print now will use the page format specified by
			// getAttributeSet and theFormat.
			theResult = printable.print(theGraphics, theFormat, thePageIndex);
			}
		catch (PrinterException theEx)
			{
			// A printer error is reported and treated as the end of the document rather than being
			// thrown to the print system.
			PrintManager.handleException(theEx);
			theResult = Printable.NO_SUCH_PAGE;
			}

	//restore the paper
		theFormat.setPaper(savedPaper);
	
		return theResult;
		}
    
    /**
     * Returns the number of pages that the printable will print,
     * provided the specified page format.
     * @param thePageFormat specifies the paper type and characteristics.
     * @see #getPageCount
     */
    @Override
    public int computePageCount(PageFormat thePageFormat) {
        // Delegates to the plot printable, which also updates the count returned by getPageCount.
        return printable.computePageCount(thePageFormat);
        }

    /**
     * Returns the number of pages that the printable will print.
     * @return the number of pages.
     * @see #computePageCount
     */
    @Override
    public int getPageCount() {
        return printable.getPageCount();
        }
    
    /**
     * Returns the current printed page index.
     * @return the page index.
     */
    @Override
    public int getPrintedPageIndex() {
        return printable.getPrintedPageIndex();
        }
    }
