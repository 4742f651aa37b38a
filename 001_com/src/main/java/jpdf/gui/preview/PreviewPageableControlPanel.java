package jpdf.gui.preview;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.PrintInfoHolder;
import jpdf.utility.PrintUtility;

/**
 *  A preview pane for previewing the contents of a {@code java.awt.print.Pageable}
 *  interface by displaying a {@code java.awt.print.Printable} from the {@code Pageable}
 *  in the {@code PrintablePreviewPanel}.<br>
 *  The preview pane provides navigation controls for paging through preview images
 *  of all the individually {@code PageFormat}ed {@code Printable}s returned by
 *  the {@code Pageable}.<br>
 */
public class PreviewPageableControlPanel extends AbstractPreviewControlPanel
{

/*
 *  INSTANCE ATTRIBUTES
 */

	/**
	 *  The {@code Pageable} being viewed.
	 */

	private Pageable previewPageable = null;


/*
 *  CONSTRUCTORS
 */

	/**
	 *  Creates a {@code PreviewPageableControlPanel} set up to
	 *  preview the supplied {@code Pageable}, with a toolbar
	 *  named "Preview".
	 *
	 *  @param  thePageable     the {@code Pageable} to be previewed
	 */

	public PreviewPageableControlPanel(Pageable thePageable)
	{
		// The page navigation controls are added before the Pageable is set, because
		// setPreviewPageable updates those controls straight away.
		super("Preview", true);
		getPageNavigationPanel().addPageNavigationControls();
		// A null Pageable fails here, since setPreviewPageable asks it for its page count.
		setPreviewPageable(thePageable);

	} // end of PreviewPageableControlPanel(Pageable)


	/**
	 *  Creates a {@code PreviewPageableControlPanel} set up to
	 *  preview the supplied {@code Pageable}, with a toolbar,
	 *  and using the supplied {@code Locale}.
	 *
	 *  @param  theLocale       the {@code Locale}
	 *
	 *  @param  thePageable     the {@code Pageable} to be previewed
	 */

	public PreviewPageableControlPanel
		(Locale theLocale, Pageable thePageable)
	{
		super(theLocale, true);
		getPageNavigationPanel().addPageNavigationControls();
		setPreviewPageable(thePageable);

	} // end of PreviewPageableControlPanel(Locale, Pageable)


	/**
	 *  Creates a {@code PreviewPageableControlPanel} set up to
	 *  preview the supplied {@code Pageable}, with a toolbar that
	 *  has the supplied name.
	 *
	 *  @param  theName         the name of the toolbar
	 *
	 *  @param  thePageable     the {@code Pageable} to be previewed
	 */

	public PreviewPageableControlPanel
		(String theName, Pageable thePageable)
	{
		super(theName, true);
		getPageNavigationPanel().addPageNavigationControls();
		setPreviewPageable(thePageable);

	} // end of PreviewPageableControlPanel(String, Pageable)


/*
 *  INSTANCE METHODS
 */

	/**
	 *  Gets the index of the page being previewed within the whole of the
	 *  {@code Pageable}.
	 *
	 *  @return     the 0-based index of the page being previewed
	 */

	public int getCurrentPageIndex()
	{
		// The index comes from the display panel rather than a field here, so it reflects whatever
		// page the panel was last told to show.
		return (getDisplayPanel().getPrintablePageIndex());

	} // end of getCurrentPageIndex()


	/**
	 *  Gets the number of pages that the {@code Pageable} has.
	 *
	 *  @return     the count of pages that the {@code Pageable} has
	 */

	public int getPageCount()
	{
		// This asks the Pageable every time, so a Pageable whose page count changes after page
		// setup is reported as it is now.
		return (getPreviewPageable().getNumberOfPages());

	} // end of getPageCount()


	/**
	 *  Navigates the display to the page that has the specified index
	 *  within the entire {@code Pageable}.
	 *
	 *  @param  theNewPageIndex     the 0-based index of the page to navigate to
	 */

