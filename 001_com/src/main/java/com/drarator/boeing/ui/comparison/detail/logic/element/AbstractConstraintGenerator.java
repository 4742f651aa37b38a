/*
 * Builds constraint wrappers for the comparison detail view and, for temporal constraints, changes
 * the endpoints they report. createConstraint picks a wrapper class by matching the type string.
 * The temporal wrapper is an inner class, so its getters can call the outer
 * getIdentifierForComparison, which reads the shared table model. When an endpoint is a husk for a
 * missing element and the model has mismatch properties for it, the endpoint is replaced by an
 * AbstractIdentifier keyed by that entry's "IP Number".
 */
package com.drarator.boeing.ui.comparison.detail.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityChangeConstraintWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintGenerator;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SameResourceConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SpatialConstraintWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;
import com.drarator.boeing.ui.comparison.detail.ComparisonTableModel;

public class AbstractConstraintGenerator extends ConstraintGenerator {
    
    /**
     * May be null, in which case getIdentifierForComparison returns every id unchanged.
     */
    protected ComparisonTableModel _tableModel;

    public AbstractConstraintGenerator(SchedulingGuiDataModel dataModel, ComparisonTableModel tableModel) {
        super(dataModel);
        _tableModel = tableModel;
    }

    @Override
    public ConstraintWrapper createConstraint(String type, Identifier id, PropertyMap properties, DisplayedButtonManager buttonMgr) {
        
        // Only the temporal type gets the comparison-aware subclass; the other three use the stock
        // wrappers, so their endpoints are not mapped. Each wrapper is built with a null button
        // manager, whatever buttonMgr is passed. An unrecognised or null type returns null.
        if ("temporalConstraintType".equals(type)) {
            return new AbstractTemporalConstraintWrapper(id, properties, null);
        }
        if ("sameResourceConstraintType".equals(type)) {
            return new SameResourceConstraintWrapper(id, properties, null);
        }
        if ("spatialConstraintType".equals(type)) {
            return new SpatialConstraintWrapper(id, properties, null);
        }
        if ("capacityChangeConstraintType".equals(type)) {
            return new CapacityChangeConstraintWrapper(id, properties, null);
        }
        
        return null;
    }
    
    protected class AbstractTemporalConstraintWrapper extends TemporalConstraintWrapper {

        public AbstractTemporalConstraintWrapper(TemporalConstraint tc, DisplayedButtonManager buttonMgr) {
            super(tc, buttonMgr);
        }

        public AbstractTemporalConstraintWrapper(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr) {
            super(uniqueName, properties, buttonMgr);
        }
        
        @Override
        public Identifier getOtherElement(Identifier element) {
            // The argument goes through the same husk mapping as the endpoints before the
            // superclass lookup.
            element = getIdentifierForComparison(element);
            return super.getOtherElement(element);
        }
        
        @Override
        public Identifier getFirstElement() {
            Identifier first = super.getFirstElement();
            first = getIdentifierForComparison(first);
            return first;
        }
        
        @Override
        public Identifier getSecondElement() {
            Identifier second = super.getSecondElement();
            second = getIdentifierForComparison(second);
            return second;
        }
    }
    
    /**
     * Returns id itself unless three things hold: the table model exists, it reports id as a husk
     * for a missing element, and it has mismatch properties for id. Example: a husk whose mismatch
     * map holds "IP Number" = X comes back as AbstractIdentifier("IP Number", X, "None"). A husk
     * with no mismatch map comes back as the same husk.
     */
    protected Identifier getIdentifierForComparison(Identifier id) {
        if ((_tableModel != null) && _tableModel.isHuskForMissing(id)) {
            PropertyMap properties = _tableModel.getMismatches(id);
            if (properties != null) {
                // The stored value must be a String, or the cast throws ClassCastException.
                String targetIp = (String)properties.getPropertyValue("IP Number");
                id = new AbstractIdentifier("IP Number", targetIp, "None");
            }
        }
        return id;
    }
}
