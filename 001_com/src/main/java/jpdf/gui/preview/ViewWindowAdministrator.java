package jpdf.gui.preview;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import jpdf.ability.AttributeSetUpdateObserver;
import jpdf.ability.Titled;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.UpdatableDisplay;
import jpdf.gui.controller.PageOrientationPanel;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.help.PrintableHelpButton;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.pageable.AttributeSetListPageable;

import priritec.gui.ability.WaitCursorable;
import priritec.gui.component.popupmenu.PopupMenuMouseListener;
import priritec.gui.component.toolbar.AbstractBasicToolBarButton;
import priritec.gui.utility.UIUtility;
import priritec.gui.utility.WindowUtility;

/**
 *  Administrates the operations applicable for {@link ViewWindow} objects,
 *  including creating the tool bar buttons and control panels for the view windows.
 *
 * @see ViewWindow
 */
public class ViewWindowAdministrator
{
	// NESTED INNER CLASSES


	private static class ToolBarButtonMenuItem extends JMenuItem
	{
		/**
		 * Menu item that copies a tool bar button's tool tip and icon and triggers the button's
		 * action.
		 */
		private ToolBarButtonMenuItem(AbstractBasicToolBarButton theButton)
		{
			super(theButton.getToolTipText(), theButton.getIcon());
			this.addActionListener(theButton);
		}
	}


	private static class CloseButton extends AbstractBasicToolBarButton
	{

		private ViewWindow  VIEW_WINDOW;

		protected CloseButton(ViewWindow theViewWindow)
		{
			super("remove.gif", "Close");
			VIEW_WINDOW = theViewWindow;
		}


		/**
		 * The locale argument is not read here; the label comes from ResourceAdministrator's own
		 * localized strings. The same holds for the other locale constructors in this class.
		 */
		protected CloseButton(ViewWindow theViewWindow, Locale theLocale)
		{
			super("remove.gif", ResourceAdministrator.getLocalizedString("close"));
			VIEW_WINDOW = theViewWindow;
		}


		public void actionPerformed(ActionEvent theEvent)
		{
			VIEW_WINDOW.dispose();
		}
	}





	private static class MaximizeButton extends AbstractBasicToolBarButton
	{
		private ViewWindow  VIEW_WINDOW;


		protected MaximizeButton(ViewWindow theViewWindow)
		{
			super("windowSizeUp.gif", "Maximize");
			VIEW_WINDOW = theViewWindow;
		}


		protected MaximizeButton(ViewWindow theViewWindow, Locale theLocale)
		{
			super("windowSizeUp.gif", ResourceAdministrator.getLocalizedString("maximize"));
			VIEW_WINDOW = theViewWindow;
		}


		public void actionPerformed(ActionEvent theEvent)
		{
			VIEW_WINDOW.maximize();
		}
	}





	private static class SizeToFitButton extends AbstractBasicToolBarButton
	{
		private ViewWindow  VIEW_WINDOW;


		protected SizeToFitButton(ViewWindow theViewWindow)
		{
			super("windowSizeDown.gif", "Size To Fit");
			VIEW_WINDOW = theViewWindow;
		}


		protected SizeToFitButton(ViewWindow theViewWindow, Locale theLocale)
		{
			super("windowSizeDown.gif", ResourceAdministrator.getLocalizedString("sizeToFit"));
			VIEW_WINDOW = theViewWindow;
		}


		public void actionPerformed(ActionEvent theEvent)
		{
			VIEW_WINDOW.sizeToFit();
		}
	}





	private static class PageSetupButton extends AbstractBasicToolBarButton
	{
		private ViewWindow  VIEW_WINDOW;


		protected PageSetupButton(ViewWindow theViewWindow)
		{
			super("pageSetup.gif", "Page Setup...");
			VIEW_WINDOW = theViewWindow;
		}


		protected PageSetupButton(ViewWindow theViewWindow, Locale theLocale)
		{
			super("pageSetup.gif", (ResourceAdministrator.getLocalizedString("pageSetup") + "..."));
			VIEW_WINDOW = theViewWindow;
		}


