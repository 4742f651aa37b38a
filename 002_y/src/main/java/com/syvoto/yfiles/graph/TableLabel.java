package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.n;

import javax.annotation.Nonnull;

/**
 * A label of a row or column that belongs to no table: {@link TableHelper} measures label texts with
 * it before a label is added.
 */
final class TableLabel extends SimpleLabel {
  /**
   * Creates a label of the given row or column with the given text, placed by the given parameter.
   */
  TableLabel(@Nonnull TableItem owner, @Nonnull String text, @Nonnull ILabelModelParameter layoutParameter) {
    // Rows and columns own their labels; an item that is no label owner leaves the label ownerless.
    super(owner instanceof ILabelOwner ? (ILabelOwner) owner : null, text, layoutParameter);
  }

  /**
   * Sets the style given in its obfuscated form; every {@link n} is an {@link ILabelStyle}.
   */
  void setStyle(@Nonnull n style) {
    // The cast selects the ILabelStyle overload, so this call does not recurse into itself.
    setStyle((ILabelStyle) style);
  }

  /**
   * Sets the size of the label's layout, see {@link #setPreferredSize(SizeD)}.
   */
  void setLayoutSize(@Nonnull SizeD size) {
    setPreferredSize(size);
  }
}
