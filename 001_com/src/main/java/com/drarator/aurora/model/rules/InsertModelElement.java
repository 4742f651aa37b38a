/*
 * Creates model elements with identifiers chosen by the sender of an InsertModelElement message,
 * and finishes a batch of inserts on CompleteInsertModelElements by completing the load and
 * replying. StartInsertModelElements is accepted as a trigger, but fire takes no action for it. To
 * force the requested id, insertElement swaps the global DomainModel id dispenser for a one-shot
 * dispenser and restores the real one in finally. The element type decides how the element is
 * made, by copying a parent or root element or by a dedicated create call. Each supplied property
 * that the new element supports is then copied onto it.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.IdDispenser;
import com.drarator.aurora.util.identifiers.Identifier;

public class InsertModelElement extends SchedulingMessageRule {

    public static final String INSERT_MESSAGE = "InsertModelElement";
    public static final String COMPLETE_MESSAGE = "CompleteInsertModelElements";
    public static final String REPLY_COMPLETE_MESSAGE = "ReplyCompleteInsertModelElements";
    public static final String START_MESSAGE = "StartInsertModelElements";

    public InsertModelElement() {
        super(INSERT_MESSAGE);
        // The extra trigger types let this one rule receive the batch start and end messages as
        // well as single inserts.
        addTriggerMessageType(COMPLETE_MESSAGE);
        addTriggerMessageType(START_MESSAGE);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        // A StartInsertModelElements message matches neither branch and does nothing here.
        if (COMPLETE_MESSAGE.equals(msg.getMsgName())) {
            completeInserts(srah);
        }
        else if (INSERT_MESSAGE.equals(msg.getMsgName())) {
            insertElement(srah, msg);
        }
    }

	private void insertElement(SchedulingRuleActionHandler actionHandler, AuroraMessage msg) throws DomainException {

        // The real dispenser is captured before the swap so the finally block can put it back.
        IdDispenser realDispenser = DomainModel.idDispenser();
        try {
            Identifier id = (Identifier)msg.getField("id");
            String elementType = (String)msg.getField("type");
            PropertyMap properties = (PropertyMap)msg.getField("properties");

            // we substitute the given identifier into the ID dispenser so that elements are created with
            // the desired "pre-determined" identifier.
            DomainModel.setIdDispenser(new OneShotCustomIdDispenser(id, realDispenser));
            Identifier newId = null;
            // The one-shot dispenser throws on a second getNewId call, so each branch below can
            // draw at most one identifier while the swap is active.
            if ("activity".equals(elementType) || "flow".equals(elementType) || "resource".equals(elementType)){
                // These three types are made by copying the element named in the "parent"
                // property, and the copy is then added to that parent's "children" list.
                Identifier parent = (Identifier)properties.getPropertyValue("parent");
                newId = actionHandler.copyElement(parent);
                actionHandler.addToList(parent, "children", newId);
            }
            else if ("resource_set".equals(elementType)){
                // Resource sets copy the root resource set held in the "rootResourceSetId" global
                // rather than a parent taken from the properties.
                Identifier root = (Identifier)actionHandler.getGlobal("rootResourceSetId");
                newId = actionHandler.copyElement(root);
            }
            else if ("calendar".equals(elementType)) {
                newId = actionHandler.createCalendar();
            }
            else if ("constraint".equals(elementType)) {
                String constraintType = (String)properties.getPropertyValue("type");
                // Constraints of any other type leave newId null and reach the error print below.
                if ("temporalConstraintType".equals(constraintType)){
                    newId = actionHandler.createTemporalConstraint();
                }
            }
            else if ("resource_requirement".equals(elementType)) {
                newId = actionHandler.createResourceRequirement();
            }
            else if ("holiday_set".equals(elementType)) {
                newId = actionHandler.createHolidaySet();
            }
            else if ("capacity_routine".equals(elementType)) {
                newId = actionHandler.createCapacityRoutine();
            }
            if (newId != null) {
                // An element created with an id other than the requested one aborts the insert
                // with a RuntimeException; the finally block still restores the real dispenser.
                if (!newId.equals(id)) {
                    throw new RuntimeException("Created identifier does not match requested identifier");
                }
                StringBuilder ignoredProperties = new StringBuilder();
                for (ElementProperty property : properties.getProperties().values()) {
                    // Properties the new element does not have are skipped rather than set, and
                    // their names are gathered comma-separated, for example "a,b".
                    if (actionHandler.hasProperty(newId, property.getName())) {
                        actionHandler.setProperty(newId, property.getName(), property.getValue());
                    }
                    else {
                        if (ignoredProperties.length() > 0) {
                            ignoredProperties.append(",");
                        }
                        ignoredProperties.append(property.getName());
                    }
                }
            }
            else {
                // An unsupported type creates nothing and throws nothing; only a message is
                // printed.
                System.err.println(String.format("Cannot yet create element for type %s", elementType));
            }
        }
        finally {
            // Restoring the dispenser even after an exception keeps later element creation on
            // normally dispensed ids.
            DomainModel.setIdDispenser(realDispenser);
        }
    }

    private void completeInserts(SchedulingRuleActionHandler srah) {
        CoreFacade.getDomainModel().completeLoad(false);
        // The reply goes out only after completeLoad has returned, so the sender learns that the
        // batch is finished.
        srah.sendAuroraMessage(new AuroraMessage(REPLY_COMPLETE_MESSAGE));
    }

    /**
     * Hands out the custom id on the first getNewId call, first passing it to the real dispenser's
     * updateMaximumId, then clears it so that any further call throws.
     */
    private static class OneShotCustomIdDispenser extends IdDispenser {
        private Identifier _customId;
        private final IdDispenser _realDispenser;

        public OneShotCustomIdDispenser(Identifier customId, IdDispenser realDispenser) {
            _customId = customId;
            _realDispenser = realDispenser;
        }

        @Override
        public Identifier getNewId() {
            if (_customId == null) {
                throw new RuntimeException("OneShotCustomIdDispenser can only dispense a single identifier");
            }
            Identifier id = _customId;
            _realDispenser.updateMaximumId(id);
            _customId = null;
            return id;
        }
    }
}
