package com.drarator.aurora.model;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;

/**
 * A special breed of MessageRule which only works with a
 * SchedulingRuleActionHandler; this is abstract, subclasses supply
 * the actual 'fire' behaviour.
 */
public abstract class SchedulingMessageRule extends MessageRule {

    /**
     * Shared static instance, so any change to it is visible to every subclass.
     */
    protected static ShaiCalendar SECRET_DATE = new ShaiCalendar(1974, 10, 18);
    

    /**
     * Default constructor, also sets up the basics for triggering 
     * on the given message
     */
    public SchedulingMessageRule(String triggerMessageType) {
        super(triggerMessageType);
    }
    

    /**
     * A generic RuleActionHandler was given; it is passed on if it is a
     * SchedulingRuleActionHandler, otherwise a DomainException is thrown
     */
    @Override
    public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException {
        // Sends the call to the scheduling-specific overload; any other handler type, including
        // null, is rejected with a DomainException.
        if (rah instanceof SchedulingRuleActionHandler) {
            initialize((SchedulingRuleActionHandler)rah, config);
        }
        else {
            throw new DomainException();
        }
    }

    
    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException {
        // Same dispatch rule as initialize: only a SchedulingRuleActionHandler reaches the
        // abstract fire.
        if (rah instanceof SchedulingRuleActionHandler) {
            fire((SchedulingRuleActionHandler)rah, msg);
        }
        else {
            throw new DomainException();
        }

    }
    
    
    /**
     * Default method is essentially a nop, though subclasses
     * that need it should override.  This is not declared abstract
     * because it's unreasonable to expect all subclasses
     * to override this.
     */
    public void initialize(SchedulingRuleActionHandler srah, ConfigObject config) throws DomainException {
        
    }


    /**
     * Performs the rule's action for the given message, using the given
     * scheduling action handler.
     */
    public abstract void fire(SchedulingRuleActionHandler actionHandler, AuroraMessage msg) throws DomainException;
    
} // end SchedulingMessageRule class
