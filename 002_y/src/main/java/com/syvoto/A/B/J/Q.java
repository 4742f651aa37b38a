/*
 * Graph element that wraps its base graph in a hierarchy model, installs node and edge factories
 * on that model, and builds a tree model over it whose children are sorted with non-group nodes
 * before group nodes and then by label. The graph and both models are created together in ŏ() and
 * released in Ļ(), so getModel() and getTree() hold values only between those calls. Edits made
 * through the tree, the overridden hooks and several setters end in updateNodeBounds(), which
 * resizes every editor view found for this element to its graph's bounds plus a margin.
 */
package com.syvoto.A.B.J;

import com.syvoto.A.R_2;

import java.awt.Rectangle;
import java.util.Comparator;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import y.A.V;
import y.A.W;
import y.J.A.S;
import y.J.LA;
import y.J.U;
import y.J.gA;
import y.J.y_2;

/**
 * Graph element of the <code>application-yfiles</code> type.
 * <p>
 * It keeps a hierarchy model for its graph and a sorted tree model built on that hierarchy.
 * </p>
 */
public class Q extends G {
  /**
   * Resolved once when the class loads; the constructor passes it up and ŀ() returns it, so every
   * instance reports the same type.
   */
  public static final com.syvoto.A.T.C_2 APPLICATION_TYPE = com.syvoto.A.T.M.
          ā().Ă("application-yfiles");

  /**
   * The type of these documents, as categories of their items name it.
   */
  public static final com.syvoto.A.T.C_2 ş = APPLICATION_TYPE;
  
  @NonNls
  public static final String DEFAULT_GROUP_NODE_REALIZER = "defaultGroupNodeRealizer";
  @NonNls
  public static final String DEFAULT_FOLDER_NODE_REALIZER = "defaultFolderNodeRealizer";
  
  /**
   * Created in ŏ() and cleared in Ļ(); the node provider reads it through Q.this at call time, so
   * inner graphs get whichever model is current then.
   */
  private y.J.A.A_2 model;
  private LA groupNodeRealizer;
  private LA folderNodeRealizer;
  
  /**
   * Assigned after model in ŏ() because its constructor takes the model, and set back to null in
   * Ļ().
   */
  protected y.J.A.P tree;
  
  /**
   * Creates a new instance.
   * @param id the id.
   * @param label the label.
   */
  public Q(int id, @NotNull String label) {
    super(id, label, APPLICATION_TYPE);
  }
  
  /**
   * Each of these three overrides runs the inherited behaviour first and only then refits the
   * views, so the bounds reflect the state that super left behind.
   */
  @Override
  protected void Ņ() {
    super.Ņ();
    updateNodeBounds();
  }

  @Override
  protected void Ŋ() {
    super.Ŋ();
    updateNodeBounds();
  }

  @Override
  public void ā(final int i) {
    super.ā(i);
    updateNodeBounds();
  }

  protected void updateNodeBounds() {
    // Every editor found for this element is cast to GraphViewBase, so an editor of any other type
    // raises a ClassCastException here.
    for (com.syvoto.A.T.B.B_2 editor : com.syvoto.A.T.E.ą().Ą(this).Ă()) {
      final GraphViewBase entryNode = (GraphViewBase) editor;
      entryNode.refresh();

      final U realizer = entryNode.getView();
      final int oldPortStepX = realizer.getHorizontalPolicy();
      final int oldPortStepY = realizer.getVerticalPolicy();

      // The two policies are replaced by fixed values only while the new bounds are applied, and
      // are set again from the saved values afterwards.
      realizer.ā(21, 31);
      // For a graph box at x 10, y 5, 100 wide and 50 high, the view bounds become x -10, y -15,
      // 140 wide and 90 high.
      Rectangle box = realizer.getGraph().ĥ();
      // enlarge the bounds by 20 on every side
      realizer.ă(box.x - 20, box.y - 20, box.width + 40, box.height + 40);

      realizer.ā(oldPortStepY, oldPortStepX);

      entryNode.ŭ().Ř();
      entryNode.ű.Ć();
    }
  }
  
