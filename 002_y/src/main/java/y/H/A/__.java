/*
 * Ties the child sections named node and edge to this parser, and turns each finished child into a
 * graph element in the callback ā(e). All node sections share one NodeSection, whose fields are
 * reset in ą and which collects the graphics numbers. Each node gets a fresh inner __ for its
 * nested graph section, and that inner parser is kept in Ċ only if it read nodes. Edge ends are
 * looked up in Ĉ, so a node must appear before any edge that names it.
 */
package y.H.A;

import java.util.HashMap;
import java.util.Map;

import y.J.gA;

/**
 * Reads a graph section of the sectioned attribute format ({@link j}) into a graph: each
 * <code>node</code> section (with an <code>id</code>, a <code>label</code> and a
 * <code>graphics</code> section giving the center <code>x</code>, <code>y</code> and the size
 * <code>w</code>, <code>h</code>) becomes a node, each <code>edge</code> section (with
 * <code>source</code> and <code>target</code> node ids and its own <code>id</code>) an edge. A
 * <code>graph</code> section inside a node section is read by a parser of its own, into the same
 * graph; its node ids are its own.
 */
public class __ extends e {
  /** The nodes read, by their id (an Integer). */
  public final Map Ĉ = new HashMap();
  /** The edges read, by their id (an Integer). */
  public final Map ć = new HashMap();
  /** The parsers of the graph sections inside node sections, by the id of the node. */
  public final Map Ċ = new HashMap();

  private final gA graph;
  private final NodeSection nodeSection;
  private final e edgeSection = new e();

  public __(final gA graph) {
    this.graph = graph;
    nodeSection = new NodeSection(graph);
    ā("node", nodeSection);
    ā("edge", edgeSection);
  }

  /** Creates the node or edge of a section that has ended. */
  public void ā(final e child) {
    if (child == nodeSection) {
      // A node with a missing or unreadable id is stored under -1, so several such nodes overwrite
      // one another's entry in Ĉ, although each still becomes a node.
      final Integer id = Integer.valueOf((int) number(child, "id", -1));
      // Uses the numbers NodeSection gathered; a node without a graphics section keeps the reset
      // defaults, which are center 0,0 and size 30 by 30.
      final y.A.V node = graph.ā(nodeSection.x, nodeSection.y, nodeSection.w, nodeSection.h, child.Ć("label"));
      Ĉ.put(id, node);
      // A nested graph that read no nodes is not recorded, so Ċ only ever holds nonempty ones.
      if (nodeSection.inner != null && !nodeSection.inner.Ĉ.isEmpty()) {
        Ċ.put(id, nodeSection.inner);
      }
    } else if (child == edgeSection) {
      final y.A.V source = (y.A.V) Ĉ.get(Integer.valueOf((int) number(child, "source", -1)));
      final y.A.V target = (y.A.V) Ĉ.get(Integer.valueOf((int) number(child, "target", -1)));
      // An edge that names an unknown or missing node id is reported through y.E.R and skipped,
      // and the read goes on.
      if (source == null || target == null) {
        y.E.R.ā(this, 2, "Edge " + child.Ć("id") + " names an unknown node");
        return;
      }
      final y.A.J edge = graph.ā(source, target);
      // Only edges with an explicit id are indexed in ć; the edge is created either way.
      if (child.Ă.containsKey("id")) {
        ć.put(Integer.valueOf((int) number(child, "id", -1)), edge);
      }
    }
  }

  /** Returns the number value of the attribute, which may have been read as a number or as text. */
  static double number(final e section, final String name, final double fallback) {
    // The value may be a parsed number or raw text. Text is trimmed and then parsed, and
    // unparsable or absent values give the fallback: " 12 " gives 12.0, while "abc" gives the
    // fallback.
    final Object value = section.Ą().get(name);
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value != null) {
      try {
        return Double.parseDouble(value.toString().trim());
      } catch (NumberFormatException e) {
        return fallback;
      }
    }
    return fallback;
  }

  /** A node section: its graphics section and the graph section inside it, fresh for each node. */
  private static final class NodeSection extends e {
    private final gA graph;
    private final e graphics = new e();
    private __ inner;
    private double x;
    private double y;
    private double w;
    private double h;

    NodeSection(final gA graph) {
      this.graph = graph;
      ā("graphics", graphics);
      w = 30;
      h = 30;
    }

    /**
     * Runs at the start of each node section. It resets the geometry to its defaults and makes a
     * fresh inner __ on the same graph, handed to ā under "graph", so that each node's nested
     * section reads into its own maps.
     */
    public void ą() {
      super.ą();
      x = 0;
      y = 0;
      w = 30;
      h = 30;
      inner = new __(graph);
      ā("graph", inner);
    }

    public void ā(final e child) {
      if (child == graphics) {
        // Each graphics value falls back to the current field, so a missing attribute keeps the
        // default set in ą.
        x = number(child, "x", x);
        y = number(child, "y", y);
        w = number(child, "w", w);
        h = number(child, "h", h);
      }
    }
  }
}
