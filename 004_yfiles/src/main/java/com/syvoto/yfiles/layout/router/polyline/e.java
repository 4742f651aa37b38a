package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.ILabelLayoutDpKey;

/**
 * The partition extension of the {@link EdgeRouter} that adds the obstacles of the node labels, see
 * {@link NodeLabelObstacles}.
 */
class e extends NodeLabelObstacles {
  /**
   * Key under which the {@link EdgeRouter} keeps the labels that were ignored before it changed
   * {@link com.syvoto.yfiles.layout.LabelLayoutKeys#IGNORED_LABELS_DPKEY} for its own label
   * placement; the edge label obstacles ({@link EdgeLabelObstacles}) skip exactly these labels.
   */
  static final ILabelLayoutDpKey<Boolean> lb =
      new ILabelLayoutDpKey<Boolean>(Boolean.class, e.class, "OriginalIgnoredLabelsDpKey");
}
