package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The radial layout's keys for the data it hands on to its edge bundling stages.
 */
public class RadialLayout {
  /**
   * Data provider key for the node of the radial layout's tree at which the edges of a node are bundled
   * (its parent in that tree); {@code null} for a node without one.
   */
  static final NodeDpKey<Node> aec = new NodeDpKey<Node>(Node.class, RadialLayout.class, "RadialLayout", "BundleCenterDpKey");

  /**
   * The same key as {@link #aec}, under the name the bundling stage uses.
   */
  static final NodeDpKey<Node> ycc = aec;

  /**
   * Package-private; the class only carries the two keys and is not meant to be instantiated
   * elsewhere.
   */
  RadialLayout() {
  }
}
