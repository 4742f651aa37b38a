package com.syvoto.yfiles.layout.orthogonal;

/**
 * Describes the shapes that the nodes get in an orthogonal layout stage; handed to the
 * {@link OrthogonalLayoutStage}s that split nodes, which register it with the planar information
 * of their result so that it follows the subdivisions of the split graph.
 */
interface ShapeDescriptor extends SubdivisionHandler {
}