  @Override
  @NotNull
  protected gA ŏ() {
    final gA graph = super.ŏ();
    // The hierarchy model must exist before the tree is constructed below.
    model = new y.J.A.A_2(graph);
    final S nodeProvider = new S() {
      @Override
      public y.A.E ā(final Object o) {
        // Creates an inner graph from Q.this.Œ(), runs the inherited ā on it with the given graph,
        // then gives it the hierarchy model as factory and the given graph's change listener.
        final gA model = (gA) o;
        final gA result = Q.this.Œ();
        ā(result, model);
        result.setModelFactory(Q.this.model);
        result.setChangeListener(model.getChangeListener());
        
        return result;
      }

      @Override
      public V ā(final y.A.E node, final Object o) {
        // Builds the node through the inherited factory, then passes the source node and the
        // created node to R_2.ā before returning it.
        final V createdNode = super.ā(node, o);
        R_2.ā(node, createdNode);
        return createdNode;
      }
    };
    nodeProvider.setTakeSettings(true);
    model.setNodeFactory(nodeProvider);
    final y.J.A.K.A_2 edgeProvider = new y.J.A.K.A_2();
    edgeProvider.setInterEdges(true);
    model.setEdgeFactory(edgeProvider);
    
    graph.Ă(new y.J.A.O());
    
    tree = new y.J.A.P(model) {
      @Override
      public void valueForPathChanged(final TreePath path, final Object item) {
        // Acts only when the path ends in a node of a gA graph, an editor is active and that
        // editor supplies a B_2 manager; otherwise the edit is dropped.
        final Object o = path.getLastPathComponent();
        if (o instanceof V) {
          final V entryNode = (V) o;
          if (entryNode.getGraph() instanceof gA) {
            final gA graph = (gA) entryNode.getGraph();
            final com.syvoto.A.T.B.B_2 currentEditor = com.syvoto.A.T.J.Ą().getActive();
            if (currentEditor == null) {
              return;
            }
            final com.syvoto.A.h.B_2 editEntryManager = currentEditor.ā(com.syvoto.A.h.B_2.class);
            if (editEntryManager == null) {
              return;
            }
            
            // graph.ā gets a cursor over this single node before the new value reaches the
            // manager's editor; the views are refitted last.
            graph.ā(new W(entryNode).Ƙ());
            
            // The manager's result is cast to B_2.I, so any other kind of editor fails here with a
            // ClassCastException.
            final com.syvoto.A.B.J.B_2.I editor = (com.syvoto.A.B.J.B_2.I) editEntryManager.ā();
            editor.ā(entryNode, item);
            
            Q.this.updateNodeBounds();
          }
        }
      }
    };
    final LabelComparator comparator = new LabelComparator(model);
    tree.ā(comparator);
    
    return graph;
  }

  @Override
  public void Ļ() {
    super.Ļ();

    if (tree != null) {
      // The comparator is detached before ą() and the field cleared; the null checks make a second
      // call skip both blocks.
      tree.ā((Comparator)null);
      tree.ą();
      tree = null;
    }
    if (model != null) {
      model.ċ();
      model = null;
    }
  }

  @Override
  @NotNull
  public com.syvoto.A.T.C_2 ŀ() {
    return APPLICATION_TYPE;
  }
  
  @NotNull
  public y.J.A.A_2 getModel() {
    return model;
  }

  /**
   * Sets the default realizer for group nodes.
   *
   * @param groupNodeRealizer the realizer for group nodes.
   */
  public void setGroupNodeRealizer(@NotNull final LA groupNodeRealizer) {
    // ŕ is true only while the realizer is swapped and the change is fired, and the finally block
    // resets it even when a listener throws.
    ŕ = true;
    try {
      final LA oldGroupNodeRealizer = this.groupNodeRealizer;
      this.groupNodeRealizer = groupNodeRealizer;
      // Listeners see the old and new values before the node factory starts using the new
      // realizer.
      ō.firePropertyChange(DEFAULT_GROUP_NODE_REALIZER, oldGroupNodeRealizer, groupNodeRealizer);
      final S nodeProvider =
        getModel().getNodeFactory();
      nodeProvider.setGroupRealizer(groupNodeRealizer);
    } finally {
      ŕ = false;
    }
  }

