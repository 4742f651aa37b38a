package com.drarator.aurora;

import com.drarator.aurora.util.ConfigObject;

/**
 This exposes the core of Aurora, so it can be loaded in
 * different ways (e.g. with or without a UI)
 */
public interface EntryInterface
{
    /**
     * Called once with the startup configuration before go().
     */
    public void initialize(ConfigObject co);

    public void go();

    /**
     * When restart is true the caller asks for the core to come back up after shutting down.
     */
    public void shutdown(boolean restart);
}
