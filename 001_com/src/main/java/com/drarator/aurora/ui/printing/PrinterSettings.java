package com.drarator.aurora.ui.printing;

import com.drarator.aurora.util.AuroraUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * The print attributes and target printer of one display (or of the whole GUI). Only the printer
 * name and the printer-independent attributes are saved; the live attribute set and print service
 * are worked out again after loading, against the printers of the current machine.
 */
public class PrinterSettings implements Externalizable {
    /**
     * The stream layout is set by the marker string written first, not by this number.
     */
    private static final long serialVersionUID = 1L;

    /** Marker written first, so readExternal can tell this layout from the older one. */
    private static final String STABLE_LAYOUT_MARKER = "switched to stable 1";

    protected String _printerName;
    protected StablePrinterAttributes _stableAttributes;

    /**
     * Not written by writeExternal; the getters rebuild these lazily after loading or when they
     * are null.
     */
    private transient PrintRequestAttributeSet _printAttributes;
    private transient PrintService _printService;

    /** Needed by <code>Externalizable</code> Interface */
    public PrinterSettings() {
    }

    /**
     * Copies the other settings; the attribute set is copied, not shared. A null argument gives
     * empty settings.
     */
    public PrinterSettings(PrinterSettings other) {
        if (other != null) {
            _printerName = other._printerName;
            // The stored attributes are shared with the other settings; only the live attribute
            // set is copied.
            _stableAttributes = other._stableAttributes;
            _printService = other._printService;
            if (other._printAttributes != null) {
                _printAttributes = new HashPrintRequestAttributeSet(other._printAttributes);
            }
        }
    }

    /**
     * Returns the attribute set; after loading it is rebuilt from the stored attributes against
     * the print service. Null when nothing was ever stored.
     */
    public PrintRequestAttributeSet getPrintAttributes() {
        // Built only once; the print service may be null here when the named printer is not
        // installed.
        if (_printAttributes == null && _stableAttributes != null) {
            _printAttributes = _stableAttributes.interpretPrintAttributes(getPrintService());
        }
        return _printAttributes;
    }

    public void setPrintAttributes(PrintRequestAttributeSet printAttributes) {
        _printAttributes = printAttributes;
        // The stored form is built from a toArray snapshot of the set as it is now.
        _stableAttributes = printAttributes == null ? null : new StablePrinterAttributes(printAttributes.toArray());
    }

    /**
     * Returns the print service; when only a printer name is known (after loading) the installed
     * service of that name is looked up. Null when no such printer exists here.
     */
    public PrintService getPrintService() {
        if (_printService == null && _printerName != null) {
            // Only a found service is kept, so while the printer is missing, each call looks it up
            // again.
            _printService = findPrintService(_printerName);
        }
        return _printService;
    }

    /**
     * Sets the print service. With storeName the printer's name is kept as well, so the same
     * printer is looked up again after the settings are saved and loaded.
     */
    public void setPrintService(PrintService printService, boolean storeName) {
        _printService = printService;
        // Without storeName the old name stays, so after a reload the previously named printer is
        // looked up, not this service.
        if (storeName) {
            _printerName = printService == null ? null : printService.getName();
        }
    }

    public String getPrinterName() {
        return _printerName;
    }

    /**
     * True when a printer name is stored but no installed printer has it.
     */
    public boolean isPrintServiceMissing() {
        // Calls getPrintService rather than reading the field, so the lookup by name runs if it
        // has not yet.
        return _printerName != null && getPrintService() == null;
    }

    /**
     * Rebuilds the attribute set from the stored attributes against the current print service,
     * e.g. after the target printer changed.
     */
    public void reinterpretPrintAttributes() {
        if (_stableAttributes != null) {
            _printAttributes = _stableAttributes.interpretPrintAttributes(getPrintService());
        }
    }

    /**
     * Returns the installed print service with the given name, or null.
     */
    public static PrintService findPrintService(String printerName) {
        // Lists every installed service; names are compared exactly, case included, and the first
        // match wins. A null name never matches.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(printerName)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // readExternal relies on this order: marker, printer name, stored attributes.
        out.writeObject(STABLE_LAYOUT_MARKER);
        out.writeObject(_printerName);
        out.writeObject(_stableAttributes);
    }

    /**
     * Two layouts are accepted: newer streams start with a String marker, older ones start
     * directly with the attribute set.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String versionId;
        try {
            // In the older layout the first object is an attribute set, and the cast fails. Any
            // failure here, not only that one, selects the older layout.
            versionId = (String)in.readObject();
        } catch (Exception e) {
            versionId = null;
        }
        if (versionId == null) {
            List<Throwable> caughtExceptions = new ArrayList<Throwable>();
            PrintRequestAttributeSet printAttributes = (PrintRequestAttributeSet)AuroraUtil.readFromExceptionSafePartition(in,
                null, caughtExceptions);
            // Only a HashPrintRequestAttributeSet is kept. Anything else, null included, leaves no
            // stored attributes.
            if (printAttributes instanceof HashPrintRequestAttributeSet) {
                _stableAttributes = new StablePrinterAttributes(printAttributes.toArray());
            }
            _printerName = (String)in.readObject();
        } else {
            _printerName = (String)in.readObject();
            _stableAttributes = (StablePrinterAttributes)in.readObject();
        }
        // Cleared so that the getters resolve the printer and the attributes against the printers
        // of this machine.
        _printAttributes = null;
        _printService = null;
        PrintResolutionHelper.getInstance().addLoadedSettings(this);
    }
}
