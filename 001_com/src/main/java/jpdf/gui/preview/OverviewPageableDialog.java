package jpdf.gui.preview;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.print.Pageable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JPanel;

import jpdf.ability.Unscalable;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.pageable.AttributeSetListPageable;

/**
 * The dialog used to display multiple pages in an overview-type display.
 * 
 */
public class OverviewPageableDialog extends AbstractPageableViewDialog {

	/**
	 * The state information related to other overview displays (e.g. this saves
	 * if the number of fixed columns is set).
	 */
	private static final AbstractOverviewControlPanel.ControlState OVERVIEW_CONTROL_STATE = new AbstractOverviewControlPanel.ControlState();

	/**
	 * Creates an overview-type preview dialog for the specified
	 * <code>Pageable</code>. The <code>title</code> is computed from the
	 * <code>Pageable</code>.
	 * 
	 * @param theOwner
	 *            the <code>Frame</code> from which the dialog is displayed.
	 * @param theLocale
	 *            the Locale used for the dialog components.
	 * @param thePageable
	 *            source to preview.
	 * @param theSelectedPrintService
	 *            default print service displayed on this dialog, affects the
	 *            choices available for DocFlavor and attribute set objects;
	 *            depends upon the DocFlavor chosen.
	 * @param theDocFlavor
	 *            the DocFlavor of the material to be printed that this dialog
	 *            is based upon at construction time; may be changed later based
	 *            on user choices in the print dialog.
	 * @param theMultiPageZoomFactor
	 *            the factor used for scaling when we fit to screen for multiple
	 *            pages or less than zero to use dynamic computation based on
	 *            screen and page sizes.
	 * @param theSinglePageZoomFactor
	 *            the factor user for single pages, this is used if we have less
	 *            than zero for the multi-page factor or if we have zoomed to
	 *            one page.
	 */
	public OverviewPageableDialog(Frame theOwner, Locale theLocale,
			Pageable thePageable, PrintService theSelectedPrintService,
			DocFlavor theDocFlavor, float theMultiPageZoomFactor,
			float theSinglePageZoomFactor) {
		this(theOwner, ViewWindowAdministrator.computeOverviewWindowTitle(thePageable), theLocale, thePageable,
			 theSelectedPrintService, theDocFlavor, theMultiPageZoomFactor,
			 theSinglePageZoomFactor, true, true);
	}

	/**
	 * Creates a preview dialog for the specified <code>Pageable</code>. The
	 * <code>title</code> is provided but not locale-sensitive.
	 * 
	 * @param theOwner
	 *            the <code>Frame</code> from which the dialog is displayed.
	 * @param theTitle
	 *            the dialog's title.
	 * @param theLocale
	 *            the Locale used for the dialog components.
	 * @param thePageable
	 *            source to preview.
	 * @param theSelectedPrintService
	 *            default print service displayed on this dialog, affects the
	 *            choices available for DocFlavor and attribute set objects;
	 *            depends upon the DocFlavor chosen.
	 * @param theDocFlavor
	 *            the DocFlavor of the material to be printed that this dialog
	 *            is based upon at construction time; may be changed later based
	 *            on user choices in the print dialog.
	 * @param theMultiPageZoomFactor
	 *            the factor used for scaling when we fit to screen for multiple
	 *            pages or less than zero to use dynamic computation based on
	 *            screen and page sizes.
	 * @param theSinglePageZoomFactor
	 *            the factor user for single pages, this is used if we have less
	 *            than zero for the multi-page factor or if we have zoomed to
	 *            one page.
	 * @param isPageSetupIncluded
	 *            whether or not to include the page setup button in the panel.
	 * @param isPrintIncluded
	 *            whether or not to include the print button in the panel.
	 */
	public OverviewPageableDialog(Frame theOwner, String theTitle,
			Locale theLocale, Pageable thePageable,
			PrintService theSelectedPrintService, DocFlavor theDocFlavor,
			float theMultiPageZoomFactor, float theSinglePageZoomFactor,
			boolean isPageSetupIncluded, boolean isPrintIncluded) {
		super(theOwner, theTitle, theLocale, thePageable, theSelectedPrintService,
				ViewWindowAdministrator.createOverviewPageableControlPanel(theLocale, thePageable,
							  theMultiPageZoomFactor,
							  theSinglePageZoomFactor), theDocFlavor);
		customizeDisplay(theLocale, getViewControlPanel(), isPageSetupIncluded,
				isPrintIncluded);
	}

	/**
	 * Gets the index of the selected page (or the first index for the current
	 * two page pair).
	 * 
	 * @return a zero-based index indicating the selected page.
	 */
	public int getSelectedPageIndex() {
		OverviewPageableControlPanel theControlPanel = null;
		theControlPanel = (OverviewPageableControlPanel) getViewControlPanel();
		return theControlPanel.getSelectedPageIndex();
	}

