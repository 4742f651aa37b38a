package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.ObjectDpKey;

/**
 * Keys of the face data that the stages of the orthogonal layout publish on the planar graph.
 */
final class FaceDataKeys {
  private FaceDataKeys() {
  }

  /**
   * Marks the faces that stand for nodes (the faces created when nodes are split).
   */
  static final ObjectDpKey<Object> NODE_FACE_DP_KEY =
      new ObjectDpKey<Object>(Object.class, FaceDataKeys.class, "NodeFaceDpKey");

  /**
   * Marks the faces that were created by the planarization.
   */
  static final ObjectDpKey<Object> NEW_FACE_DP_KEY =
      new ObjectDpKey<Object>(Object.class, FaceDataKeys.class, "NewFaceDpKey");
}
