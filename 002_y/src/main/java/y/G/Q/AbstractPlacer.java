package y.G.Q;

import y.G.mA;

/**
 * The base implementation for placers that arrange nodes in rows. Each node gets an offset that is either read
 * from a data provider or computed, and the gap data providers of the graph widen the space around the nodes.
 */
public abstract class AbstractPlacer implements g {
  /** Key of the data provider that gives nodes the room kept free on their left (double). */
  public static final Object LEFT_GAPS_DPKEY = "y.G.Q.AbstractPlacer.LEFT_GAPS_DPKEY";
  /** Key of the data provider that gives nodes the room kept free on their right (double). */
  public static final Object RIGHT_GAPS_DPKEY = "y.G.Q.AbstractPlacer.RIGHT_GAPS_DPKEY";
  /** Key of the data provider that gives nodes the room kept free above them (double). */
  public static final Object TOP_GAPS_DPKEY = "y.G.Q.AbstractPlacer.TOP_GAPS_DPKEY";
  /** Key of the data provider that gives nodes the room kept free below them (double). */
  public static final Object BOTTOM_GAPS_DPKEY = "y.G.Q.AbstractPlacer.BOTTOM_GAPS_DPKEY";
  /** Key of the data provider that gives nodes their offset within their row (double). */
  public static final Object OFFSETS_DPKEY = "y.G.Q.AbstractPlacer.OFFSETS_DPKEY";

  /**
   * The spacing between two adjacent nodes on a line.
   */
  protected double spacing = 20d;

  /**
   * The padding value defines the minimum distance between two consecutive rows.
   */
  protected double padding = 60d;

  /**
   * The minimum distance between nodes that is used when the offsets are computed.
   */
  protected double minimumSpacing = 5d;

  /**
   * The minimum padding value.
   */
  protected double minimumPadding = 0d;

  protected Object rootNode;
  protected mA graph;
  protected y.A.K offsets;
  protected y.A.K ignoredNodes;

  /**
   * Default constructor.
   */
  protected AbstractPlacer() {
  }

  /**
   * Assigns a new value for the minimum distance. The distance must not be negative.
   *
   * @see #getMinimumSpacing()
   */
  public void setMinimumSpacing(final double minimumSpacing) {
    // Zero is accepted. NaN also passes, because any comparison with NaN is false.
    if (minimumSpacing < 0) {
      throw new IllegalArgumentException("Minimum distance should be non-negative: " + minimumSpacing);
    }
    this.minimumSpacing = minimumSpacing;
  }

  /**
   * Assigns a new value for the minimum padding. The padding must not be negative.
   *
   * @see #getMinimumPadding()
   */
  public void setMinimumPadding(final double minimumPadding) {
    if (minimumPadding < 0) {
      throw new IllegalArgumentException("Minimum distance should be non-negative: " + minimumPadding);
    }
    this.minimumPadding = minimumPadding;
  }

  /**
   * Retrieves the minimum spacing value.
   *
   * @see #setMinimumSpacing(double)
   */
  public double getMinimumSpacing() {
    return minimumSpacing;
  }

  /**
   * Retrieves the minimum padding value.
   *
   * @see #setMinimumPadding(double)
   */
  public double getMinimumPadding() {
    return minimumPadding;
  }

  /**
   * Assigns a new value for the distance between two consecutive nodes on a line.
   * The distance must not be negative.
   *
   * @see #setMinimumSpacing(double)
   * @see #getSpacing()
   */
  public void setSpacing(final double spacing) {
    if (spacing < 0) {
      throw new IllegalArgumentException("Minimum distance should be non-negative: " + spacing);
    }
    this.spacing = spacing;
  }

  /**
   * Assigns a new value for the minimum distance between two consecutive rows.
   * The padding must not be negative.
   *
   * @see #setMinimumPadding(double)
   * @see #setSpacing(double)
   * @see #getPadding()
   */
  public void setPadding(final double padding) {
    if (padding < 0) {
      throw new IllegalArgumentException("Minimum distance should be non-negative: " + padding);
    }
    this.padding = padding;
  }

  /**
   * Assigns the ignored nodes map used for identifying graph nodes whose gaps should not be calculated into
   * the current node distance. This should be done before the layout algorithm starts.
   *
   * @see #getSpacing()
   * @see #setSpacing(double)
   */
  public void setIgnoredNodes(final y.A.K ignoredNodes) {
    this.ignoredNodes = ignoredNodes;
  }

  /**
   * @return the current distance between two consecutive nodes on a line.
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * @return the current minimum distance between two consecutive rows.
   */
  public double getPadding() {
    return padding;
  }

  /**
   * Assigns the data provider key whose values for the out-edges of a row's nodes may enlarge the distance
   * to the next row.
   */
  public void setRootNode(final Object rootNode) {
    this.rootNode = rootNode;
  }

