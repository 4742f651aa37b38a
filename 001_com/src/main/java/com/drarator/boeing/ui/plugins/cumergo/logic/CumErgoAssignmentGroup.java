/*
 * Adds an ergonomic assignment page to the cumulative-use assignment group and carries it through
 * externalized serialization. Neither constructor sets the page; it arrives only through setPage
 * or readExternal.
 */
package com.drarator.boeing.ui.plugins.cumergo.logic;

import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.boeing.ui.plugins.abstractergo.logic.CrossRefAssignmentGroup;
import com.drarator.boeing.ui.plugins.cumulativeuse.component.CumulativeUsePlotPanel;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUseAssignmentGroup;
import com.drarator.boeing.ui.plugins.cumulativeuse.logic.CumulativeUsePlotLogic;
import com.drarator.boeing.ui.plugins.ergonomic.logic.ErgonomicAssignmentPage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CumErgoAssignmentGroup extends CumulativeUseAssignmentGroup implements CrossRefAssignmentGroup
{
    private static final long serialVersionUID = -2494587249449828753L;
    private ErgonomicAssignmentPage _page;

    /**
     * A public no-argument constructor lets deserialization create the instance before
     * readExternal fills in its state.
     */
    public CumErgoAssignmentGroup()
    {
    }

    public CumErgoAssignmentGroup(NamedElementGroup elementGroup, CumulativeUsePlotLogic plotLogic,
                                  boolean snapshot, CumulativeUsePlotPanel plotPanel)
    {
        super(elementGroup, plotLogic, snapshot, plotPanel);

    }

    public void setPage(ErgonomicAssignmentPage page)
    {
        _page = page;
    }

    public double getMaxResourceQuantity()
    {
        if( getElementGroup() == NamedElementGroup.SEPARATOR)
            return super.getMaxResourceQuantity();
        else
            return super.getMaxResourceQuantity();
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        super.readExternal(in);
        // Reads back in the same order that writeExternal writes: inherited state first, then the
        // page. Changing one order without the other corrupts the stream.
        _page = (ErgonomicAssignmentPage) in.readObject();

    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        super.writeExternal(out);
        // A null page is written as null and is read back as null.
        out.writeObject(_page);
    }
}
