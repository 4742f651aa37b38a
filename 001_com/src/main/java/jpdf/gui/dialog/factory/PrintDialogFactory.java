package jpdf.gui.dialog.factory;

import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JFrame;

import jpdf.gui.dialog.AbstractPrintDialog;

/**
 * Builds the print dialog of a preview window.
 */
public interface PrintDialogFactory {

    /**
     * Builds a print dialog owned by a frame.
     * @param theOwner the owner.
     * @param theLocale the locale.
     * @param theAttributeSet the attribute set.
     * @param theSelectedPrintService the selected print service.
     * @param theDocFlavor the doc flavor.
     * @return the print dialog, or <code>null</code> if none is built.
     */
    public AbstractPrintDialog buildPrintDialog(JFrame theOwner, Locale theLocale,
            PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService,
            DocFlavor theDocFlavor);

    /**
     * Builds a print dialog owned by a dialog.
     * @param theOwner the owner.
     * @param theLocale the locale.
     * @param theAttributeSet the attribute set.
     * @param theSelectedPrintService the selected print service.
     * @param theDocFlavor the doc flavor.
     * @return the print dialog, or <code>null</code> if none is built.
     */
    public AbstractPrintDialog buildPrintDialog(JDialog theOwner, Locale theLocale,
            PrintRequestAttributeSet theAttributeSet, PrintService theSelectedPrintService,
            DocFlavor theDocFlavor);

    /**
     * Tells whether this factory builds a print dialog.
     * @return <code>true</code> if a print dialog is built.
     */
    public boolean isPrintDialogBuilt();
}
