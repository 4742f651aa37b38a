package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Associates values with the faces of a planar embedding.
 */
public interface FaceMap extends IDataMap {
  /**
   * Keys are typed as Object; nothing here checks that they are faces.
   */
  Object get(Object face);

  void set(Object face, Object value);

  /**
   * In FaceDataMap an unset or non-Boolean entry reads as false, and for getInt as 0.
   */
  boolean getBool(Object face);

  void setBool(Object face, boolean value);

  int getInt(Object face);

  void setInt(Object face, int value);

  /**
   * Returns the element created for the node, or <code>null</code>.
   */
  DummyNode getDummy(Node node);

  /**
   * Creates and registers the element for the node; <code>parent</code> is the element the node was
   * split off from, or <code>null</code> for a node of its own.
   */
  DummyNode createDummy(DummyNode parent, Node node);

  /**
   * Returns the elements in the order they were created.
   */
  YList getElements();
}
