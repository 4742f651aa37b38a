/*
 * Provides the default print-dialog half of both factory interfaces for the setup factories, and
 * leaves buildPageSetupDialog to subclasses. Both buildPrintDialog overloads create a PrintDialog
 * for a frame or dialog owner and pass the current print layout tab flag, which defaults to true.
 * Because the flag is read at build time, setToIncludePrintLayoutTab affects only dialogs built
 * afterwards.
 */
package jpdf.gui.dialog.factory;

import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JFrame;

import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.PrintDialog;

public abstract class AbstractSetupPrintDialogFactory implements SetupDialogFactory, PrintDialogFactory {
    
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* -------------------------------------------------------------------------MEMBER-VARIABLES------------------------------------------------------------- */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */

    /**
     * Defines if the print layout tab is included in the print dialog
     */
    private boolean toIncludePrintLayoutTab = true;
        
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------INTERFACE-METHODS------------------------------------------------------- */
    /* ------------------------------------------------------------------------------------------------------------------------------------------------------------ */    
    
    @Override
    public AbstractPrintDialog buildPrintDialog(JFrame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
        return new PrintDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, isToIncludePrintLayoutTab());
    }
    
    @Override
    public AbstractPrintDialog buildPrintDialog(JDialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
        // Identical to the JFrame overload except for the owner type, which selects the matching
        // PrintDialog constructor.
        return new PrintDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, isToIncludePrintLayoutTab());
    }
    
    /**
     * This is kept in step with buildPrintDialog: a subclass that stops building print dialogs
     * overrides both, as SetupNoPrintDialogFactory does.
     */
    @Override
    public boolean isPrintDialogBuilt() {
        return true;
    }
       
    public boolean isToIncludePrintLayoutTab() {
        return toIncludePrintLayoutTab;
    }

    /**
     * Only the value at the next buildPrintDialog call matters; dialogs already built keep the tab
     * setting they were given.
     */
    public void setToIncludePrintLayoutTab(boolean theToIncludePrintLayoutTab) {
        this.toIncludePrintLayoutTab = theToIncludePrintLayoutTab;
    }
}
