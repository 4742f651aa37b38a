/*
 * Builds page setup dialogs through SetupContentDialog.createPrintableContentDialog, passing the
 * target Printable along, and keeps the inherited print dialog building.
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
import jpdf.gui.dialog.SetupContentDialog;

public class SetupContentPrintDialogFactory extends AbstractSetupPrintDialogFactory {
    
    @Override
    public AbstractPrintDialog buildPageSetupDialog(JFrame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable theTargetPrintable) {
        // This factory hands theTargetPrintable on, unlike the other setup factories, which ignore
        // it. The JDialog overload does the same for dialog owners.
        return SetupContentDialog.createPrintableContentDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, theTargetPrintable);
    }
    
    @Override
    public AbstractPrintDialog buildPageSetupDialog(JDialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable theTargetPrintable) {
        return SetupContentDialog.createPrintableContentDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor, theTargetPrintable);
    }
}
