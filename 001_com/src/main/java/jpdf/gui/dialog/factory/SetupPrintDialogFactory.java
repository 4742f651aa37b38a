/*
 * Builds a plain SetupDialog for page setup and keeps the print dialog building inherited from
 * AbstractSetupPrintDialogFactory. It matches SetupNoPrintDialogFactory except that a print dialog
 * is also available.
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

public class SetupPrintDialogFactory extends AbstractSetupPrintDialogFactory {
    
    @Override
    public AbstractPrintDialog buildPageSetupDialog(JFrame theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable theTargetPrintable) {
        // The target Printable is not passed on; the setup dialog receives only the owner, locale,
        // attributes, service and flavor.
        return new SetupDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
    }
    
    @Override
    public AbstractPrintDialog buildPageSetupDialog(JDialog theOwner, Locale theLocale, PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService, DocFlavor theDocFlavor, Printable theTargetPrintable) {
        return new SetupDialog(theOwner, theLocale, theAttributeSet, theSelectedPrintService, theDocFlavor);
    }
}
