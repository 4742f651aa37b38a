package jpdf.gui.dialog.factory;

import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JFrame;

import jpdf.gui.dialog.AbstractPrintDialog;

/**
 * Builds the page setup dialog of a preview window.
 */
public interface SetupDialogFactory {

    /**
     * Builds a page setup dialog owned by a frame.
     * @param theOwner the owner.
     * @param theLocale the locale.
     * @param theAttributeSet the attribute set.
     * @param theSelectedPrintService the selected print service.
     * @param theDocFlavor the doc flavor.
     * @param theTargetPrintable the printable to be set up.
     * @return the page setup dialog.
     */
    public AbstractPrintDialog buildPageSetupDialog(JFrame theOwner, Locale theLocale,
            PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService,
            DocFlavor theDocFlavor, Printable theTargetPrintable);

    /**
     * Builds a page setup dialog owned by a dialog.
     * @param theOwner the owner.
     * @param theLocale the locale.
     * @param theAttributeSet the attribute set.
     * @param theSelectedPrintService the selected print service.
     * @param theDocFlavor the doc flavor.
     * @param theTargetPrintable the printable to be set up.
     * @return the page setup dialog.
     */
    public AbstractPrintDialog buildPageSetupDialog(JDialog theOwner, Locale theLocale,
            PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService,
            DocFlavor theDocFlavor, Printable theTargetPrintable);
}
