/*
 * Destroys the engine Resource when a DomainRemoveResource message marks an instance.
 */
package com.drarator.aurora.engine.rules;

public class DestroyAuroraResource extends DestroyAuroraInstanceEl
{
    public DestroyAuroraResource()
    { super("DomainRemoveResource", "Resource"); }
}
