package y.J;

import java.awt.Insets;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import y.G.J_2;
import y.G.T_2;

/**
 *  Graph that associates node and edge realizers with its elements
 *  and manages selection states, decorators, visuals and listeners.
 */
public class gA extends y.G.mA
{
  //feature flags for ā(y.A.J, int)
  /**
   * No features are kept.
   */
  public final static int ŏ = 0;
  /**
   * Keeps the edge bends.
   */
  public final static int œ = 2;
  /**
   * Keeps the edge label positions.
   */
  public final static int Ŋ = 4;
  /**
   * Keeps the edge ports.
   */
  public final static int ŋ = 16;
  /**
   * Keeps the edge arrows.
   */
  public final static int ň = 32;
  /**
   * All flags set.
   */
  public final static int ŉ = -1;

  private LA nodeRealizer;
  private y_2 edgeRealizer;

  private y.A.b decorators;
  private y.A.b visuals;
  private MB activeDecorator;

  //the graph's URL
  private URL url;
  //model creator
  private y.J.A.A_2 modelFactory;
  private gA.A_2 changeListener;

  // List of GraphListeners
  private ArrayList graphListeners;

  // List of realizer property listeners
  private ArrayList realizerListeners;

  // The factory that copies the items of this graph, created on first use
  private y.E.w.E copyFactory;

  /**
   * Constructs an empty diagram with default realizers.
   */
  public gA() {
    ā(new f(),new AA());
  }

  /**
   * Creates a diagram with the same structure as
   * <code>original</code>.
   */
  public gA(gA original)
  {
    this(original, original.Ď());
  }

  /**
   * Creates a diagram with the structure of <code>original</code>
   * given by <code>pred</code> and copies of its default realizers.
   */
  public gA(gA original, y.A.I pred)
  {
    super(original, pred);
    // The default realizers are copied so the two diagrams never share them. Listeners, decorators
    // and visuals start empty.
    ā(original.nodeRealizer.createCopy(), original.edgeRealizer.createCopy());
  }

  /**
   * Initializes default values.
   */
  private void ā(LA nr, y_2 er) {
    nodeRealizer = nr;
    edgeRealizer = er;
    decorators = new y.A.b();
    visuals = new y.A.b();
    graphListeners = new ArrayList();
    realizerListeners = new ArrayList();
  }

  /**
   * Factory method; subclasses may override it.
   */
  protected y.E.w.E Ě()
  {
    return new HA.B_2();
  }

  /**
   * Returns the factory that copies the items of this graph; it is created with {@link #Ě()} on
   * first use.
   */
  public y.E.w.E Ĉ()
  {
    if (copyFactory == null) {
      copyFactory = Ě();
    }
    return copyFactory;
  }

  /**
   * Creates a copy of this diagram.
   */
  public y.A.E Ė()
  {
    return new gA(this);
  }

  public y.A.E Ē()
  {
    return new gA();
  }


  /**
   * Calls the super implementation and marks the edge's realizer dirty.
   */
  public void ā(y.A.J e,
                y.A.V source,
                y.A.J sourcePort,
                int sourceOffset,
                y.A.V target,
                y.A.J targetPort,
                int targetOffset)
  {
    super.ā(e, source, sourcePort, sourceOffset, target, targetPort, targetOffset);

    // The realizer is marked dirty only after the super call has changed the end nodes. An edge
    // without a realizer is skipped.
    y_2 er = ę(e);
    if (er != null) {
      er.setDirty();
    }
  }

  /**
   * Calls the super implementation and marks the edge's realizer dirty.
   */
  public void Ă(y.A.J e, y.A.V source, y.A.V target)
  {
    super.Ă(e, source, target);

    // The realizer is marked dirty only after the super call has changed the end nodes. An edge
    // without a realizer is skipped.
    y_2 er = ę(e);
    if (er != null) {
      er.setDirty();
    }
  }

  /**
   * Reverses the given edge. The flags in <code>features</code> tell
   * which of bends, ports, arrows and label positions are kept
   * (in reversed form); ports are unbound when not kept.
   */
  public void ā(y.A.J edge, int features)
  {
    // Each flag is tested by its own bit. ŉ (-1, all bits set) keeps every feature and ŏ (0) keeps
    // none. For example, œ | ň keeps bends and arrows, unbinds both ports and leaves label
    // parameters untouched.
    boolean _bends = (features & œ) == œ;
    boolean _ports = (features & ŋ) == ŋ;
    boolean _arrows = (features & ň) == ň;
    boolean _labels = (features & Ŋ) == Ŋ;

    // All old geometry (label boxes, ports, end points, bends, arrows) is read before Ą(edge)
    // reverses the edge. The same realizer er is then rewritten afterwards, so these reads must
    // stay ahead of that call.
    y_2 er = ę(edge);

    // store label boxes
    y.I.N[] eLabels = null;
    // eLabels stays null unless _labels is set, and it is only read below under the same
    // condition.
    if (_labels) {
      eLabels = new y.I.N[er.labelCount()];
      for (int l = 0, lcount = eLabels.length; l < lcount; l++) {
        // Oriented boxes are saved rather than model parameters, so each label can be fitted back
        // to the same spot on the reversed path.
        eLabels[l] = er.getLabel(l).getOrientedBox();
      }
    }

    fA sourcePort = fA.getSourcePort(er);
    fA targetPort = fA.getTargetPort(er);
    y.I.O sourcePoint = er.getSourcePoint();
    y.I.O targetPoint = er.getTargetPoint();

    QB[] eBends = null;
    // The bend objects themselves are kept and reinserted, not copies. eBends stays null unless
    // _bends is set.
    if (_bends) {
      eBends = new QB[er.bendCount()];
      for (int i = 0; i < eBends.length; i++) {
        eBends[i] = er.getBend(i);
      }
    }
    E sourceEndPoint = er.getSourceArrow();
    E targetEndPoint = er.getTargetArrow();

    Ą(edge);

    if (_arrows) {
      er.setTargetArrow(sourceEndPoint);
      er.setSourceArrow(targetEndPoint);
    }

    // recreate bends in reverse order
    if (_bends) {
      // With no bends the point list is left alone, but the end points are still swapped below.
      if (eBends.length > 0) {
        er.clearPoints();
        er.reInsertBend(eBends[0],null,1);
        for (int i = 1; i < eBends.length; i++) {
          er.reInsertBend(eBends[i], eBends[i-1],1);
        }
      }
      // End points are swapped only when bends are kept. Without œ the realizer keeps whatever
      // points it has after Ą(edge).
      er.setTargetPoint(sourcePoint);
      er.setSourcePoint(targetPoint);
    }

    // Without ŋ both ports are unbound explicitly, since each stored port sits at the opposite end
    // once the edge is reversed.
    if (_ports) {
      fA.bindTargetPort(sourcePort, er);
      fA.bindSourcePort(targetPort, er);
    }
    else
    {
      fA.bindSourcePort(null, er);
      fA.bindTargetPort(null, er);
    }

    if (_labels)
    {
      // re-create label positions
      for (int l = 0, lcount = eLabels.length; l < lcount; l++) {
        SA myLabel = er.getLabel(l);
        // Label indices match the saved array because no label is added or removed during the
        // reversal.
        myLabel.setModelParameter(myLabel.getBestModelParameterForBounds(eLabels[l]));
      }
    }
  }


