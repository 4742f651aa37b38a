package jpdf.gui.dialog;

/**
 * A printable that adapts the print dialog it is printed from, for example by disabling options
 * that do not apply to it.
 */
public interface PrintDialogCustomizer {

    /**
     * Adapts the print dialog.
     * @param theDialog the print dialog.
     */
    public void customizePrintDialog(AbstractPrintDialog theDialog);
}
