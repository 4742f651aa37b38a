/*
 * Base for UI defaults providers that holds an optional PluginMetadata override, set through
 * setMetadataOverride, for subclasses to read.
 */
package com.drarator.aurora.ui.logic.defaults;

import com.drarator.aurora.ui.plugins.PluginMetadata;

public abstract class AbstractUIDefaultsProvider<T> implements UIDefaultsProvider<T> {

    public static String KEY_FOR_UI_CONFIGURATION_PATH = "RuntimeConfigDir";

    protected PluginMetadata _metaData;

    public void setMetadataOverride(PluginMetadata metaData) {
        _metaData = metaData;
    }
}
