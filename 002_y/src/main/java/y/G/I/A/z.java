/*
 * Drives a force directed run and passes itself as the context to every force and stage. Ĵ
 * optionally hides group nodes, runs the prepare hooks of the graph stages, builds the data, runs
 * the init and final stages, iterates, runs the before stages, calls writeBack, and then runs the
 * restore hooks. The data field is non-null only during this run, so forces and stages reach the
 * other nodes through Ć only while it lasts. Each iteration first fills a move array for all nodes
 * and only then applies the moves, so no force sees a half-moved graph.
 */
package y.G.I.A;

import java.util.ArrayList;

import y.A.V;
import y.G.kA;
import y.G.mA;
import y.G.S.N;

/**
 * Runs a force directed layout: builds the data of the nodes and edges, runs the stages, and moves
 * the nodes in iterations by the sum of the forces ({@link n}) until the run converges ({@link e})
 * or its time ({@link F}) is up. In each iteration the forces on all nodes are computed first, then
 * all nodes move at once: a node moves by its force times the temperature of the iteration, but
 * not farther than the temperature.
 */
public class z extends kA implements IA {
  private final boolean threeDimensional;
  /**
   * Forces are kept in the order they were added and all of them are summed for every node; a
   * force added twice counts twice.
   */
  private final ArrayList forces = new ArrayList();
  /**
   * The prepare hooks run in order before the data is built, and the restore hooks run in the same
   * order after writeBack; the restore hooks are skipped when the run throws.
   */
  private final ArrayList graphStages = new ArrayList();
  private final ArrayList initStages = new ArrayList();
  private final ArrayList finalStages = new ArrayList();
  private final ArrayList iterationStages = new ArrayList();
  private final ArrayList beforeStages = new ArrayList();
  private e convergence = new e();
  private F schedule = new F();
  private boolean considerNodeSizes;
  private boolean hideGroups = true;
  private double edgeLength = 80;
  private double nodeDistance = 30;
  /**
   * Non-null only inside Ĵ; the finally block clears it even on failure, so ˡ and Ć return null
   * between runs.
   */
  private s data;
  /**
   * Fraction of the scheduled time used, from 0 to 1; reset to 0 at the start of a run and left at
   * 1 after it.
   */
  private double progress;

  /**
   * Creates the controller.
   *
   * @param threeDimensional whether nodes move in three dimensions; otherwise they stay in the plane
   */
  public z(boolean threeDimensional) {
    this.threeDimensional = threeDimensional;
  }

  /** Sets the convergence criterion. */
  public void setConvergence(e convergence) {
    this.convergence = convergence;
  }

  /** Sets the schedule: the time of a run and the course of the temperature. */
  public void setSchedule(F schedule) {
    this.schedule = schedule;
  }

  /** Returns the schedule of the runs. */
  public F Ι() {
    return schedule;
  }

  /** Returns the schedule of the runs, which holds the time a run may take. */
  public F Μ() {
    return schedule;
  }

  /** Sets whether a node is a sphere around its box; otherwise nodes are points. */
  public void setConsiderNodeSizes(boolean considerNodeSizes) {
    this.considerNodeSizes = considerNodeSizes;
  }

  /**
   * Sets whether the group nodes of a grouped graph are hidden during a run; turn it off if the
   * installed forces and stages handle the groups themselves.
   */
  public void setHideGroups(boolean hideGroups) {
    this.hideGroups = hideGroups;
  }

  /** Sets the preferred length of the edges. */
  public void setEdgeLength(double edgeLength) {
    this.edgeLength = edgeLength;
  }

  /** Sets the minimal distance between nodes. */
  public void setNodeDistance(double nodeDistance) {
    this.nodeDistance = nodeDistance;
  }

  /** Adds a force. */
  public void Ă(n force) {
    forces.add(force);
  }

  /** Removes the given force. */
  public void ā(n force) {
    forces.remove(force);
  }

  /** Adds a stage that prepares the graph before a run and restores it after the run. */
  public void Ă(b stage) {
    graphStages.add(stage);
  }

  /** Adds a stage that runs once after the node and edge data were built. */
  public void Ă(r stage) {
    initStages.add(stage);
  }

  /** Adds a stage that runs once after the stages of {@link #Ă(r)}, before the first iteration. */
  public void Ĉ(r stage) {
    finalStages.add(stage);
  }

  /** Adds a stage that runs after every iteration. */
  public void Ą(r stage) {
    iterationStages.add(stage);
  }

  /** Adds a stage that runs once after the last iteration, before the nodes are moved. */
  public void ă(r stage) {
    beforeStages.add(stage);
  }

  /** Removes the given stage, whichever kind it was added as. */
  public void Ć(r stage) {
    // A stage added several times under one kind loses only one occurrence, since ArrayList.remove
    // drops only the first match.
    initStages.remove(stage);
    finalStages.remove(stage);
    iterationStages.remove(stage);
    beforeStages.remove(stage);
  }

  /** Returns the data of the running layout, or <code>null</code> if no layout runs. */
  public K ˡ() {
    return data;
  }

  /**
   * Gives the same data as ˡ; forces such as the overlap force call it to walk the other nodes.
   */
  public K Ć() {
    return data;
  }

  /**
   * Only handed out to forces and stages here; the run itself does not read it.
   */
  public double ā() {
    return nodeDistance;
  }

  /**
   * Besides being handed to forces and stages, this length builds the data and scales the start
   * temperature and the cooling.
   */
  public double Ă() {
    return edgeLength;
  }

  public double Č() {
    return progress;
  }

  /** A force directed layout can handle every graph. */
  public boolean ĵ(mA graph) {
    return true;
  }

