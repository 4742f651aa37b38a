/*
 * Builds only page setup dialogs. Each buildPageSetupDialog overload returns a plain SetupDialog
 * and ignores the target Printable, while both buildPrintDialog overloads return null and
 * isPrintDialogBuilt reports false.
 */
package jpdf.gui.dialog.factory;

import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JFrame;

import jpdf.gui.dialog.AbstractPrintDialog;
import jpdf.gui.dialog.SetupDialog;

public class SetupNoPrintDialogFactory extends AbstractSetupPrintDialogFactory {
    
    @Override
    public AbstractPrintDialog buildPageSetupDialog(JFrame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable theTargetPrintable) {
        return new SetupDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
    }
    
    @Override
    public AbstractPrintDialog buildPageSetupDialog(JDialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable theTargetPrintable) {
        return new SetupDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
    }
    
    /**
     * Callers have to check isPrintDialogBuilt or handle null here, and the inherited print layout
     * tab flag has no effect for this factory.
     */
    @Override
    public AbstractPrintDialog buildPrintDialog(JFrame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
        return null;
    }
    
    @Override
    public AbstractPrintDialog buildPrintDialog(JDialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor) {
        return null;
    }
    
    /**
     * Overrides the inherited true so that it agrees with the null results above.
     */
    @Override
    public boolean isPrintDialogBuilt() {
        return false;
    }
}
