package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.boeing.model.elements.BoeingJob;

import java.util.Set;

/**
 * Default filter that allows every create and edit; subclasses narrow backload by overriding these
 * methods.
 */
public class BackloadFilter
{
    /**
     * Override this function, filling in the appropriate conditions. Backload can be throttled by the
     * following means:
     * <ul>
     * <li>Checking {@link BackloadFilterManager#_userSelectedProps}, which tells which parts of the job the user has
     * selected to backload.</li>
     * <li>Look at {@link BackloadFilterManager#_attsToSkip}: when it turns out that a given attribute does not exist
     * in CMAD, that attribute/value combination is added to this list.</li>
     * </ul>
     **/
    public boolean shouldTryBackloadCreate(BoeingJob job, Integer lineNumber)
    {
        // Base behaviour: creates are always attempted.
        return true;
    }

    /**
     * Override this function, filling in the appropriate conditions. Backload can be throttled by the
     * following means:
     * <ul>
     * <li>Checking {@link BackloadFilterManager#_userSelectedProps}, which tells which parts of the job the user has
     * selected to backload.</li>
     * <li>Look at {@link BackloadFilterManager#_attsToSkip}: when it turns out that a given attribute does not exist
     * in CMAD, that attribute/value combination is added to this list.</li>
     * </ul>
     **/
    public boolean shouldTryBackloadEdits(BoeingJob job, Integer lineNumber)
    {
        // Base behaviour: edits are always attempted.
        return true;
    }

    /**
     * Override this function, filling in the appropriate conditions. Backload can be throttled by the
     * following means:
     * <ul>
     * <li>Checking {@link BackloadFilterManager#_userSelectedProps}, which tells which parts of the job the user has
     * selected to backload.</li>
     * </ul>
     **/
    public Set<String> getPropertiesToBackload(BoeingJob job, Integer lineNumber)
    {
        // Null here means no property set; BackloadFilterManager returns the user's selection
        // instead.
        return null;
    }

}
