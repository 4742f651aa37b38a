package jpdf.gui.preview;

import java.awt.Frame;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;

import jpdf.ability.Unscalable;
import jpdf.gui.PrintableViewer;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.manage.PrintManager;
import jpdf.printable.AttributeSetPrintable;

/**
 *
 * <p><u>AbstractPrintableViewDialog</u> encapsulates the important aspects of
 * a {@code Printable} print preview dialog. It can hold an arbitrary
 * {@link AbstractViewControlPanel} instance.</p>
 *
 */
public abstract class AbstractPrintableViewDialog extends AbstractViewDialog {

    /**
     * Fixed for the life of the dialog; printing, page setup and the preview all refer to this one
     * instance.
     */
    private final Printable PRINTABLE;


    //variable fields
    private ViewWindowAdministrator.OrientationSelectionPanel orientationSelectionPanel = null;


    /**
     * Constructs an <u>AbstractPrintableViewDialog</u> containing the specified arguments
     * with the specified preview control panel and {@code Printable} instance.
     *
     * @param theOwner is the owner of the window.
     * @param theTitle is the title of the window.
     * @param theLocale is the desired {@code Locale} for resources.
     * @param thePreviewControlPanel is the desired preview control panel
     * instance.
     * @param thePrintable is the {@code Printable} instance used in the display.
     * @param theAttributeSet is the print request attribute set instance to use
     * in the display.
     * @param theSelectedPrintService is the print service instance to use in
     * the display.
     * @param theDocFlavor is the print service document flavor to use in the
     * display.
     */
    public AbstractPrintableViewDialog(Frame theOwner, String theTitle, Locale theLocale,
        AbstractViewControlPanel thePreviewControlPanel, Printable thePrintable,
        PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService,
        DocFlavor theDocFlavor) {

        super(theOwner, theTitle, theLocale, thePreviewControlPanel, theAttributeSet, theSelectedPrintService,
            theDocFlavor);

        // Stored before the attribute-set swap below so getPrintable and printing always use the
        // instance given here, even when it is not an AttributeSetPrintable.
        PRINTABLE = thePrintable;

        //use the info holder attribute set by reference
        theAttributeSet = INFO_HOLDER.getAttributeSet();

        // The parameter now points at the info holder's set, so the printable, the page setup
        // dialog and the print call all read and write one shared instance; a page setup change
        // then shows up in the preview without copying attributes across.
        if (thePrintable instanceof AttributeSetPrintable) {

            //important
            //make sure it's the SAME INSTANCE as held by the info holder
            ((AttributeSetPrintable)thePrintable).setAttributeSet(theAttributeSet);
        }

        // Only control panels that implement PrintableViewer receive the printable; any other
        // panel must obtain what it draws some other way.
        if (thePreviewControlPanel instanceof PrintableViewer) {

            //hand the printable to the viewer
            ((PrintableViewer)thePreviewControlPanel).setPrintable(thePrintable);
        }
    }


    /**
     * Gets the {@code Printable} instance used in this dialog.
     *
     * @return {@code Printable} displayed instance.
     */
    public Printable getPrintable() {
        return(PRINTABLE);
    }


    /**
     * Creates an {@link ViewWindowAdministrator.OrientationSelectionPanel} for
     * use in this window and returns it for display. The hosting window for the
     * panel will be this window.
     *
     * @param theLocale is the {@code Locale} to use for layout purposes.
     * @param isRowLayout is {@code true} to display the control in a horizontal
     * layout, and {@code false} to use a vertical layout.
     * @return {@code OrientationSelectionPanel} instance.
     */
    protected ViewWindowAdministrator.OrientationSelectionPanel createOrientationSelectionPanel(Locale theLocale, boolean isRowLayout) {
        // Each call replaces the stored panel, so only the most recently created panel is
        // resynchronised after page setup.
        orientationSelectionPanel = new ViewWindowAdministrator.OrientationSelectionPanel(this, theLocale, isRowLayout);
        return(orientationSelectionPanel);
    }


    /**
     * Gets the {@link ViewWindowAdministrator.OrientationSelectionPanel}
     * controlling the orientation of the print request attribute set. Null
     * must be detected and handled.
     * @return {@code OrientationSelectionPanel} instance or null if not yet
     * created.
     */
    protected ViewWindowAdministrator.OrientationSelectionPanel getOrientationSelectionPanel() {
        return(orientationSelectionPanel);
    }


    /**
     * Performs tasks related to the page setup action button.
     *
     */
    @Override
    protected void handlePageSetupActionButtonPress(AbstractPrintDialog thePageSetupDialog) {
        // The page setup processing in the super class runs first, so that the orientation panel
        // reads the settings that result from it.
        ViewWindowAdministrator.OrientationSelectionPanel theOrientationPanel = null;

        //execute super processing
        super.handlePageSetupActionButtonPress(thePageSetupDialog);

        //get the most current version of the orientation panel if it exists
        theOrientationPanel = getOrientationSelectionPanel();

        //synch up panel with setting to be had if it exists
        if (theOrientationPanel != null) {
            // Refreshes the orientation controls from the shared attribute set, which the page
            // setup may have changed.
            theOrientationPanel.updateSelection();
        }
    }


    /**
     * Constructs the dialog that lets the user specify the desired page setup
     * attributes.
     *
     *
     * @return {@link AbstractPrintDialog} instance.
     */
    @Override
    protected AbstractPrintDialog preparePageSetupDialog() {
        // Hiding the scale controls comes after the super call because that call is what builds
        // the dialog.
        AbstractPrintDialog theDialog = null;

        //super impl constructs dialog proper and does initialization
        theDialog = super.preparePageSetupDialog();

        //disable desired fields
        if (PRINTABLE instanceof Unscalable) {
            // An Unscalable printable ignores scaling, so the controls are hidden instead of
            // offering a setting with no effect.
            theDialog.setScaleControlsVisible(false);
        }

        return(theDialog);
    }

    /**
     * Forwards the display material to the assigned {@code Printable} instance
     * for printing.
     *
     * <p> This implementation forwards the {@code Printable} instance for printing.</p>
     *
     * @param isToSavePrintDefaults is {@code true} if the default print
     * settings are to be saved, and {@code false} to not save them.
     */
    @Override
    protected void printDisplayedMaterial(boolean isToSavePrintDefaults) {
        // The info holder carries the shared attribute set, print service and flavour chosen in
        // this window.
        PrintManager.printPrintable(PRINTABLE, INFO_HOLDER, isToSavePrintDefaults);
    }

}
