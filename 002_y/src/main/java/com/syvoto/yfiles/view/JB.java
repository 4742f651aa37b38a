package com.syvoto.yfiles.view;

/**
 * The store of the dispose callbacks of the visual of a canvas object, as the render context of a
 * {@link CanvasObjectTree} hands it out when it exists; asking never creates it.
 */
interface JB {
}
