package com.syvoto.yfiles.layout.orthogonal;

/**
 * Describes the shapes that the nodes get in an orthogonal layout stage; handed to the
 * {@link OrthogonalLayoutStage}s that split nodes.
 */
interface ShapeDescriptor {
}
