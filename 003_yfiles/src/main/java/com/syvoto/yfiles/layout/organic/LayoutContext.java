package com.syvoto.yfiles.layout.organic;

/**
 * The context of a run of the organic layout, as handed to its {@link LayoutData}.
 */
interface LayoutContext {
}
