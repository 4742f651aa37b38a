package com.syvoto.yfiles.layout.orthogonal;

/**
 * Compacts the faces of an {@link ExtendedQOS} by applying pattern rules to the
 * segments along the border of each face.
 * <p>
 * This is the obfuscated copy of {@link FaceCompactor}; it reuses that implementation.
 */
class bc extends FaceCompactor
{
}
