/*
 * Extends the column header printer with calculateBlankPages, which walks the inherited page grid
 * and asks the target component, which must implement BlankPageCheck, whether each page's
 * printable area is blank. It returns one flag per page index. It shares the superclass's
 * PRINT_PARAM_HOLDER and updates its page number as it goes.
 */
package com.drarator.aurora.ui.printing;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.print.attribute.AttributeSet;

import jpdf.utility.PageDecorationUtility;
import jpdf.utility.PrintUtility;

/**
 * A printer that can identify blank pages.
 */
public class BlankPageAvoidancePrinter extends Component_ColumnHeaderPrinter {

    public BlankPageAvoidancePrinter(Component theComponentToBePrinted, String theTitle, AttributeSet theAttributeSet) {
        super(theComponentToBePrinted, theTitle, theAttributeSet);
    }

    public BlankPageAvoidancePrinter(Component theComponentToBePrinted, String theTitle, int thePrintMode,
        AttributeSet theAttributeSet) {
        super(theComponentToBePrinted, theTitle, thePrintMode, theAttributeSet);
    }

    public BlankPageAvoidancePrinter(Component theComponentToBePrinted, String theTitle, int thePrintMode) {
        super(theComponentToBePrinted, theTitle, thePrintMode);
    }

    public BlankPageAvoidancePrinter(Component theComponentToBePrinted, String theTitle) {
        super(theComponentToBePrinted, theTitle);
    }

    public boolean[] calculateBlankPages() {
        AttributeSet attributeSet = getAttributeSet();
        PageFormat pageFormat = PrintUtility.createPageFormat(attributeSet);

        int pageCount = computePageCount();

        boolean[] blankPages = new boolean[pageCount];
        
        // Available page sizes are divided by this factor to convert page units into component
        // units; for example, 500 / 0.5 gives 1000.
        float scaleFactor = computeScaleFactor(pageFormat, attributeSet, SCALE_FACTOR_INFO_HOLDER);

        PRINT_PARAM_HOLDER.pageNo = 0;
        // Uses the first page's available size as the step between page origins, while each page's
        // own available size sets its region's width and height.
        int initialPageHeight = (int)(PageDecorationUtility.computeAvailablePageHeight(pageFormat, attributeSet,
            DECORATION_OPTIONS, PRINT_PARAM_HOLDER) / scaleFactor);

        int initialPageWidth = (int)(PageDecorationUtility.computeAvailablePageWidth(pageFormat, attributeSet,
            DECORATION_OPTIONS, 0) / scaleFactor);

        // iterate over the pages and for each page compute the area of the page that is not covered by decoration
        // and see if the page is blank. Keep track of the blankness of each page for later.
        for (int pageColIndex = 0; pageColIndex < PAGE_GRID_SIZE.width; pageColIndex ++) {
            for (int pageRowIndex = 0; pageRowIndex < PAGE_GRID_SIZE.height; pageRowIndex ++) {
                // Row-major index: with a grid 3 pages wide, row 1, column 2 gives 1 * 3 + 2 = 5.
                // The index must stay below pageCount.
                int pageIndex = (pageRowIndex * PAGE_GRID_SIZE.width) + pageColIndex;
                // Set before the height is computed, because computeAvailablePageHeight reads the
                // page number from this holder.
                PRINT_PARAM_HOLDER.pageNo = pageIndex;

                // Compute the available area of this page
                int pageWidth = (int)(PageDecorationUtility.computeAvailablePageWidth(pageFormat, attributeSet,
                    DECORATION_OPTIONS, pageIndex) / scaleFactor);
                int pageHeight = (int)(PageDecorationUtility.computeAvailablePageHeight(pageFormat, attributeSet,
                    DECORATION_OPTIONS, PRINT_PARAM_HOLDER) / scaleFactor);

                Rectangle region = new Rectangle(pageColIndex * initialPageWidth, pageRowIndex * initialPageHeight,
                    pageWidth, pageHeight);

                // The cast requires the printed component to implement BlankPageCheck, as
                // AuroraPrintManager ensures when it chooses this printer.
                boolean isBlank = ((BlankPageCheck)getTargetComponent()).isRegionBlank(region);
                blankPages[pageIndex] = isBlank;
            }
        }

        return blankPages;
    }
}
