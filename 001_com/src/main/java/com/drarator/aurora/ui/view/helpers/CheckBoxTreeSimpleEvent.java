package com.drarator.aurora.ui.view.helpers;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Event describing nodes being checked or unchecked in the checkbox tree.
 */
public class CheckBoxTreeSimpleEvent
{
    public final boolean selected;
    public final ImmutableList<Object> targets;
    
    public CheckBoxTreeSimpleEvent(boolean selected, 
            List<Object> targets)
    {
        super();
        this.selected = selected;
        // The targets are copied into an immutable list, so later changes to the caller's list do
        // not reach the event.
        this.targets = ImmutableList.copyOf(targets);
    }
}
