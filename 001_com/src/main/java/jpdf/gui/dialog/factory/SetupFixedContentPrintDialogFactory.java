/*
 * Builds page setup dialogs whose content panel comes from construction options given once to the
 * constructor; the Printable passed at build time is ignored by both overloads. Each call creates
 * a new ContentContainerPanel from the locale and the stored options. It wraps the panel in a
 * SetupContentDialog for a frame or dialog owner, with the fixed string "-Printable-" as the last
 * argument. Print dialogs come from AbstractSetupPrintDialogFactory.
 */
package jpdf.gui.dialog.factory;

import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JFrame;

import jpdf.gui.container.ContentContainerPanel;
import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.SetupContentDialog;

public class SetupFixedContentPrintDialogFactory extends AbstractSetupPrintDialogFactory {
    
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ----------------------------------------------------------------------CLASS-MEMBER-VARIABLES----------------------------------------------------------- */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    
    /**
     * Construction options of the content panel of the page setup dialog
     */
    private final ContentContainerPanel.ExtendedConstructionOptions CONTENT_OPTIONS;
    
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ----------------------------------------------------------------------------CONSTRUCTORS--------------------------------------------------------------- */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    
    public SetupFixedContentPrintDialogFactory(ContentContainerPanel.ExtendedConstructionOptions theContentOptions) {
        // The options object is kept by reference and reused for every panel this factory builds;
        // a null value reaches the ContentContainerPanel constructor unchecked.
        this.CONTENT_OPTIONS = theContentOptions;
    }
    
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------INTERFACE-METHODS------------------------------------------------------- */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    
    @Override
    public AbstractPrintDialog buildPageSetupDialog(JFrame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable theTargetPrintable) {
        // theTargetPrintable is not used: the panel depends only on the locale and
        // CONTENT_OPTIONS, so every dialog from this factory starts from the same content setup.
        final SetupContentDialog theDialog = new SetupContentDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, new ContentContainerPanel(theLocale, CONTENT_OPTIONS), "-Printable-");
        return theDialog;
    }
    
    
    @Override
    public AbstractPrintDialog buildPageSetupDialog(JDialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable theTargetPrintable) {
        // Same construction for a dialog owner. A fresh panel is made on each call, so two dialogs
        // built here never share a panel instance.
        final SetupContentDialog theDialog = new SetupContentDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, new ContentContainerPanel(theLocale, CONTENT_OPTIONS), "-Printable-");
        return theDialog;
    }
}
