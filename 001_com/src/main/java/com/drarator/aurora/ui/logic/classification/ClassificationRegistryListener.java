/*
 * Callback receiving a read-only view of all registered classifications after each addition.
 */
package com.drarator.aurora.ui.logic.classification;

import java.util.Collection;

public interface ClassificationRegistryListener {

    void registryKeysChanged(Collection<Classification> keys);

}