  /**
   * Places the given node rows one below the other, centering each node vertically within its row.
   *
   * @see #getPadding()
   * @see #arrangeRows(mA, y.A.F[])
   */
  public void arrange(final mA graph, final y.A.W[] nodes) {
    final y.A.F[] cursors = new y.A.F[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      cursors[i] = nodes[i].Ƙ();
    }
    arrangeRows(graph, cursors);
  }

  /**
   * Places the given node rows one below the other, centering each node vertically within its row.
   * Consecutive rows are separated by the padding, or by a larger value provided for the out-edges of a row.
   *
   * @param graph   the graph containing all the nodes.
   * @param cursors an array of row cursors, each corresponding to one row of nodes to be placed.
   * @see #getPadding()
   * @see #arrange(mA, y.A.W[])
   */
  public void arrangeRows(final mA graph, final y.A.F[] cursors) {
    // Two passes per row: the first finds the tallest node, the second places the nodes. The
    // cursor is reset before each pass and again after the row.
    final double[] maxHalfHeight = new double[cursors.length];
    double topY = 0d;
    for (int i = 0; i < cursors.length; i++) {
      double maxHeight = 0d;
      final y.A.F cursor = cursors[i];
      cursor.ą();
      while (cursor.ă()) {
        final y.A.V node = cursor.ĉ();
        maxHeight = Math.max(maxHeight, graph.ę(node));
        cursor.Ă();
      }
      // Despite its name, this array holds the full maximum height of the row, not half of it.
      maxHalfHeight[i] = maxHeight;
      cursor.ą();
      // The gap below a row starts at the configured padding and only ever grows, never shrinks.
      // It is fresh for each row, so one row's edge values do not carry into the next.
      double padding = getPadding();
      while (cursor.ă()) {
        final y.A.V node = cursor.ĉ();
        // The node is centered in a band as tall as the row's tallest node: heights 30 and 50 give
        // a band of 50, so the 30-high node lands at topY + 10.
        double yPos = topY + (maxHalfHeight[i] - graph.ę(node)) / 2;
        graph.ā(node, new y.I.O(graph.Ė(node), yPos));

        // rootNode is used as a data provider key; the value of each out-edge of the row's nodes
        // can push the gap below the row above the padding.
        if (rootNode != null) {
          final y.A.L spans = graph.Ă(rootNode);
          if (spans != null) {
            for (y.A.X edges = node.outEdges(); edges.ă(); edges.Ă()) {
              padding = Math.max(padding, spans.ă(edges.ċ()));
            }
          }
        }
        cursor.Ă();
      }
      // With a band of 50 and padding 60, the next row starts 110 below this one's top.
      topY += maxHalfHeight[i] + padding;
      cursor.ą();
    }
  }

  /**
   * Computes the node offsets, runs the placement of the given node lines and releases the offsets afterwards.
   */
  public void layout(final mA graph, y.A.W[] vertexLines, final y.A.L addNodeSpans) {
    // The graph has to be stored first because computeOffsets and the gap getters read it. Offsets
    // exist only while prepare runs, since reset clears them afterwards.
    this.graph = graph;
    computeOffsets(vertexLines);
    prepare(vertexLines, addNodeSpans);
    reset();
  }

  /**
   * Performs the placement of the given node lines.
   */
  protected abstract void prepare(final y.A.W[] vertexLines, 
      final y.A.L addNodeSpans);

  /**
   * @return The actual left border of the given node's outer rectangle.
   */
  public double getLeft(final y.A.V edgeElement) {
    return graph.Ė(edgeElement) - getLeftGap(edgeElement);
  }

  /**
   * @return The actual right border of the given node's outer rectangle.
   */
  public double getRight(final y.A.V edgeElement) {
    return graph.Ė(edgeElement) + graph.Ē(edgeElement) + getRightGap(edgeElement);
  }

  /**
   * @return The actual top border of the given node's outer rectangle.
   */
  public double getTop(final y.A.V edgeElement) {
    return graph.ď(edgeElement) - getTopGap(edgeElement);
  }

  /**
   * @return The actual bottom border of the given node's outer rectangle.
   */
  public double getBottom(final y.A.V edgeElement) {
    return graph.ď(edgeElement) + graph.ę(edgeElement) + getBottomGap(edgeElement);
  }

  /**
   * @return The actual gap-inclusive width of the given node's outer rectangle.
   */
  public double getOuterWidth(final y.A.V edgeElement) {
    return graph.Ē(edgeElement) + getLeftGap(edgeElement) + getRightGap(edgeElement);
  }

  /**
   * @return The actual gap-inclusive height of the given node's outer rectangle.
   */
  public double getOuterHeight(final y.A.V edgeElement) {
    return graph.ę(edgeElement) + getTopGap(edgeElement) + getBottomGap(edgeElement);
  }

