package jpdf.gui.preview;

import java.awt.Frame;
import java.awt.print.Pageable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.factory.AbstractSetupPrintDialogFactory;
import jpdf.manage.PrintManager;
import jpdf.pageable.AttributeSetListPageable;

/**
 * The model page-able view dialog used to preview a document's pages.
 *
 */
public abstract class AbstractPageableViewDialog
            extends AbstractViewDialog {


    private final Pageable            PAGEABLE;


    /**
     * Creates a new instance of this class.
     *
     * @param theOwner the owner frame
     * @param theTitle the title for the dialog
     * @param theLocale the locale to use for internationalization
     * @param thePageable document pages
     * @param theSelectedPrintService an initial service; NULL when not yet selected
     * @param theControlPanel the view/control panel
     * @param theDocFlavor the doc flavor to use in formatting a print-density image
     */
    public AbstractPageableViewDialog(final Frame theOwner, final String theTitle, final Locale theLocale,
            final Pageable thePageable, final PrintService theSelectedPrintService,
            final AbstractViewControlPanel theControlPanel, final DocFlavor theDocFlavor) {
        // The superclass is passed null for its fifth argument, since pages come from the
        // pageable.
        super(theOwner, theTitle, theLocale, theControlPanel, null, theSelectedPrintService, theDocFlavor);
        PAGEABLE = thePageable;
        // Turned off so that child dialogs cannot page through this view.
        setNavigableFromChildDialog(false);
    } /* constructor */


    /**
     * Retrieves the "page set".
     *
     * @return the PAGEABLE
     */
    public Pageable getPageable() {
        return PAGEABLE;
    } /* method getPageable() */


    /**
     * Retrieves the integer index of the highlighted page.
     *
     * @return the 0-based index of the selected page.
     */
    public abstract int getSelectedPageIndex();


    /**
     * Uses the pageable's print attribute set, when it has one, before printing.
     *
     * @see AbstractViewDialog#performPrintAction()
     */
    @Override
    public void performPrintAction() {
        PrintRequestAttributeSet      theAttributeSet = null;
        final Pageable                thePageable     = getPageable();
        if (thePageable instanceof AttributeSetListPageable) {
            theAttributeSet = ((AttributeSetListPageable)thePageable).getPrintAttributeSet();
            // The attribute set is placed in INFO_HOLDER before the inherited print action reads
            // it; a pageable of another type leaves INFO_HOLDER as it was.
            INFO_HOLDER.setAttributeSet(theAttributeSet);
        }
        super.performPrintAction();
    } /* method performPrintAction() */


    /**
     * Sets the dialog's factory
     * and configures the dialog to suit the type of material being displayed.
     * <p>
     * <b>Note:</b>
     * <em>The page layout tab is "left out."</em>
     * </p>
     *
     * @param theDialogFactory the dialog factory from which dialogs originate
     * @see AbstractViewDialog#setDialogFactory(AbstractSetupPrintDialogFactory)
     */
    @Override
    public void setDialogFactory(final AbstractSetupPrintDialogFactory theDialogFactory) {
        // The factory's flag is set before the superclass stores it, so dialogs made from it omit
        // the layout tab.
        theDialogFactory.setToIncludePrintLayoutTab(false);
        super.setDialogFactory(theDialogFactory);
    } /* method setDialogFactory() */


    /**
     * Retrieves and updates page attributes using the page
     * specified by the selected page index.
     *
     * @return the prepared page setup dialog
     */
    @Override
    protected AbstractPrintDialog preparePageSetupDialog() {
        PrintRequestAttributeSet      theAttributeSet = null;
        final Pageable                thePageable     = getPageable();
        int thePageIndex = 0;
        if (thePageable instanceof AttributeSetListPageable) {
            // Only pageables with per-page attribute sets use the selected index; for others index
            // 0 is ignored.
            thePageIndex = getSelectedPageIndex();
            theAttributeSet = ((AttributeSetListPageable)thePageable).getPageAttributeSet(thePageIndex);
            // Must come before the call to super so the setup dialog starts from the selected
            // page's attributes.
            INFO_HOLDER.setAttributeSet(theAttributeSet);
        }
        return super.preparePageSetupDialog();
    } /* method preparePageSetupDialog() */


    /**
     * Routes the {@link #getPageable() pageable} model to the active printer.
     *
     * @param isToSavePrintDefaults true to save the user selected print defaults
     * @see AbstractViewDialog#printDisplayedMaterial(boolean)
     * @see #preparePageSetupDialog()
     */
    @Override
    protected void printDisplayedMaterial(final boolean isToSavePrintDefaults) {
        // Prints the whole pageable with the attributes currently held in INFO_HOLDER.
        PrintManager.printPageable(getPageable(), INFO_HOLDER, isToSavePrintDefaults);
    } /* method printDisplayedMaterial() */

} /* end of class AbstractPageableViewDialog() */
