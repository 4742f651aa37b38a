/*
 * Saves a spatial plot's assignment page, y spacing and y scale on top of the temporal plot state.
 * copyInto creates a new page in the target and copies into it. readExternal must read in the same
 * order writeExternal writes: superclass data, page, scale, spacing.
 */
package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SpatialPlotState extends TemporalPlotState {
    private static final long serialVersionUID = -2695808200712374158L;
    
    public AssignmentPage _page;
    public int _ySpacing;
    public double _yScale;
    
    @Override
    public UIPluginState createInstance() {
        return new SpatialPlotState();
    }
    
    @Override
    public void copyInto(UIPluginState state) {
        super.copyInto(state);
        SpatialPlotState spatialState = (SpatialPlotState)state;
        // When this state has no page, the target keeps whatever page it already had.
        if (_page != null) {
            spatialState._page = _page.createInstance();
            _page.copyInto(spatialState._page);
        }
        spatialState._yScale = _yScale;
        spatialState._ySpacing = _ySpacing;
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The read order must match writeExternal, or the values are swapped or the read fails.
        _page = (AssignmentPage)in.readObject();
        _yScale = in.readDouble();
        _ySpacing = in.readInt();
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(_page);
        out.writeDouble(_yScale);
        out.writeInt(_ySpacing);
    }
}
