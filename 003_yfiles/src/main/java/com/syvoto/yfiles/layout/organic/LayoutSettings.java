package com.syvoto.yfiles.layout.organic;

/**
 * The settings of a run of the organic layout, as handed to its {@link LayoutData}.
 */
interface LayoutSettings {
}