  /** Runs the layout on the given graph. */
  public void Ĵ(mA graph) {
    y.E.a hider = null;
    // Group nodes are hidden only when hiding is on and the graph is grouped; otherwise hider
    // stays null and the finally block skips it.
    if (hideGroups && N.ă(graph)) {
      N grouping = new N(graph);
      hider = new y.E.a(graph);
      V[] nodes = graph.ğ();
      for (int i = 0; i < nodes.length; i++) {
        if (grouping.Ă(nodes[i])) {
          hider.Ă(nodes[i]);
        }
      }
      grouping.Ă();
    }
    try {
      for (int i = 0; i < graphStages.size(); i++) {
        ((b) graphStages.get(i)).Ą(graph);
      }
      // Built after the prepare hooks, so the data sees the graph as they left it, with the edge
      // length and node size flag as set at this moment.
      data = new s(graph, edgeLength, considerNodeSizes);
      progress = 0;
      runStages(initStages);
      runStages(finalStages);
      iterate();
      runStages(beforeStages);
      data.writeBack();
      // Cleared before the restore hooks, so they see no running layout through ˡ.
      data = null;
      for (int i = 0; i < graphStages.size(); i++) {
        ((b) graphStages.get(i)).ă(graph);
      }
    } finally {
      // Cleared again for the case that a stage or force threw before the clearing above.
      data = null;
      if (hider != null) {
        // Called last even when the run failed, so the nodes handed to the hider above are dealt
        // with in every case.
        hider.Ċ();
      }
    }
  }

  private void runStages(ArrayList stages) {
    for (int i = 0; i < stages.size(); i++) {
      ((r) stages.get(i)).ā(this, data);
    }
  }

  private void iterate() {
    // The node array is read once; a node without data stays where it is.
    final V[] nodes = data.getGraph().ğ();
    // Three slots per node, x, y and z at 3i, 3i+1 and 3i+2; because all moves are collected
    // before any node moves, the order of the nodes does not change the result.
    final double[] moves = new double[3 * nodes.length];
    // One vector serves every force call: Ć is called on it before each force, and the values of
    // the returned vector are copied out right away.
    final __ force = new __();
    final long start = System.currentTimeMillis();
    final long time = schedule.getTime();
    // MAX_VALUE makes the first convergence check see no small movement yet.
    double maximumMovement = Double.MAX_VALUE;
    // Cooling is skipped in the first pass, so the first iteration runs at this start temperature.
    double temperature = schedule.start(edgeLength);
    for (boolean first = true; true; first = false) {
      long elapsed = System.currentTimeMillis() - start;
      // A time of zero or less counts as done at once; e.g. 1200 ms elapsed of 3000 gives progress
      // 0.4.
      progress = time <= 0 ? 1 : Math.min(1, (double) elapsed / time);
      // Checked before any force is computed, so a run whose time is already up does no iteration
      // at all.
      if (progress >= 1 || convergence.converged(progress, maximumMovement)) {
        break;
      }
      if (!first) {
        temperature = schedule.cool(temperature, edgeLength);
      }
      // Published to the data so that forces and stages can read the temperature of this pass.
      data.temperature = temperature;

      for (int i = 0; i < nodes.length; i++) {
        H v = data.ā(nodes[i]);
        // Reset first so that a skipped node does not repeat its move from the previous pass.
        moves[3 * i] = moves[3 * i + 1] = moves[3 * i + 2] = 0;
        // Nodes with inertia of 1 or more keep a zero move, and no forces are computed for them.
        if (v == null || v.getInertia() >= 1) {
          continue;
        }
        double fx = 0;
        double fy = 0;
        double fz = 0;
        for (int j = 0; j < forces.size(); j++) {
          force.Ć();
          G f = ((n) forces.get(j)).ā(v, this, force);
          fx += f.ā();
          fy += f.Ą();
          fz += f.ă();
        }
        // In the plane the z part is dropped before the cap, so it cannot use up the allowed
        // length.
        if (!threeDimensional) {
          fz = 0;
        }
        // border nodes of a grid move along one axis only
        if (v.isColumnBorder()) {
          fy = 0;
          fz = 0;
        } else if (v.isRowBorder()) {
          fx = 0;
          fz = 0;
        }
        // a force of strength 1 moves the node by the temperature
        fx *= temperature;
        fy *= temperature;
        fz *= temperature;
        double length = Math.sqrt(fx * fx + fy * fy + fz * fz);
        // The move is capped at the temperature; e.g. temperature 10 and a scaled force (30, 40)
        // of length 50 are cut by 0.2 to (6, 8).
        if (length > temperature && length > 0) {
          double cut = temperature / length;
          fx *= cut;
          fy *= cut;
          fz *= cut;
        }
        moves[3 * i] = fx;
        moves[3 * i + 1] = fy;
        moves[3 * i + 2] = fz;
      }

      // Recomputed from the moves actually applied, for the convergence check at the top of the
      // next pass.
      maximumMovement = 0;
      for (int i = 0; i < nodes.length; i++) {
        // The same node is looked up again through Ă, whose type carries the position setter and
        // the movement field.
        s.A_2 v = data.Ă(nodes[i]);
        if (v == null) {
          continue;
        }
        double fx = moves[3 * i];
        double fy = moves[3 * i + 1];
        double fz = moves[3 * i + 2];
        double movement = Math.sqrt(fx * fx + fy * fy + fz * fz);
        // Movement is stored even when it is 0, so stages can see which nodes stood still.
        v.movement = movement;
        if (movement > 0) {
          v.ā(v.Ą() + fx, v.ĉ() + fy, v.ď() + fz);
          maximumMovement = Math.max(maximumMovement, movement);
        }
      }
      // The iteration stages run only after every node has moved.
      runStages(iterationStages);
    }
    // Set to 1 even when convergence ended the run before its time was up.
    progress = 1;
  }
}
