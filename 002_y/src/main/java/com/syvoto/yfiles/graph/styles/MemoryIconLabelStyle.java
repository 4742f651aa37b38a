package com.syvoto.yfiles.graph.styles;

/**
 * An {@link IconLabelStyle} whose icon image is kept in memory with the style (and written into
 * the document with it) instead of being referred to.
 */
public class MemoryIconLabelStyle extends IconLabelStyle {

  /**
   * Creates a style without an icon that wraps a new {@link DefaultLabelStyle}.
   */
  public MemoryIconLabelStyle() {
  }

  /**
   * Narrows the superclass copy to this type; this class adds no fields that would need copying.
   */
  @Override
  public MemoryIconLabelStyle clone() {
    return (MemoryIconLabelStyle) super.clone();
  }
}
