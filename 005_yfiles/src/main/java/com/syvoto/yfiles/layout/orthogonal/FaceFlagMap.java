package com.syvoto.yfiles.layout.orthogonal;

/**
 * Associates a flag with each face of a planar embedding.
 */
public interface FaceFlagMap extends FaceMap {
}
