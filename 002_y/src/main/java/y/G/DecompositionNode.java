package y.G;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the series-parallel decomposition of a graph: a series node joins its children one
 * after the other, a parallel node side by side, and a leaf stands for one edge. Layout steps can
 * tag a node with a kind of their own.
 */
public class DecompositionNode {
  /** Type of a leaf, standing for one edge. */
  public static final byte EDGE = 0;

  /** Type of a node whose children follow one another. */
  public static final byte SERIES = 1;

  /** Type of a node whose children lie side by side. */
  public static final byte PARALLEL = 2;

  /**
   * The constructor does not check this value. A value that is neither SERIES nor PARALLEL makes
   * both isSeries and isParallel false.
   */
  private final byte type;
  private final List children;
  /**
   * The kind stays 0 until setKind is called.
   */
  private byte kind;

  /** Creates a node of the given type with the given children, in their order. */
  public DecompositionNode(byte type, List children) {
    this.type = type;
    // The list is copied, so later changes to the caller's list do not reach this node.
    this.children = new ArrayList(children);
  }

  /** Returns whether the children of this node follow one another. */
  public boolean isSeries() {
    return type == SERIES;
  }

  /** Returns whether the children of this node lie side by side. */
  public boolean isParallel() {
    return type == PARALLEL;
  }

  /** Returns the children of this node, in their order. */
  public List getChildren() {
    // The view is read only, so callers cannot change the children through it.
    return Collections.unmodifiableList(children);
  }

  /** Returns the kind a layout step tagged this node with; 0 if none. */
  public byte getKind() {
    return kind;
  }

  /** Tags this node with a kind. */
  public void setKind(byte kind) {
    this.kind = kind;
  }
}
