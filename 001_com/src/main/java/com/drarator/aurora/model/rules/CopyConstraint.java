/*
 * Copies one constraint on request: fire pulls the source constraint, the new ends and the
 * auto-link flag from the message and passes them to createCopy, which subclasses override. It
 * then returns the new constraint to the sender.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class CopyConstraint extends SchedulingMessageRule
{

    public static final String PARAM_TARGET_CONSTRAINT = "constraint";
    public static final String PARAM_FIRST = "first";
    public static final String PARAM_SECOND = "second";
    public static final String PARAM_AUTO_SELECT_OTHER = "auto-link";

    public CopyConstraint()
    {
        super("Not Triggered");
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException
    {
        Identifier constraint = (Identifier) msg.getField(PARAM_TARGET_CONSTRAINT);
        
        Identifier first = (Identifier) msg
                .getField(PARAM_FIRST);
        Identifier second = (Identifier) msg
                .getField(PARAM_SECOND);
        boolean autoLink = msg.getBooleanField(PARAM_AUTO_SELECT_OTHER, false);
        
        Identifier newConstraint = createCopy(srah, constraint, first, second, autoLink);
        srah.returnValue(msg, newConstraint);
    }

    protected Identifier createCopy(SchedulingRuleActionHandler srah,
            Identifier constraint, Identifier first, Identifier second, boolean autoLink)
            throws DomainException
    {
        Identifier newConstraint = srah.copyElement(constraint);
        // The copy starts with an empty children list and is then added to the source's children,
        // so the source and the copy are linked as parent and child.
        srah.setProperty(newConstraint, "children", Lists.newArrayList());
        srah.addToList(constraint, "children", newConstraint);
        srah.setProperty(newConstraint, "parent", constraint);
        // With auto-link off, each end is written even when null, so an end that was not supplied
        // is left empty. With auto-link on, a null end is skipped and keeps what copyElement gave
        // it: first=A, second=null sets the first end and leaves the copied second end alone.
        if (first != null || (! autoLink)) srah.setProperty(newConstraint, "first", first);
        if (second != null || (! autoLink)) srah.setProperty(newConstraint, "second", second);
        return newConstraint;
    }
    
}