	public void navigateToPage(int theNewPageIndex)
	{
		PrintablePreviewPanel theDisplayPanel = getDisplayPanel();
		PrintInfoHolder theInfoHolder = getPrintInfoHolder();

		PrintRequestAttributeSet theAttributeSet = null;

		Pageable thePreviewPageable = null;
		Printable theDisplayPrintable = null;
		PageFormat thePageFormat = null;

		// The old index is read before any change, so navigatedPage can be told whether the page
		// actually moved.
		int theOldPageIndex = getCurrentPageIndex();
		int thePageCount = 0;

		// See if the navigation request is within range
		if (theNewPageIndex < 0) return;

		// Nothing can be done until the print options are initialized
		if (theInfoHolder == null)
		{
			// Without print options there is no attribute set to sync, so the request is dropped
			// and the display stays as it was.
			return;
		} // end if null PrintInfoHolder

		// Navigation is okay, carry it out
		// Protect against moving off the deep end
		thePreviewPageable = getPreviewPageable();
		// An index past the end is clamped to the last page rather than ignored; for example,
		// index 7 of a 5 page Pageable shows index 4.
		thePageCount = thePreviewPageable.getNumberOfPages();
		if (theNewPageIndex >= thePageCount)
		{
			theNewPageIndex = thePageCount - 1;
		} // end if

		// Tell the panel to display a new page
		theDisplayPrintable =
			thePreviewPageable.getPrintable(theNewPageIndex);
		// The Printable is set on the panel before the PageFormat and attributes are synced, so
		// every later step works on the new page.
		theDisplayPanel.setPreviewPrintable
			(theDisplayPrintable, theNewPageIndex);

		// Carry on, updating all other display components

		// + Get the current PageFormat
		thePageFormat =
			thePreviewPageable.getPageFormat(theNewPageIndex);

		// + Sync the panel size
		theDisplayPanel.updatePageFormat(thePageFormat);

		// + Sync the attributes
		theAttributeSet =
			getPageFormatAttributeSet
				(theDisplayPrintable, thePageFormat);
		// The info holder is given the new page's attribute set, so the media label and later page
		// setup follow the page being shown.
		theInfoHolder.setAttributeSet(theAttributeSet);

		// + Sync the zoom combo box
		getZoomPercentageComboBox().configureForPageFormat
			(thePageFormat);

		// + Sync the printer/media label
		updateMediaLabel(theAttributeSet);

		// + Sync the panel zoom (or size)
		if (FIT_RADIO_BUTTON.isSelected())
		{
			// Fit to page rescales for the new PageFormat; otherwise only the panel size is
			// recomputed at the current zoom.
			zoomDisplayToFit();
		} // end if
		else
		{
			updateDisplayPanelSize();

		} // end else not "fit to page"

		// + Sync the navigation controls
		getPageNavigationPanel().updatePageNavigationControls
			(theNewPageIndex, thePageCount);

		// Tell others about the change
		navigatedPage(theNewPageIndex != theOldPageIndex);

	} // end of navigateToPage(int)


	/**
	 *  Initializes the pane to respect all requirements in the supplied
	 *  {@code PrintInfoHolder}, then navigates to the first page of
	 *  the {@code Pageable}.
	 *
	 *  @param  theInfoHolder       the {@code PrintInfoHolder} to initialize to
	 */

	public void initializePrintOptions(PrintInfoHolder theInfoHolder)
	{
		// The audible state is saved before the superclass call so it can be restored exactly
		// after the silent jump to page 0.
		boolean isPageNavigationAudible = isPageNavigationAudible();

		super.initializePrintOptions(theInfoHolder);

		// Jump to the first page, if possible
		// + The audible state may need to be changed in the
		//   navigation (where beeps can occur as a result of
		//   issuing navigation control commands)
		if (getPreviewPageable().getNumberOfPages() > 0)
		{
			// Beeps are turned off while jumping to the first page, so opening the preview does
			// not sound as if the user had navigated.
			setPageNavigationAudible(false);
			// An empty Pageable is never navigated, since navigateToPage would otherwise clamp to
			// index -1.
			navigateToPage(0);
			setPageNavigationAudible(isPageNavigationAudible);

		} // end if jump to first page

	} // end of initializePrintOptions(PrintInfoHolder)


