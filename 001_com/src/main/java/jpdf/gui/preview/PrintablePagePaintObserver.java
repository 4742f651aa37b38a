package jpdf.gui.preview;

import java.awt.print.Printable;

/**
 * An object that is to be informed when a page of a previewed printable has been painted, or
 * could not be painted.
 *
 * @see jpdf.gui.preview.PrintablePreviewPanel
 */
public interface PrintablePagePaintObserver {

    /**
     * Called after a page could not be painted, for example because it does not exist.
     * @param thePreviewPrintable the previewed printable.
     * @param thePageIndex the index of the page.
     */
    public void failedPaintPage(Printable thePreviewPrintable, int thePageIndex);

    /**
     * Called after a page has been painted.
     * @param thePreviewPrintable the previewed printable.
     * @param thePageIndex the index of the page.
     */
    public void paintedPage(Printable thePreviewPrintable, int thePageIndex);
}
