/*
 * Holds print state in static fields shared by the whole process: whether printing is under way,
 * the current page number, landscape orientation, the active PrinterJob and the list of pages to
 * render. Each PlotPage records the start date and vertical offset it shows, plus optional
 * launch-count labels placed at horizontal offsets. Setters simply overwrite the shared values, so
 * every caller sees the last one stored.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.util.ShaiCalendar;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

//This class acts as a global variable storage site
public class PrintingGlobals {
    protected static boolean _isPrinting = false;
    protected static int _curPageNum = 0;
    protected static int _totalPages = 0;
    protected static boolean _landscape = false;

    protected static List<PlotPage> _plotPages = new ArrayList<PlotPage>();

    protected static PrinterJob _printerJob;

    public static void setIsPrinting(boolean isPrinting) {
        PrintingGlobals._isPrinting = isPrinting;
    }

    public static boolean isPrinting() {
        return _isPrinting;
    }

    public static void setPlotPages(List<PlotPage> plotPages) {
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // up here.
        _plotPages = plotPages;
    }

    /**
     * The index must lie in 0 to getTotalPages()-1, or the list's get throws
     * IndexOutOfBoundsException.
     */
    public static PlotPage getPlotPage(int plotPageIndex) {
        return _plotPages.get(plotPageIndex);
    }

    public static int getTotalPages() {
        // Derived from the page list, so it follows whichever list setPlotPages last stored; for
        // example, three pages give 3.
        return _plotPages.size();
    }

    public static void setCurrentPageNum(int curPageNum) {
        PrintingGlobals._curPageNum = curPageNum;
    }

    public static int getCurrentPageNum() {
        return _curPageNum;
    }

    public static void setLandscape(boolean landScape) {
        PrintingGlobals._landscape = landScape;
    }

    public static boolean isLandscape() {
        return PrintingGlobals._landscape;
    }

    public static class PlotPage {
        protected ShaiCalendar _startDate;
        protected int _pageVerticalOffset;
        /**
         * Stays null until the first addLaunchCount, so getLaunchCounts returns null for a page
         * without labels.
         */
        protected List<LaunchCount> _launchCounts;

        public PlotPage(ShaiCalendar startDate, int pageVerticalOffset) {
            _startDate = startDate;
            _pageVerticalOffset = pageVerticalOffset;
        }

        public ShaiCalendar getStartDate() {
            return _startDate;
        }

        public int getPageVerticalOffset() {
            return _pageVerticalOffset;
        }

        public static class LaunchCount {
            /**
             * Horizontal position of the label on the page.
             */
            int _xOffset;
            String _launchCountText;

            public LaunchCount(int xOffset, String launchCountText) {
                _xOffset = xOffset;
                _launchCountText = launchCountText;
            }

            public int getXOffset() {
                return _xOffset;
            }

            /**
             * Returns the label text, so the object can be drawn or listed directly as that text.
             */
            public String toString() {
                return _launchCountText;
            }
        }

        public List<LaunchCount> getLaunchCounts() {
            return _launchCounts;
        }

        public void addLaunchCount(LaunchCount launchCount) {
            if(_launchCounts == null) {
                _launchCounts = new ArrayList<LaunchCount>();
            }

            _launchCounts.add(launchCount);
        }
    }

    public static void setPrinterJob(PrinterJob printerJob) {
        _printerJob = printerJob;
    }

    public static PrinterJob getPrinterJob() {
        return _printerJob;
    }
}
