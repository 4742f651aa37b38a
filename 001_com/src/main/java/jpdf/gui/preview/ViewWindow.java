package jpdf.gui.preview;

import jpdf.gui.PrintInfoHolder;

/**
 * A window that shows a print preview, with its page setup and print actions.
 */
public interface ViewWindow {

    /**
     * Displays the page setup dialog.
     */
    public void displayPageSetupDialog();

    /**
     * Closes the window.
     */
    public void dispose();

    /**
     * Gets the print info holder of the previewed material.
     * @return the print info holder.
     */
    public PrintInfoHolder getPrintInfoHolder();

    /**
     * Gets the title of the window.
     * @return the title.
     */
    public String getTitle();

    /**
     * Gets the control panel showing the preview.
     * @return the view control panel.
     */
    public AbstractViewControlPanel getViewControlPanel();

    /**
     * Maximizes the window.
     */
    public void maximize();

    /**
     * Shows the next page.
     */
    public void navigateToNext();

    /**
     * Shows the previous page.
     */
    public void navigateToPrevious();

    /**
     * Prints the previewed material.
     */
    public void performPrintAction();

    /**
     * Sizes the window so that the page fits into it.
     */
    public void sizeToFit();
}
