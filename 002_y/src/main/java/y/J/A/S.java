/*
 * Node and graph factory whose node method picks a realizer by the kind it is given and copies it,
 * so no two nodes ever share a realizer. The group and folder realizers start as null and must be
 * set before those kinds get their own look; until then such nodes take the graph's default.
 * Nested graphs are always plain gA graphs, and only with takeSettings set do they get copies of
 * the default node and edge realizers of the graph they are made for.
 */
package y.J.A;

import y.J.LA;
import y.J.gA;

/**
 * Makes the nodes and the nested graphs of a hierarchy ({@link A_2#setNodeFactory(S)}). A node is made with a
 * copy of the group realizer ({@link #GROUP}), of the folder realizer ({@link #FOLDER}), of a
 * given realizer, or else with the default realizer of its graph. A nested graph is a new
 * {@link gA}; if settings are taken over ({@link #setTakeSettings(boolean)}), it gets copies of the default
 * realizers of the graph it is made for.
 */
public class S {
  /** Kind of node for {@link #ā(y.A.E, Object)}: a group node. */
  public static final Object GROUP = "y.J.A.S.GROUP";
  /** Kind of node for {@link #ā(y.A.E, Object)}: a folder node. */
  public static final Object FOLDER = "y.J.A.S.FOLDER";

  /**
   * False by default, so nested graphs keep the defaults of a new gA.
   */
  private boolean takeSettings;
  private LA groupRealizer;
  private LA folderRealizer;

  /** Creates a factory without group and folder realizers that takes over no settings. */
  public S() {
  }

  /** Sets whether a nested graph gets copies of the default realizers of the graph it is made for. */
  public void setTakeSettings(final boolean takeSettings) {
    this.takeSettings = takeSettings;
  }

  /** Sets the realizer group nodes are made with (a copy of it). */
  public void setGroupRealizer(final LA groupRealizer) {
    this.groupRealizer = groupRealizer;
  }

  /** Sets the realizer folder nodes are made with (a copy of it). */
  public void setFolderRealizer(final LA folderRealizer) {
    this.folderRealizer = folderRealizer;
  }

  /** Returns a new nested graph for the given graph (a {@link gA}, or anything else for none). */
  public y.A.E ā(final Object parentGraph) {
    final gA result = new gA();
    if (parentGraph instanceof gA) {
      // Settings are taken over only from a gA; any other argument, null among them, gives a plain
      // new graph.
      ā(result, (gA) parentGraph);
    }
    return result;
  }

  /** Gives the nested graph the settings of the graph it is made for, if settings are taken over. */
  public void ā(final gA nested, final gA parentGraph) {
    if (!takeSettings) {
      return;
    }
    // Each default is copied only if the graph has one, so a missing default leaves the nested
    // graph's own.
    if (parentGraph.getNodeRealizer() != null) {
      nested.setNodeRealizer(parentGraph.getNodeRealizer().createCopy());
    }
    if (parentGraph.getEdgeRealizer() != null) {
      nested.setEdgeRealizer(parentGraph.getEdgeRealizer().createCopy());
    }
  }

  /**
   * Makes a node in the graph: <code>kind</code> is {@link #GROUP}, {@link #FOLDER}, a realizer
   * to copy, or anything else for the default realizer of the graph.
   */
  public y.A.V ā(final y.A.E graph, final Object kind) {
    // The graph must be a gA; any other graph fails at this cast.
    final gA g = (gA) graph;
    LA realizer = null;
    // A realizer given as kind wins over the GROUP and FOLDER markers; anything else leaves the
    // realizer null.
    if (kind instanceof LA) {
      realizer = (LA) kind;
    } else if (GROUP.equals(kind)) {
      realizer = groupRealizer;
    } else if (FOLDER.equals(kind)) {
      realizer = folderRealizer;
    }
    // A GROUP or FOLDER kind whose realizer was never set also ends here with the graph's default.
    return realizer != null ? g.Ă(realizer.createCopy()) : g.Č();
  }
}
