/*
 * Names a vertical PERT plot position as a section plus an offset within it, and writes and reads
 * both by hand.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PertYAxisLocation extends ResizingAxisControl.AxisLocation
{
    private static final long serialVersionUID = 8436417741246799500L;
    private PlotSectionDescriptor _section;
    private double _offset;
    
    /**
     * Leaves the section null and the offset 0, so an instance can be created empty and then
     * filled by readExternal.
     */
    public PertYAxisLocation()
    {
    }
    
    public PertYAxisLocation(PlotSectionDescriptor section, double offset)
    {
        _section = section;
        _offset = offset;
    }
    
    public PlotSectionDescriptor getSection()
    {
        return _section;
    }
    
    public double getOffset()
    {
        return _offset;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_section);
        out.writeDouble(_offset);
    }

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException
    {
        // Must read in the order writeExternal writes, section object first and then the offset
        // double; changing one side alone corrupts the stream.
        _section = (PlotSectionDescriptor)in.readObject();
        _offset = in.readDouble();
    }
}
