/*
 * Reads a constraint identifier from the property, looks the constraint up in the current GUI data
 * model and returns two "neighbor" properties. These hold the constraint's first and second
 * element, each typed by that element's own element type.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

public class ConstrainedNeighborInterpreter implements QueryValueInterpreter {

    @Override
    public ElementProperty[] interpretValue(ElementProperty property) {
        Identifier constraintId = (Identifier) property.getValue();
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        // There are no null checks, so the data model, the constraint and both of its elements
        // must exist; otherwise a NullPointerException is thrown.
        ConstraintWrapper constraint = dataModel.getConstraint(constraintId);
        String type1 = getPropertyType(dataModel, constraint.getFirstElement());
        String type2 = getPropertyType(dataModel, constraint.getSecondElement());

        ElementProperty prop1 = new ElementProperty("neighbor", type1, false, constraint.getFirstElement());
        ElementProperty prop2 = new ElementProperty("neighbor", type2, false, constraint.getSecondElement());
        return new ElementProperty[] { prop1, prop2 };
    }

    /**
     * Maps "resource" to "Resource" and "flow" to "Flow"; any other element type, including null,
     * maps to "Activity".
     */
    private String getPropertyType(SchedulingGuiDataModel dataModel, Identifier id) {
        GuiModelElementWrapper element = dataModel.getElement(id);
        String type = element.getElementType();
        if ("resource".equals(type)) {
            return "Resource";
        }
        else if ("flow".equals(type)) {
            return "Flow";
        }
        else
            return "Activity";
    }

    @Override
    public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
        // The type is a single Activity whatever type is passed in.
        return new TypeMultiplicity("Activity", false);
    }

}