  /**
   * Sets new model factory.
   */
  public void setModelFactory(y.J.A.A_2 factory)
  {
    modelFactory = factory;
  }

  /**
   * Gets the model factory.
   */
  public y.J.A.A_2 getModelFactory()
  {
    return modelFactory;
  }

  //methods to add nodes and edges to the graph

  /**
   * Convenience method. Invokes <code>ā(source, target, edgeRealizer.createCopy())</code>.
   */
  public y.A.J ā(y.A.V source, y.A.V target) {
    // The default realizer is copied for each new edge, so later changes to the default never
    // reach existing edges. A null default makes this fail.
    return ā(source, target, edgeRealizer.createCopy());
  }


  /**
   * Convenience method. Invokes <code>ā(source, null, target, null, 0, 0, r)</code>.
   */
  public y.A.J ā(y.A.V source, y.A.V target, y_2 r) {
    return ā(source, null, target, null, 0, 0, r);
  }

  /**
   * Convenience method. Invokes <code>ā(source, sourcePort, target, targetPort, sourceOffset, targetOffset, edgeRealizer.createCopy())</code>.
   */
  public y.A.J ā(y.A.V source,
                 y.A.J sourcePort,
                 y.A.V target,
                 y.A.J targetPort,
                 int sourceOffset,
                 int targetOffset) {
    return ā(source, sourcePort, target, targetPort, sourceOffset, targetOffset, edgeRealizer.createCopy());
  }

  /**
   * Constructs and returns a new edge with realizer <code>r</code>
   * and fires a creation event when <code>ĝ()</code> holds.
   */
  public y.A.J ā( y.A.V source,
                  y.A.J sourcePort,
                  y.A.V target,
                  y.A.J targetPort,
                  int sourceOffset,
                  int targetOffset,
                  y_2 r) {
    p e = new p(this, source, sourcePort, target, targetPort, sourceOffset, targetOffset, r);
    // Creation events fire only while ĝ() holds. The type byte is 1 for edges here and 0 for nodes
    // in Ă(LA).
    if (ĝ()) {
      ā(new y.A.C_2(this, (byte) 1, e));
    }
    return e;
  }

  /**
   * Convenience method. Invokes
   * <code>Ă(nodeRealizer.createCopy())</code>.
   */
  public y.A.V ć() {
    // The default realizer is copied for each new node, so later changes to the default never
    // reach existing nodes. A null default makes this fail.
    return Ă(nodeRealizer.createCopy());
  }

  /** Returns the last node, or null if there is none. */
  public y.A.V Č() {
    final y.A.V[] nodes = ğ();
    return nodes.length == 0 ? null : nodes[nodes.length - 1];
  }
  /**
   * Convenience method.
   * Sets the center of the new node's bounding box to <code>(x, y)</code>.
   */
  public y.A.V ā(double x, double y)
  {
    LA r = nodeRealizer.createCopy();
    r.setCenter(x, y);
    return Ă(r);
  }

  /**
   * Convenience method.
   * Sets the center of the new node's bounding box to <code>(x, y)</code>.
   */
  public y.A.V ā(double x, double y, String labelText)
  {
    LA r = nodeRealizer.createCopy();
    r.setCenter(x, y);
    r.setLabelText(labelText);
    return Ă(r);
  }

  /**
   * Convenience method.
   * Sets center of the new node's bounding box to <code>(x, y)</code> and its
   * size to <code>(w, h)</code>.
   */
  public y.A.V ā(double x, double y, double w, double h, String labelText)
  {
    LA r = nodeRealizer.createCopy();
    // The size is set first so setCenter works with the final size. With w = 40 and h = 20
    // centered at (100, 50), the upper-left corner lands at (80, 40).
    r.setSize(w, h);
    r.setCenter(x, y);
    r.setLabelText(labelText);
    return Ă(r);
  }

  /**
   * Creates and returns a new node and sets its Realizer to
   * <code>realizer</code>.
   */
  public y.A.V Ă( LA realizer) {
    gB node = new gB(this, realizer);
    if (ĝ()) {
      ā(new y.A.C_2(this, (byte) 0, node));
    }
    return node;
  }

