/*
 * Base for hinters on resource requirement conflicts. buildConflictHint ignores other conflict
 * types, resolves each participant in order and passes only Activity participants to the
 * subclass's buildHintForActivity. The first present hint is returned, and absent when no
 * participant yields one.
 */
package com.drarator.aurora.model.conflicts.unpackager;

import com.google.common.base.Optional;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.conflicts.ResourceRequirementConflict;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.identifiers.Identifier;

public abstract class RsrcReqConflictHinter implements ConflictHinter
{
    protected final RuleActionHandler _actionHandler;

    public RsrcReqConflictHinter(RuleActionHandler actionHandler)
    {
        _actionHandler = actionHandler;
    }

    @Override
    public Optional<String> buildConflictHint(Conflict baseConflict)
    {
        if (baseConflict instanceof ResourceRequirementConflict)
        {
            ResourceRequirementConflict conflict = (ResourceRequirementConflict)baseConflict;
            for (Identifier participantId : conflict.getConflictParticipants())
            {
                ModelElement participant = _actionHandler.getObjectModel().getCoreElement(participantId);
                if (participant instanceof Activity)
                {
                    Optional<String> hint = buildHintForActivity(conflict, (Activity)participant);
                    if (hint.isPresent())
                        return hint;
                }
            }
        }
        return Optional.absent();
    }

    /**
     * Subclasses return absent when they have nothing to say about this activity, which lets the
     * search move to the next participant.
     */
    protected abstract Optional<String> buildHintForActivity(ResourceRequirementConflict conflict, Activity participant);
}
