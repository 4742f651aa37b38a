package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Rule that copies one activity, attaches the copy to a parent and flow, tells the UI, then copies
 * its resource requirements and, by default, its constraints.
 */
public class CopyActivity extends CreateSchedulable
{

    /**
     * Message name used by the no-argument constructor; subclasses pass their own trigger through
     * the other constructor.
     */
    public static final String TRIGGER_MSG = "GuiCopyActivity";

    public static final String PARAM_POST_COPY_MANIPULATION = "post copy manipulation";
    public static final String INST_TO_TYPE = "instance to type";
    public static final String PARAM_ORIG = "orig";
    public static final String PARAM_FLOW = "flow";
    public static final String PARAM_CREATE_CONSTRAINTS = "create constraints";
    // ///
    // These parameters apply only when creating constraints
    // //////
    public static final String PARAM_CREATE_CONSTRAINTS_SIMPLE_COPY = "create simple copy of constraints";


    public CopyActivity()
    {
        super(TRIGGER_MSG);
    }
    
    public CopyActivity(String triggerMsg)
    {
        super(triggerMsg);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
            throws DomainException
    {
        Identifier original = (Identifier) msg.getField(PARAM_ORIG);
        Identifier flow = (Identifier) msg.getField(PARAM_FLOW);
        // A missing "create constraints" field means true, so constraints are copied unless the
        // caller sends false explicitly.
        Boolean createConstraints = (Boolean) msg
                .getField(PARAM_CREATE_CONSTRAINTS);
        if (createConstraints == null)
            createConstraints = true;

        // Null flow inherits the original's flow, while an identifier of -1 clears it; any other
        // value is used as given.
        if (flow == null)
        {
            // No flow given: use the flow of the original activity.
            flow = (Identifier) srah.getPropertyValueSingle(original, "flow");
        }
        else if (flow.getLongValue() == -1)
        {
            // -1 stands for "no flow".
            flow = null;
        }
        // The copy is made before the parent is read, so everything after this works on the new
        // element and the original is only read from.
        Identifier activity = srah.copyElement(original);
        Identifier parent = (Identifier) srah.getPropertyValueSingle(original,
                "parent");
        // Read from the copy rather than the original, and before setCopyProperties replaces
        // "resource requirement" with an empty list; moving this below that call would lose the
        // requirements to re-create.
        List<ResourceCombination> originalROL = srah.getPropertyValueMultiple(
                activity, "resource requirement", false);

        boolean instanceToType = msg.getBooleanField(INST_TO_TYPE, false);
        // Turning an instance into a type moves the copy under the root activity instead of the
        // original's parent.
        if (instanceToType)
        {
            parent = (Identifier) srah.getGlobal("rootActivityId");
            srah.setProperty(activity, "isInstance", false);
        }
        srah.setProperty(activity, "flow", flow);

        // Must run before the UI message, because it clears the copied children, constraints and
        // scheduling results that would otherwise be sent as the new activity's attributes.
        setCopyProperties(srah, original, parent, activity);

        ActCopyManipulator manipulator = getCopyManipulator(msg);
        // Manipulators run after the defaults are cleared and before the UI and resource copy, so
        // their edits are visible in the insert message.
        manipulator.manipulateActProperties(srah, original, activity);

        sendNewActToUi(srah, flow, activity, parent);

        // Requirements are re-created through a rule message, so the empty list set earlier gets
        // filled rather than sharing the original's entries.
        copyResourceRequirements(srah, originalROL, activity);

        if (createConstraints)
        {
            boolean simpleConstraintCreation = msg
                    .getBooleanField(
                            PARAM_CREATE_CONSTRAINTS_SIMPLE_COPY,
                            false);
            // CopyConstraints treats "parent" as the element whose constraints are copied, which
            // here is the original, not the tree parent.
            AttributeValue[] fields = { new AttributeValue("parent", original),
                    new AttributeValue("child", activity),
                    new AttributeValue("auto-link", simpleConstraintCreation),
            };
            srah.sendRuleMessage("CopyConstraints", fields);
        }
        // The new activity's identifier is returned to the caller of this message.
        srah.returnValue(msg, activity);
    }

    /**
     * Create an Act Manipulator to process the modifications requested by the
     * caller of the CopyAct rule. If the caller did not specify a manipulator,
     * we should return the default manipulator. If the caller did specify a
     * manipulator, we will return an object that is a combination of the
     * caller-specified manipulator and the default manipulator.
     */
    protected ActCopyManipulator getCopyManipulator(AuroraMessage msg)
    {
        ActCopyManipulator configuredManipulator = (ActCopyManipulator) msg
                .getField(PARAM_POST_COPY_MANIPULATION);

        ActCopyManipulator defaultManipulator = createDefaultCopyManipulator();

        if (configuredManipulator == null)
        {
            return defaultManipulator;
        }
        else
        {
            // The caller's manipulator runs first and the default second, so the default has the
            // final say on any property both change.
            CompositeCopyManipulator composite = new CompositeCopyManipulator(
                    Arrays.< ActCopyManipulator > asList(
                            configuredManipulator,
                            defaultManipulator));
            return composite;
        }
    }

    protected ActCopyManipulator createDefaultCopyManipulator() {
        return new ActCopyManipulator();
    }

    protected void sendNewActToUi(SchedulingRuleActionHandler srah,
            Identifier flow, Identifier activity, Identifier parent)
            throws DomainException
    {
        // Without a flow the activity goes into the activity tree; with one it is added to the
        // flow and the intermediate layer manager is bracketed around the insert.
        if (flow == null)
        {
            AttributeValue[] fields = {
                    new AttributeValue("uniqueName", activity),
                    new AttributeValue("parentUniqueName", parent),
                    new AttributeValue("attributes", srah.getPropertyMap(activity))
            };
            srah.sendAuroraMessage("DomainInsertActivityInTree", fields);
        }
        else
        {
            // Set again here because subclasses may call this method on their own; in fire the
            // same value was already set.
            srah.setProperty(activity, "flow", flow);
            srah.addToList(flow, "activities", activity);
            IntermediateActivityLayerManager layerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
            // startAddingActivity, addActivity and finishAddingActivity wrap the UI message;
            // finish is not reached if sending throws.
            layerMgr.startAddingActivity(srah, activity);
            layerMgr.addActivity(srah, activity);
            final AttributeValue[] fields = { 
                    new AttributeValue("uniqueName", activity),
                    new AttributeValue("flowName", flow),
                    new AttributeValue("isInstance", srah.getPropertyValueSingle(activity, "isInstance")),
                    new AttributeValue("attributes", srah.getPropertyMap(activity)),
                    new AttributeValue("activities", srah.getPropertyValueMultiple(flow, "activities", true))
            };
            srah.sendAuroraMessage("DomainInsertActivityInFlow",
                    fields);
            layerMgr.finishAddingActivity(srah, activity);
        }
    }

    protected void copyResourceRequirements(SchedulingRuleActionHandler srah,
            List<ResourceCombination> originalROL, Identifier activity)
            throws DomainException
    {
        final AttributeValue[] fields = {
                new AttributeValue("requirement", originalROL),
                new AttributeValue("element", activity),
                new AttributeValue("invokedByCopy", true)
        };
        // The "invokedByCopy" flag tells the resource-requirement rule that the target is a fresh
        // copy.
        srah.sendRuleMessage("CopyResourceRequirements", fields
                );
    }

    protected void setCopyProperties(SchedulingRuleActionHandler srah,
            Identifier original, Identifier parent, Identifier activity)
            throws DomainException
    {
        String originalName = (String) srah.getPropertyValueSingle(original,
                "name");
        srah.setProperty(activity, "parent", parent);
        // The copy is appended to the parent's children list, while its own children are cleared
        // so the subtree is not shared.
        srah.addToList(parent, "children", activity);
        srah.setProperty(activity, "children", null);

        srah.setProperty(activity, "resource requirement", new ArrayList());
        srah.setProperty(activity, "constraints", new ArrayList());
        // Runs after the copy's constraint list is emptied, so any links it adds are not wiped by
        // the reset above.
        createBackLinks(srah, original, activity);

        srah.setProperty(activity, "snapshots",
                new HashMap());

        clearSchedResults(srah, activity);
    }

    protected void clearSchedResults(SchedulingRuleActionHandler srah,
            Identifier activity) throws DomainException
    {
        // The copied activity has not been scheduled yet, so clear out
        // the scheduling results it took over from the original.
        srah.setProperty(activity, "start date", null);
        srah.setProperty(activity, "end date", null);
        srah.setProperty(activity,
                "resource assignments", null);
        srah.setProperty(activity, "inactive dates", null);
        srah.setProperty(activity,
                "manual sched edits", null);
    }

    /**
     * String manipulators convert the source string into a manipulated string..
     */
    public static class StringManipulator implements Serializable
    {

        /**
         * By default, we return the string as-is.
         */
        public String manipulateString(String inString)
        {
            return inString;
        }

        /**
         * This method is called prior to each copy iteration. It contains the
         * number of the next copy to be made.
         * 
         * By default, we do nothing.
         * 
         * @param copy
         *            The index of the next copy
         */
        public void prepForCopyIteration(int copy)
        {
            // no op
        }

    }

    /**
     * An activity manipulator performs modifications on the activity being
     * copied. The manipulator is called at the point just before the act is
     * submitted to the UI and Aurora, and after the majority of copied act's
     * property has been cleared.
     */
    public static class ActCopyManipulator implements Serializable
    {

        /**
         * By default, do nothing...
         */
        public void manipulateActProperties(SchedulingRuleActionHandler srah,
                Identifier original, Identifier copy) throws DomainException
        {
            // no op
        }

        /**
         * This method is called prior to each copy iteration. It contains the
         * number of the next copy to be made.
         * 
         * By default, we do nothing.
         * 
         * @param copy
         *            The index of the next copy
         */
        public void prepForCopyIteration(int copy)
        {
            // no op
        }

    }

    /**
     * Applies each manipulator in list order for both hooks; later entries see changes made by
     * earlier ones.
     */
    public static class CompositeCopyManipulator extends ActCopyManipulator
    {
        List< ActCopyManipulator > _manipulators;

        public CompositeCopyManipulator(
                List< ActCopyManipulator > manipulators)
        {
            _manipulators = manipulators;
        }

        public void manipulateActProperties(SchedulingRuleActionHandler srah,
                Identifier original, Identifier copy) throws DomainException
        {
            for (ActCopyManipulator manipulator : _manipulators)
            {
                manipulator.manipulateActProperties(srah, original, copy);
            }
        }

        public void prepForCopyIteration(int copy)
        {
            for (ActCopyManipulator manipulator : _manipulators)
            {
                manipulator.prepForCopyIteration(copy);
            }
        }

    }

    public static class StringPropertyManipulator extends ActCopyManipulator
    {
        protected String _propName;
        protected StringManipulator _strManipulator;

        public StringPropertyManipulator(String propName,
                StringManipulator strManipulator)
        {
            this._propName = propName;
            this._strManipulator = strManipulator;
        }

        public void manipulateActProperties(SchedulingRuleActionHandler srah,
                Identifier original, Identifier copy) throws DomainException
        {
            String propBasis = (String) srah.getPropertyValueSingle(original,
                    _propName);
            // A null property reaches the string manipulator as null; the suffix manipulator would
            // then yield "null" plus the suffix.
            String manipulated = _strManipulator.manipulateString(propBasis);
            srah.setProperty(copy, _propName, manipulated);
        }

        public void prepForCopyIteration(int copy)
        {
            _strManipulator.prepForCopyIteration(copy);
        }

    }

    /**
     * Appends a suffix to the end of the string
     */
    public static class SuffixStringManipulator extends StringManipulator
    {
        String _suffix;

        public SuffixStringManipulator(String suffix)
        {
            this._suffix = suffix;
        }

        public String manipulateString(String inString)
        {
            return inString + _suffix;
        }

    }

}
