/*
 * Creates and owns the mutable node and edge data of a run. The constructor fills the inherited
 * maps with one A_2 per node and one B_2 per edge. The stages change that data through the
 * setters, and writeBack copies the final centers to the graph. temperature is a package field,
 * read through getTemperature.
 */
package y.G.I.A;

import y.A.F;
import y.A.J;
import y.A.V;
import y.A.X;
import y.G.mA;

/**
 * The changeable data of the nodes and edges of a run of the force directed layout: the stages of
 * the run ({@link r}) work on it.
 */
public class s extends K {
  double temperature;

  /**
   * Builds the data of all nodes and edges of the graph. The nodes start at their centers in the
   * plane; with <code>nodeSizes</code> a node is a sphere around its box, otherwise a point.
   */
  s(mA graph, double edgeLength, boolean nodeSizes) {
    super(graph);
    for (F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      V v = nc.ĉ();
      A_2 data = new A_2(v);
      // Every node starts in the plane z = 0, at its center coordinates in the graph.
      data.ā(graph.Ĕ(v), graph.Đ(v), 0);
      if (nodeSizes) {
        double w = graph.Ē(v);
        double h = graph.ę(v);
        // Half the diagonal of the box, so the sphere encloses the box: a box of 30 by 40 gives
        // radius 25. Without nodeSizes the radius stays 0.
        data.Ą(Math.sqrt(w * w + h * h) * 0.5);
      }
      nodeData.put(v, data);
    }
    for (X ec = graph.ą(); ec.ă(); ec.Ă()) {
      J e = ec.ċ();
      B_2 data = new B_2(e);
      // Every edge starts with the same preferred length.
      data.Ă(edgeLength);
      edgeData.put(e, data);
    }
  }

  /** Returns the changeable data of the given node. */
  public A_2 Ă(V node) {
    // The cast holds for data made by this constructor, which stores only A_2 instances.
    return (A_2) nodeData.get(node);
  }

  /** Returns the changeable data of the given edge. */
  public B_2 ă(J edge) {
    return (B_2) edgeData.get(edge);
  }

  /** Returns the temperature of the current iteration, the largest distance a node may move in it. */
  public double getTemperature() {
    return temperature;
  }

  /** Moves the nodes of the graph to the centers of their data. */
  void writeBack() {
    for (F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      V v = nc.ĉ();
      H data = ā(v);
      // Nodes added to the graph after construction have no data and keep their place.
      if (data != null) {
        // Only x and y are written back; any z offset reached during the run is dropped.
        graph.Ą(v, data.Ą(), data.ĉ());
      }
    }
  }

  /**
   * The changeable data of a node.
   */
  public static class A_2 extends H {
    A_2(V node) {
      super(node);
    }

    /** Sets the x-coordinate of the center. */
    public void ă(double x) {
      // Keeps the other two coordinates, so only x changes.
      center.Ă(x, center.Ą(), center.ă());
    }

    /** Sets the y-coordinate of the center. */
    public void ā(double y) {
      center.Ă(center.ā(), y, center.ă());
    }

    /** Sets the center. */
    public void ā(double x, double y, double z) {
      center.Ă(x, y, z);
    }

    /** Sets the radius. */
    public void Ą(double radius) {
      this.radius = radius;
    }

    /** Sets the radius a group node should have for its content. */
    public void ą(double preferredRadius) {
      this.preferredRadius = preferredRadius;
    }

    /** Sets the inertia, between 0 (the node moves freely) and 1 (the node does not move). */
    public void Ă(double inertia) {
      this.inertia = inertia;
    }

    /** Sets whether the node is a group node. */
    public void Ă(boolean group) {
      this.group = group;
    }

    /** Sets the data of the group node that holds this node. */
    public void ā(H parent) {
      this.parent = parent;
    }

    /** Marks the node as an auxiliary node that stands for a border between two columns. */
    public void Ĝ() {
      // Setting one border flag clears the other, so a node is never both.
      columnBorder = true;
      rowBorder = false;
    }

    /** Marks the node as an auxiliary node that stands for a border between two rows. */
    public void Ę() {
      rowBorder = true;
      columnBorder = false;
    }
  }

  /**
   * The changeable data of an edge.
   */
  public static class B_2 extends w {
    B_2(J edge) {
      super(edge);
    }

    /** Sets the length the edge should preferably have. */
    public void Ă(double length) {
      // Sets the preferredLength field inherited from w.
      this.preferredLength = length;
    }
  }
}
