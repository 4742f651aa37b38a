package com.drarator.aurora.ui.plugins.tabulareditor.config;

/**
 * Configuration for element types whose elements have no instance concept.
 */
public abstract class ElementTypeConfigurationNoInstances extends ElementTypeConfiguration
{

    /**
     * Convenience constructor which uses the internal element type as the display name
     *
     * @param internalElementType exclusive. The element type this configuration is associated with
     */
    public ElementTypeConfigurationNoInstances(String internalElementType)
    {
        // The instance flag is dropped by the supportsInstanceTypeDistinction override, so the
        // matcher always sees null here.
        super(internalElementType);
    }

    /**
     * @param internalElementType exclusive. The internal identifier used for this configuration.
     * @param configurationName   exclusive. The name used to display this configuration.
     */
    public ElementTypeConfigurationNoInstances(String internalElementType, String configurationName)
    {
        super(internalElementType, configurationName);
    }

    @Override
    public boolean supportsInstanceTypeDistinction()
    {
        // Makes populateMatches ignore the instance filter it is given and match both kinds.
        return false;
    }
}