  /**
   * Returns the rectangle containing all nodes and edges that are
   * part of the diagram.
   */
  public Rectangle ĥ() {
    // A width and height of -1 mark the rectangle as empty. An empty diagram returns it as it is.
    Rectangle rect = new Rectangle(0, 0, -1, -1);
    for (y.A.F nodes = Ď(); nodes.ă(); nodes.Ă()) {
      Ģ(nodes.ĉ()).calcUnionRect(rect);
    }
    y.A.X edges = ą();
    while(edges.ă()) {
      ę(edges.ċ()).calcUnionRect(rect);
      edges.Ă();
    }
    return rect;
  }
  /**
   * Returns the rectangle containing all nodes that are
   * part of the diagram and all items of the edges and on the given <code>layer</code>.
   */
  public Rectangle Ă(byte layer) {
    Rectangle rect = new Rectangle(0, 0, -1, -1);
    for (y.A.F nodes = Ď(); nodes.ă(); nodes.Ă()) {
      Ģ(nodes.ĉ()).calcUnionRect(rect, layer);
    }
    for (y.A.X edges = ą(); edges.ă(); edges.Ă()) {
      y_2 er = ę(edges.ċ());
      // Only edges whose realizer lies on layer contribute. Nodes receive layer and decide for
      // themselves.
      if (er.getLayer() == layer)
        er.calcUnionRect(rect);
    }
    return rect;
  }
  /**
   * Sets the layer of all node and edge realizers to the specified number.
   */
  public void ă(byte layer) {
    for (y.A.F nodes = Ď(); nodes.ă(); nodes.Ă()) {
      Ģ(nodes.ĉ()).setLayer(layer);
    }
    for (y.A.X edges = ą(); edges.ă(); edges.Ă()) {
      ę(edges.ċ()).setLayer(layer);
    }
  }
  /**
   * Moves this graph to new location and returns bounding rectangle before
   * move.
   */
  public Rectangle ă(double x, double y) {
    // The shift is measured from the current bounding box. Bounds at (10, 20) and a target of (50,
    // 60) give dx = dy = 40 for every node and bend.
    Rectangle rect = ĥ();
    double dx = x - rect.getX();
    double dy = y - rect.getY();
    ā(Ď(), dx, dy);
    ā(ł(), dx, dy);
    // The returned rectangle keeps the size measured before the move and takes the target location
    // truncated to int.
    rect.setLocation((int)x, (int)y);
    return rect;
  }

  /**
   * Returns a cursor over all bends of the diagram.
   */
  public KA ł() {
    return new yA(this);
  }

  /**
   * Assigns a new default Realizer for new nodes.
   * Calls to <code>ā()</code> (and overriden) node creation methods will
   * create a <b>copy</b> of <code>r</code>.
   */
  public void setNodeRealizer(LA r) {
    nodeRealizer = r;
  }

  /**
   * Assigns a new default Realizer for new edges.
   * Calls to <code>ā()</code> (and overriden) edge creation methods will
   * create a <b>copy</b> of <code>r</code>.
   */
  public void setEdgeRealizer(y_2 r) {
    edgeRealizer = r;
  }

  /**
   * Returns the default Realizer that is used for newly added nodes.
   * Can be null.
   */
  public LA getNodeRealizer() {
    return nodeRealizer;
  }

  /**
   * Returns the default Realizer that is used for newly added edges.
   * Can be null.
   */
  public y_2 getEdgeRealizer() {
    return edgeRealizer;
  }

  /**
   * Returns the NodeRealizer which is associated with the specified node.
   */
  public LA Ģ(y.A.V v) {
    // Every node must be a gB, as created by Ă(LA). Any other node type raises ClassCastException
    // here.
    return ((gB)v).ī;
  }

  /**
   * Returns the EdgeRealizer which is associated with the
   * specified edge.
   */
  public y_2 ę(y.A.J e) {
    // Every edge must be a p, as created by the edge factory method. Any other edge type raises
    // ClassCastException here.
    return ((p) e).Ě;
  }


  /**
   * Assigns realizer to node.
   */
  public void ā(y.A.V node, LA r) {
    LA oldR = ((gB)node).ī;
    // The realizer is bound to the node before it is stored. A "realizer" property event then
    // carries the old and new realizer. r must not be null.
    r.setNode(node);
    ((gB)node).ī = r;
    ā(node, "realizer", oldR, r);
  }

  /**
   * Assigns realizer to edge.
   */
  public void ā(y.A.J e, y_2 r) {
    y_2 oldR = ((p)e).Ě;
    // The realizer is bound to the edge before it is stored. A "realizer" property event then
    // carries the old and new realizer. r must not be null.
    r.ā(e);
    ((p)e).Ě = r;
    ā(e, "realizer", oldR, r);
  }

  /**
   * Returns the geometry object that is associated with this node.
   */
  public y.G.GA Ę(y.A.V node) {
    return Ģ(node);
  }

  /**
   * Returns the geometry object that is associated with this edge.
   */
  public T_2 Ē(y.A.J edge) {
    return ę(edge);
  }

  /**
   * Returns all the labels of the realizer associated with <code>node</code>.
   */
  public y.G.x[] ė(y.A.V node) {
    LA r = Ģ(node);
    y.G.x[] labels = new y.G.x[r.labelCount()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = r.getLabel(i);
    }
    return labels;
  }

  /**
   * Returns all the labels of the realizer associated with <code>edge</code>.
   */
  public J_2[] Ď(y.A.J edge) {
    y_2 r = ę(edge);
    J_2[] labels = new J_2[r.labelCount()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = r.getLabel(i);
    }
    return labels;
  }

  /**
   * Returns the node associated with <code>label</code>.
   */
  public y.A.V ā(final y.G.x label) {
    return ((aB)label).getNode();
  }

