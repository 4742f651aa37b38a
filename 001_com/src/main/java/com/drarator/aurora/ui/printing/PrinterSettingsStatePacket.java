/*
 * Carries the GUI-wide default printer settings through a saved session: prepareSave takes them
 * from the scheduling GUI before writing, and completeLoad hands the read settings back to it.
 */
package com.drarator.aurora.ui.printing;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.persistence.UIStatePacket;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Session packet holding the GUI-wide default printer settings.
 */
public class PrinterSettingsStatePacket extends UIStatePacket {
    private static final long serialVersionUID = 3584330431765400510L;

    private PrinterSettings _defaultPrinterSettings;

    /** Needed by <code>Externalizable</code> Interface */
    public PrinterSettingsStatePacket() {
    }

    @Override
    public void prepareSave() {
        // Must run before writeExternal, which writes only this field.
        _defaultPrinterSettings = GuiFacade.getSchedulingGui().getDefaultPrinterSettings();
    }

    @Override
    public void completeLoad() {
        GuiFacade.getSchedulingGui().setDefaultPrinterSettings(_defaultPrinterSettings);
    }

    @Override
    public UIStatePacket createInstance() {
        return new PrinterSettingsStatePacket();
    }

    @Override
    public void copyInto(UIStatePacket copy) {
        // The copy gets its own PrinterSettings, whose attribute set is duplicated, so changing
        // one packet's settings leaves the other's alone; null stays null.
        super.copyInto(copy);
        ((PrinterSettingsStatePacket)copy)._defaultPrinterSettings = _defaultPrinterSettings == null ? null
            : new PrinterSettings(_defaultPrinterSettings);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reading a PrinterSettings registers it with PrintResolutionHelper, so its printer is
        // matched to this machine on the next resolvePrinterSettings.
        _defaultPrinterSettings = (PrinterSettings)in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(_defaultPrinterSettings);
    }
}