	/**
	 * Sets the number of columns used for fixed column display.
	 * 
	 * @param theFixedColCount
	 *            number of columns.
	 */
	public static void setFixedColumnCount(int theFixedColCount) {
		OVERVIEW_CONTROL_STATE.fixedColumnCount = theFixedColCount;
	}

	/**
	 * Configures and displays the dialog.
	 */
	public void show() {
		// The control state is saved only after super.show returns.
		super.show();
		((OverviewPageableControlPanel) getViewControlPanel())
				.storeControlState(OVERVIEW_CONTROL_STATE);
	}

	/**
	 * Handles the data associated with the selection of the <code>Apply</code>
	 * button within the page setup dialog. This differs from the parent class
	 * handling in that an <code>AttributeSetListPageable</code> gets the
	 * updated attribute set and the overview display is refreshed.
	 * 
	 * @param thePageSetupDialog
	 *            the page setup dialog with latest choices.
	 */
	protected void handlePageSetupActionButtonPress(
			AbstractPrintDialog thePageSetupDialog) {
		Pageable thePageable = null;
		PrintRequestAttributeSet theUpdatedAttributeSet = null;
		thePageable = getPageable();
		// Only an AttributeSetListPageable takes the held attribute set as its page settings
		// before the display refreshes.
		if (thePageable instanceof AttributeSetListPageable) {
			theUpdatedAttributeSet = INFO_HOLDER.getAttributeSet();
			((AttributeSetListPageable) thePageable)
					.updatedPageAttributeSet(theUpdatedAttributeSet);
			((OverviewPageableControlPanel) getViewControlPanel())
					.updateDisplay();
		}
		// The parent then runs, refreshing the display again and recording the dialog's print
		// service.
		super.handlePageSetupActionButtonPress(thePageSetupDialog);
	}

	/**
	 * Gets whether this preview dialog is an overview-type dialog (i.e. it shows
	 * multiple pages in a single page preview).
	 * 
	 * @return whether this dialog previews multiple pages at once, always
	 *         <code>true</code>.
	 */
	protected boolean isOverviewDialog() {
		return true;
	}

	/**
	 * Prepares the page setup dialog for the preview. This involves starting
	 * with the parent's preparation of the page setup dialog, then providing
	 * the special consideration needed for the overview display. For example,
	 * if the previewed Pageable is not scalable then the scaling controls are
	 * hidden.
	 * 
	 * @return A setup print dialog associated with the current preview with an
	 *         action listener for the apply button.
	 */
	protected AbstractPrintDialog preparePageSetupDialog() {
		AbstractPrintDialog thePageSetupDialog = null;
		OverviewPageableControlPanel theControlPanel = null;
		Pageable theOverviewPageable = null;
		theOverviewPageable = getPageable();
		// The parent builds the dialog and adds Apply first; the overview-specific changes are
		// made on that dialog.
		thePageSetupDialog = super.preparePageSetupDialog();
		if (theOverviewPageable instanceof Unscalable) {
			thePageSetupDialog.setScaleControlsVisible(false);
		}
		if (theOverviewPageable instanceof AttributeSetListPageable) {
			theControlPanel = (OverviewPageableControlPanel) getViewControlPanel();
			// Apply All is offered only when the Pageable holds a list of attribute sets.
			ViewWindowAdministrator.addApplyAllButton(thePageSetupDialog, theControlPanel,
					(AttributeSetListPageable) theOverviewPageable);
		}
		return thePageSetupDialog;
	}

	/**
	 * Customizes the display by applying the shared overview control state and
	 * adding the toolbar operations and their popup menu.
	 * 
	 * @param theLocale
	 *            the locale to use for this panel (<code>null</code> means no
	 *            locale-sensitive name).
	 * @param theControlPanel
	 *            the top-level panel holding the display and other controls.
	 * @param isPageSetupIncluded
	 *            whether or not to include the page setup button in the panel.
	 * @param isPrintIncluded
	 *            whether or not to include the print button in the panel.
	 */
	private void customizeDisplay(Locale theLocale,
			AbstractViewControlPanel theControlPanel,
			boolean isPageSetupIncluded, boolean isPrintIncluded) {
		OverviewPageableControlPanel theOverviewControlPanel = null;
		JPanel theToolBarPanel = null;
		theOverviewControlPanel = (OverviewPageableControlPanel) theControlPanel;
		// The shared static state is applied before the toolbar is built, so settings carry across
		// overview dialogs.
		theOverviewControlPanel.setControlState(OVERVIEW_CONTROL_STATE);
		theToolBarPanel = createToolBarOperationsPanel(theLocale,
				new GridLayout(0, 2, 2, 2), isPageSetupIncluded,
				isPrintIncluded);
		theOverviewControlPanel
				.addToolBarComponent(theToolBarPanel, true, true);
		addToolBarPopupMenu(theToolBarPanel);
	}

}