  /**
   * Returns the default realizer for folder nodes.
   * @return the default realizer for folder nodes.
   */
  public LA getFolderNodeRealizer() {
    return folderNodeRealizer;
  }

  /**
   * Returns the tree model of the graph hierarchy.
   *
   * @return the tree model
   */
  public y.J.A.P getTree() {
    return tree;
  }

  /**
   * Sets the default realizer for folder nodes.
   *
   * @param folderNodeRealizer the realizer for folder nodes.
   */
  public void setFolderNodeRealizer(@NotNull final LA folderNodeRealizer) {
    ŕ = true;
    try {
      final LA oldFolderNodeRealizer = this.folderNodeRealizer;
      this.folderNodeRealizer = folderNodeRealizer;
      ō.firePropertyChange(DEFAULT_FOLDER_NODE_REALIZER, oldFolderNodeRealizer, folderNodeRealizer);
      final S nodeProvider =
        getModel().getNodeFactory();
      nodeProvider.setFolderRealizer(folderNodeRealizer);
    } finally {
      ŕ = false;
    }
  }

  /**
   * Returns the default realizer for group nodes.
   * @return the default realizer for group nodes.
   */
  public LA getGroupNodeRealizer() {
    return groupNodeRealizer;
  }
  
  @Override
  public void ą(@NotNull final LA nodeRealizer) {
    ŕ = true;
    try {
      final LA oldNodeRealizer = Ő;
      Ő = nodeRealizer;
      // Besides the root graph, each graph that Ė returns for a node from the cursor ā(root, true)
      // gets the same default realizer.
      ō.firePropertyChange("defaultNodeRealizer", oldNodeRealizer, nodeRealizer);
      final y.J.A.A_2 model = getModel();
      ((gA)model.getRoot()).setNodeRealizer(nodeRealizer);
      for (y.A.F nodes = model.ā(model.getRoot(), true).Ƙ(); nodes.ă(); nodes.Ă()) {
        ((gA) model.Ė(nodes.ĉ())).setNodeRealizer(nodeRealizer);
      }
    } finally {
      ŕ = false;
    }
  }
  
  @Override
  public void Ą(@NotNull final y_2 edgeRealizer) {
    ŕ = true;
    try {
      final y_2 oldEdgeRealizer = Œ;
      Œ = edgeRealizer;
      ō.firePropertyChange("defaultEdgeRealizer", oldEdgeRealizer, edgeRealizer);
      final y.J.A.A_2 model = getModel();
      ((gA)model.getRoot()).setEdgeRealizer(edgeRealizer);
      for (y.A.F nodes = model.ā(model.getRoot(), true).Ƙ(); nodes.ă(); nodes.Ă()) {
        ((gA) model.Ė(nodes.ĉ())).setEdgeRealizer(edgeRealizer);
      }
    } finally {
      ŕ = false;
    }
  }
  
  /**
   * Puts every non-group node before every group node; two nodes of the same kind compare by label
   * text with the case-sensitive String.compareTo. For example, a non-group labelled b against a
   * group labelled a yields -1, so b comes first.
   */
  private static final class LabelComparator implements Comparator {
    private final y.J.A.A_2 model;

    LabelComparator(final y.J.A.A_2 model) {
      this.model = model;
    }
    
    @Override
    public int compare(Object o1, Object o2) {
      V node = (V)o1;
      V otherNode = (V)o2;
      boolean isGroup = model.Ĉ(node);
      boolean isOtherGroup = model.Ĉ(otherNode);
      if (isGroup)
        return isOtherGroup ? labelOf(node).compareTo(labelOf(otherNode)) : 1;
      else {
        return isOtherGroup ? -1 : labelOf(node).compareTo(labelOf(otherNode));
      }
    }

    private static String labelOf(final V node) {
      final gA graph = (gA)node.getGraph();
      final LA nodeRealizer = graph.Ģ(node);
      // A realizer without labels yields the empty string, which sorts before any non-empty label.
      return nodeRealizer.labelCount() > 0 ? nodeRealizer.getLabelText() : "";
    }
  }
}
