package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Node data whose group and swimlane can be changed, with short setter names.
 */
interface pb extends GroupNodeData {

  /** Sets the group node that contains the node; see {@link #setGroupNode(Node)}. */
  default void b(Node groupNode) {
    // Overloaded with b(SwimlaneDescriptor); the static type of the argument decides which setter
    // runs.
    setGroupNode(groupNode);
  }

  /** Sets the swimlane descriptor of the node; see {@link #setSwimLaneDescriptor}. */
  default void b(SwimlaneDescriptor descriptor) {
    setSwimLaneDescriptor(descriptor);
  }
}