  /**
   * Returns the edge associated with <code>label</code>.
   */
  public y.A.J ā(final J_2 label) {
    return ((SA)label).getEdge();
  }

  /**
  * Determines if graph contains no selected elements.
  */
  public boolean Ŋ() {
    // Returns false on the first selected item found. Nodes, node labels and ports are checked
    // first, then edges, bends and edge labels.
    for (y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
      y.A.V v = nit.ĉ();
      if (ģ(v)) return false;
      LA nr = Ģ(v);
      if (nr.labelCount() > 0) {
        for (int i = 0; i < nr.labelCount(); i++) {
          if (ā((Y)nr.getLabel(i))) return false;
        }
      }
      if (nr.portCount() > 0) {
        for (Iterator pit = nr.ports(); pit.hasNext();) {
          if (ā((fA)pit.next())) return false;
        }
      }
    }

    for (y.A.X eit = ą(); eit.ă(); eit.Ă()) {
      y.A.J e = eit.ċ();
      if (ě(e)) return false;
      y_2 er = ę(e);
      if (er.bendCount() > 0) {
        for (KA bends = er.bends(); bends.ă(); bends.Ă()) {
          if (ā(bends.Č())) {
            return false;
          }
        }
      }
      if (er.labelCount() > 0) {
        for (int i = 0; i < er.labelCount(); i++) {
          if (ā((Y)er.getLabel(i))) return false;
        }
      }
    }
    return true;
  }


  /**
   * Determines if exactly one node or bend is selected.
   */
  public boolean Ņ() {
    // Only nodes and bends are counted; selected edges, labels and ports are ignored. One node
    // plus one bend gives 2, so the result is false.
    return ř().Ć() + Ŗ().Ć() == 1;
  }

  /**
   * Returns all nodes that were selected by the user.
   */
  public y.A.F ř() {
    y.A.W w = new y.A.W();
    for (y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
      y.A.V v = nit.ĉ();
      if (ģ(v)) w.ĕ(v);
    }
    return w.Ƙ();
  }

    /**
     * Returns all edges that were selected by the user.
     */
    public y.A.X Œ() {
      y.A.A_2 w = new y.A.A_2();
      for (y.A.X eit = ą(); eit.ă(); eit.Ă()) {
        y.A.J e = eit.ċ();
        if (ě(e)) w.ĕ(e);
      }
      return w.ƕ();
    }

    /**
     * Returns all labels that were selected by the user.
     */
    public y.A.I ŋ() {
      // Edge labels are collected before node labels, which fixes the order of the returned
      // cursor.
      y.A.b w = new y.A.b();
      for (y.A.X eit = ą(); eit.ă(); eit.Ă()) {
        y_2 er = ę(eit.ċ());
        if (er.labelCount() > 0) {
          for (int i = 0; i < er.labelCount(); i++) {
            SA label = er.getLabel(i);
            if (ā((Y)label)) w.add(label);
          }
        }
      }
      for (y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
        LA nr = Ģ(nit.ĉ());
        if (nr.labelCount() > 0) {
          for (int i = 0; i < nr.labelCount(); i++) {
            aB label = nr.getLabel(i);
            if (ā((Y)label)) w.add(label);
          }
        }
      }
      return w.Ɔ();
    }

    /**
     * Returns bends whose selection status is true.
     */
    public KA Ŗ() {
      W w = new W();
            KA bends = ł();
      while (bends.ă()) {
        QB bend = bends.Č();
        if (ā(bend)) w.ĕ(bend);
        bends.Ă();
      }
      return w.Ɯ();
    }

    /**
     * Sets all selection states to <b>false</b>.
     */
    public void Ň() {
      // Ğ() and č() bracket the bulk change, and each Ğ() here is matched by exactly one č().
      Ğ();
      for (y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
        y.A.V v = nit.ĉ();
        ā(v, false);
        LA nr = Ģ(v);
        if (nr.labelCount() > 0) {
          for (int i = 0; i < nr.labelCount(); i++) {
            ā(nr.getLabel(i), false);
          }
        }
        if (nr.portCount() > 0) {
          for (Iterator nit2 = nr.ports(); nit2.hasNext();) {
            ā((fA)nit2.next(), false);
          }
        }
      }
      for (y.A.X eit = ą(); eit.ă(); eit.Ă()) {
        y.A.J e = eit.ċ();
        Ă(e, false);
        y_2 er = ę(e);
        if (er.labelCount() > 0) {
          for (int i = 0; i < er.labelCount(); i++) {
            ā(er.getLabel(i), false);
          }
        }
        KA bends = er.bends();
        while (bends.ă()) {
          ā(bends.Č(), false);
          bends.Ă();
        }
      }
      č();
    }

    /**
     * Sets all nodes selection state to <b>false</b>.
     */
    public void ň() {
      Ğ();
      for(y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
        ā(nit.ĉ(), false);
      }
      č();
    }

    /**
     * Sets all edge selection states to <b>false</b>.
     */
    public void Ŏ() {
      Ğ();
      for(y.A.X eit = ą(); eit.ă(); eit.Ă()) {
        Ă(eit.ċ(), false);
      }
      č();
    }

    /**
     * Sets all bend selection states to <b>false</b>.
     */
    public void ń() {
      Ğ();
          KA bends = ł();
      while (bends.ă()) {
        ā(bends.Č(), false);
        bends.Ă();
      }
      č();
    }

