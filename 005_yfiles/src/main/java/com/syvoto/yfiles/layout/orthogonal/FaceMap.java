package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.IDataMap;

/**
 * Associates values with the faces of a planar embedding.
 */
public interface FaceMap extends IDataMap {
  Object get(Object face);

  void set(Object face, Object value);

  boolean getBool(Object face);

  void setBool(Object face, boolean value);

  int getInt(Object face);

  void setInt(Object face, int value);
}
