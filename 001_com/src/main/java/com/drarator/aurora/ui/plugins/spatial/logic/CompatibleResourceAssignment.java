package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.model.elements.ResourceAssignment;

public class CompatibleResourceAssignment extends ResourceAssignment {
    // The 'parent' (original) assignment for this new one.
    protected final ResourceAssignment _origin;

    /**
     * The constructor. Copies the parent and remembers it.
     * 
     * @param origin the parent
     */
    public CompatibleResourceAssignment(final ResourceAssignment origin) {
        // The new assignment is built from the origin's state, and the origin is also kept so
        // callers can map back to it.
        super(origin);
        _origin = origin;
    }

    /**
     * Get the parent.
     * 
     * @return the parent.
     */
    public ResourceAssignment getOrigin() {
        return _origin;
    }

}
