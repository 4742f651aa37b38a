/*
 * A histogram assignment group that can be tied to an ErgonomicAssignmentPage, so that its maximum
 * resource quantity is at least the scaled capacity of that page's cross-reference group. The page
 * is set through setPage or restored by readExternal, and getMaxResourceQuantity reads both the
 * page's cross-reference group and the translation function of the page's plot logic.
 * Externalization writes the page after the superclass data, and reading must follow the same
 * order.
 */
package com.drarator.boeing.ui.plugins.ergonomic.logic;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.histogram.logic.HistogramAssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.boeing.ui.plugins.abstractergo.logic.CrossRefAssignmentGroup;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ErgonomicAssignmentGroup extends HistogramAssignmentGroup implements CrossRefAssignmentGroup {
    private static final long serialVersionUID = -5945975910200877387L;
    /**
     * Source of the cross-reference group and plot logic used by getMaxResourceQuantity; it stays
     * null until setPage or readExternal assigns it, and then only the superclass maximum applies.
     */
    private ErgonomicAssignmentPage _page;

    public ErgonomicAssignmentGroup() {
    }

    public ErgonomicAssignmentGroup(NamedElementGroup elementGroup,
            SpatialPlotLogic plotLogic, boolean snapshot) {
        super(elementGroup, plotLogic, snapshot);
    }

    @Override
    public ErgonomicAssignmentGroup createInstance() {
        return new ErgonomicAssignmentGroup();
    }

    @Override
    public void copyInto(AssignmentGroup group) {
        super.copyInto(group);
    }

    @Override
    public void setPage(ErgonomicAssignmentPage page) {
        _page = page;
    }

    @Override
    public void closing() {
        super.closing();
    }

    @Override
    public double getMaxResourceQuantity() {
        // Separator groups keep the superclass maximum and skip the cross-reference sum.
        if (getElementGroup() == NamedElementGroup.SEPARATOR) {
            return super.getMaxResourceQuantity();
        }

        // With no page or no cross-reference group, quantity stays 0.0, so the superclass value
        // wins in the final Math.max.
        AssignmentGroup group = (_page == null) ? null : _page.getCrossReferenceGroup();
        double quantity = 0.0;

        if (group != null) {
            ErgonomicTranslationFunction fn = null;

            if (_page != null) {
                // Assumes the page's plot logic is an ErgonomicPlotLogic; otherwise the cast
                // throws ClassCastException.
                fn = ((ErgonomicPlotLogic) _page.getPlotLogic())
                        .getTranslationFunction();
            }

            // A missing translation function counts as a multiplier of 1. Example: with a weekly
            // function (7) and two resources whose maximums are 3 and 5, quantity becomes 3*7 +
            // 5*7 = 56, and the result is max(super value, 56).
            double multiplier = (fn == null) ? 1 : fn.getCapacityMultiplier();

            for (GuiModelElementWrapper el : group.getElements()) {
                // Every element of the cross-reference group is cast to ResourceWrapper, so the
                // group must hold only resource wrappers.
                quantity += getMaxResourceQuantity((ResourceWrapper) el)
                        * multiplier;
            }
        }

        return Math.max(super.getMaxResourceQuantity(), quantity);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        super.readExternal(in);
        // Read order mirrors writeExternal: superclass state first, then the page.
        _page = (ErgonomicAssignmentPage) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(_page);
    }
}