		public void actionPerformed(ActionEvent theEvent)
		{
			VIEW_WINDOW.displayPageSetupDialog();
		}
	}





	private static class PrintButton extends AbstractBasicToolBarButton
	{
		/** The view window associated with this button. */
		private ViewWindow  VIEW_WINDOW;


		protected PrintButton(ViewWindow theViewWindow, String theToolTipText)
		{
			super("print.gif", theToolTipText);
			VIEW_WINDOW = theViewWindow;
		}


		@Override
		public void actionPerformed(ActionEvent theEvent)
		{
			VIEW_WINDOW.performPrintAction();
		}
	}





	/**
	 *  Panel containing orientation radio button options.
	 *
	 * @see PageOrientationPanel
	 *
	 */
	protected static class OrientationSelectionPanel extends JPanel implements UpdatableDisplay
	{
		/** The view window associated with this panel. */
		private ViewWindow  VIEW_WINDOW;


		protected OrientationSelectionPanel(ViewWindow theViewWindow, Locale theLocale,
			boolean isRowLayout)
		{
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			VIEW_WINDOW = theViewWindow;
			initializeContents(theLocale, isRowLayout);
		}


		/** Refreshes the view display and informs the observer of the attribute set. */
		public void updateDisplay()
		{
			PrintInfoHolder                theInfoHolder = VIEW_WINDOW.getPrintInfoHolder();
			PrintRequestAttributeSet       theAttributeSet = theInfoHolder.getAttributeSet();
			// The wait cursor is set only for view windows that support it, and it is restored the
			// same way after the refresh and the observer call. If either of those throws, the
			// wait cursor stays on.
			boolean isWaitCursorable = VIEW_WINDOW instanceof WaitCursorable;

			if (isWaitCursorable)
			{
				((WaitCursorable)VIEW_WINDOW).setWaitCursor();
			}

			VIEW_WINDOW.getViewControlPanel().updateDisplay();

			// Inform the observer of the modified attribute set.
			informAttributeUpdateUpdateObsever(theAttributeSet, VIEW_WINDOW);

			if (isWaitCursorable)
			{
				((WaitCursorable)VIEW_WINDOW).setDefaultCursor();
			}
		}


		/**
		 *  Updates the orientation selection value to match the attribute set value.
		 */
		protected void updateSelection()
		{
			PrintInfoHolder                theInfoHolder = VIEW_WINDOW.getPrintInfoHolder();
			PrintRequestAttributeSet       theAttributeSet = theInfoHolder.getAttributeSet();

			PageOrientationPanel  thePageOrientationPanel = null;
			boolean               isReverseOrientation = false;

			// This assumes the orientation panel is this panel's first child, as added in
			// initializeContents; adding any component ahead of it would break the cast.
			thePageOrientationPanel = (PageOrientationPanel)getComponent(0);
			isReverseOrientation = PageOrientationPanel.isReverse(theAttributeSet);
			// The static reverse-for-landscape setting is shared by all orientation panels, so it
			// is set from this window's attribute set before the radio button is chosen; otherwise
			// a landscape value could map to the wrong button.
			PageOrientationPanel.setToUseReverseForLandscape(isReverseOrientation);
			thePageOrientationPanel.selectRadioButton(theAttributeSet);
		}


		private void initializeContents(Locale theLocale, boolean isRowLayout)
		{
			final boolean  REVERSE_INCLUDED = false;
			final boolean  BORDER_TITLE_INCLUDED = false;
			final int      ICON_WIDTH = 20;

			PrintInfoHolder                theInfoHolder = VIEW_WINDOW.getPrintInfoHolder();
			PrintRequestAttributeSet       theAttributeSet = theInfoHolder.getAttributeSet();
			PageOrientationPanel    thePageOrientationPanel = null;
			LayoutManager           theLayout = null;
			boolean                 isReverseOrientation = PageOrientationPanel.isReverse(theAttributeSet);

		 	// A null layout is passed when a row layout is not requested, leaving the
		 	// PageOrientationPanel to use its own default.
		 	if (isRowLayout)
		 	{
		 		theLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);
		 	}

