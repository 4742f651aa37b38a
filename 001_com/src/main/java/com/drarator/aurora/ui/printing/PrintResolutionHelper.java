package com.drarator.aurora.ui.printing;

import com.drarator.aurora.ui.view.DialogManager;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JOptionPane;

import jpdf.manage.PrintManager;

/**
 * Matches loaded printer settings to the printers of this machine. Settings read from a file
 * register here; after the session has loaded, resolvePrinterSettings points every one whose
 * printer is not installed at the default printer, and tells the user once.
 */
public class PrintResolutionHelper {

    /**
     * There is one shared instance; the constructor is private.
     */
    private static final PrintResolutionHelper INSTANCE = new PrintResolutionHelper();

    private final List<PrinterSettings> _loadedSettings = new ArrayList<PrinterSettings>();

    public static PrintResolutionHelper getInstance() {
        return INSTANCE;
    }

    private PrintResolutionHelper() {
    }

    /**
     * Called by PrinterSettings when it has been read; it is resolved at the next
     * resolvePrinterSettings.
     */
    synchronized void addLoadedSettings(PrinterSettings settings) {
        // Guarded by this instance, like the copy-and-clear in resolvePrinterSettings.
        _loadedSettings.add(settings);
    }

    /**
     * Resolves all settings loaded since the last call. Settings whose printer is missing get the
     * default print service and their attributes are rebuilt against it.
     */
    public void resolvePrinterSettings() {
        List<PrinterSettings> pending;
        // The list is copied and cleared under the lock, then worked on outside it. Settings added
        // meanwhile wait for the next call, and the lock is not held while the message dialog is
        // open.
        synchronized (this) {
            pending = new ArrayList<PrinterSettings>(_loadedSettings);
            _loadedSettings.clear();
        }
        List<String> missingPrinters = new ArrayList<String>();
        for (PrinterSettings settings : pending) {
            if (settings.isPrintServiceMissing()) {
                // Each missing printer is named once in the message, even if several settings use
                // it.
                if (!missingPrinters.contains(settings.getPrinterName())) {
                    missingPrinters.add(settings.getPrinterName());
                }
                settings.setPrintService(PrintManager.getDefaultPrintService(), false);
                settings.reinterpretPrintAttributes();
            }
        }
        // One warning covers all missing printers.
        if (!missingPrinters.isEmpty()) {
            JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(),
                "The printers " + missingPrinters + " saved with this session are not available.\n"
                    + "The default printer is used instead.", "Printer Not Found", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Lets the user choose the target printer of the given settings; the choice is stored with
     * them and the attributes are rebuilt against it. Does nothing for null settings or a cancel.
     */
    public void manuallyUpdatePrinterSettings(PrinterSettings settings) {
        if (settings == null) {
            JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(),
                "This display has no printer settings yet.", "Nothing to Configure", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Null flavor and null attributes list every installed print service.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        if (services.length == 0) {
            JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(),
                "No printers are available.", "Nothing to Configure", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            names[i] = services[i].getName();
        }
        PrintService current = settings.getPrintService();
        Object choice = JOptionPane.showInputDialog(DialogManager.getInstance().requestDialogParent(),
            "Target printer:", "Update Target Printer", JOptionPane.QUESTION_MESSAGE, null, names,
            current == null ? names[0] : current.getName());
        if (choice == null) {
            return;
        }
        // The choice is matched back to a service by name, and the first service with that name is
        // used.
        for (PrintService service : services) {
            if (service.getName().equals(choice)) {
                settings.setPrintService(service, true);
                settings.reinterpretPrintAttributes();
                break;
            }
        }
    }
}