    /**
     * Sets all labels selection state to <b>false</b>.
     */
    public void ŗ() {
      Ğ();
      for(y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
        LA nr = Ģ(nit.ĉ());
        if (nr.labelCount() > 0) {
          for (int i = 0; i < nr.labelCount(); i++) {
            ā(nr.getLabel(i), false);
          }
        }
      }
      for(y.A.X eit = ą(); eit.ă(); eit.Ă()) {
        y_2 er = ę(eit.ċ());
        if (er.labelCount() > 0) {
          for (int i = 0; i < er.labelCount(); i++) {
            ā(er.getLabel(i), false);
          }
        }
      }
      č();
    }

    /**
     * Sets all ports selection state to <b>false</b>.
     */
    public void Ł() {
      Ğ();
      for(y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
        LA nr = Ģ(nit.ĉ());
        if (nr.portCount() > 0) {
          for (Iterator nit2 = nr.ports(); nit2.hasNext();) {
            ā((fA)nit2.next(), false);
          }
        }
      }
      č();
    }

  /**
     * Moves all nodes of <code>nodes</code> by <code>dx</code> and <code>dy</code> units.
     */
    public void ā(y.A.F nodes, double dx, double dy)
    {
      nodes.ą();
      for (; nodes.ă(); nodes.Ă()) {
        LA nr = Ģ(nodes.ĉ());
        nr.moveBy(dx, dy);
      }
    }

    /**
     * Moves all bend points of <code>bends</code> by <code>dx</code> and <code>dy</code> units.
     */
  public void ā(KA bends, double dx, double dy) {
    bends.ą();
    for (; bends.ă(); bends.Ă()) {
      QB segment = bends.Č();
      segment.moveBy(dx, dy);
    }
  }


  /**
   * Removes all selected bends, ports, labels, edges and nodes.
   */
    public void ő() {
      // The Ğ()/č() bracket is used only if ĝ() held at the start. The finally block closes it
      // even when a removal throws.
      boolean events = ĝ();
      if (events) {
        Ğ();
      }
      try {
        for (y.A.X eit = ą(); eit.ă(); eit.Ă())
        {
          y.A.J se = eit.ċ();
          y_2 r = ę(se);
          boolean selected = false;
          for (KA bends = r.bends(); bends.ă(); bends.Ă()) {
            if (ā(bends.Č())) {
              selected = true; //don't return. the edge labels may be selected !
              break;
            }
          }
          if (!selected && r.labelCount() > 0) {
            for (int i = 0; i < r.labelCount(); i++) {
              if (ā((Y)r.getLabel(i))) {
                selected = true;
                break;
              }
            }
          }
          if (selected) {
            // The single edge is passed to the change listener before any of its bends or labels
            // are removed.
            y.A.A_2 a = new y.A.A_2(se);
            ā(a.ƕ());
            // The realizer is read again in case the listener assigned a new one.
            r = ę(se);

            KA bends = r.bends();
            for (; bends.ă(); bends.Ă()) {
              QB bend = bends.Č();
              if (ā(bend)) {
                r.removeBend(bend);
              }
            }
            // Labels are removed from the highest index down, so removing index i never shifts an
            // index still to be checked.
            for (int i = r.labelCount(); i-- > 0;) {
              if (ā((Y)r.getLabel(i))) {
                r.removeLabel(i);
              }
            }
          }
          // An edge with only some parts selected stays in the graph. It is removed only if the
          // edge itself is selected.
          if (ě(se)) {
            Ĉ(se);
          }
        }

        for (y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
          y.A.V v = nit.ĉ();
          LA r = Ģ(v);
          boolean selected = false;
          if (r.portCount() > 0) {
            for (Iterator pit = r.ports(); pit.hasNext();) {
              if (ā((fA)pit.next())) {
                selected = true;
                break;
              }
            }
          }
          if (!selected && r.labelCount() > 0) {
            for (int i = 0; i < r.labelCount(); i++) {
              if (ā((Y)r.getLabel(i))) {
                selected = true;
                break;
              }
            }
          }
          if (selected) {
            // The single node is passed to the change listener before any of its ports or labels
            // are removed. The realizer is then read again.
            y.A.W w = new y.A.W(v);
            ā(w.Ƙ());
            r = Ģ(v);

            // Ports are removed from the highest index down for the same reason as the labels.
            for (int i = r.portCount(); i-- > 0;) {
              if (ā(r.getPort(i))) {
                r.removePort(i);
              }
            }
            for (int i = r.labelCount(); i-- > 0;) {
              if (ā((Y)r.getLabel(i))) {
                r.removeLabel(i);
              }
            }
          }

          if (ģ(v)) {
            ă(v);
          }
        }
      } finally {
        if (events) {
          č();
        }
      }
    }


