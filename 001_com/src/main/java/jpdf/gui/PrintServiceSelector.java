package jpdf.gui;

import javax.print.DocFlavor;
import javax.print.PrintService;

/**
 * A print service setter that offers a list of print services to select from.
 */
public interface PrintServiceSelector extends PrintServiceSetter {

    /**
     * Fills the selection list with all available print services.
     */
    public void initializeSelectionList();

    /**
     * Fills the selection list with the print services supporting the doc flavor.
     * @param theDocFlavor the doc flavor to print.
     */
    public void initializeSelectionList(DocFlavor theDocFlavor);

    /**
     * Fills the selection list with the print services.
     * @param thePrintServiceList the print services to select from.
     */
    public void initializeSelectionList(PrintService[] thePrintServiceList);
}
