package com.dordelio.swingutils.event;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * An {@link AncestorListener} whose methods do nothing, so that a subclass overrides only the
 * events it is interested in.
 */
public abstract class AncestorAdapter implements AncestorListener {

    /**
     * The class is abstract so it is only used through a subclass, though no method is left to
     * implement.
     */
    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Not of interest unless overridden.
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        // Not of interest unless overridden.
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        // Not of interest unless overridden.
    }
}
