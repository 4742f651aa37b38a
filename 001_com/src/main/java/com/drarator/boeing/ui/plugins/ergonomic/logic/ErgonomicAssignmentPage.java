/*
 * An assignment page that also holds a plot logic reference and an optional cross-reference group,
 * which the ergonomic groups and plot entities read. copyInto gives the target its own copy of the
 * cross-reference group. Externalization stores only the cross-reference group after the
 * superclass data, so _plotLogic on a read page stays null until setPlotLogic is called.
 */
package com.drarator.boeing.ui.plugins.ergonomic.logic;

import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ErgonomicAssignmentPage extends AssignmentPage {
    private static final long serialVersionUID = -2082453060317546804L;

    /**
     * Not written by writeExternal and not copied by copyInto; only the constructor or
     * setPlotLogic sets it.
     */
    private SpatialPlotLogic _plotLogic;
    /**
     * Optional group that resource entities fall back to and whose capacity
     * ErgonomicAssignmentGroup adds up; null means no cross-reference.
     */
    private AssignmentGroup _crossReferenceGroup;

    public ErgonomicAssignmentPage() {
    }

    public ErgonomicAssignmentPage(String name, SpatialPlotLogic plotLogic) {
        super(name);
        _plotLogic = plotLogic;
    }

    @Override
    public AssignmentPage createInstance() {
        return new ErgonomicAssignmentPage();
    }

    @Override
    public void copyInto(AssignmentPage page) {
        super.copyInto(page);

        // The target must be an ErgonomicAssignmentPage, or the cast throws ClassCastException.
        ErgonomicAssignmentPage ergoPage = (ErgonomicAssignmentPage) page;

        // When this page has no cross-reference group, the target's existing value is left as is,
        // not cleared.
        if (_crossReferenceGroup != null) {
            // A fresh instance filled by copyInto, so the two pages do not share one group object.
            AssignmentGroup crossCopy = _crossReferenceGroup.createInstance();

            _crossReferenceGroup.copyInto(crossCopy);
            ergoPage._crossReferenceGroup = crossCopy;
        }
    }

    public SpatialPlotLogic getPlotLogic() {
        return _plotLogic;
    }

    public void setPlotLogic(SpatialPlotLogic plotLogic) {
        _plotLogic = plotLogic;
    }

    public AssignmentGroup getCrossReferenceGroup() {
        return _crossReferenceGroup;
    }

    public void setCrossReferenceGroup(AssignmentGroup group) {
        _crossReferenceGroup = group;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(_crossReferenceGroup);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        super.readExternal(in);
        _crossReferenceGroup = (AssignmentGroup) in.readObject();
    }
}
