package jpdf.gui.preview;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.PrintInfoHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * The panel in the control window that shows a preview of the pages in the
 * source PDF, Pageable, or Printable.
 * 
 */
public class OverviewPageableControlPanel extends AbstractOverviewControlPanel
		implements PageableOverviewPanel.PageSelectionObserver {

	/**
	 * Creates a preview panel for a single Pageable.
	 * 
	 * @param thePageable
	 *            source to preview.
	 */
	public OverviewPageableControlPanel(Pageable thePageable) {
		// The zoom factor 0.0f is not below zero, so it does not ask for dynamic computation.
		this("Overview", null, thePageable, 0.0f, 0.0f);
	}

	/**
	 * Creates a preview panel for a single Pageable.
	 * 
	 * @param thePageable
	 *            source to preview.
	 * @param theFixedZoomFactor
	 *            the zoom factor to use with multi-page display or less than
	 *            zero if it should be dynamically computed, this is used as the
	 *            maximum factor if dynamic is computed.
	 * @param theSinglePageFixedZoomFactor
	 *            the zoom factor for single page zoom or less than zero if it
	 *            should be dynamically computed, if negative single page size
	 *            is used.
	 */
	public OverviewPageableControlPanel(Pageable thePageable,
			float theFixedZoomFactor, float theSinglePageFixedZoomFactor) {
		this("Overview", null, thePageable, theFixedZoomFactor,
				theSinglePageFixedZoomFactor);
	}

	/**
	 * Creates a preview panel for a single Pageable.
	 * 
	 * @param theName
	 *            the name of this panel.
	 * @param thePageable
	 *            source to preview.
	 */
	public OverviewPageableControlPanel(String theName, Pageable thePageable) {
		this(theName, null, thePageable, 0.0f, 0.0f);
	}

	/**
	 * Creates a preview panel for a single Pageable.
	 * 
	 * @param theName
	 *            the name of this panel.
	 * @param thePageable
	 *            source to preview.
	 * @param theFixedZoomFactor
	 *            the zoom factor to use with multi-page display or less than
	 *            zero if it should be dynamically computed, this is used as the
	 *            maximum factor if dynamic is computed.
	 * @param theSinglePageFixedZoomFactor
	 *            the zoom factor for single page zoom or less than zero if it
	 *            should be dynamically computed, if negative single page size
	 *            is used.
	 */
	public OverviewPageableControlPanel(String theName, Pageable thePageable,
			float theFixedZoomFactor, float theSinglePageFixedZoomFactor) {
		this(theName, null, thePageable, theFixedZoomFactor,
				theSinglePageFixedZoomFactor);
	}

	/**
	 * Creates a preview panel for a single Pageable.
	 * 
	 * @param theLocale
	 *            the initial Locale for this panel.
	 * @param thePageable
	 *            source to preview.
	 */
	public OverviewPageableControlPanel(Locale theLocale, Pageable thePageable) {
		this(
				ResourceAdministrator
						.getLocalizedString("overview"),
				theLocale, thePageable, 0.0f, 0.0f);
	}

	/**
	 * Creates a preview panel for a single Pageable.
	 * 
	 * @param theLocale
	 *            the initial Locale for this panel.
	 * @param thePageable
	 *            source to preview.
	 * @param theFixedZoomFactor
	 *            the zoom factor to use with multi-page display or less than
	 *            zero if it should be dynamically computed, this is used as the
	 *            maximum factor if dynamic is computed.
	 * @param theSinglePageFixedZoomFactor
	 *            the zoom factor for single page zoom or less than zero if it
	 *            should be dynamically computed, if negative single page size
	 *            is used.
	 */
	public OverviewPageableControlPanel(Locale theLocale, Pageable thePageable,
			float theFixedZoomFactor, float theSinglePageFixedZoomFactor) {
		this(
				ResourceAdministrator
						.getLocalizedString("overview"),
				theLocale, thePageable, theFixedZoomFactor,
				theSinglePageFixedZoomFactor);
	}

	/**
	 * Creates a preview panel for a single Pageable.
	 * 
	 * @param theName
	 *            name for the panel.
	 * @param theLocale
	 *            the initial Locale for this panel.
	 * @param thePageable
	 *            source to preview.
	 * @param theFixedZoomFactor
	 *            the zoom factor to use with multi-page display or less than
	 *            zero if it should be dynamically computed, this is used as the
	 *            maximum factor if dynamic is computed.
	 * @param theSinglePageFixedZoomFactor
	 *            the zoom factor for single page zoom or less than zero if it
	 *            should be dynamically computed, if negative single page size
	 *            is used.
	 */
	public OverviewPageableControlPanel(String theName, Locale theLocale,
			Pageable thePageable, float theFixedZoomFactor,
			float theSinglePageFixedZoomFactor) {
		// The display panel must exist before the superclass constructor runs, so it is built by a
		// static method.
		super(theName, theLocale, createDisplayPanel(theLocale, thePageable,
				theFixedZoomFactor), theFixedZoomFactor,
				theSinglePageFixedZoomFactor);
	}

	/**
	 * Makes the panel's <code>PrintInfoHolder</code> reflect the selected page
	 * (e.g. set the PageFormat based on the selected image or set subsequent
	 * page formatting to that selected page's format).
	 * 
	 * @param theInfoHolder
	 *            the print holder to initialize based on the other print
	 *            options (primarily the Pageable and zoom resize options).
	 */
	public void initializePrintOptions(PrintInfoHolder theInfoHolder) {
		super.initializePrintOptions(theInfoHolder);
		((PageableOverviewPanel) getDisplayPanel())
				.setPageSelectionObserver(this);
		// The grid arrangement is refreshed once the print options and observer are in place.
		updatePageSelectionGridArrangement();
	}

	/**
	 * Indicates that a new page's <code>PageFormat</code> has been selected (or
	 * it has been updated). The <code>PrintInfoHolder</code> then uses this
	 * format to set the orientation and paper size (possibly restoring original
	 * size and orientation if it has changed) and updates the media label.
	 * 
	 * @param thePageIndex
	 *            the zero-based page number of the selected page.
	 * @param thePageFormat
	 *            the formatting information for the selected page.
	 * @param thePagePrintable
	 *            the Printable for the page.
	 */
	public void selectedPage(int thePageIndex, PageFormat thePageFormat,
			Printable thePagePrintable) {
		PrintInfoHolder theInfoHolder = getPrintInfoHolder();
		PrintRequestAttributeSet theAttributeSet = null;
		// Selecting a page replaces the holder's whole attribute set with one made from that
		// page's format.
		theAttributeSet = getPageFormatAttributeSet(thePagePrintable,
				thePageFormat);
		theInfoHolder.setAttributeSet(theAttributeSet);
		updateMediaLabel(thePageFormat);
	}

	/**
	 * Updates this panel's screen representation so that it reflects the
	 * current page setup options. The display paper size, orientation, and
	 * zoom-to-fit are examples of the items reflected.
	 */
	public void updateDisplay() {
		AbstractOverviewPanel theDisplayPanel = getDisplayPanel();
		PrintRequestAttributeSet theAttributeSet = getPrintInfoHolder()
				.getAttributeSet();
		// The display panel takes the current attribute set before the refresh, so the refresh
		// draws the new format.
		theDisplayPanel.updatePageFormat(theAttributeSet);
		refreshControlledDisplay();
	}

	/**
	 * Gets the Pageable that is displayed in this panel.
	 * 
	 * @return the Pageable for this panel.
	 */
	protected Pageable getOverviewPageable() {
		return ((PageableOverviewPanel) getDisplayPanel()).getOverviewPageable();
	}

	/**
	 * Gets the index of the selected page (or the first index for the current
	 * two page pair).
	 * 
	 * @return a zero-based index indicating the selected page.
	 */
	protected int getSelectedPageIndex() {
		return ((PageableOverviewPanel) getDisplayPanel())
				.getSelectedPageIndex();
	}

	/**
	 * Gets the Printable representing a single page of this Pageable preview
	 * panel.
	 * 
	 * @return the target Printable for this panel.
	 */
	protected Printable getTargetPrintable() {
		// This is the Printable of the selected page, which the page setup dialog uses.
		return getOverviewPageable().getPrintable(this.getSelectedPageIndex());
	}

	/**
	 * Creates the display panel using the specified Locale and Pageable.
	 * 
	 * @param theLocale
	 *            the initial Locale for this panel.
	 * @param thePageable
	 *            source to preview.
	 * @param theFixedZoomFactor
	 *            the zoom factor (not used by the display panel).
	 * 
	 * @return a new preview panel for the specified Pageable and Locale.
	 */
	private static PageableOverviewPanel createDisplayPanel(Locale theLocale,
			Pageable thePageable, float theFixedZoomFactor) {
		// The zoom factor argument is ignored; the panel is always built with the fixed value 2.
		return new PageableOverviewPanel(theLocale, thePageable, 2);
	}

}
