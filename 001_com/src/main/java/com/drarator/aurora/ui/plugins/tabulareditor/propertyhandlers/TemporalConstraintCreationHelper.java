/*
 * Builds a temporal constraint between two identifiers from a parsed constraint description and
 * sends it to the GUI dispatcher as a GuiCreateConstraint message. The constructor flag decides
 * which parsed end becomes the first element, and the two nested subclasses fix that flag to
 * forward or reversed. createConstraint fills in defaults for the relation and qualifier before it
 * fills the message.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.ConstraintParser;
import com.drarator.aurora.ui.view.constraints.ConstraintWizard;
import com.drarator.aurora.util.identifiers.Identifier;

public abstract class TemporalConstraintCreationHelper implements ConstraintPropertyHandler.CreationHelper,
        ConstraintProperties.TemporalConstraintProperties
{
    /**
     * Set once at construction; when true, the parsed other end is placed first and the origin
     * second.
     */
    private final boolean _reverse;
    public TemporalConstraintCreationHelper(boolean reverse)
    {
        _reverse = reverse;
    }
    @Override
    public void createConstraint(ConstraintParser.AbstractConstraintIdentifier constraintId)
    {
        // With origin A and other B, the forward variant gives first A and second B, and the
        // reverse variant gives first B and second A.
        Identifier first = _reverse ? constraintId.other : constraintId.origin;
        Identifier second = _reverse ? constraintId.origin : constraintId.other;
        String relation = constraintId.relation;
        String qualifier = constraintId.qualifier;
    
        Double offset = constraintId._offset;

        // A missing relation defaults to FS.
        if(relation == null)
        {
            relation = "FS";
        }
        
        // XC and CC relations carry no qualifier, so any parsed qualifier is dropped for them.
        if("XC".equals(relation) || "CC".equals(relation))
        {
            qualifier = null;
        }
        else if("GEQ".equals(qualifier))
        {
            // GEQ is turned into LEQ by swapping the two ends: first A and second B with GEQ is
            // sent as first B and second A with LEQ.
            qualifier = "LEQ";
            Identifier temp = first;
            first = second;
            second = temp;
        }
        else if(qualifier == null)
        {
            // Any other relation with no qualifier gets LEQ.
            qualifier = "LEQ";
        }
        
        AuroraMessage message = new AuroraMessage("GuiCreateConstraint");
        message.setField("first", first);
        message.setField("second", second);
        
        // Importance and type are fixed values that do not depend on the parsed input.
        message.setField("importance", 1.0);
        message.setField("type", "temporalConstraintType");
        message.setField("relation", relation);
        message.setField("offset", 0.0D);
        message.setField("maxOffset", constraintId._maxOffset);
        
        message.setField("qualifier", qualifier);
        message.setField("offset", offset);
        message.setField("offset calendar", constraintId._calId);        

        // The current edit user from the constraint wizard is recorded as the last updater.
        String username = ConstraintWizard.getConstraintEditUsername();
        System.out.println("Sending last updated by="+username);
        message.setField("last updated by", username);

        GuiFacade.getDispatcher().sendMessage(message);
    }
    
    public static class ForwardConstraintCreationHelper extends TemporalConstraintCreationHelper
    {
        public ForwardConstraintCreationHelper()
        {
            super(false);
        }
    }
    
    public static class ReverseConstraintCreationHelper extends TemporalConstraintCreationHelper
    {
        public ReverseConstraintCreationHelper()
        {
            super(true);
        }
    }
}
