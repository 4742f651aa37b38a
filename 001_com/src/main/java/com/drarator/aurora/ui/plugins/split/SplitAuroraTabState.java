/*
 * Holds the saved state of a split tab: an orientation value, optional printer settings and the
 * nested states of its top and bottom panes. copyInto makes a deep copy into another instance, and
 * readExternal and writeExternal stream the same fields in a fixed order.
 */
package com.drarator.aurora.ui.plugins.split;

import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.printing.PrinterSettings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SplitAuroraTabState extends UIPluginState implements Externalizable
{
    private static final long serialVersionUID = -798237598;
    // used for deserialization...
    public SplitAuroraTabState() {}

    /**
     * Gives copyInto a fresh target of the same runtime type, so a nested pane state can be copied
     * without knowing its concrete class.
     */
    public SplitAuroraTabState createInstance()
    {
        return new SplitAuroraTabState();
    }
    public int _orientation = 0;
    public UIPluginState _topState = null;
    public UIPluginState _bottomState = null;
    public PrinterSettings _printerSettings = null;

    /**
     * Each nested pane state is copied into a new instance built by its own createInstance, so
     * source and target share no pane state. When a source field is null, the target's field keeps
     * whatever value it already had.
     */
    public void copyInto(UIPluginState state_)
    {
        super.copyInto(state_);
        // The cast fails for any target that is not a SplitAuroraTabState.
        SplitAuroraTabState state = (SplitAuroraTabState) state_;
        state._orientation = _orientation;
        if (_printerSettings != null)
            state._printerSettings = new PrinterSettings(_printerSettings);
        if (_topState != null)
        {
            state._topState = _topState.createInstance();
            _topState.copyInto(state._topState);
        }
        if (_bottomState != null)
        {
            state._bottomState = _bottomState.createInstance();
            _bottomState.copyInto(state._bottomState);
        }
    }

    public void readExternal(ObjectInput in)
            throws ClassNotFoundException, IOException
    {
        super.readExternal(in);
        // Reads in exactly the order writeExternal writes: orientation, printer settings, top
        // state, bottom state. Changing either method alone breaks reading of saved data.
        _orientation = in.readInt();
        _printerSettings = (PrinterSettings) in.readObject();
        _topState = (UIPluginState) in.readObject();
        _bottomState = (UIPluginState) in.readObject();
    }

    public void writeExternal(ObjectOutput out)
            throws IOException
    {
        super.writeExternal(out);
        out.writeInt(_orientation);
        out.writeObject(_printerSettings);
        out.writeObject(_topState);
        out.writeObject(_bottomState);
    }
}
