/*
 * Keeps per-face values in a hash map keyed by the face object, and the typed getters read them
 * back with a default. Alongside, it keeps the dummy node made for each graph node and a list of
 * all dummies in creation order. clearElements drops only the dummies, while clear also drops the
 * values.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.HashMap;
import java.util.Map;

/**
 * A map from faces to values, created by {@link PlanarInformation#createFaceMap()}. Unset
 * entries read as <code>null</code>, <code>0</code> or <code>false</code>.
 */
public class FaceDataMap implements FaceFlagMap {
  private final Map<Object, Object> values = new HashMap<>();
  private final Map<Node, DummyNode> dummies = new HashMap<>();
  private final YList elements = new YList();

  @Override
  public Object get(Object face) {
    return values.get(face);
  }

  @Override
  public void set(Object face, Object value) {
    values.put(face, value);
  }

  @Override
  public boolean getBool(Object face) {
    Object value = values.get(face);
    // A value that is missing or not a Boolean, such as one stored through set, reads as false.
    return value instanceof Boolean && (Boolean) value;
  }

  @Override
  public void setBool(Object face, boolean value) {
    values.put(face, value);
  }

  @Override
  public int getInt(Object face) {
    Object value = values.get(face);
    // Any Number converts, truncating: 2.7 stored through setDouble reads as 2.
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  @Override
  public void setInt(Object face, int value) {
    values.put(face, value);
  }

  @Override
  public double getDouble(Object face) {
    Object value = values.get(face);
    return value instanceof Number ? ((Number) value).doubleValue() : 0;
  }

  @Override
  public void setDouble(Object face, double value) {
    values.put(face, value);
  }

  @Override
  public DummyNode getDummy(Node node) {
    return dummies.get(node);
  }

  @Override
  public DummyNode createDummy(DummyNode parent, Node node) {
    // The dummy takes its parent's edge, or null when it has no parent.
    DummyNode dummy = new DummyNode(node, parent != null ? parent.getEdge() : null);
    dummy.setParent(parent);
    // A second dummy for the same node replaces the lookup entry, but both stay in elements.
    dummies.put(node, dummy);
    elements.add(dummy);
    return dummy;
  }

  @Override
  public YList getElements() {
    return elements;
  }

  void clearElements() {
    dummies.clear();
    elements.clear();
  }

  void clear() {
    values.clear();
    clearElements();
  }
}
