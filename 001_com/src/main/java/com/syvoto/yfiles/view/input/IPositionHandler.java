package com.syvoto.yfiles.view.input;

/**
 * Moves an item, e.g. a node, when it is dragged.
 */
public interface IPositionHandler extends IDragHandler {
}
