/*
 * Stands for the system's list of printers, holding the one stand-in printer (see StandInPrinter)
 * as the default printer. It is found through the Java print API's lookup only once install() has
 * registered it, which tests do; a normal start does not, and runs without a printer as before.
 */
package standin.device;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * The lookup that offers the stand-in printer to the Java print API.
 */
public class StandInPrinterLookup extends PrintServiceLookup {

    private static final StandInPrinter PRINTER = new StandInPrinter("Stand-in Printer");

    /**
     * Makes the stand-in printer known to the Java print API (once; later calls change nothing) and
     * returns it. Call it before the program looks for its printers.
     */
    public static synchronized StandInPrinter install() {
        PrintServiceLookup.registerServiceProvider(new StandInPrinterLookup());
        return PRINTER;
    }

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        if ((flavor != null && !PRINTER.isDocFlavorSupported(flavor))
                || (attributes != null && PRINTER.getUnsupportedAttributes(flavor, attributes) != null)) {
            return new PrintService[0];
        }
        return new PrintService[] { PRINTER };
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        // the stand-in printer takes one document per job
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        return PRINTER;
    }

    @Override
    public PrintService[] getPrintServices() {
        return new PrintService[] { PRINTER };
    }
}
