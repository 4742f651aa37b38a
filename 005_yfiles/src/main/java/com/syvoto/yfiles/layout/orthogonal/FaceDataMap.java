package com.syvoto.yfiles.layout.orthogonal;

import java.util.HashMap;
import java.util.Map;

/**
 * A map from faces to values, created by {@link PlanarInformation#createFaceMap()}. Unset
 * entries read as <code>null</code>, <code>0</code> or <code>false</code>.
 */
public class FaceDataMap implements FaceFlagMap {
  private final Map<Object, Object> values = new HashMap<>();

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
    return value instanceof Boolean && (Boolean) value;
  }

  @Override
  public void setBool(Object face, boolean value) {
    values.put(face, value);
  }

  @Override
  public int getInt(Object face) {
    Object value = values.get(face);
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

  void clear() {
    values.clear();
  }
}
