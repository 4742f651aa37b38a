package com.drarator.aurora.ui.view.filedialog;

/**
 * This interface is meant to describe the settings GUI panel which uses model-specific settings.
 * Model-specific settings are agnostic of the exact underlying aurora-conditions file configuration. The
 * implementing classes are assumed to hold multiple attributes each defined for a single home-pool, and make
 * sure that whenever the underlying configuration changes (on a configuration refresh) they maintain a 
 * consistent set of attributes between the current configuration file and the one they hold.
 * <p>
 * Above we define the refresh action - ie. this interface does not define how to refresh the attributes,
 * only that they remain in sync with the current configuration file. See the corresponding
 * implementing classes for the required logical sequence to refresh.
 *
 */
public interface ModelAgnosticSettings {

    /**
     * Allows setting internal flags which the implementing classes use to allow holding pool-specific
     * data while the underlying configuration could more potentially change. Under the hood the implementing
     * classes usually maintain reference by stable pool names so changing configuration will not affect them.
     */
    void makeReferencesConcrete();

    /**
     * Reverts the operation of {@link #makeReferencesConcrete()}.
     */
    void makeReferencesAbstract();
}
