package com.syvoto.yfiles.graphml.extensions.html2;

import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;

/**
 * A label style for label texts that may contain markup tags. It has the properties of a
 * {@link DefaultLabelStyle} and draws the text as it is; converters that support markup can turn
 * the tags into formatting.
 */
public class MarkupLabelStyle extends DefaultLabelStyle {

  public MarkupLabelStyle() {
  }

  /**
   * Narrows the return type, so callers get a MarkupLabelStyle without a cast of their own.
   */
  @Override
  public MarkupLabelStyle clone() {
    return (MarkupLabelStyle) super.clone();
  }
}
