package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.view.GraphComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Runs a layout algorithm on the graph of a {@link GraphComponent}: the graph is copied into a
 * {@link LayoutGraph}, the algorithm works on the copy, and the new node boxes, ports and bends are
 * written back into the graph.
 * <p>
 * By default the algorithm runs in a background thread and the result is written back in the event
 * dispatch thread; with {@link #setRunningInThread(boolean) running in thread} switched off,
 * {@link #start()} does all of it in the calling thread. The algorithm can be stopped with the
 * {@link #getAbortHandler() abort handler} of the copy.
 */
public class LayoutExecutor {

  private final GraphComponent graphComponent;
  private final ILayoutAlgorithm layout;
  /**
   * One copy serves every run, and copy clears it first, so the runs of one executor must not
   * overlap.
   */
  private final DefaultLayoutGraph layoutGraph = new DefaultLayoutGraph();
  private boolean runningInThread = true;
  /**
   * Volatile because the worker thread and the event dispatch thread clear it while other threads
   * read it.
   */
  private volatile boolean running;

  /**
   * Creates an executor for the graph of the component and the algorithm.
   */
  public LayoutExecutor(GraphComponent graphComponent, ILayoutAlgorithm layout) {
    if (graphComponent == null || layout == null) {
      throw new IllegalArgumentException("graphComponent and layout must not be null");
    }
    this.graphComponent = graphComponent;
    this.layout = layout;
    // the algorithm asks the handler registered at the copy
    layoutGraph.addDataProvider(AbortHandler.ABORT_HANDLER_DPKEY,
        DataProviders.createConstantDataProvider(new AbortHandler()));
  }

  public GraphComponent getGraphComponent() {
    return graphComponent;
  }

  public ILayoutAlgorithm getLayout() {
    return layout;
  }

  public boolean isRunningInThread() {
    return runningInThread;
  }

  /**
   * Sets whether the algorithm runs in a background thread (the default) or in the thread that
   * calls {@link #start()}.
   */
  public void setRunningInThread(boolean runningInThread) {
    this.runningInThread = runningInThread;
  }

  /**
   * Whether a run has been started and has not finished yet.
   */
  public boolean isRunning() {
    return running;
  }

  /**
   * Returns the abort handler of the layout copy; cancelling it stops the algorithm at its next
   * check.
   */
  public AbortHandler getAbortHandler() {
    // Reads the handler from the data provider registered in the constructor.
    return AbortHandler.getFromGraph(layoutGraph);
  }

  /**
   * Copies the graph, runs the algorithm and writes the result back.
   *
   * @throws RuntimeException (only when not running in a thread) whose cause is the exception the
   *     algorithm threw, for example because it was aborted
   * @throws IllegalStateException if a run is still going on
   */
  public void start() {
    // A second start would clear the shared copy while an algorithm may still be working on it.
    if (running) {
      throw new IllegalStateException("The layout is already running.");
    }
    running = true;
    final IGraph graph = graphComponent.getGraph();
    final Map<INode, Node> nodeMap = new HashMap<INode, Node>();
    final Map<IEdge, Edge> edgeMap = new HashMap<IEdge, Edge>();
    // If copying fails, the flag is cleared so that the executor can be started again.
    try {
      copy(graph, nodeMap, edgeMap);
    } catch (RuntimeException e) {
      running = false;
      throw e;
    }
    // In the calling thread, any exception from the algorithm or from writing back is wrapped in a
    // RuntimeException, and the flag is cleared in every case.
    if (!runningInThread) {
      try {
        layout.applyLayout(layoutGraph);
        writeBack(graph, nodeMap, edgeMap);
      } catch (Exception e) {
        throw new RuntimeException(e.getMessage(), e);
      } finally {
        running = false;
      }
      return;
    }
    Thread thread = new Thread(new Runnable() {
      public void run() {
        try {
          layout.applyLayout(layoutGraph);
          // The result is written on the event dispatch thread, where the graph of the component
          // is changed.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              try {
                writeBack(graph, nodeMap, edgeMap);
              } finally {
                // The flag is cleared only after the result is in the graph, so isRunning stays
                // true until then.
                running = false;
              }
            }
          });
        } catch (RuntimeException e) {
          running = false;
          throw e;
        }
      }
    }, "LayoutExecutor");
    // As a daemon thread, a running layout does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Fills the layout graph with a node per node of the graph and an edge per edge between two
   * nodes, with the current boxes, ports and bends.
   */
  private void copy(IGraph graph, Map<INode, Node> nodeMap, Map<IEdge, Edge> edgeMap) {
    layoutGraph.clear();
    for (INode node : graph.getNodes()) {
      Node copy = layoutGraph.createNode();
      IRectangle box = node.getLayout();
      layoutGraph.setSize(copy, box.getWidth(), box.getHeight());
      layoutGraph.setLocation(copy, box.getX(), box.getY());
      nodeMap.put(node, copy);
    }
    for (IEdge edge : graph.getEdges()) {
      // An edge whose port owner is not in the node map is skipped. It gets no copy and is not
      // written back.
      Node source = nodeMap.get(edge.getSourcePort().getOwner());
      Node target = nodeMap.get(edge.getTargetPort().getOwner());
      if (source == null || target == null) {
        continue;
      }
      Edge copy = layoutGraph.createEdge(source, target);
      edgeMap.put(edge, copy);
      YList bends = new YList();
      for (IBend bend : edge.getBends()) {
        IPoint p = bend.getLocation();
        bends.add(new YPoint(p.getX(), p.getY()));
      }
      // The bends become the points of the copy in their order, and the port locations become its
      // absolute end points.
      layoutGraph.setPoints(copy, bends);
      PointD sp = edge.getSourcePort().getLocation();
      PointD tp = edge.getTargetPort().getLocation();
      layoutGraph.setSourcePointAbs(copy, new YPoint(sp.getX(), sp.getY()));
      layoutGraph.setTargetPointAbs(copy, new YPoint(tp.getX(), tp.getY()));
    }
  }

  /**
   * Writes node boxes, port locations and bends of the layout graph back into the graph.
   */
  private void writeBack(IGraph graph, Map<INode, Node> nodeMap, Map<IEdge, Edge> edgeMap) {
    // Only mapped nodes and edges are written, so skipped edges keep their bends and ports.
    for (Map.Entry<INode, Node> entry : nodeMap.entrySet()) {
      INodeLayout nl = layoutGraph.getLayout(entry.getValue());
      graph.setNodeLayout(entry.getKey(), new RectD(nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight()));
    }
    for (Map.Entry<IEdge, Edge> entry : edgeMap.entrySet()) {
      IEdge edge = entry.getKey();
      Edge copy = entry.getValue();
      // All old bends are removed and the new ones are inserted at increasing indexes, so their
      // order follows the point list of the copy.
      GraphExtensions.clearBends(graph, edge);
      List<PointD> bends = new ArrayList<PointD>();
      // The point list is taken to hold YPoints, the type that copy puts in.
      for (Iterator<?> it = layoutGraph.getPointList(copy).iterator(); it.hasNext();) {
        YPoint p = (YPoint) it.next();
        bends.add(new PointD(p.x, p.y));
      }
      for (int i = 0; i < bends.size(); i++) {
        graph.addBend(edge, bends.get(i), i);
      }
      YPoint sp = layoutGraph.getSourcePointAbs(copy);
      YPoint tp = layoutGraph.getTargetPointAbs(copy);
      IPort sourcePort = edge.getSourcePort();
      IPort targetPort = edge.getTargetPort();
      GraphExtensions.setPortLocation(graph, sourcePort, new PointD(sp.x, sp.y));
      GraphExtensions.setPortLocation(graph, targetPort, new PointD(tp.x, tp.y));
    }
  }
}
