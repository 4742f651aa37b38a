package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.ILabelLayoutDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The data provider keys that carry label information for layouts that consider labels.
 */
public final class LabelLayoutKeys {

  /**
   * The {@link LabelLayoutData} array of the labels of an edge.
   */
  public static final EdgeDpKey<LabelLayoutData[]> EDGE_LABEL_LAYOUT_DPKEY =
      new EdgeDpKey<LabelLayoutData[]>(LabelLayoutData[].class, LabelLayoutKeys.class, "EdgeLabelLayoutDpKey");

  /**
   * The {@link LabelLayoutData} array of the labels of a node.
   */
  public static final NodeDpKey<LabelLayoutData[]> NODE_LABEL_LAYOUT_DPKEY =
      new NodeDpKey<LabelLayoutData[]>(LabelLayoutData[].class, LabelLayoutKeys.class, "NodeLabelLayoutDpKey");

  /**
   * Whether a label is ignored by the layout.
   */
  public static final ILabelLayoutDpKey<Boolean> IGNORED_LABELS_DPKEY =
      new ILabelLayoutDpKey<Boolean>(Boolean.class, LabelLayoutKeys.class, "IgnoredLabelsDpKey");

  /**
   * The class only holds keys; the private constructor prevents instances.
   */
  private LabelLayoutKeys() {
  }
}
