package jpdf.gui.preview;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.ability.JumpForwardAble;
import jpdf.ability.LookAheadAble;
import jpdf.ability.PageRestartAble;
import jpdf.ability.Unscalable;
import jpdf.gui.PrintableViewer;
import jpdf.manage.PrintManager;
import jpdf.printable.PageCountPrintable;
import jpdf.printable.ResetablePrintable;
import jpdf.printable.ValidatingPrintable;

import priritec.system.manage.BasicResourceManager;

/**
 *  A preview pane for previewing the contents of a {@code java.awt.print.Printable}
 *  by displaying the {@code Printable} in a {@code PrintablePreviewPanel}.
 *  <p>
 *  An attempt is made to determine some details concerning the {@code Printable}
 *  via the following interfaces:<br>
 *  <ul>
 *  <li>{@code jpdf.printable.PageCountPrintable}
 *  <li>{@code jpdf.ability.LookAheadAble}
 *  </ul>
 *  <p>
 *  The preview pane provides navigation controls for paging through the
 *  preview images of the {@code Printable}.
 */

public class PreviewPrintableControlPanel extends AbstractPreviewControlPanel
                                          implements PrintableViewer
{

/*
 *  INNER TYPE DEFINITIONS
 */

	/**
	 *  A {@code PrintablePagePaintObserver} that waits for a given page preview
	 *  (paint) to occur so that the navigation controls can be updated.
	 *  <p>
	 *  On a failed paint, it beeps and disables forward page navigation.
	 *
	 *  @see jpdf.gui.preview.PrintablePreviewPanel
	 *  @see jpdf.gui.preview.PrintablePagePaintObserver
	 */

	private abstract class AbstractWaitForPagePaintObserver
		implements PrintablePagePaintObserver
	{

	/*
	 *  INSTANCE ATTRIBUTE MNEMONICS
	 */

		/**
		 *  A special page index indicating that no page is being waited on.
		 */

		protected final int NOT_WAITING = -999;

		/**
		 *  The page that the paint observer is waiting to be previewed.
		 */

		private int waitingForPageIndex = NOT_WAITING;


	/*
	 *  INSTANCE METHODS
	 */

		/**
		 *  Beeps and disables forward page navigation, since the page
		 *  could not be painted.
		 *
		 *  @param  thePreviewPrintable     the {@code Printable} that is being
		 *                                  previewed in the observed panel
		 *  @param  thePageIndex            the internally controlled page index
		 *                                  of the page being previewed
		 */

		public void failedPaintPage
			(Printable thePreviewPrintable, int thePageIndex)
		{
			// Beep to signal that Printing of the page stopped and
			// stop navigation in this direction
			BasicResourceManager.beep();

			// This runs for any failed paint, whichever page the observer is waiting for.
			getPageNavigationPanel().disableForwardPageNavigation(-1);

		} // end of failedPaintPage(Printable, int)


		/**
		 *  Fetches the page index being waited on, for comparison to the
		 *  page index of a page being previewed.
		 *
		 *  @return     the 0-based index of the page being waited on
		 */

		protected int getWaitingForPageIndex() { return (waitingForPageIndex); }


		/**
		 *  Sets the supplied index to be that of the page being waited on.
		 *
		 *  @param  theIndex    the 0-based index of the page we're waiting on
		 */

		protected void setWaitingForPageIndex(int theIndex)
		{
			// Setting NOT_WAITING makes paintedPage ignore every paint until a real page index is
			// set again.
			waitingForPageIndex = theIndex;

		} // end of setWaitingForPageIndex(int)

	} // end of AbstractWaitForPagePaintObserver class


	/**
	 *  A {@code PrintablePagePaintObserver} that sits and waits for the
	 *  {@code PageCountPrintable}'s page preview
	 *  (paint) to occur then updates the direction navigation controls, given
	 *  the updated page count.
	 *
	 *  @see jpdf.printable.PageCountPrintable
	 *  @see jpdf.gui.preview.PrintablePreviewPanel
	 *  @see jpdf.gui.preview.PrintablePagePaintObserver
	 */

	private class PageCountPrintablePaintObserver
		extends AbstractWaitForPagePaintObserver
	{

	/*
	 *  INSTANCE METHODS
	 */

		/**
		 *  Updates the navigation controls with the page count once the
		 *  page being waited on has been painted.
		 *
		 *  @param  thePreviewPrintable     the {@code Printable} that is being
		 *                                  previewed in the observed panel
		 *  @param  thePageIndex            the 0-based index of the page being
		 *                                  previewed
		 */

		public void paintedPage
			(Printable thePreviewPrintable, int thePageIndex)
		{
			int thePageCount = 0;

			// Paints of any other page, such as repaints after resizing, leave the controls alone.
			if (thePageIndex != getWaitingForPageIndex())
			{
				return;
			}

			// Set up the page navigation controls
			// + Note the poor protection here
			thePageCount =
				((PageCountPrintable) thePreviewPrintable).getPageCount();
			// The page count is read after the paint, since painting can be what makes the count
			// known.
			getPageNavigationPanel().updatePageNavigationControls
				(thePreviewPrintable, thePageIndex, thePageCount);

			// Waiting is cleared so later repaints of the same page do not update the controls
			// again.
			setWaitingForPageIndex(NOT_WAITING);

		} // end of paintedPage(Printable, int)

	} // end of PageCountPrintablePaintObserver class


	/**
	 *  A {@code PrintablePagePaintObserver} that sits and waits for a
	 *  {@code LookAheadAble} to preview a page
	 *  (paint) then updates the direction navigation controls, given
	 *  whether more data is available.
	 *
	 *  @see jpdf.ability.LookAheadAble
	 *  @see jpdf.gui.preview.PrintablePreviewPanel
	 *  @see jpdf.gui.preview.PrintablePagePaintObserver
	 */

	private class LookAheadPrintablePaintObserver
		extends AbstractWaitForPagePaintObserver
	{

	/*
	 *  INSTANCE METHODS
	 */

		/**
		 *  Updates the navigation controls with whether more data is
		 *  available once the page being waited on has been painted.
		 *
		 *  @param  thePreviewPrintable     the {@code Printable} that is being
		 *                                  previewed in the observed panel
		 *  @param  thePageIndex            the 0-based index of the page being
		 *                                  previewed
		 */

		public void paintedPage
			(Printable thePreviewPrintable, int thePageIndex)
		{
			// Paints of any other page leave the controls alone.
			if (thePageIndex != getWaitingForPageIndex())
			{
				return;
			}

			// Set up the page navigation controls
			// + Note the poor protection here
			getPageNavigationPanel().updatePageNavigationControls
				(thePreviewPrintable, thePageIndex,
				 ((LookAheadAble) thePreviewPrintable).isMoreDataAvailable());

			// Waiting is cleared so later repaints of the same page do not update the controls
			// again.
			setWaitingForPageIndex(NOT_WAITING);

		} // end of paintedPage(Printable, int)

	} // end of LookAheadPrintablePaintObserver class


	/**
	 *  A {@code PrintablePagePaintObserver} that sits and waits for a
	 *  {@code Printable}
	 *  (paint) to occur then updates the direction navigation controls only.
	 *
	 *  @see jpdf.gui.preview.PrintablePreviewPanel
	 *  @see jpdf.gui.preview.PrintablePagePaintObserver
	 */

	private class PrintablePaintObserver
		extends AbstractWaitForPagePaintObserver
	{

	/*
	 *  INSTANCE METHODS
	 */

		/**
		 *  Updates the navigation controls once the page being waited on
		 *  has been painted.
		 *
		 *  @param  thePreviewPrintable     the {@code Printable} that is being
		 *                                  previewed in the observed panel
		 *  @param  thePageIndex            the 0-based index of the page being
		 *                                  previewed
		 */

		public void paintedPage
			(Printable thePreviewPrintable, int thePageIndex)
		{
			// Paints of any other page leave the controls alone.
			if (thePageIndex != getWaitingForPageIndex())
			{
				return;
			}

			// Set up the page navigation controls
			// + Note the poor protection here
			getPageNavigationPanel().updatePageNavigationControls
				(thePreviewPrintable, thePageIndex);

			// Waiting is cleared so later repaints of the same page do not update the controls
			// again.
			setWaitingForPageIndex(NOT_WAITING);

		} // end of paintedPage(Printable, int)

	} // end of PrintablePaintObserver class


/*
 *  INSTANCE ATTRIBUTES
 */

	/**
	 *  The currently previewed {@code Printable}.
	 */

	private Printable targetPrintable = null;


/*
 *  CONSTRUCTORS
 */

	/**
	 *  Creates a {@code PreviewPrintableControlPanel} not associated
	 *  with any {@code Printable}, with a toolbar if the supplied
	 *  flag is {@code true}.
	 *
	 *  @param  isWithToolBar   whether this is to be created with a `toolbar'
	 */

	public PreviewPrintableControlPanel(boolean isWithToolBar)
	{
		super(isWithToolBar);

	} // end of PreviewPrintableControlPanel(boolean)


	/**
	 *  Creates a {@code PreviewPrintableControlPanel} not associated
	 *  with any {@code Printable}, with a toolbar if the supplied
	 *  flag is {@code true}, and with the supplied {@code Locale}.
	 *
	 *  @param  theLocale       the {@code Locale}
	 *  @param  isWithToolBar   whether to create a nameless toolbar in
	 *                          the pane
	 */

	public PreviewPrintableControlPanel
		(Locale theLocale, boolean isWithToolBar)
	{
		super(theLocale, isWithToolBar);

	} // end of PreviewPrintableControlPanel(Locale, boolean)


	/**
	 *  Creates a {@code PreviewPrintableControlPanel} not associated
	 *  with any {@code Printable}, with a toolbar if the supplied
	 *  flag is {@code true}, and with the toolbar given a supplied name.
	 *
	 *  @param  theName         the name of the toolbar
	 *  @param  isWithToolBar   whether to create a toolbar in
	 *                          the pane
	 */

	public PreviewPrintableControlPanel
		(String theName, boolean isWithToolBar)
	{
		super(theName, isWithToolBar);

	} // end of PreviewPrintableControlPanel(String, boolean)


/*
 *  INSTANCE METHODS
 */

	/**
	 *  Gets the index of the page being previewed within the whole of the
	 *  {@code Printable}.
	 *
	 *  @return     the 0-based index of the page being previewed
	 */

	public int getCurrentPageIndex()
	{
		return (getDisplayPanel().getPrintablePageIndex());

	} // end of getCurrentPageIndex()


	/**
	 *  Gets the number of pages that the {@code Printable} has.
	 *
	 *  @return     the count of pages that the {@code Printable} has,
	 *              or -1 if it is unknown
	 */

	public int getPageCount()
	{
		Printable thePreviewPrintable = getTargetPrintable();
		// A result of -1 means the Printable gives no page count, including when no Printable is
		// set.
		int thePageCount = -1;

		// Add support for viewing pages of PageCountPrintables
		if (thePreviewPrintable instanceof PageCountPrintable)
		{
			thePageCount =
				((PageCountPrintable) thePreviewPrintable).getPageCount();

		} // end if PageCountPrintable

		return (thePageCount);

	} // end of getPageCount()


	/**
	 *  Gets the {@code Printable} that is associated with this pane.
	 *
	 *  @return     the {@code Printable} being previewed
	 */

	public Printable getPrintable() { return (targetPrintable); }


	/**
	 *  Initializes the display, then waits for the first page to be
	 *  previewed.
	 */

	public void initializeDisplay()
	{
		// Waiting for page 0 arms the observer so the navigation controls are set once the first
		// page is painted.
		super.initializeDisplay();

		// Set up the preview display
		waitForPage(0);

	} // end of initializeDisplay()


	/**
	 *  Navigates the display to the page that has the specified index
	 *  within the entire {@code Printable}.
	 *
	 *  @param  theNewPageIndex     the 0-based index of the page to navigate to
	 */

	public void navigateToPage(int theNewPageIndex)
	{
		// No range check is made here; the controls are updated later by the paint observer, from
		// whatever the paint shows.
		PrintablePreviewPanel theDisplayPanel = getDisplayPanel();

		// Tell the panel to display a new page
		theDisplayPanel.setPreviewPrintable
			(getTargetPrintable(), theNewPageIndex);

		// Update the display to show the new page
		theDisplayPanel.repaint();

		// Make sure we enabled/disabled navigation controls
		// when we're finished
		waitForPage(theNewPageIndex);

		// Tell others about the change
		navigatedPage();

	} // end of navigateToPage(int)


	/**
	 *  Sets the {@code Printable} that is to be previewed, and attaches
	 *  a paint observer suited to the {@code Printable}'s abilities.
	 *
	 *  @param  thePrintable    the {@code Printable} to display
	 */

	public void setPrintable(Printable thePrintable)
	{
		PrintablePreviewPanel theDisplayPanel = getDisplayPanel();

		// Save and set up the Printable
		targetPrintable = thePrintable;
		// A new Printable always starts on page 0.
		theDisplayPanel.setPreviewPrintable(thePrintable, 0);

		// Set up the page navigation controls
		getPageNavigationPanel().addPageNavigationControls(thePrintable);

		// Tell the user if zooming is available
		setZooomingEnabled(!(thePrintable instanceof Unscalable));

		// Attach a paint observer to the panel as needed
		if (thePrintable instanceof PageCountPrintable)
		{
			// PageCountPrintable is tested first, so a Printable that is both kinds is handled by
			// its page count rather than by look-ahead.
			theDisplayPanel.setPagePaintObserver
				(new PageCountPrintablePaintObserver());
		} // end if PageCountPrintable
		else if (thePrintable instanceof LookAheadAble)
		{
			theDisplayPanel.setPagePaintObserver
				(new LookAheadPrintablePaintObserver());
		}
		else
		{
			theDisplayPanel.setPagePaintObserver
				(new PrintablePaintObserver());
		}

	} // end of setPrintable(Printable)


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

		Printable thePreviewPrintable = getTargetPrintable();
		PageFormat thePageFormat = null;

		int theDisplayedPageIndex = 0;
		int thePageCount = -1;

		// Make sure we actually have pages to work with
		if (thePreviewPrintable == null)
		{
			// Before any Printable is set there is nothing to reformat.
			return;
		} // end if no Printable

		// Sync the panel size
		thePageFormat =
			theDisplayPanel.updatePageFormat(theAttributeSet);

		// See if the Printable needs validating
		if (thePreviewPrintable instanceof ValidatingPrintable)
		{
			try
			{
				((ValidatingPrintable) thePreviewPrintable).validate
					(thePageFormat);
			} // end try to validate
			catch (Exception theEx)
			{
				// Turn off pane drawing and don't bother updating
				// the attributes
				theDisplayPanel.setToPaintImage(false);
				// When validation fails, image painting is turned off and the method returns, so
				// the page count, zoom and media label keep their old state.
				theDisplayPanel.repaint();
				PrintManager.handleException(theEx);

				// The method returns after reporting the error, so an invalid Printable is never
				// painted with the new format.
				return;

			} // end catch validation error
		} // end if ValidatingPrintable

		// At this point, the Printable is either valid or
		// does not need to be validated, so paint it
		theDisplayPanel.setToPaintImage(true);

		// Record the displayed page, so it can be kept
		// displayed if it still exists
		theDisplayedPageIndex = theDisplayPanel.getPrintablePageIndex();

		// Reset the Printable, if we can
		if (thePreviewPrintable instanceof ResetablePrintable)
		{
			((ResetablePrintable) thePreviewPrintable).reset();
		} // end if ResetablePrintable

		// Update the number of pages, if possible
		if (thePreviewPrintable instanceof PageCountPrintable)
		{
			// The page count is recomputed for the new PageFormat; it stays -1 when the Printable
			// gives none, which turns off the range test below.
			thePageCount =
				((PageCountPrintable) thePreviewPrintable).computePageCount
					(thePageFormat);
		} // end if PageCountPrintable

		// Sync the zoom combo box
		getZoomPercentageComboBox().configureForPageFormat
			(thePageFormat);

		// Navigate to the page, or page as best as it is known
		// + If the Printable can jump forward and the displayed
		//   page no longer exists, restart at the first page
		//   (if possible), otherwise preview the displayed page again
		// + If the Printable cannot jump forward but can restart,
		//   go back to the first page
		if (thePreviewPrintable instanceof JumpForwardAble)
		{
			// For example, if page 6 was shown and the new count is 4, a restartable Printable
			// goes back to page 0.
			if ((thePageCount >= 0) &&
				(theDisplayedPageIndex >= thePageCount) &&
				(thePreviewPrintable instanceof PageRestartAble))
			{
				navigateToPage(0);
			} // end if displayed page doesn't exist
			else
			{

				// Repaint the displayed page
				repaint();

				// Make sure we enabled/disabled navigation controls
				// when we're finished
				waitForPage(theDisplayedPageIndex);

			} // end else preview the displayed page again

		} // end if JumpForwardAble
		else if (thePreviewPrintable instanceof PageRestartAble)
		{
			// A Printable that can only restart cannot return to a later page, so it goes back to
			// page 0.
			navigateToPage(0);

		} // end else we must be at page 0

		// Sync the printer/media label
		updateMediaLabel(theAttributeSet);

		// Sync the panel zoom (or size)
		if (FIT_RADIO_BUTTON.isSelected())
		{
			zoomDisplayToFit();
		} // end if
		else
		{
			// Zoom or size is synced last, after the new PageFormat is known.
			updateDisplayPanelSize();

		} // end else not "fit to page"

	} // end of updateDisplay()


	/**
	 *  Gets the {@code Printable} being previewed.
	 *
	 *  @return     the {@code Printable} being previewed
	 */

	protected Printable getTargetPrintable() { return (targetPrintable); }


	/**
	 *  Sets up the preview display to wait for the supplied page to
	 *  be previewed, then update the navigation controls.
	 *  <p>
	 *  This method marks the preview's page index as that of the page being waited
	 *  on, setting up the paint observer to respond to the next paint of the
	 *  indicated page.
	 */

	private void waitForPage(int theNewPageIndex)
	{
		// Negative indices and hidden panes are skipped, so no paint is waited for and the
		// controls are not updated.
		AbstractWaitForPagePaintObserver thePagePaintObserver = null;

		// Ignore invalid page indices
		if (theNewPageIndex < 0) return;

		// See if the page is even visible
		if (!isShowing()) return;

		// Tell the paint observer which page to wait for
		thePagePaintObserver = (AbstractWaitForPagePaintObserver)
			getDisplayPanel().getPagePaintObserver();
		// The observer's cast relies on setPrintable having installed one of this class's
		// observers; before any Printable is set there may be none.
		if (thePagePaintObserver != null)
		{
			thePagePaintObserver.setWaitingForPageIndex(theNewPageIndex);

		} // end if have an observer

	} // end of waitForPage(int)

} // end of PreviewPrintableControlPanel class
