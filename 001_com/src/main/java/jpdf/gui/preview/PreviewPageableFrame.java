package jpdf.gui.preview;

import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JPanel;

import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.pageable.AttributeSetListPageable;

import priritec.gui.layout.RowLayout;

/**
 *  Creates a multi-page preview display for a {@code Pageable}.
 *  <p>
 *  This frame lays out the {@code Pageable}'s pages to be previewed in
 *  an internal {@code PreviewPageableControlPanel}.
 *  These controls may be added to another frame by fetching the
 *  {@code PreviewPageableControlPanel} component using the
 *  {@code #getViewControlPanel()} method, then by calling the
 *  {@code PreviewPageableControlPanel.getPageNavigationPanel()} method to
 *  obtain the pane component.
 *  <p>
 *  The frame may include "Page Setup" and "Print" buttons.
 *
 *  @see java.awt.Frame
 *  @see jpdf.gui.preview.AbstractPreviewControlPanel
 */

public class PreviewPageableFrame extends AbstractPageableViewFrame
{

/*
 *  CLASS ATTRIBUTES
 */

	/**
	 *  The control state shared by all frames of this type.
	 */

	private static final AbstractPreviewControlPanel.ControlState PREVIEW_CONTROL_STATE =
		new AbstractPreviewControlPanel.ControlState
			(1.0F);


/*
 *  CONSTRUCTORS
 */

	/**
	 *  Creates a {@code PreviewPageableFrame} and sets up
	 *  the frame to lay out the {@code Printable}s of the specified
	 *  {@code Pageable}, with a computed title and with both page
	 *  setup and printing included.
	 *
	 *  @param  theLocale               the {@code Locale}
	 *  @param  thePageable             the {@code Pageable} to be previewed
	 *  @param  thePrintService         the currently selected {@code PrintService}
	 *  @param  theDocFlavor            the currently selected
	 *                                  {@code javax.print.DocFlavor}
	 */

	public PreviewPageableFrame
		(Locale theLocale,
		 Pageable thePageable,
		 PrintService thePrintService,
		 DocFlavor theDocFlavor)
	{
		// The title is computed from the Pageable, and both Page Setup and Print are included.
		this(ViewWindowAdministrator.computePreviewWindowTitle
			 (thePageable),
			 theLocale,
			 thePageable, thePrintService,
			 theDocFlavor, true, true);

	} // end of PreviewPageableFrame(Locale, Pageable,
	  //                               PrintService,
	  //                               DocFlavor)


	/**
	 *  Creates a {@code PreviewPageableFrame} and sets up
	 *  the frame to lay out the {@code Printable}s of the specified
	 *  {@code Pageable}, using the supplied title.
	 *
	 *  @param  theTitle            the {@code String} window title
	 *  @param  theLocale           the {@code Locale}
	 *  @param  thePageable         the {@code Pageable} to be previewed
	 *  @param  thePrintService     the currently selected {@code PrintService}
	 *  @param  theDocFlavor        the currently selected {@code javax.print.DocFlavor}
	 *  @param  isPageSetupIncluded whether the frame is to provide page setup
	 *                              and settings
	 *  @param  isPrintIncluded     whether the frame is to provide a printing
	 *                              option
	 */

	public PreviewPageableFrame
		(String theTitle,
		 Locale theLocale,
		 Pageable thePageable,
		 PrintService thePrintService,
		 DocFlavor theDocFlavor,
		 boolean isPageSetupIncluded,
		 boolean isPrintIncluded)
	{
		// The control panel is created before the superclass is constructed, since it is one of
		// the superclass's arguments.
		super(theTitle, theLocale, thePageable, thePrintService,
			  ViewWindowAdministrator.createPreviewPageableControlPanel
				(theLocale, thePageable),
			  theDocFlavor);

		// Get the viewer to behave as we want
		customizeDisplay
			(theLocale, getViewControlPanel(),
			 isPageSetupIncluded, isPrintIncluded);

	} // end of PreviewPageableFrame(String, Locale,
	  //                               Pageable, PrintService,
	  //                               DocFlavor,
	  //                               boolean, boolean)


/*
 *  INSTANCE METHODS
 */

	/**
	 *  Gets the index of the page being previewed.
	 *
	 *  @return     the 0-based index of the page currently being previewed
	 */

	public int getSelectedPageIndex()
	{
		PreviewPageableControlPanel theControlPanel = null;

		// The cast holds because the constructor always supplies a PreviewPageableControlPanel.
		theControlPanel =
			(PreviewPageableControlPanel) getViewControlPanel();

		return (theControlPanel.getCurrentPageIndex());

	} // end of getSelectedPageIndex()


	/**
	 *  Sets the default zoom factor that the frames are
	 *  opened with.
	 *  <p>
	 *  Hence, all frames of this type will start with the user-selected
	 *  zoom factor, until the frame is closed or rezoomed to another
	 *  factor.
	 *
	 *  @param  theZoomFactor   the new zoom factor to use
	 */

	public static void setZoomFactor(float theZoomFactor)
	{
		// The state is static, so the new zoom factor applies to every frame of this type opened
		// afterwards, not to ones already open.
		PREVIEW_CONTROL_STATE.zoomFactor = theZoomFactor;

	} // end of setZoomFactor(float)


	/**
	 *  Sets whether the default zoom is "fit to window".
	 *  <p>
	 *  Hence, all frames of this type will start with the user-selected
	 *  zoom flag, until the frame is closed or rezoomed to another
	 *  factor.
	 *
	 *  @param  isToFitZoom     whether the default zoom is to be
	 *                          "fit to window"
	 */

