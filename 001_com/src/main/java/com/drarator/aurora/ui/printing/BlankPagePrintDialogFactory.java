package com.drarator.aurora.ui.printing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JDialog;
import javax.swing.JFrame;

import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.factory.SetupContentPrintDialogFactory;
import jpdf.printer.AbstractPrinter;

/**
 * Print dialog factory that knows the printer about to be used. When that printer can tell blank
 * pages apart, the print dialog starts with a page range that leaves the blank pages out.
 */
public class BlankPagePrintDialogFactory extends SetupContentPrintDialogFactory {

    /**
     * This stays null until setPrinter is called, and then no page range is set.
     */
    private AbstractPrinter _printer;

    /**
     * The printer the next dialogs are built for.
     */
    public void setPrinter(AbstractPrinter printer) {
        _printer = printer;
    }

    public AbstractPrinter getPrinter() {
        return _printer;
    }

    @Override
    public AbstractPrintDialog buildPrintDialog(JFrame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet,
        PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
        // The ranges go into the attribute set before the dialog is built, so the dialog starts
        // with them.
        excludeBlankPages(theAttributeSet);
        return super.buildPrintDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
    }

    @Override
    public AbstractPrintDialog buildPrintDialog(JDialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet,
        PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
        excludeBlankPages(theAttributeSet);
        return super.buildPrintDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
    }

    /**
     * Sets the page ranges to the non-blank pages. Nothing changes when the printer cannot detect
     * blank pages, when no page is blank, or when every page is.
     */
    private void excludeBlankPages(PrintRequestAttributeSet theAttributeSet) {
        if (!(_printer instanceof BlankPageAvoidancePrinter) || theAttributeSet == null) {
            return;
        }
        boolean[] blankPages = ((BlankPageAvoidancePrinter)_printer).calculateBlankPages();
        List<int[]> ranges = new ArrayList<int[]>();
        int rangeStart = -1;
        // The loop runs one index past the end, so a run of printed pages that reaches the last
        // page is still closed.
        for (int i = 0; i <= blankPages.length; i++) {
            // For example, blank pages [false, true, false, false] give the ranges 1-1 and 3-4.
            boolean printed = i < blankPages.length && !blankPages[i];
            if (printed && rangeStart < 0) {
                rangeStart = i;
            } else if (!printed && rangeStart >= 0) {
                // page ranges count from 1
                ranges.add(new int[] { rangeStart + 1, i });
                rangeStart = -1;
            }
        }
        // All pages blank gives no range, and no page blank gives the single range 1-n; neither
        // case changes the set.
        if (ranges.isEmpty() || (ranges.size() == 1 && ranges.get(0)[0] == 1 && ranges.get(0)[1] == blankPages.length)) {
            return;
        }
        // The ranges come out ascending and disjoint, which is the order PageRanges expects.
        theAttributeSet.add(new PageRanges(ranges.toArray(new int[ranges.size()][])));
    }
}
