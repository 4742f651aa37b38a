package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.algorithms.Node;

/**
 * Identifies the end points of a dummy edge: its visible end nodes and whether each end was
 * remapped from a hidden node. Keys with the same values are equal.
 */
public class EdgeEndpointKey {
  private final Node source;
  private final Node target;
  private final boolean sourceRemapped;
  private final boolean targetRemapped;

  public EdgeEndpointKey(Node source, Node target, boolean sourceRemapped, boolean targetRemapped) {
    this.source = source;
    this.target = target;
    this.sourceRemapped = sourceRemapped;
    this.targetRemapped = targetRemapped;
  }

  public Node getSource() {
    return source;
  }

  public Node getTarget() {
    return target;
  }

  public boolean isSourceRemapped() {
    return sourceRemapped;
  }

  public boolean isTargetRemapped() {
    return targetRemapped;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof EdgeEndpointKey)) {
      return false;
    }
    EdgeEndpointKey k = (EdgeEndpointKey) o;
    // Nodes are compared by identity, so keys are equal only for the same node objects and the
    // same flags.
    return k.source == source && k.target == target && k.sourceRemapped == sourceRemapped
        && k.targetRemapped == targetRemapped;
  }

  @Override
  public int hashCode() {
    int h = System.identityHashCode(source) * 31 + System.identityHashCode(target);
    // The flags fill the two low bits. Example: h = 10 gives 42 if only the source is remapped, 41
    // if only the target is, and 43 for both.
    return h * 4 + (sourceRemapped ? 2 : 0) + (targetRemapped ? 1 : 0);
  }
}