	public static void setZoomToFit(boolean isToFitZoom)
	{
		// Like the zoom factor, this flag is shared by every frame of this type opened afterwards.
		PREVIEW_CONTROL_STATE.zoomedToFit = isToFitZoom;

	} // end of setZoomToFit(boolean)


	/**
	 *  Shows the frame, then stores the panel's current control state
	 *  so that the next frame opens with the same zoom settings.
	 */

	public void show()
	{
		// The control state is stored only after super.show returns, so the zoom chosen by the
		// user is what the next frame opens with.
		super.show();

		// Synchronize the opening zoom factor to that of the
		// shown panel
		// + This is done for the user's convenience
		((PreviewPageableControlPanel) getViewControlPanel()).storeControlState
			(PREVIEW_CONTROL_STATE);

	} // end of show()


	/**
	 *  Handles the user pressing the "Page Setup" button.
	 *  <p>
	 *  If the {@code Pageable} is an {@code AttributeSetListPageable},
	 *  it is updated with the new attributes and the preview is moved
	 *  to the nearest valid page before the default handling is
	 *  carried out.
	 *
	 *  @param  thePageSetupDialog      the page setup dialog that the
	 *                                  user used to select the attribute
	 *                                  set to be applied to the
	 *                                  {@code Pageable}
	 *
	 *  @see jpdf.pageable.AttributeSetListPageable
	 */

	protected void handlePageSetupActionButtonPress(AbstractPrintDialog thePageSetupDialog)
	{
		PrintRequestAttributeSet theUpdatedAttributeSet = null;

		AttributeSetListPageable theASLPageable = null;
		// Only an AttributeSetListPageable is re-paged here; any other Pageable goes straight to
		// the default handling.
		Pageable thePageable = getPageable();
		Printable theSelectedPagePrintable = null;

		int theSelectedPageIndex = 0;
		int theFirstPageIndex = 0;
		int theLastPageIndex = 0;

		// Compute the page's effective indices
		// + Only AttributeSetListPageable has the
		//   merged attribute set to preview
		if (thePageable instanceof AttributeSetListPageable)
		{
			theASLPageable = (AttributeSetListPageable) thePageable;
			theSelectedPageIndex = getSelectedPageIndex();
			// The Printable is fetched before the attribute set is applied, so the page range is
			// looked up for the Printable the user was viewing.
			theSelectedPagePrintable =
				thePageable.getPrintable(theSelectedPageIndex);

			// Update the AttributeSetListPageable in preparation for
			// resetting its pages attributes
			theUpdatedAttributeSet = INFO_HOLDER.getAttributeSet();
			// The Pageable must be updated with the new attributes before the first and last
			// indices are read, because those indices depend on the new attributes.
			theASLPageable.updatedPageAttributeSet
				(theUpdatedAttributeSet);
			theFirstPageIndex =
				theASLPageable.getFirstPageIndex
					(theSelectedPagePrintable);
			theLastPageIndex =
				theASLPageable.getLastPageIndex
					(theSelectedPagePrintable);

			// Tell the pane to try to restore the current page index
			// + The intent here is to keep the preview at
			//   as close to the current one as possible
			if (theSelectedPageIndex > theLastPageIndex)
			{
				// The selected index is clamped into the Printable's new page range; for example,
				// with a range of 3 to 6, index 8 becomes 6 and index 1 becomes 3.
				theSelectedPageIndex = theLastPageIndex;
			}
			else if (theSelectedPageIndex < theFirstPageIndex)
			{
				theSelectedPageIndex = theFirstPageIndex;
			}
			((PreviewPageableControlPanel) getViewControlPanel()).navigateToPage
				(theSelectedPageIndex);

		} // end if preview for AttributeSetListPageable

		// Carry out the appropriate print setup tasks
		super.handlePageSetupActionButtonPress
			(thePageSetupDialog);

	} // end of handlePageSetupActionButtonPress
		//(AbstractPrintDialog)


	/**
	 *  Performs preview pane customization: applies the shared
	 *  control state and adds a toolbar panel supporting the
	 *  requested page setup and printing operations.
	 *
	 *  @param  theLocale                   the {@code Locale}
	 *  @param  theControlPanel             the control/toolbar pane to be customized
	 *  @param  isPageSetupIncluded         whether to include a {@code Page Setup}
	 *                                      button
	 *  @param  isPrintIncluded             whether to include a {@code Print}
	 *                                      button
	 */

	private void customizeDisplay
		(Locale theLocale, 
		 AbstractViewControlPanel theControlPanel,
		 boolean isPageSetupIncluded, boolean isPrintIncluded)
	{
		// The cast holds because the constructor always supplies a PreviewPageableControlPanel.
		PreviewPageableControlPanel thePreviewControlPanel = null;
		JPanel theToolBarPanel = null;

		// Wrap out the "nicities" of the panel
		thePreviewControlPanel = (PreviewPageableControlPanel) theControlPanel;
		// + This gets the panel to respect the default zoom factor
		thePreviewControlPanel.setControlState(PREVIEW_CONTROL_STATE);

		// + Get all the _VIEWING_ operations that this frame offers
		theToolBarPanel = createToolBarOperationsPanel
			(theLocale, new RowLayout(2, 2),
			 isPageSetupIncluded, isPrintIncluded);

		// Add the operations to the toolbar
		thePreviewControlPanel.addToolBarComponent
			(theToolBarPanel, true, true);

		// Get some navigation operations on the toolbar
		addToolBarPopupMenu(theToolBarPanel);

	} // end of customizeDisplay(Locale,
	  //                         AbstractViewControlPanel,
	  //                         boolean, boolean)

} // end of PreviewPageableFrame class
