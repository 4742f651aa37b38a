package com.drarator.aurora.ui.printing;

/**
 * Implemented by displays that keep their own printer settings; AuroraPrintManager falls back to
 * the GUI defaults when getPrinterSettings returns null.
 */
public interface PrinterSettingsProvider {

    /**
     * Null means this display keeps no settings of its own.
     */
    PrinterSettings getPrinterSettings();

    void setPrinterSettings(PrinterSettings settings);
}
