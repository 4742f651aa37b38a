/*
 * Value object that pairs a tile edge length with one of six pattern shapes, which
 * FillPatternPaintProvider turns into tile painters. The empty constructor serves Externalizable,
 * which creates an instance first and then fills it through readExternal.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Object encapsulating the attributes of a fill pattern
 */
public class FillPattern implements Externalizable {
  private static final long serialVersionUID = 4276821909674264281L;
  
  private int _tileEdgeLength;
  private Pattern _pattern;
  
  /**
   * Supported fill pattern types
   */
  public enum Pattern {
    CIRCLE,
    CROSS,
    FORWARD_DIAGONAL_LINE,
    REVERSE_DIAGONAL_LINE,
    VERTICAL_LINE,
    CROSS_HATCH
  }
  
  public FillPattern() {
  }
  
  public FillPattern(int tileEdgeLength, Pattern pattern) {
    _tileEdgeLength = tileEdgeLength;
    _pattern = pattern;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof FillPattern)) {
      return false;
    } else {
      FillPattern fp = (FillPattern) obj;
      // Two patterns are equal only when both the tile length and the enum constant match; enum
      // constants compare by identity.
      if (fp._tileEdgeLength != _tileEdgeLength || fp._pattern != _pattern) {
        return false;
      } else {
        return true;
      }
    }
  }

  public int getTileEdgeLength() {
    return _tileEdgeLength;
  }

  public Pattern getPattern() {
    return _pattern;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // The int is boxed and written as an Integer object, so readExternal must read an Integer
    // first and then the enum, in this order.
    out.writeObject(_tileEdgeLength);
    out.writeObject(_pattern);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    _tileEdgeLength = (Integer) in.readObject();
    _pattern = (Pattern) in.readObject();
  }
}