  /**
   * Selects all nodes and edge bends inside <code>rect</code>.
   */
    public void ā(Rectangle rect) {
        Ă(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

  /**
   * Selects all nodes and edge bends inside <code>(x, y, width, height)</code>.
   */
    public void Ă(double x, double y, double width, double height) {
      // Selection is only added here, never cleared. Nodes are selected through Z.Ă, while bends
      // are set directly.
      for (y.A.F nit = Ď(); nit.ă(); nit.Ă()) {
        y.A.V v = nit.ĉ();
        if (Ģ(v).isInBox(x, y, width, height)) {
          Z.Ă(this, v);
        }
      }

      for (KA bends = ł(); bends.ă(); bends.Ă()) {
        QB bend = bends.Č();
        if (bend.isInBox(x, y, width, height)) {
          ā(bend, true);
        }
      }
    }

  /**
     * Returns a new LC for this diagram at <code>(x, y)</code>.
     */
    public LC ā(double x, double y, boolean selectNodes) {
        return new LC(this, x, y, selectNodes, 0, 1, 2, 3, 4, 6, 5);
    }

    public LC Ă(double x, double y) {
        return ā(x, y, true);
    }

    //Labels

    /**
     * Sets the label text of the realizer that is
     * associated with <code>node</code> to <code>label</code>.
     */
    public void ā(y.A.V node, String label) {
        Ģ(node).setLabelText(label);
    }

    /**
     * Gets the label text of the realizer that is
     * associated with <code>node</code>.
     */
    public String ġ(y.A.V node) {
        return Ģ(node).getLabelText();
    }

    /**
     * Sets the label text <code>label</code> of the realizer that is
     * associated with <code>edge</code>.
     */
    public void ā(y.A.J edge, String label) {
        ę(edge).setLabelText(label);
    }

    /**
     * Gets the label text of the realizer that is
     * associated with <code>edge</code>.
     */
    public String Ě(y.A.J edge) {
        return ę(edge).getLabelText();
    }

  /**
     * Sets <code>edge</code>'s selection state to <code>status</code>.
     */
    public void Ă(y.A.J edge, boolean status) {
        ę(edge).setSelected(status);
    }

    /**
     * Sets <code>label</code>'s selection state to <code>status</code>.
     */
    public void ā(Y label, boolean status) {
        label.setSelected(status);
    }

  /**
   * Sets <code>QB</code>'s selection state to <code>status</code>.
   */
  public void ā(QB bend, boolean status) {
    bend.setSelected(status);
  }

  /**
   * Sets <code>PortRealizer</code>'s selection state to <code>status</code>.
   */
  public void ā(fA port, boolean status) {
    port.setSelected(status);
  }

    /**
     * Sets the selection state of all edges of <code>edges</code>.
     */
  public void Ă(y.A.X edges, boolean status) {
    // An empty cursor returns before Ğ(), so no bracket is opened for nothing.
    if (!edges.ă()) return;
    Ğ();
    for (; edges.ă(); edges.Ă()) {
      Ă(edges.ċ(), status);
    }
    č();
  }

  /**
   * Sets <code>node</code>'s selection state to <code>status</code>.
   */
  public void ā(y.A.V node, boolean status) {
    Ģ(node).setSelected(status);
  }

    /**
     * Sets the selection state of all nodes of <code>nodes</code>.
     */
  public void ā(y.A.F nodes, boolean status) {
    // An empty cursor returns before Ğ(), so no bracket is opened for nothing.
    if (!nodes.ă()) return;
    Ğ();
    for (; nodes.ă(); nodes.Ă()) {
      ā(nodes.ĉ(), status);
    }
    č();
  }


  /**
   * Adds/removes all bends within <code>bends</code> to the selected items.
   */
  public void ā(KA bends, boolean status) {
          // An empty cursor returns before Ğ(), so no bracket is opened for nothing.
          if (!bends.ă()) return;
          Ğ();
          while(bends.ă()) {
              ā(bends.Č(), status);
              bends.Ă();
          }
          č();
  }

  /**
   * Adds/removes all bends of <code>edge</code> to the selected items.
   */
  public void ā(y.A.J edge, boolean status) {
          // An edge without bends returns early in ā(KA, boolean) without opening a bracket.
          ā(ę(edge).bends(), status);
  }

  /**
   * Adds/removes all bends of the edges of <code>edges</code> to the selected items.
   */
  public void ā(y.A.X edges, boolean status) {
    if (!edges.ă()) return;
    Ğ();
    for (; edges.ă(); edges.Ă()) {
      ā(edges.ċ(), status);
    }
    č();
  }

  /**
     * Adds/removes <b>all</b> current nodes and bends to the selected items.
     */
  public void ā(boolean status) {
    Ğ();
    // ā(ą(), status) is the overload that sets the bends of edges. So this changes nodes and
    // bends, but leaves the edges' own selection state untouched.
    ā(Ď(), status);
    ā(ą(), status);
    č();
  }

  /**
   * Tests if the specified edge is selected.
   */
  public boolean ě(y.A.J edge) {
    return ę(edge).isSelected();
  }

  /**
   * Tests if the specified label is selected.
   */
  public boolean ā(Y label) {
    return label.isSelected();
  }

    /**
     * Tests if the specified bend is selected.
     */
    public boolean ā(QB bend) {
        return bend.isSelected();
    }

    /**
     * Tests if the specified port is selected.
     */
    public boolean ā(fA port) {
        return port.isSelected();
    }

  /**
   * Tests if the specified node is selected.
   */
  public boolean ģ(y.A.V node) {
    return Ģ(node).isSelected();
  }

    /**
     * Returns the x coordinate of the center of the specified node.
     */
    public double Ĕ(y.A.V n) {
        return Ģ(n).getCenterX();
    }

    /**
     * Returns the y coordinate of the center of the specified node.
     */
    public double Đ(y.A.V n) {
        return Ģ(n).getCenterY();
    }

    /**
     * Returns the x coordinate of the upper left corner of the specified node.
     */
    public double Ė(y.A.V n) {
        return Ģ(n).getX();
    }

    /**
     * Returns the y coordinate of the upper left corner of the specified node.
     */
    public double ď(y.A.V n) {
        return Ģ(n).getY();
    }

    /**
     * Returns the width of the given node.
     */
    public double Ē(y.A.V v) {
        return Ģ(v).getWidth();
    }

    /**
     * Returns the height of the given node.
     */
    public double ę(y.A.V v) {
        return Ģ(v).getHeight();
    }

    /**
     * Sets the center coordinates of the given node.
     */
    public void Ą(y.A.V v, double x, double y) {
        Ģ(v).setCenter(x, y);
    }

    /**
     * Sets the size of the given node.
     */
    public void ā(y.A.V v, double w, double h) {
        Ģ(v).setSize(w, h);
    }

    /**
     * Sets the position of the given node.
     */
    public void Ă(y.A.V v, double x, double y) {
        Ģ(v).setLocation(x, y);
    }

    //access services

    /**
     * Sets the URL of this diagram.
     */
    public void ā(URL url) {
        // The "URL" property event names this graph as owner and carries the old and new URL.
        final URL oldCookie = getUrl();
        this.url = url;
        ā(this, "URL", oldCookie, url);
    }

    /**
     * Returns the URL of this diagram.
     */
    public URL getUrl() {
        return url;
    }

    // Visual management

    /**
     * Adds <code>visual</code> to the diagram. A Visual allows clients to
     * draw additional information visually.
     */
    public void ā(PA visual) {
        visuals.ĕ(visual);
    }

    /**
     * Returns an iterator that delivers all added Visuals.
     */
    public y.A.I Ŕ() {
        return visuals.Ɔ();
    }

    /**
     * Removes a previously added <code>visual</code> from the diagram.
     */
    public void Ă(PA visual) {
        visuals.remove(visual);
    }


    // Decorator management

    /**
     * Returns an iterator that provides access to all added decorators.
     */
    public y.A.I ŉ() {
        return decorators.Ɔ();
    }

    /**
     * Returns the current active Decorator. If none has been activated,
     * the first added decorator is returned.
     * Can return null if none is available.
     */
    public MB Ń() {
        if (activeDecorator != null) {
            return activeDecorator;
        }

        if (decorators.size() > 0) {
            // The first added decorator serves as the fallback without being stored as active.
            return (MB) decorators.Ƌ();
        }
        return null;
    }

    /**
     * Activates  <code>decorator</code>
     */
    public void setActiveDecorator(MB decorator) {
        activeDecorator = decorator;
    }

    /**
     * Adds <code>decorator</code> to the list of available
     * decorators.
     *
     * @see #Ń
     */
    public void Ă(MB decorator) {
        decorators.ĕ(decorator);
    }

    /**
     * Removes <code>decorator</code>. If <code>decorator</code> currently is
     * the active decorator, the active decorator is set to null.
     *
     * @see #Ń
     */
    public void ă(MB decorator) {
        // Comparing with Ń() also matches the fallback first decorator when none is active.
        // Clearing then only writes null again. After removal, Ń() falls back to the new first
        // decorator.
        if (Ń() == decorator) {
            setActiveDecorator((MB)null);
        }
        decorators.remove(decorator);
    }

    /**
     * Calls <code>Ċ()</code> on all decorators.
     */
    public void Ř() {
        for (y.A.I it = decorators.Ɔ(); it.ă(); it.Ă()) {
            ((MB) it.Ą()).Ċ();
        }
    }

    /**
     * Invokes <code>ā(x, y, w, h)</code> for all
     * decorators.
     */
    public void ā(double x, double y, double width, double height) {
        for (y.A.I it = decorators.Ɔ(); it.ă(); it.Ă()) {
            ((MB) it.Ą()).ā(x, y, width, height);
        }
    }

    /**
     * Invokes Ř for the currently active decorator if it
     * is a U.
     */
    public void Ő() {
        // instanceof is false for null, so nothing happens when no decorator is available.
        if (!(Ń() instanceof U)) {
            return;
        }

        ((U) Ń()).Ř();
    }

    /**
     * Sets the change listener for this diagram.
     */
    public void setChangeListener(A_2 observer) {
        changeListener = observer;
    }

    /**
     * Returns the change listener responsible for this diagram.
     */
    public gA.A_2 getChangeListener() {
        return changeListener;
    }

    /**
     * Passes all nodes and edges to the change listener.
     */
    public void ŀ() {
        // The Ğ()/č() bracket runs even when no change listener is set; in that case both calls
        // pass nothing on.
        Ğ();
        ā(Ď());
        ā(ą());
        č();
    }

    /**
     * Passes given cursor to the changeListener.
     */
    public void ā(y.A.X edges) {
        if (changeListener != null) {
            changeListener.ā(this, edges);
        }
    }

    /**
     * Passes given cursor to the changeListener.
     */
    public void ā(y.A.F nodes) {
        if (changeListener != null) {
            changeListener.ā(this, nodes);
        }
    }

    /**
     * Adds a GraphListener to the Graph. The GraphListener will be informed
     * about all Graph events.
     */
    public void ā(d listener) {
        // only add listener to ArrayList
        graphListeners.add(listener);
    }

    /**
     * Removes the GraphListener from the Graph.
     */
    public void Ă(d listener) {
        // only remove object from ArrayList
        graphListeners.remove(listener);
    }

    /**
     * Returns an Iterator for all registered GraphListeners
     * @return an Iterator for all registered GraphListeners
     */
    public Iterator Ś() {
        return graphListeners.iterator();
    }

    /**
     * Notifies all registered GraphListeners with an event
     * carrying <code>cookie</code>.
     */
    public void ď(Object cookie) {
        if (!graphListeners.isEmpty()) {
            FB ge =
                    new FB(this, cookie);
            // Listeners are copied into an array first, so a listener may add or remove listeners
            // during dispatch without disturbing this loop. The event is only built when someone
            // is registered.
            d[] listeners = new d[graphListeners.size()];
            graphListeners.toArray(listeners);

            for (int i = 0; i < listeners.length; i++) {
                listeners[i].ā(ge);
            }
        }
    }

    /**
     * Adds a ResourceListener to the Graph. The ResourceListener will be informed
     * about all property changes.
     */
    public void Ă(oB listener) {

        // only add listener to ArrayList
        realizerListeners.add(listener);
    }

    /**
     * Removes the ResourceListener from the Graph.
     */
    public void ā(oB listener) {
        // only remove listener from ArrayList
        realizerListeners.remove(listener);
    }

    /**
     * Returns an Iterator for all registered ResourceListeners
     * @return an Iterator for all registered ResourceListeners
     */
    public Iterator ŕ() {
        return realizerListeners.iterator();
    }

    /**
     * Invoke the resource changed method on all listeners
     * that are registered as ResourceListener
     */

    public void ā(Object owner, String propertyName, Object oldValue, Object newValue) {
        if (!realizerListeners.isEmpty()) {
            r event =
                    new r(this, owner, propertyName, oldValue, newValue);
            // Listeners are copied into an array first, so a listener may add or remove listeners
            // during dispatch without disturbing this loop. The event is only built when someone
            // is registered.
            oB[] listeners = new oB[realizerListeners.size()];
            realizerListeners.toArray(listeners);

            for (int i = 0; i < listeners.length; i++) {
                listeners[i].ā(event);
            }
        }
    }


  /**
   * Creates the helper that adds, removes and creates node and edge labels.
   */
  protected y.G.Y ħ()
  {
    return new B_2();
  }

  private class B_2 implements y.G.Y {

    public y.G.mA ā() {
      return gA.this;
    }

    public void ā(y.A.V node, y.G.x label) {
      try {
        // Only aB labels are accepted. Any other type throws IllegalArgumentException before
        // anything changes.
        if (!(label instanceof aB)) {
          throw new IllegalArgumentException(label + " is not instance of y.view.NodeLabel");
        }
      } catch (IllegalArgumentException e) {
        throw e;
      }

      aB labelLayout = (aB)label;
      LA nr = labelLayout.getRealizer();
      if (nr != null) {
        for (int i = 0, ensize = nr.labelCount(); i < ensize; i++) {
          try {
            // A label still attached to any realizer is rejected, not only one on this node.
            if (nr.getLabel(i) == labelLayout) {
              throw new IllegalArgumentException("NodeLabelLayout already added!");
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
        }
      }
      nr = Ģ(node);
      nr.addLabel(labelLayout);
    }


    public void Ă(y.A.V node, y.G.x label)
    {
      if (label instanceof aB)
      {
        LA nr = Ģ(node);
        try {
          nr.removeLabel((aB)label);
        } catch (IllegalArgumentException e) {
          throw e;
        }
      } else
      {
        try {
          throw new IllegalArgumentException(label + " is not instance of y.view.NodeLabel");
        } catch (IllegalArgumentException e) {
          throw e;
        }
      }
    }

    public y.G.x ā(y.A.V node, y.I.N origin) {
      return ā(node, origin, new y.G.D_2());
    }

    public y.G.x ā(y.A.V node, y.I.N origin, y.G.k model)
    {
      gA hdiagram = (gA)ā();

      aB labelLayout = hdiagram.Ģ(node).createNodeLabel();
      labelLayout.setAutoSizePolicy((byte) 4);
      // Insets are cleared before the content size is taken from origin.
      labelLayout.setInsets(new Insets(0, 0, 0, 0));
      labelLayout.setContentSize(origin.getWidth(), origin.getHeight());
      labelLayout.setLabelModel(model, model.ā(origin, hdiagram.ć((Object) node)));
      return labelLayout;
    }

    public void ā(y.A.J edge, J_2 label) {
      try {
        // Only SA labels are accepted. Any other type throws IllegalArgumentException before
        // anything changes.
        if (!(label instanceof SA)) {
          throw new IllegalArgumentException(label + " is not instance of y.view.EdgeLabel");
        }
      } catch (IllegalArgumentException e) {
        throw e;
      }

      SA labelLayout = (SA)label;
      y_2 er = labelLayout.getRealizer();
      if (er != null) {
        for (int i = 0, ensize = er.labelCount(); i < ensize; i++)
        {
          try {
            // A label still attached to any realizer is rejected, not only one on this edge.
            if (er.getLabel(i) == labelLayout) {
              throw new IllegalArgumentException("EdgeLabelLayout already added!");
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
        }
      }
      er = ę(edge);
      er.addLabel(labelLayout);
    }


    public void Ă(y.A.J edge, J_2 label) {
      if (label instanceof SA) {
        y_2 er = ę(edge);
        try {
          er.removeLabel((SA)label);
        } catch (IllegalArgumentException e) {
          throw e;
        }
      } else {
        try {
          throw new IllegalArgumentException(label + " is not instance of y.view.EdgeLabel");
        } catch (IllegalArgumentException e) {
          throw e;
        }
      }
    }

    public J_2 ā(y.A.J edge, y.I.N origin) {
      // A null descriptor leaves the label's preferred placement unset.
      return ā(edge, origin, new y.G._A(), null);
    }

    public J_2 ā(y.A.J edge, y.I.N origin, y.G.d model,
                                        y.G.A_2 descr)
    {
      gA hDiagram = (gA)ā();

      SA labelLayout = hDiagram.ę(edge).createEdgeLabel();
      labelLayout.setAutoSizePolicy((byte) 4);
      labelLayout.setInsets(new Insets(0, 0, 0, 0));
      labelLayout.setContentSize(origin.getWidth(), origin.getHeight());
      // The model parameter is computed from origin and the layouts of the edge and both of its
      // end nodes.
      Object userData = model.ā(origin, hDiagram.Ē(edge),
                                                   hDiagram.Ę(edge.source()), hDiagram.Ę(edge.target()));
      try {
        labelLayout.setLabelModel(model, userData);
        if (descr != null) {
          labelLayout.setPreferredPlacementDescriptor(descr);
        }
      } catch (IllegalArgumentException e) {
        throw e;
      }
      return labelLayout;
    }

  }




  /**
   * Receives the cursors handed on by ā(y.A.F) and ā(y.A.X). ŀ passes all nodes first, then all
   * edges.
   */
  public static interface A_2
  {
    public void ā(final gA g, final y.A.F nodes);

    public void ā(final gA g, final y.A.X edges);
  }

}
