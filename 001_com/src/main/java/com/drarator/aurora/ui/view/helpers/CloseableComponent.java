package com.drarator.aurora.ui.view.helpers;

/**
 * An interface for components that can be 'closed', giving them a chance to
 * do final work when they are closing.
 */
public interface CloseableComponent
{
    /**
     * Called as the component closes, so it can do its final work.
     */
    public void closing();
}