  /**
   * @return The current gap between the node and its left neighbor.
   */
  public double getLeftGap(final y.A.V node) {
    // ignoredNodes is read without a null check, so it has to be assigned before any gap is
    // queried. A non-null entry for the node means its gap counts as 0.
    if (ignoredNodes.Ą(node) != null) return 0;
    // When the graph has no provider for this key, the gap is 0.
    final y.A.L l = graph.Ă(LEFT_GAPS_DPKEY);
    return l != null ? l.ă(node) : 0d;
  }

  /**
   * @return The current gap between the node and its right neighbor.
   */
  public double getRightGap(final y.A.V node) {
    if (ignoredNodes.Ą(node) != null) return 0;
    final y.A.L l = graph.Ă(RIGHT_GAPS_DPKEY);
    return l != null ? l.ă(node) : 0d;
  }

  /**
   * @return The current gap between the node and its upper neighbor.
   */
  public double getTopGap(final y.A.V node) {
    if (ignoredNodes.Ą(node) != null) return 0;
    final y.A.L l = graph.Ă(TOP_GAPS_DPKEY);
    return l != null ? l.ă(node) : 0d;
  }

  /**
   * @return The current gap between the node and its bottom neighbor.
   */
  public double getBottomGap(final y.A.V node) {
    if (ignoredNodes.Ą(node) != null) return 0;
    final y.A.L l = graph.Ă(BOTTOM_GAPS_DPKEY);
    return l != null ? l.ă(node) : 0d;
  }

  /**
   * @return Half the node's width plus its left gap.
   */
  public double getHalfWidthLeft(final y.A.V node) {
    // With a width of 40 and a left gap of 6, this returns 26.
    return graph.Ē(node) / 2 + getLeftGap(node);
  }

  /**
   * @return Half the node's width plus its right gap.
   */
  public double getHalfWidthRight(final y.A.V node) {
    return graph.Ē(node) / 2 + getRightGap(node);
  }

  /**
   * @return Half the node's height plus its top gap.
   */
  public double getHalfHeightTop(final y.A.V node) {
    return graph.ę(node) / 2 + getTopGap(node);
  }

  /**
   * @return Half the node's height plus its bottom gap.
   */
  public double getHalfHeightBottom(final y.A.V node) {
    return graph.ę(node) / 2 + getBottomGap(node);
  }

  /**
   * Prepares the offset values of all nodes, either read from a data provider or computed.
   *
   * @see #getOffset(y.A.V)
   */
  protected void computeOffsets(final y.A.W[] vertexLines) {
    //first retrieve all gap mappings
    final y.A.L maxNeighborRightGaps = graph.Ă(RIGHT_GAPS_DPKEY);
    final y.A.L maxNeighborLeftGaps = graph.Ă(LEFT_GAPS_DPKEY);
    final y.A.L nodeOffsetMapping = graph.Ă(OFFSETS_DPKEY);
    // A fresh offset map is created on every run, so nothing carries over from an earlier layout.
    offsets = y.E.g.ā(new double[graph.Ĝ()]);
    // Without an offset provider the offsets are computed from the minimum spacing and the
    // spacing; otherwise each node's offset is copied from the provider.
    if (nodeOffsetMapping == null) {
      final Y algo = new Y();
      algo.setLower(getMinimumSpacing());
      algo.setUpper(getSpacing());
      algo.ā(graph, vertexLines,
          ignoredNodes, offsets);
    } else {
      for (y.A.F nodes = graph.Ď(); nodes.ă(); nodes.Ă()) {
        offsets.ā(nodes.ĉ(), nodeOffsetMapping.ă(nodes.ĉ()));
      }
    }

    //widen each node's offset by its right gap and the left gap of its successor on the same line
    for (int i = 0; i < vertexLines.length; i++) {
      // The loop has no increment of its own; the inner loop advances the cursor to the end of the
      // line. A line with no nodes is skipped.
      for (y.A.F cursor = vertexLines[i].Ƙ(); cursor.ă(); ) {
        y.A.V currentNode = cursor.ĉ();
        // Every node except the last on a line gets widened. The last node keeps its offset
        // unchanged.
        cursor.Ă();
        while (cursor.ă()) {
          final y.A.V nextNode = cursor.ĉ();
          // Offset 20, own right gap 5 and successor left gap 3 give 28. These gaps are read
          // straight from the providers, so ignoredNodes is not consulted here.
          double offset = offsets.ă(currentNode);
          if (maxNeighborRightGaps != null) offset += maxNeighborRightGaps.ă(currentNode);
          if (maxNeighborLeftGaps != null) offset += maxNeighborLeftGaps.ă(nextNode);
          offsets.ā(currentNode, offset);
          currentNode = nextNode;
          cursor.Ă();
        }
      }
    }
  }

  /**
   * @return the offset value stored for the given node.
   */
  protected double getOffset(final y.A.V node) {
    return offsets.ă(node);
  }

  /**
   * Releases the offsets of the current run.
   */
  protected void reset() {
    offsets = null;
  }
}