	/**
	 *  Updates the preview display to reflect any changes to the
	 *  {@code PageFormat} attribute(s) that OUGHT to have just
	 *  occurred.
	 */

	public void updateDisplay()
	{
		PrintablePreviewPanel theDisplayPanel = getDisplayPanel();
		PrintRequestAttributeSet theAttributeSet =
			getPrintInfoHolder().getAttributeSet();

		PageFormat theNewPageFormat = null;
		PageFormat theOldPageFormat = null;

		Pageable thePreviewPageable = getPreviewPageable();
		// The current index is kept only when the page still exists after the attribute change.
		int thePageIndex = theDisplayPanel.getPrintablePageIndex();
		int thePageCount = thePreviewPageable.getNumberOfPages();

		// See if we need to force the last page
		// since this may no longer exist
		if (thePageIndex >= thePageCount)
		{
			thePageIndex = thePageCount - 1;
			// When the Pageable has shrunk, the view moves to the new last page before the
			// PageFormat is synced, so the format used below belongs to a page that exists.
			navigateToPage(thePageIndex);

		} // end if stay on the last page

		// Sync the displayed image's page format
		theNewPageFormat = theDisplayPanel.updatePageFormat
			(theAttributeSet);

		// Effect the changes to the page format for the whole
		// Pageable also
		theOldPageFormat = thePreviewPageable.getPageFormat
			(thePageIndex);
		// The new PageFormat from the panel is copied into the Pageable's own PageFormat for this
		// page, so printing uses what is previewed.
		PrintUtility.updatePageFormat
			(theNewPageFormat, theOldPageFormat);

		// Sync the zoom combo box
		getZoomPercentageComboBox().configureForPageFormat
			(theNewPageFormat);

		// Sync the printer/media label
		updateMediaLabel(theAttributeSet);

		// Sync the navigation control buttons
		getPageNavigationPanel().updatePageNavigationControls
			(thePageIndex, thePageCount);

		// Sync the panel zoom (or size)
		if (FIT_RADIO_BUTTON.isSelected())
		{
			zoomDisplayToFit();
		} // end if
		else
		{
			// Zoom or size is synced last, after the page format has changed the page's
			// dimensions.
			updateDisplayPanelSize();

		} // end else not "fit to page"

	} // end of updateDisplay()


	/**
	 *  Gets the {@code Pageable} that this panel is previewing.
	 *
	 *  @return     the {@code Pageable} being previewed
	 */

	protected Pageable getPreviewPageable() { return (previewPageable); }


	/**
	 *  Gets the {@code Printable} associated with the currently
	 *  selected page.
	 *
	 *  @return     the {@code Printable} for the currently selected page
	 */

	protected Printable getTargetPrintable()
	{
		// This always fetches the Printable afresh from the Pageable for the current index, rather
		// than caching it.
		return (getPreviewPageable().getPrintable(getCurrentPageIndex()));

	} // end of getTargetPrintable()


	/**
	 *  Sets the {@code Pageable} that this is to preview.
	 *
	 *  @param  thePageable     the {@code Pageable} to be previewed
	 */

	private void setPreviewPageable(Pageable thePageable)
	{
		// Set up the Pageable
		previewPageable = thePageable;

		// Set up the page navigation controls
		getPageNavigationPanel().updatePageNavigationControls
			(1, thePageable.getNumberOfPages());

	} // end of setPreviewPageable(Pageable)

} // end of PreviewPageableControlPanel class
