package com.syvoto.yfiles.algorithms;

/**
 * An affine transformation of the plane, based on the transformation of the Java 2D API.
 */
public class AffineTransform extends java.awt.geom.AffineTransform {

  /**
   * Creates the identity transformation.
   */
  public AffineTransform() {
  }
}
