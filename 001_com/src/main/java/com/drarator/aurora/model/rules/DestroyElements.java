package com.drarator.aurora.model.rules;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Meta-rule that allows users to delete multiple objects that need some kind of cascading actions (such as demand
 * rebuilds). Requires as per {@link #fire(SchedulingRuleActionHandler, AuroraMessage)} a list of identifiers to delete, as
 * well as the message type used to delete the elements. It assumes that the message's parameter containing the
 * element's Identifier is called "name".
 */
public class DestroyElements extends SchedulingMessageRule {
    public static final String TRIGGER_MSG = "DestroyElementsMsg";

    /**
     * Broadcast when deleting has begun.
     */
    public static final String START_MSG = "DestroyElementsStartMsg";

    /**
     * Broadcast when deleting is complete.
     */
    public static final String COMPLETE_MSG = "DestroyElementsCompleteMsg";

    /**
     * Parameter of the trigger message that indicates that actual message to pass along to delete the elements.
     */
    public static final String DESTROY_MSG_PARAM = "delete message";

    /**
     * Parameter of the trigger message that indicates the UIDs of the elements to delete. Note that if this parameter is
     * <code>null</code>, an empty list (automatically generated) is what will be used.
     */
    public static final String TO_DESTROY_PARAM = "to destroy";

    /**
     * Parameter of the complete message that indicates the result of the delete.
     */
    public static final String DESTRUCTION_RESULT = "delete result";

    //------------------------------------------------------------------------------------------------
    // State objects
    //------------------------------------------------------------------------------------------------
    transient DeleteResult_Identifier _result = null;

    /**
     * Constructor.
     */
    public DestroyElements() {
        super(TRIGGER_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        // Per-call state shared by the helpers; it is cleared at the end of fire, so one rule
        // instance must not run two fires at the same time.
        _result = new DeleteResult_Identifier();

        String toTrigger = (String) msg.getField(DESTROY_MSG_PARAM);

        List<Identifier> toDelete = (List<Identifier>) msg.getField(TO_DESTROY_PARAM);
        // A null list is treated as empty, so the start message is skipped but the complete
        // message still goes out with an empty result.
        if (toDelete == null || toDelete.isEmpty()) {
            toDelete = new ArrayList<>(0);
        }

        // Preparation and finalization wrap the whole batch, so the matching start and complete
        // batch messages are sent around all the deletes.
        doPreparation(srah, msg, toTrigger);

        AuroraMessage deleteMsg = buildDeleteMsg(msg, toTrigger);

        //---------------------------------------------------------------------------------------------------------------
        // Letting people know that this is starting.
        //---------------------------------------------------------------------------------------------------------------
        if (toDelete.size() > 0 && deleteMsg != null) srah.sendAuroraMessage(new AuroraMessage(START_MSG));

        //---------------------------------------------------------------------------------------------------------------
        // Sending the deletion messages.
        //---------------------------------------------------------------------------------------------------------------
        sendDeletes(srah, deleteMsg, toDelete);

        doFinalization(srah, msg, toTrigger);

        //--------------------------------------------------------------------------------------------------------------------
        // Let people know that the deletion completed!
        //--------------------------------------------------------------------------------------------------------------------
        AuroraMessage completeMsg = new AuroraMessage(COMPLETE_MSG);
        // The result is attached before _result is cleared below, so the message holds the object
        // that was filled in.
        completeMsg.setField(DESTRUCTION_RESULT, _result);

        srah.sendAuroraMessage(completeMsg);

        _result = null;
    }

    /**
     * Only the "CreateActivityInFlow" delete rule gets a batch-start message; any other rule is
     * left as it is.
     */
    protected void doPreparation(SchedulingRuleActionHandler srah, AuroraMessage msg, String deleteRule) throws DomainException {
        if ("CreateActivityInFlow".equals(deleteRule)) {
            srah.sendRuleMessage("CreateActivityInFlow", new AuroraMessage("StartBatchActivityCreate"));
        }
    }

    protected void doFinalization(SchedulingRuleActionHandler srah, AuroraMessage msg, String deleteRule) throws DomainException {
        if ("CreateActivityInFlow".equals(deleteRule)) {
            srah.sendRuleMessage("CreateActivityInFlow", new AuroraMessage("CompleteBatchActivityCreate"));
        }
    }

    /**
     * Builds one template message, reused for every id, with the trigger fields stripped so the
     * target rule does not see them.
     */
    protected AuroraMessage buildDeleteMsg(AuroraMessage origin, String toTrigger) {
        //---------------------------------------------------------------------------------------------------------------
        // Preparing the template delete message.
        //---------------------------------------------------------------------------------------------------------------
        AuroraMessage newMsg = origin.clone();
        // toTrigger is used unchecked, so a missing delete-message field gives a template whose
        // type is built from null.
        newMsg.setMessageType(new AuroraMessageType(toTrigger));
        newMsg.removeField(DESTROY_MSG_PARAM);
        newMsg.removeField(TO_DESTROY_PARAM);

        //Mark the message as untranslated and single-sided.
        newMsg.setField("translated", Boolean.FALSE);
        newMsg.setField("single side message", Boolean.TRUE);

        return newMsg;
    }

    /**
     * A failure on one id is passed to the central handler and the loop goes on; that id then
     * appears in neither result set.
     */
    protected void sendDeletes(SchedulingRuleActionHandler srah, AuroraMessage deleteMsg, List<Identifier> toDelete) throws DomainException {
        for (Identifier id : toDelete) {

            try {
                sendDelete(srah, deleteMsg, id);

                //Record whether the element is gone.
                if (!srah.hasElement(id)) {
                    _result._successfullyDeleted.add(id);
                } else {
                    _result._notDeleted.add(id);
                }
            } catch (Exception e) {
                CentralExceptionHandler.forServer().handleException(e);
            }

        }
    }

    protected List<Identifier> sendDelete(SchedulingRuleActionHandler srah, AuroraMessage deleteTemplateMsg, Identifier id) throws DomainException {
        AuroraMessage deleteMsg = prepMessage(deleteTemplateMsg, id);

        List<?> retVal = srah.sendRuleMessage(deleteMsg.getMsgName(), deleteMsg);

        if (retVal != null) retVal.size(); //An assumption check.

        if (retVal == null || retVal.isEmpty()) return null;

        return (List<Identifier>) retVal;
    }

    /**
     * Overwrites "name" on the shared template in place, so each send sees only the current id.
     */
    protected AuroraMessage prepMessage(AuroraMessage deleteMsg, Identifier toDelete) {
        deleteMsg.setField("name", toDelete);
        return deleteMsg;
    }

    /**
     * Sets are used so an id reported twice is counted once.
     */
    public static class DeleteResult<T> implements Serializable {
        private static final long serialVersionUID = 4319644158810088289L;

        Set<T> _successfullyDeleted;
        Set<T> _notDeleted;
        /**
         * Created empty here and converted to Long alongside the other sets, but nothing shown
         * adds to it.
         */
        Set<T> _dominoEffectDeleted;

        public DeleteResult() {

            _successfullyDeleted = new HashSet<>();
            _notDeleted = new HashSet<>();
            _dominoEffectDeleted = new HashSet<>();
        }

        @Override
        public String toString() {
            return new StringBuilder("Successfully deleted ").append(_successfullyDeleted.size()).append("; ")
                    .append(_notDeleted.size()).append(" failed").toString();
        }

        public Set<T> getSuccessfullyDeleted() {
            return _successfullyDeleted;
        }

        public Set<T> getNotDeleted() {
            return _notDeleted;
        }

        public Set<T> getDominoEffectDeleted() {
            return _dominoEffectDeleted;
        }
    }

    public static class DeleteResult_Identifier extends DeleteResult<Identifier> {
        private static final long serialVersionUID = -1723456357733526269L;
    }

    public static class DeleteResult_Long extends DeleteResult<Long> {
        private static final long serialVersionUID = -2622872421293910661L;

        public DeleteResult_Long() {
            super();
        }

        /**
         * Converts id to Long per id via getLongValue; two ids with the same long value collapse
         * into one entry.
         */
        public DeleteResult_Long(DeleteResult_Identifier toConvert) {
            _successfullyDeleted = toConvert._successfullyDeleted.stream().map(id -> id.getLongValue()).collect(Collectors.toSet());
            _notDeleted = toConvert._notDeleted.stream().map(id -> id.getLongValue()).collect(Collectors.toSet());
            _dominoEffectDeleted = toConvert._dominoEffectDeleted.stream().map(id -> id.getLongValue()).collect(Collectors.toSet());
        }
    }
}
