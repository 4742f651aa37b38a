/*
 * Copies a flow one or more times through the CreateFlowMain rule, then sends CompleteCopyFlow
 * once after the last copy. Each copy is made by createAndConfigureFlowCopy. It readies the
 * activity manipulator for that copy number, then lets the setCopyProperties hook and the flow
 * manipulator adjust the new flow and returns it to the sender. Unless child copying is turned
 * off, it also sends a CopyFlow rule message for each child of the original, with the new flow as
 * parent.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class CopyFlow extends SchedulingMessageRule
    {

  public final static String COPY_FLOW_MSG = "GuiCopyFlow";
  public final static String COMPLETE_COPY_FLOW_MSG = "CompleteCopyFlow";

    public static final String PARAM_ORIG = "orig";
    public static final String PARAM_ALT_PARENT = "alt_parent";
    public static final String PARAM_NUM_COPIES = "num copies";
    public static final String PARAM_COPY_CHILD_FLOWS = "copy child flows";
    public static final String PARAM_ACTS_TO_COPY = "activities to copy";

    public static final String PARAM_POST_COPY_MANIPULATION_FLOW = "post copy manipulation - flow";
    public static final String PARAM_POST_COPY_MANIPULATION_ACT = "post copy manipulation - act";

    public CopyFlow()
    {
        super(COPY_FLOW_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException
    {
        Identifier original = (Identifier) msg.getField(PARAM_ORIG);
        Identifier parent = (Identifier) msg.getField(PARAM_ALT_PARENT);

        // Read once from the original and passed unchanged to every copy.
        Boolean isInstance = (Boolean) srah.getPropertyValueSingle(original,
                "isInstance");
        boolean copyChildFlows = msg.getBooleanField(PARAM_COPY_CHILD_FLOWS,
                true);

        // The count defaults to 1; with 0 or less the loop makes no copy, but CompleteCopyFlow is
        // still sent.
        int numCopies = msg.getIntField(PARAM_NUM_COPIES, 1);
        for (int ii = 0; ii < numCopies; ii++)
        {
            createAndConfigureFlowCopy(srah, msg, original, parent, isInstance,
                    copyChildFlows, ii);
        }
        srah.sendAuroraMessage(COMPLETE_COPY_FLOW_MSG);
    }

    protected Identifier createAndConfigureFlowCopy(
            SchedulingRuleActionHandler srah, AuroraMessage msg,
            Identifier original, Identifier parent, Boolean isInstance,
            boolean copyChildFlows, int copyNumber) throws DomainException
    {
        CopyActivity.ActCopyManipulator copyManipulator = (CopyActivity.ActCopyManipulator) msg
                .getField(PARAM_POST_COPY_MANIPULATION_ACT);
        // The same manipulator object serves every copy, so it is first told the zero-based copy
        // number: three copies give 0, 1 and 2.
        if (copyManipulator != null)
        {
            copyManipulator.prepForCopyIteration(copyNumber);
        }

        final AttributeValue[] fields = {
                new AttributeValue("original", original),
                new AttributeValue("parent", parent),
                new AttributeValue("isChild", false),
                new AttributeValue("isInstance", isInstance),
                new AttributeValue("post copy manipulation - act", copyManipulator),
                new AttributeValue("activities to copy", msg.getField(PARAM_ACTS_TO_COPY))
        };
        List< Object > result = srah.sendRuleMessage(
                "CreateFlowMain",
                fields
                );
        // The new flow is taken as the first value returned by CreateFlowMain.
        Identifier newElement = (Identifier) result.get(0);
        setCopyProperties(srah, original, newElement);
        FlowCopyManipulator flowManipulator = (FlowCopyManipulator) msg
                .getField(PARAM_POST_COPY_MANIPULATION_FLOW);
        if (flowManipulator != null)
        {
            flowManipulator.manipulateFlowProperties(srah, original, newElement);
        }
        // returnValue is called once for each copy, not once per message.
        srah.returnValue(msg, newElement);
        if (copyChildFlows)
        {
            List< Identifier > children = srah.getPropertyValueMultiple(
                    original, "children", true);
            if (children != null)
            {
                for (Identifier child : children)
                {
                    // The child message carries only the original child and the new parent, so the
                    // copy count, the manipulators and the activities to copy are not passed down.
                    final AttributeValue[] fields2 = {
                            new AttributeValue("orig", child),
                            new AttributeValue("alt_parent", newElement)
                    };
                    srah.sendRuleMessage(
                            "CopyFlow",
                            fields2
                            );
                }
            }
        }
        return newElement;
    }

    /**
     * Hook for subclasses that runs right after the new flow exists and before the flow
     * manipulator; it does nothing here.
     */
    protected void setCopyProperties(SchedulingRuleActionHandler srah,
            Identifier original, Identifier copy) throws DomainException
    {
        // no op
    }

    /**
     * The default flow manipulator does nothing; a subclass placed in the message adjusts each new
     * flow after it is created.
     */
    public static class FlowCopyManipulator
    {
        public void manipulateFlowProperties(SchedulingRuleActionHandler srah,
                Identifier original, Identifier copy) throws DomainException
        {
            // no op
        }
    }

    }
