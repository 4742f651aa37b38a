/*
 * Adds manual-schedule-edit handling to the schedulable edit rule. A ManualEditHelper is created
 * during initialize, and the post-set hook passes it the old and new manual edits whenever a
 * "manual sched edits" slot is applied, before the calendar back-link handling from the parent
 * runs. setProperty lets subclasses push a single value through the same edit pipeline.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public abstract class EditTask extends EditSchedulable
{
    public EditTask(final String triggerMsg)
    {
        super(triggerMsg);
    }

    @Override
    public void initialize(final RuleActionHandler rah, final ConfigObject config)
    throws DomainException
    {
        super.initialize(rah, config);
        // The helper only exists after initialize. Edits that reach doPostSetProcessing with a
        // manual sched edits slot depend on initialize having run first.
        _manualEditHelper = createManualEditHelper(config);
    }

    /**
     * Subclasses can override this to supply a different helper. The base version ignores the
     * configuration.
     */
    protected ManualEditHelper createManualEditHelper(final ConfigObject config)
    {
        return new ManualEditHelper();
    }

    /**
     * @return name of the rule that this rule triggers to handle edits inherited by children of the edited element
     */
    @Override
    protected abstract String getInheritRuleName();

    /**
     * Wraps one value as a single-slot edit and runs the full pipeline with marking on. The verify
     * and UI-suppress switches are whatever the last fired message left in the fields.
     */
    protected void setProperty(final SchedulingRuleActionHandler srah,
                               final Identifier name,
                               final Object newValue,
                               final String targetProp,
                               final boolean isInherited,
                               final boolean isNotInherited,
                               final String editContext)
    throws DomainException
    {
        final AttributeValue offsetVal = new AttributeValue(targetProp, newValue);
        final List<AttributeValue> changedSlots = new ArrayList<AttributeValue>();
        changedSlots.add(offsetVal);
        processEdits(srah, name, changedSlots, isInherited, isNotInherited, true, editContext);
    }

    @Override
    protected void doPreSetProcessing(final SchedulingRuleActionHandler srah, final Identifier name, final String propName,
                                      final AttributeValue prop, final String editContext)
    throws DomainException
    {
        super.doPreSetProcessing(srah, name, propName, prop, editContext);
    }

    @Override
    protected void doPostSetProcessing(final SchedulingRuleActionHandler srah, final Identifier name, final String propName,
                                       final AttributeValue prop, final Object oldVal, final boolean isInherited,
                                       final boolean isNotInherited, final String editContext)
    throws DomainException
    {
        // Both the new value and the old value are cast to JobSchedBasis. A null on either side
        // passes a null ManualSchedEdits to the helper instead of failing.
        if ("manual sched edits".equals(prop.getAttribute()))
        {
            final JobSchedBasis schedEdits = (JobSchedBasis) prop.getValue();
            final ManualSchedEdits manualEdits = (schedEdits == null) ? null : schedEdits.getManualEdits();
            final ManualSchedEdits oldManualEdits = (oldVal == null) ? null : ((JobSchedBasis) oldVal).getManualEdits();
            _manualEditHelper.manualSchedEditPostSet(srah, name, manualEdits, oldManualEdits, editContext);
        }

        // Runs after the manual-edit handling, so calendar back-links are still maintained for
        // this rule.
        super.doPostSetProcessing(srah, name, propName, prop, oldVal, isInherited, isNotInherited, editContext);
    }

    protected ManualEditHelper _manualEditHelper;
}
