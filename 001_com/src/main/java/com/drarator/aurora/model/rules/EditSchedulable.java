/*
 * Applies a batch of property edits carried in an edit message to one scheduling element, then
 * passes the same edits on to that element's children. The fire method reads the message, stores
 * two per-call switches in instance fields, and calls processEdits. For each slot, processEdits
 * runs processProperty, which records the old value and calls the pre-set and post-set hooks
 * around setProperty. It then resets the edit flags and collects the new value for the UI.
 * Children whose current values still equal the recorded old values are sent a message for the
 * rule named by getInheritRuleName.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public abstract class EditSchedulable extends EditRule
{
    public EditSchedulable(final String triggerMsg)
    {
        super(triggerMsg);
    }

    /**
     * Returns without any UI send or propagation when the named element does not exist. The two
     * switches are copied into fields first, so processEdits and any later direct caller see the
     * values from the latest message.
     */
    @Override
    public void fire(final SchedulingRuleActionHandler srah, final AuroraMessage msg) throws DomainException
    {
        final Identifier name = (Identifier) msg.getField(ID_PROP);
        final List<AttributeValue> slotsChanged = (List<AttributeValue>) msg.getField(SLOTS_CHANGED_PROP);
        // "inherit" is tested against true and against false separately. isInherited gates the
        // override check and the flag reset, while isNotInherited alone stops propagation to
        // children.
        final boolean isInherited = isFieldValue(msg, "inherit", true);
        final boolean isNotInherited = isFieldValue(msg, "inherit", false);
        Boolean markEdits = (Boolean) msg.getField("mark edits");

        // A message without "mark edits" marks the edited properties, so only an explicit FALSE
        // skips setting an edit flag.
        if (markEdits == null)
        {
            markEdits = Boolean.TRUE;
        }

        final String editContext = (String) msg.getField(EDIT_CONTEXT_PROP);
        _suppressUiSend = msg.getBooleanField(SUPPRESS_UI_SEND_PARAM, Boolean.FALSE);
        _verifyEdits = msg.getBooleanField(VERIFY_EDIT_PARAM, Boolean.FALSE);

        if (!srah.hasElement(name))
        {
            return;
        }

        processEdits(srah, name, slotsChanged, isInherited, isNotInherited, markEdits, editContext);
    }

    /**
     * @return name of the rule that this rule triggers to handle edits inherited by children of the edited element
     */
    protected abstract String getInheritRuleName();

    /**
     * @return TRUE iff the edit should be applied to the property
     */
    protected boolean shouldApplyEdit(final String propName, final boolean isDueToInheritance, final boolean isAlreadyUserEdited)
    {
        // In the "Lear" domain every edit is applied, including inherited edits over properties
        // that are already flagged.
        if ("Lear".equals(ConfigObject.DOMAIN))
        {
            return true;
        }

        // Only an edit arriving through inheritance is refused, and only when the target property
        // already carries flag 2. Direct edits always overwrite.
        if (isDueToInheritance &&
            isAlreadyUserEdited)
        {
            return false;
        }

        return true;
    }

    /**
     * function to decide if the edit moves us into a new state
     */
    protected boolean isNeededEdit(final SchedulingRuleActionHandler srah, final Identifier name, final String propName,
                                   final AttributeValue prop)
    throws DomainException
    {
        // Objects.equal treats two nulls as equal, so setting an absent value to null counts as no
        // change.
        final Object newVal = prop.getValue();
        final Object currVal = srah.getPropertyValueSingle(name, propName);

        // if we're not moving to a new state, no need to commit the edit.
        if (Objects.equal(newVal, currVal)) { return false; }
        return true;
    }

    /**
     * Applies the edits to the element and notifies the UI. Unless the edit is marked as not inherited,
     * the edit is then propagated to those children whose current values still match the old values.
     */
    protected void processEdits(final SchedulingRuleActionHandler srah, final Identifier name,
                                final List<AttributeValue> slotsChanged,
                                final boolean isDueToInheritance, final boolean isNotInherited, final boolean markEdited,
                                final String editContext)
    throws DomainException
    {
        // oldVals gets one entry for each slot that reaches processProperty, in slot order.
        // Skipped slots add nothing; appliedSlots keeps the slots that match oldVals by index.
        final List<AttributeValue> attList = new ArrayList<AttributeValue>(slotsChanged.size());
        final List<Object> oldVals = new ArrayList<Object>();
        final List<AttributeValue> appliedSlots = new ArrayList<AttributeValue>(slotsChanged.size());

        for (final AttributeValue prop : slotsChanged)
        {
            final String propName = prop.getAttribute();
            // Tests flag 2, the flag processPropertyFlags sets for edits that do not carry flag 6.
            boolean isAlreadyUserEdited = srah.hasPropertyFlags(name, propName, FlagHelpers.setFlag(2));

            boolean shouldApplyEdits = shouldApplyEdit(propName, isDueToInheritance, isAlreadyUserEdited);

            // With verification on, slots naming a property the element lacks, or repeating its
            // current value, are skipped before the override check. They add nothing to oldVals or
            // appliedSlots.
            if (_verifyEdits)
            {
                if (!srah.hasProperty(name, propName) ||
                    !isNeededEdit(srah, name, propName, prop))
                {
                    continue;
                }
            }

            if (!shouldApplyEdits)
            {
                continue;
            }

            // The element is rechecked for every slot, so once it is gone the remaining slots are
            // skipped.
            if (!srah.hasElement(name))
            {
                continue;
            }

            // make the necessary changes
            processProperty(srah, name, prop, oldVals, isDueToInheritance, isNotInherited, editContext);
            // appliedSlots grows in step with oldVals, which processProperty has just extended by
            // one. This keeps the two lists aligned by index for matchesOldValues.
            appliedSlots.add(prop);

            // reset flags
            if (!isDueToInheritance)
            {
                processPropertyFlags(srah, name, prop, propName, markEdited);
            }

            // attList carries the value and flags read back after the set, not the requested
            // value, and only for properties that still exist.
            if (srah.hasProperty(name, propName))
            {
                attList.add(new AttributeValue(propName, srah.getPropertyValueSingle(name, propName),
                                               srah.getFlags(name, propName)));
            }
        }

        if (!_suppressUiSend)
        {
            srah.sendDomainSetValue(name, attList, oldVals);
        }

        if (!isNotInherited)
        {
            final List<AttributeValue> msgFields = new ArrayList<AttributeValue>();
            msgFields.add(new AttributeValue("inherit", Boolean.valueOf(true)));
            // Children receive the full incoming slot list, not just appliedSlots. Any
            // restricting-resource Integer in it has already been replaced by an Identifier in
            // processProperty, because the list holds the same objects.
            msgFields.add(new AttributeValue("slotsChangedArray", slotsChanged));

            // get children and filter by correct value
            final List<Identifier> childrenToPropagate = getChildrenToEdit(srah, name, appliedSlots, oldVals);

            // send the propagation message to as many children as needed
            srah.sendRuleMessageToChildren(name,
                                         childrenToPropagate,
                                         "name",
                                         msgFields,
                                         getInheritRuleName());
        }
    }

    /**
     * Returns the children whose values for every applied slot equal the values the parent held
     * before the edit. It returns null when the element has no "children" value. Any exception is
     * passed to the central handler, and the list built so far, or null, is returned.
     */
    protected List<Identifier> getChildrenToEdit(final SchedulingRuleActionHandler srah, final Identifier name,
                                                 final List<AttributeValue> slotsChanged, final List<Object> oldVals)
    {
        List<Identifier> childrenToPropagateTo = null;

        try
        {
            final List<Identifier> children = srah.getPropertyValueMultiple(name, "children", true);

            if (children == null)
            { return null; }

            childrenToPropagateTo = new ArrayList<Identifier>(children.size());

            for (final Identifier child : children)
            {
                if (srah.hasElement(child) &&
                    matchesOldValues(srah, child, slotsChanged, oldVals))
                {
                    childrenToPropagateTo.add(child);
                }
            }
        }
        catch (final Exception e)
        {
            CentralExceptionHandler.forServer().handleException(e);
        }

        return childrenToPropagateTo;
    }

    /**
     * Function to check if the current state of a child matches the old values that were changed by the edit
     */
    protected boolean matchesOldValues(final SchedulingRuleActionHandler srah, final Identifier id,
                                       final List<AttributeValue> slotsChanged, final List<Object> oldVals)
    throws DomainException
    {
        // oldVals is read by position alongside slotsChanged, and a missing entry counts as null.
        // Example: slots [duration, calendar] with old values [5.0, C1]. A child holding 5.0 and
        // C1 matches, while one holding 7.0 fails at the first slot. An empty slot list matches
        // every child.
        int index = 0;
        for (final AttributeValue slot: slotsChanged)
        {
            final Object oldVal = (oldVals.size() > index) ? oldVals.get(index) : null;
            index++;
            final Object currVal = srah.getPropertyValueSingle(id, slot.getAttribute());

            // if current state matches previous state, edit may continue
            if (Objects.equal(currVal, oldVal))
            {
                continue;
            }

            return false;
        }

        return true;
    }

    protected void processProperty(final SchedulingRuleActionHandler srah, final Identifier name, final AttributeValue prop,
                                   final List<Object> oldVals, final boolean isInherited, final boolean isNotInherited,
                                   final String editContext)
    throws DomainException
    {
        final String propName = prop.getAttribute();

        if (EditRule.DEBUG)
        {
            checkForAggregate(srah, name, propName, prop.getValue());
        }

        doPreSetProcessing(srah, name, propName, prop, editContext);

        Object value = prop.getValue();
        final ElementProperty elementProperty = srah.getElementProperty(name, propName);
        // The old value is taken before any conversion or set, and is null when the element has no
        // such property. It is appended even when the set later throws, so callers must not assume
        // oldVals only holds completed edits.
        final Object oldVal = (elementProperty == null) ? null : elementProperty.getValue();
        oldVals.add(oldVal);

        // restricting resources given as integers are converted to identifiers
        if ("restricting resource".equals(propName) &&
            (value instanceof Integer) &&
            value != null)
        {
            // The converted Identifier is written back into the slot, so the UI list, the
            // children's message and the post-set hook all see an Identifier rather than the
            // Integer.
            value = new Identifier(((Integer) value).intValue());
            prop.setValue(value);
        }

        srah.setProperty(name, propName, value);
        // Post-set processing receives the pre-edit value, which handleCalendarBackLinks needs in
        // order to unlink the old calendar.
        doPostSetProcessing(srah, name, propName, prop, oldVal, isInherited, isNotInherited, editContext);
    }

    protected void doPreSetProcessing(final SchedulingRuleActionHandler srah, final Identifier name, final String propName,
                                      final AttributeValue prop, final String editContext)
    throws DomainException
    {
        // Delegates to the EditRule version with only the element, the slot and a null last
        // argument. propName and editContext are not passed on.
        super.doPreSetProcessing(srah, name, prop, null);
    }

    protected void doPostSetProcessing(final SchedulingRuleActionHandler srah,
                                       final Identifier name,
                                       final String propName,
                                       final AttributeValue prop,
                                       final Object oldVal,
                                       final boolean isInherited,
                                       final boolean isNotInherited,
                                       final String editContext)
    throws DomainException
    {
        handleCalendarBackLinks("calendar", srah, name, propName, prop, oldVal);
    }

    /**
     * Process edited calendar and maintain the back-link on the calendar object to the activity
     */
    protected void handleCalendarBackLinks(final String targetPropName, final SchedulingRuleActionHandler srah, final Identifier name,
                                         final String propName, final AttributeValue prop, final Object oldVal)
    {
        // Only the property named by targetPropName is handled. The new calendar gains this
        // element in its "activities" list, and a non-null old calendar has it removed.
        if (propName.equals(targetPropName))
        {
            final Identifier calendar = (Identifier) prop.getValue();

            if (calendar != null)
            {
                srah.addToList(calendar, "activities", name);
            }

            if (oldVal != null)
            {
                srah.removeFromList((Identifier) oldVal, "activities", name);
            }
        }
    }

    /**
     * Clears the edit flag that doesn't apply to this edit and, if requested, marks the property as edited.
     */
    protected void processPropertyFlags(final SchedulingRuleActionHandler srah, final Identifier name, final AttributeValue prop,
                                        final String propName, final boolean markEdits)
    throws DomainException
    {
        // Flag 6 on the incoming slot chooses which edit flag the property ends up with. Example:
        // a slot with flag 6 and markEdits true clears flag 2 and sets flag 6, while a slot
        // without it clears flag 6 and sets flag 2. With markEdits false, only the clearing
        // happens.
        final boolean auroraEdit = prop.getFlag(6);
        if (auroraEdit)
        {
            srah.clearFlag(name, propName, 2);
        }
        else
        {
            srah.clearFlag(name, propName, 6);
        }

        if (markEdits)
        {
            final int editFlag = (auroraEdit) ? 6 :
                2;

            srah.setFlag(name, propName, editFlag);
        }
    }

    /**
     * Set from each fired message and read by processEdits when it decides whether to send the
     * collected values to the UI.
     */
    protected boolean _suppressUiSend = false;

    public static final String SUPPRESS_UI_SEND_PARAM = "suppress UI send";
    public static final String VERIFY_EDIT_PARAM = "verify edits";

    /**
     * When true, processEdits skips slots that name a missing property or would not change the
     * current value. Like _suppressUiSend, it is overwritten on every fire.
     */
    protected boolean _verifyEdits = false;
}
