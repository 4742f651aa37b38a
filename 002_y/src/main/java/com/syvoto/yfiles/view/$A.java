package com.syvoto.yfiles.view;

/**
 * The store of the dispose callbacks of the visual of a canvas object, as a visual creator asks for
 * it from the render context of a {@link CanvasObjectTree}; asking creates it on demand.
 */
interface $A {
}