			thePageOrientationPanel = new PageOrientationPanel(theLocale, "Orientation",
				REVERSE_INCLUDED, ICON_WIDTH, BORDER_TITLE_INCLUDED, theLayout);
			this.add(thePageOrientationPanel);

			// The reverse setting must be in place before initializePrintOptions, which reads the
			// attribute set to pick the initial selection.
			PageOrientationPanel.setToUseReverseForLandscape(isReverseOrientation);
			thePageOrientationPanel.initializePrintOptions(theInfoHolder);
		}

	}




	// CONSTANTS
	/** The minimum width of preview windows. */
	private static final int  MINIMUM_WIDTH = 400;
	/** The minimum height of preview windows. */
	private static final int  MINIMUM_HEIGHT = 300;
	/** The space kept free between the preview window and the screen edges. */
	private static final int  MARGIN_SPACE = 80;



	/** The observer tracking changes made to print attribute sets via a printing interface. */
	private static AttributeSetUpdateObserver  attributeSetUpdateObserver = null;
	/** Flag indicating whether a help button is to be added to the view windows. */
	private static boolean  toDisplayHelpButton = false;




	// CREATION METHODS
	/**
	 *  Creates the close button for the Preview Window.
	 *
	 * @param theWindow the window displaying the preview. 
	 * @return the close button.
	 */
	public static AbstractBasicToolBarButton createCloseButton(ViewWindow theWindow)
	{
		return (new CloseButton(theWindow));
	}


	/**
	 *  Creates the close button for the Preview Window.
	 *
	 * @param theWindow the window displaying the preview. 
	 * @param theLocale the locale for localizing text.
	 * @return the close button.
	 */
	public static AbstractBasicToolBarButton createCloseButton(ViewWindow theWindow, Locale theLocale)
	{
		return (new CloseButton(theWindow, theLocale));
	}


	/**
	 *  Creates the maximize button for the Preview Window.
	 *
	 * @param theWindow the window displaying the preview. 
	 * @return the maximize button.
	 */
	public static AbstractBasicToolBarButton createMaximizeButton(ViewWindow theWindow)
	{
		return (new MaximizeButton(theWindow));
	}


	/**
	 *  Creates the maximize button for the Preview Window.
	 *
	 * @param theWindow the window displaying the preview. 
	 * @param theLocale the locale for localizing text.
	 * @return the maximize button.
	 */
	public static AbstractBasicToolBarButton createMaximizeButton(ViewWindow theWindow, Locale theLocale)
	{
		return (new MaximizeButton(theWindow, theLocale));
	}


	/**
	 *  Creates the "Page Setup" button for the Preview Window.
	 *
	 * @param theWindow the window displaying the preview. 
	 * @return the "Page Setup" button.
	 */
	public static AbstractBasicToolBarButton createPageSetupButton(ViewWindow theWindow)
	{
		return (new PageSetupButton(theWindow));
	}


	/**
	 *  Creates the "Page Setup" button for the Preview Window.
	 *
	 * @param theWindow the window displaying the preview. 
	 * @param theLocale the locale for localizing text.
	 * @return the "Page Setup" button.
	 */
	public static AbstractBasicToolBarButton createPageSetupButton(ViewWindow theWindow, Locale theLocale)
	{
		return (new PageSetupButton(theWindow, theLocale));
	}


	/**
	 *  Creates the "Print" button for the print preview.
	 *
	 * @param theWindow the window displaying the preview.
	 * @param theToolTipText the text for the button tool tip.
	 * @return the "Print" button.
	 */
	public static AbstractBasicToolBarButton createPrintButton(ViewWindow theWindow, String theToolTipText)
	{
		return (new PrintButton(theWindow, theToolTipText));
	}


	/**
	 *  Creates the size to fit button for the Preview Window.
	 *
	 * @param theWindow the window displaying the preview. 
	 * @return the size to fit button.
	 */
	public static AbstractBasicToolBarButton createSizeToFitButton(ViewWindow theWindow)
	{
		return (new SizeToFitButton(theWindow));
	}


	/**
	 *  Creates the size to fit button for the Preview Window.
	 *
	 * @param theWindow the window displaying the preview. 
	 * @param theLocale the locale for localizing text.
	 * @return the size to fit button.
	 */
	public static AbstractBasicToolBarButton createSizeToFitButton(ViewWindow theWindow, Locale theLocale)
	{
		return (new SizeToFitButton(theWindow, theLocale));
	}


	// GET METHODS
	/**
	 *  Gets the print attribute set update observer.
	 *
	 * @return the update observer.
	 */
	public static AttributeSetUpdateObserver getAttributeSetUpdateObserver()
	{
		return attributeSetUpdateObserver;
	}


	/**
	 *  Gets the flag indicating whether a help button is to be added to the view windows.
	 *
	 * @return <CODE>true</CODE>, if the help button is to be displayed.
	 */
	public static boolean isToDisplayHelpButton()
	{
		return toDisplayHelpButton;
	}




	// SET METHODS
	/**
	 *  Sets the print attribute set update observer.
	 *
	 * @param theObserver the update observer.
	 */
	public static void setAttributeSetUpdateObserver(AttributeSetUpdateObserver theObserver)
	{
		attributeSetUpdateObserver = theObserver;
	}


	/**
	 *  Sets the flag indicating whether a help button is to be added to the view windows.
	 *
	 * @param isToDisplay <CODE>true</CODE>, if the help button is to be displayed.
	 */
	public static void setToDisplayHelpButton(boolean isToDisplay)
	{
		toDisplayHelpButton = isToDisplay;
	}


	// OTHER METHODS
	/**
	 *  Adds a button to the PageSetupDialog for applying the print attributes settings to the
	 *  remaining pages of the pageable.
	 *
	 * @param CONTROL_PANEL the overview control panel.
	 * @param PAGE_SETUP_DIALOG the page setup dialog.
	 * @param OVERVIEW_PAGEABLE the pageable.
	 */
	static void addApplyAllButton(final AbstractPrintDialog PAGE_SETUP_DIALOG,
		final OverviewPageableControlPanel CONTROL_PANEL, final AttributeSetListPageable OVERVIEW_PAGEABLE)
	{
		final int                  APPLY_ALL_BUTTON_MNEMONIC = 6;
		ActionListener  theApplyAllActionListener = null;

		theApplyAllActionListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent theEvent)
				{
					PrintRequestAttributeSet  theUpdatedAttributeSet = null;
					PrintRequestAttributeSet  thePageableAttributeSet = null;
					int          thePageCount = 0;


					// The dialog inputs must be applied before the set is read; otherwise the
					// attribute set would still hold the values from before the user's last edits.
					PAGE_SETUP_DIALOG.applyInputsToAttributeSet();
					theUpdatedAttributeSet = PAGE_SETUP_DIALOG.getPrintRequestAttributeSet();
					// Update all the pages of the pageable.
					thePageCount = OVERVIEW_PAGEABLE.getNumberOfPages();

					// The page count is read again after each step, because updating a page's
					// attribute set can change how many pages the pageable reports. The loop ends
					// as soon as the index reaches the current count, so pages added or removed
					// along the way are followed rather than indexed against a stale total.
					for (int thePageIndex = 0; thePageIndex < thePageCount;
								thePageIndex++, thePageCount = OVERVIEW_PAGEABLE.getNumberOfPages())
					{
						thePageableAttributeSet = OVERVIEW_PAGEABLE.getPageAttributeSet(thePageIndex);
						// The dialog's attributes are merged over each page's own set with addAll,
						// so a category the dialog sets replaces the page's value while categories
						// the dialog leaves out keep the page's value. The merged set is then
						// passed back so the pageable records the change for that page.
						thePageableAttributeSet.addAll(theUpdatedAttributeSet);
						OVERVIEW_PAGEABLE.updatedPageAttributeSet(thePageableAttributeSet);

					}	// Finish adding print attributes to pages.

					CONTROL_PANEL.updateDisplay();
				}
			};
			// The " *" suffix sets this button's label apart from the dialog's plain apply button,
			// since it applies the settings to every page.
			PAGE_SETUP_DIALOG.addButton((ResourceAdministrator.getLocalizedString("apply") + " *"), theApplyAllActionListener,
					APPLY_ALL_BUTTON_MNEMONIC);

	}


	/**
	 *  Adds a help button to a view window.
	 *
	 * @param theWindow the window to which the help button is added.
	 * @param theLocale the locale for localizing text.
	 * @param isToAddToolBarSeparator whether to add a tool bar separator prior to the help button.
	 */
	static void addHelpButton(ViewWindow theWindow, Locale theLocale, boolean isToAddToolBarSeparator)
	{
		PrintableHelpButton  theButton = null;
		String               theHelpTitle = null;

		if (theLocale == null)
		{
			// Without a locale the help title stays in fixed English text; with a locale, the
			// suffix comes from the resource strings.
			theHelpTitle = theWindow.getTitle() + " - Help Information";
		}
		else
		{
			theHelpTitle = theWindow.getTitle() + " - " +
					ResourceAdministrator.getLocalizedString("help");
		}

		theButton = PrintableHelpButton.createHelpButton(theWindow.getClass(), null, theLocale, theHelpTitle,
			false);

		theWindow.getViewControlPanel().addToolBarComponent(theButton, isToAddToolBarSeparator, false);
	}


	/**
	 *  Adds the tool bar management popup menu to the tool bar.
	 *
	 * @param theViewControlPanel the panel displaying the view toolbar.
	 * @param theToolBarPanel the tool bar panel.
	 */
	static void addToolBarPopupMenu(AbstractViewControlPanel theViewControlPanel, JPanel theToolBarPanel)
	{
		AbstractPageImageDisplayPanel  theDisplayPanel = null;
		AbstractBasicToolBarButton       theToolBarButton = null;
		JPopupMenu     thePopupMenu = new JPopupMenu();
		Component[]    theToolBarComponentList = theToolBarPanel.getComponents();
		boolean isToAddPopupMenu = false;

		// Gather a list of the basic buttons.
		for (int ii = 0; ii < theToolBarComponentList.length; ii++)
		{
			// Only the basic tool bar buttons are mirrored in the popup menu. Separators, help
			// buttons and other components are skipped, and if no basic button is found the
			// display panel gets no popup at all.
			if (theToolBarComponentList[ii] instanceof AbstractBasicToolBarButton)
			{
				theToolBarButton = (AbstractBasicToolBarButton)theToolBarComponentList[ii];
				// Each menu item forwards its action to the button's own listener, so choosing it
				// does the same thing as clicking the button.
				thePopupMenu.add(new ToolBarButtonMenuItem(theToolBarButton));
				isToAddPopupMenu = true;
			}
		}	// Finished looping through buttons.


		if (isToAddPopupMenu)
		{
			theDisplayPanel = theViewControlPanel.getPageImageDisplayPanel();
			PopupMenuMouseListener.addToComponent(theDisplayPanel, thePopupMenu);
		}
	}


	static String computeDefaultPrintButtonToolTip(Locale theLocale,
		boolean isPrintDialogDisplayed, PrintService theSelectedPrintService)
	{
		String  theToolTip = null;

		if (theLocale == null)
		{
			if (isPrintDialogDisplayed)
			{
				theToolTip = "Print...";
			}
			else
			{
				// Give an indication that the user won't see a print dialog.
				theToolTip = "Print (" + theSelectedPrintService.getName() + ")";
			}
		}
		else	// With localization selected.
		{
			if (isPrintDialogDisplayed)
			{
				theToolTip = ResourceAdministrator.getLocalizedString("print") + "...";
			}
			else
			{
				theToolTip = ResourceAdministrator.getLocalizedString("print") +
						" (" + theSelectedPrintService.getName() + ")";
			}
		}
		return theToolTip;
	}


	/**
	 *  Generates a title for the window displaying the generative pageable material.
	 *
	 * @param thePageable the generative pageable material.
	 * @return the window title.
	 */
	static String computeOverviewWindowTitle(Pageable thePageable)
	{
		return computeWindowTitle(ResourceAdministrator.getLocalizedString("printOverview"),
				thePageable);
	}


	/**
	 *  Generates a title for the window displaying the generative printable material.
	 *
	 * @param thePrintable the generative printable material.
	 * @return the window title.
	 */
	static String computeOverviewWindowTitle(Printable thePrintable)
	{
		return computeWindowTitle(ResourceAdministrator.getLocalizedString("printOverview"),
				thePrintable);
	}


	/**
	 *  Generates a title for the preview window displaying the printable material.
	 *
	 * @param thePageable the printable material.
	 * @return the window title.
	 */
	static String computePreviewWindowTitle(Pageable thePageable)
	{
		return computeWindowTitle(ResourceAdministrator.getLocalizedString("printPreview"),
				thePageable);
	}


	/**
	 *  Generates a title for the preview window displaying the printable material.
	 *
	 * @param thePrintable the printable material.
	 * @return the window title.
	 */
	static String computePreviewWindowTitle(Printable thePrintable)
	{
		return computeWindowTitle(ResourceAdministrator.getLocalizedString("printPreview"),
				thePrintable);
	}


	/**
	 *  Creates the print information holder for an overview or preview window.
	 *
	 * @param theAttributeSet a pre-defined print attribute set.
	 * @param theSelectedPrintService print service.
	 * @param theDocFlavor print document flavor.
	 * @return the print information holder.
	 */
	static PrintInfoHolder createInfoHolder(PrintRequestAttributeSet theAttributeSet,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor)
	{
		// A null service falls back to the default print service and a null attribute set to a new
		// empty set, so the holder never receives either as null from here.
		if (theSelectedPrintService == null)
		{
			theSelectedPrintService = PrintManager.getDefaultPrintService();
		}

		if (theAttributeSet == null)
		{
			theAttributeSet = new HashPrintRequestAttributeSet();
		}

		return new PrintInfoHolder(theAttributeSet, theDocFlavor, null, theSelectedPrintService);
	}


	/**
	 *  Creates the overview control panel for controlling a pageable object.
	 *
	 * @param theLocale the locale for localizing text.
	 * @param thePageable the pageable object.
	 * @param theMultiPageZoomFactor the zoom factor for displaying multiple pages.
	 * @param theSinglePageZoomFactor the zoom factor for displaying single pages.
	 * @return the view control panel.
	 */
	static OverviewPageableControlPanel createOverviewPageableControlPanel(Locale theLocale,
		Pageable thePageable, float theMultiPageZoomFactor, float theSinglePageZoomFactor)
	{
		OverviewPageableControlPanel  theControlPanel = null;

		if (theLocale == null)
		{
			theControlPanel = new OverviewPageableControlPanel(thePageable, theMultiPageZoomFactor,
					theSinglePageZoomFactor);
		}
		else	// With localization selected.
		{
			theControlPanel = new OverviewPageableControlPanel(theLocale, thePageable,
					theMultiPageZoomFactor, theSinglePageZoomFactor);
		}
		return theControlPanel;
	}


	/**
	 *  Creates the overview control panel for controlling a printable object.
	 *
	 * @param theLocale the locale for localizing text.
	 * @param theMultiPageZoomFactor the zoom factor for displaying multiple pages.
	 * @param theSinglePageZoomFactor the zoom factor for displaying single pages.
	 * @return the view control panel.
	 */
	static OverviewPrintableControlPanel createOverviewPrintableControlPanel(Locale theLocale,
		float theMultiPageZoomFactor, float theSinglePageZoomFactor)
	{
		OverviewPrintableControlPanel  theOverviewControlPanel = null;

		if (theLocale == null)
		{
			theOverviewControlPanel = new OverviewPrintableControlPanel("Overview",
					theMultiPageZoomFactor, theSinglePageZoomFactor);
		}
		else
		{
			theOverviewControlPanel = new OverviewPrintableControlPanel(theLocale,
					theMultiPageZoomFactor, theSinglePageZoomFactor);
		}
		return theOverviewControlPanel;
	}
	/**
	 *  Creates the preview control panel for controlling a pageable object.
	 *
	 * @param theLocale the locale for localizing text.
	 * @param thePageable the pageable object.
	 * @return the view control panel.
	 */
	static PreviewPageableControlPanel createPreviewPageableControlPanel(Locale theLocale,
		Pageable thePageable)
	{
		PreviewPageableControlPanel  thePreviewControlPanel = null;

		if (theLocale == null)
		{
			thePreviewControlPanel = new PreviewPageableControlPanel(thePageable);
		}
		else	// With localization selected.
		{
			thePreviewControlPanel = new PreviewPageableControlPanel(theLocale, thePageable);
		}
		return thePreviewControlPanel;
	}


	/**
	 *  Creates the preview control panel for controlling a printable object.
	 *
	 * @param theLocale the locale for localizing text.
	 * @return the view control panel.
	 */
	static PreviewPrintableControlPanel createPreviewPrintableControlPanel(Locale theLocale)
	{
		PreviewPrintableControlPanel  thePreviewControlPanel = null;

		if (theLocale == null)
		{
			thePreviewControlPanel = new PreviewPrintableControlPanel(true);
		}
		else
		{
			thePreviewControlPanel = new PreviewPrintableControlPanel(theLocale, true);
		}
		return thePreviewControlPanel;
	}


	/**
	 *  Resizes the window displaying the preview so that the window does not
	 *  have scroll bars (assuming the underlying view is set up to reformat
	 *  when the window size changes).
	 *
	 * @param thePreviewWindow the preview window to be resized.
	 * @param theViewControlPanel the control panel managing the page images.
	 */
	static void sizePreviewWindowToFit(Window thePreviewWindow,
		AbstractViewControlPanel theViewControlPanel)
	{
		AbstractPageImageDisplayPanel  thePreviewDisplayPanel = theViewControlPanel.getPageImageDisplayPanel();
		JScrollPane        theDisplayScrollPane = theViewControlPanel.getDisplayScrollPane();
		Dimension          theScreenSize = UIUtility.getScreenSize();
		Dimension          theFitSize = null;
		boolean            isMaxWidth = false;
		boolean            isMaxHeight = false;
		boolean            isToAdjust = false;
		boolean            isUsingFitZoomFactor = false;


		// Use a fitting zoom factor only when no preferred size has been set.
		isUsingFitZoomFactor = ! thePreviewDisplayPanel.isPreferredSizeSet();

		if (isUsingFitZoomFactor)
		{
			// Define the zoom factor that autoresizes to fit the container width.
			thePreviewDisplayPanel.setZoomFactorResize(thePreviewDisplayPanel.getZoomFactor(), true);
		}

		// Two packs in a row: the first settles the fit zoom factor against the container, the
		// second lays out again with the page images at that zoom, so the window size read next
		// reflects the final preferred size. A single pack may leave a size based on the previous
		// zoom.
		thePreviewWindow.pack();
		thePreviewWindow.pack();

		theFitSize = thePreviewWindow.getSize();

		// Don't adjust to something too small or too large.
		if (theFitSize.width < MINIMUM_WIDTH)
		{
			theFitSize.width = MINIMUM_WIDTH;
		}

		if (theFitSize.height < MINIMUM_HEIGHT)
		{
			theFitSize.height = MINIMUM_HEIGHT;
		}

		// The fit size width might be too large...
		if (theFitSize.width > (theScreenSize.width - MARGIN_SPACE))
		{
			theFitSize.width = theScreenSize.width - MARGIN_SPACE;
			isMaxWidth = true;
		}

		// The fit size height might be too large...
		if (theFitSize.height > (theScreenSize.height - MARGIN_SPACE))
		{
			theFitSize.height = theScreenSize.height - MARGIN_SPACE;
			isMaxHeight = true;
		}

		// Tracking of the container size is switched on only after pack and the size limits, so
		// the packed size is measured at the fixed fit zoom and the later setSize makes the panel
		// rescale to the final window width.
		if (isUsingFitZoomFactor)
		{
			// Now set it to adjust its size, if the viewport is resized.
			thePreviewDisplayPanel.configureToTrackContainerSize();
		}

		// Now that the adjustable zoom factor has been set, use the layout
		// sized based on a pack of the window.
		thePreviewWindow.setSize(theFitSize);

		// The location is computed after the final size is set, so the placement takes the resized
		// window into account.
		thePreviewWindow.setLocation(WindowUtility.computeNewWindowLocation(thePreviewWindow));

		// Refresh the display so that the scroll pane takes on the new size.
		UIUtility.refreshComponentDisplay(theViewControlPanel);
		thePreviewWindow.validate();

		// This correction runs only when the panel has its own preferred size. With the fit zoom
		// factor the view reformats to the new width, so scroll bars left over from the pack are
		// not a sign the window is too small.
		if (! isUsingFitZoomFactor)
		{
			// If the window is not at maximum, a horizontal scroll bar
			// may appear, if the real fit size was slightly too large.
			if (! isMaxWidth && theDisplayScrollPane.getHorizontalScrollBar().isVisible())
			{
				// The 25-pixel allowance is added only on an axis not already clamped to the
				// screen, so a window capped at screen width minus the margin is never pushed past
				// it. For example, a fit width of 600 with a visible horizontal bar becomes 625.
				theFitSize.width = theFitSize.width + 25;
				isToAdjust = true;
			}

			// See if a new adjustment needs to be made.
			if (! isMaxHeight && theDisplayScrollPane.getVerticalScrollBar().isVisible())
			{
				theFitSize.height = theFitSize.height + 25;
				isToAdjust = true;
			}

			if (isToAdjust)
			{
				thePreviewWindow.setSize(theFitSize);
				// Refresh the display so that the scroll pane takes on the new size.
				UIUtility.refreshComponentDisplay(theViewControlPanel);
				thePreviewWindow.validate();
			}
		}
	}


	/**
	 *  Writes an image for the contents of a page in a pageable.
	 *
	 * @param theViewControlPanel the pageable control panel supplying the material for the page.
	 * @param theFile the file to which the page image is written.
	 * @param thePageIndex the index of the page
	 * @param isJpeg whether to generate a JPEG (PNG otherwise).
	 * @return <CODE>true</CODE>, if the file is able to be written.
	 */
	static boolean writePageImageFile(AbstractPreviewControlPanel theViewControlPanel, File theFile,
		int thePageIndex, boolean isJpeg) throws IOException
	{
		BufferedImage theImage = null;
		String        theImageFormat = (isJpeg ? "jpg" : "png");
		boolean       isFileWritten = false;

		theImage = theViewControlPanel.createPageImage(thePageIndex);

		// A missing page image is reported as false rather than an exception. ImageIO.write also
		// returns false when no writer handles the format, and an IOException from writing reaches
		// the caller.
		if (theImage == null)
		{
			// No page image was generated.
			return false;
		}

		isFileWritten = ImageIO.write(theImage, theImageFormat, theFile);

		return isFileWritten;
	}


	// PRIVATE HELPER METHODS
	private static String computeWindowTitle(String WindowTitlePrefix, Object thePreviewMaterial)
	{
		// Material that is not Titled gives just the prefix, with no " - " suffix.
		String  theWindowTitle = WindowTitlePrefix;
		String  theMaterialTitle = null;

		if (thePreviewMaterial instanceof Titled)
		{
			theMaterialTitle = ((Titled)thePreviewMaterial).getTitle();

			// Material titles longer than 40 characters are cut to their first 39 characters plus
			// "...", so a 50-character title shows as 42 characters. A Titled object that returns
			// a null title would fail on length().
			if (theMaterialTitle.length() > 40)
			{
				theMaterialTitle = theMaterialTitle.substring(0, 39) + "...";
			}
			theWindowTitle += (" - " + theMaterialTitle);
		}
		return theWindowTitle;
	}



	private static void informAttributeUpdateUpdateObsever(AttributeSet theAttributeSet,
		Object theUpdater)
	{
		// The observer is optional; with none set the update is not reported anywhere.
		AttributeSetUpdateObserver  theObserver = getAttributeSetUpdateObserver();

		if (theObserver != null)
		{
			theObserver.updatedAttributeSet(theAttributeSet, theUpdater);
		}
	}
}
