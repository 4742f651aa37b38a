/*
 * Serves ConstraintPropertyHandler as both its inclusion helper and its creation helper for
 * capacity-change constraints. createConstraint turns a parsed capacity-change identifier into one
 * "GuiCreateConstraint" message and hands it to the dispatcher. includeConstraint keeps only
 * existing constraints whose type string is the capacity change type.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.CapacityChangeParser;
import com.drarator.aurora.ui.logic.stringparser.ConstraintParser;
import com.drarator.aurora.ui.view.constraints.ConstraintWizard;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

public class CapacityChangeConstraintHelper implements ConstraintPropertyHandler.InclusionHelper,
        ConstraintPropertyHandler.CreationHelper, ConstraintProperties.CapacityChangeConstraintProperties {
    public void createConstraint(final ConstraintParser.AbstractConstraintIdentifier constraintID) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        // Identifiers of any other kind are ignored, and no message is sent for them.
        if (constraintID instanceof CapacityChangeParser.AbstractCapacityChangeIdentifier) {
            CapacityChangeParser.AbstractCapacityChangeIdentifier capacityChangeID = (CapacityChangeParser.AbstractCapacityChangeIdentifier)constraintID;
            GuiModelElementWrapper origin = dataModel.getElement(constraintID.origin);
            // When the origin is a resource, the endpoints are swapped so the resource goes into
            // "second". An origin that is not found in the data model counts as no flip.
            boolean flip = origin != null && "resource".equals(origin.getElementType());
            final AuroraMessage message = new AuroraMessage("GuiCreateConstraint");
            message.setField("first", flip ? constraintID.other : constraintID.origin);
            message.setField("second", flip ? constraintID.origin : constraintID.other);
            // Importance is always 1 for constraints created here.
            message.setField("importance", 1d);
            message.setField("type", "capacityChangeConstraintType");

            // A missing relation defaults to "scheduled end" before it is parsed.
            String relation = capacityChangeID._relation == null ? "scheduled end" : capacityChangeID._relation;
            // The parser splits the relation text into a delta flag (first) and the relation name
            // (second). These fill "is delta" and "relation" below.
            Pair<Boolean, String> deltaAndRelation = CapacityChangeParser.getDeltaAndRelation(relation);

            message.setField("relation", deltaAndRelation.second);
            message.setField("is delta", deltaAndRelation.first);
            message.setField("quantity", capacityChangeID._quantity);
            message.setField("last updated by", ConstraintWizard.getConstraintEditUsername());
            GuiFacade.getDispatcher().sendMessage(message);
        }
    }

    public boolean includeConstraint(Identifier elementID, Constraint constraint) {
        // Only the type string is checked, so elementID has no effect on the result.
        return "capacityChangeConstraintType".equals(constraint.getConstraintType());
    }
}
