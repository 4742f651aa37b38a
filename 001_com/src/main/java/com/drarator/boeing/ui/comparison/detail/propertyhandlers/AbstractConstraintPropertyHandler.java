/*
 * Property handler for constraints in the comparison table. For a TemporaryConstraint id,
 * includeConstraint builds an AbstractIdentifier for the element from its "IP Number" and asks the
 * inclusion helper about the original constraint carried by the id. The IP Number is taken from
 * the element itself or, if absent, from the table model's mismatch properties. The inner temporal
 * wrapper maps husk endpoints the same way AbstractConstraintGenerator does, using the table model
 * shared with the handler.
 */
package com.drarator.boeing.ui.comparison.detail.propertyhandlers;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintGenerator;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ConstraintPropertyBatchInfo;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ConstraintPropertyHandler;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryConstraint;
import com.drarator.boeing.ui.comparison.detail.ComparisonTableModel;
import com.drarator.boeing.ui.comparison.detail.logic.element.AbstractConstraintGenerator;

public class AbstractConstraintPropertyHandler extends ConstraintPropertyHandler {
    
    protected ComparisonTableModel _tableModel;
    protected ConstraintGenerator _constraintGenerator;

    public AbstractConstraintPropertyHandler(SchedulingGuiDataModel dataModel, TabularEditorModel editorModel, EditabilityHelper editabilityHelper, InclusionHelper inclusionHelper, CreationHelper creationHelper, 
            ConstraintPropertyBatchInfo batchInfo, ComparisonTableModel tableModel) {
        // dataModel is not passed to the superclass; it only goes to the generator built below.
        super(editorModel, editabilityHelper, inclusionHelper, creationHelper, batchInfo);
        _tableModel = tableModel;
        _constraintGenerator = new AbstractConstraintGenerator(dataModel, _tableModel);
    }
    
    @Override
    protected boolean includeConstraint(GuiModelElementWrapper element, Identifier constraintId, SchedulingGuiDataModel dataModel) {
        if (constraintId instanceof TemporaryConstraint) {
            // The element's own IP Number takes priority. The mismatch map is read only when that
            // value is null and a table model exists; if neither gives a value, the identifier is
            // built with a null IP Number. Either value must be a String for the cast to succeed.
            String targetIp = (String)element.getPropertyValue("IP Number");
            if ((targetIp == null) && (_tableModel != null)) {
                PropertyMap properties = _tableModel.getMismatches(element);
                if (properties != null) {
                    targetIp = (String)properties.getPropertyValue("IP Number");
                }
            }
            // Carries the element's own type, whereas mapped husk endpoints use "None".
            AbstractIdentifier standIn = new AbstractIdentifier("IP Number", targetIp, element.getElementType());
            // dataModel is not consulted on this path, only the inclusion helper.
            return _inclusionHelper.includeConstraint(standIn, ((TemporaryConstraint)constraintId).getOriginalConstraint());
        }
        return super.includeConstraint(element, constraintId, dataModel);
    }
    
    /**
     * Needs a non-null _tableModel, since both getters call it directly. It has only the
     * TemporalConstraint constructor and maps the first and second endpoints but not
     * getOtherElement.
     */
    protected class AbstractTemporalConstraintWrapper extends TemporalConstraintWrapper {

        public AbstractTemporalConstraintWrapper(TemporalConstraint tc, DisplayedButtonManager buttonMgr) {
            super(tc, buttonMgr);
        }

        @Override
        public Identifier getFirstElement() {
            Identifier first = super.getFirstElement();
            // Example: a husk first endpoint whose mismatch map has "IP Number" = X becomes
            // AbstractIdentifier("IP Number", X, "None"). Without a mismatch map, the husk itself
            // is returned.
            if (_tableModel.isHuskForMissing(first)) {
                PropertyMap properties = _tableModel.getMismatches(first);
                if (properties != null) {
                    String targetIp = (String)properties.getPropertyValue("IP Number");
                    first = new AbstractIdentifier("IP Number", targetIp, "None");
                }
            }
            return first;
        }

        @Override
        public Identifier getSecondElement() {
            Identifier second = super.getSecondElement();
            if (_tableModel.isHuskForMissing(second)) {
                PropertyMap properties = _tableModel.getMismatches(second);
                if (properties != null) {
                    String targetIp = (String)properties.getPropertyValue("IP Number");
                    second = new AbstractIdentifier("IP Number", targetIp, "None");
                }
            }
            return second;
        }
        
        
        
    }

}
