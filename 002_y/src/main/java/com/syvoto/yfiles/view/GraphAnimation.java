/*
 * Moves a graph's node layouts and bend locations from their state at initialize() toward targets
 * read from mappers, by linear interpolation in animate(time). initialize() snapshots the start
 * and target of each node and bend into nodeMoves and bendMoves, and animate() only replays these
 * pairs, so items added afterwards are not animated. Edges whose bend count differs from their
 * target array are rebuilt at once during initialize(). Port and label parameters are written a
 * single time by applyParameters(), either when animate() reaches t = 1 or in cleanUp(), whichever
 * comes first.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The animation of {@link IAnimation#createGraphAnimation}: node layouts and bend locations move
 * linearly from where they are at {@link #initialize()} to their targets. An edge whose bend count
 * changes gets its target bends at once; port and label parameters, which cannot be interpolated,
 * are set at the end.
 */
final class GraphAnimation implements IAnimation {
  private final IGraph graph;
  private final IMapper<INode, IRectangle> targetNodeLayouts;
  private final IMapper<IEdge, IPoint[]> targetBendLocations;
  private final IMapper<IPort, IPortLocationModelParameter> targetPortLocations;
  private final IMapper<ILabel, ILabelModelParameter> targetLabelParameters;
  private final Duration preferredDuration;

  /**
   * Each node maps to {start, target}, both copied into new RectD values, so the start stays fixed
   * while setNodeLayout changes the node during the animation.
   */
  private final Map<INode, RectD[]> nodeMoves = new LinkedHashMap<>();
  /**
   * Each bend maps to {start, target}; the LinkedHashMap applies the moves in the order the graph
   * listed the bends.
   */
  private final Map<IBend, PointD[]> bendMoves = new LinkedHashMap<>();
  /**
   * Set by applyParameters() so port and label parameters are written at most once per
   * initialize(), which resets it.
   */
  private boolean finished;

  GraphAnimation(IGraph graph, IMapper<INode, IRectangle> targetNodeLayouts, IMapper<IEdge, IPoint[]> targetBendLocations,
                 IMapper<IPort, IPortLocationModelParameter> targetPortLocations,
                 IMapper<ILabel, ILabelModelParameter> targetLabelParameters, Duration preferredDuration) {
    this.graph = graph;
    this.targetNodeLayouts = targetNodeLayouts;
    this.targetBendLocations = targetBendLocations;
    this.targetPortLocations = targetPortLocations;
    this.targetLabelParameters = targetLabelParameters;
    this.preferredDuration = preferredDuration;
  }

  @Override
  public void initialize() {
    // Clearing makes initialize() repeatable: a second call takes the current state as the new
    // start.
    nodeMoves.clear();
    bendMoves.clear();
    finished = false;
    // A null mapper means nothing of that kind is animated, and a node whose target is null keeps
    // its layout.
    if (targetNodeLayouts != null) {
      for (INode node : graph.getNodes()) {
        IRectangle target = targetNodeLayouts.getValue(node);
        if (target != null) {
          IRectangle start = node.getLayout();
          nodeMoves.put(node, new RectD[] {
              new RectD(start.getX(), start.getY(), start.getWidth(), start.getHeight()),
              new RectD(target.getX(), target.getY(), target.getWidth(), target.getHeight())});
        }
      }
    }
    if (targetBendLocations != null) {
      for (IEdge edge : graph.getEdges()) {
        IPoint[] targets = targetBendLocations.getValue(edge);
        if (targets == null) {
          continue;
        }
        // Bends are paired by index, so the counts must match; for example, 2 current bends
        // against 3 targets cannot be paired.
        if (edge.getBends().size() != targets.length) {
          // the bends cannot be paired, so the edge gets its target bends right away
          List<IBend> old = new ArrayList<>();
          // The bends are copied first so that the removals do not happen while edge.getBends() is
          // being iterated.
          for (IBend bend : edge.getBends()) {
            old.add(bend);
          }
          for (IBend bend : old) {
            graph.remove(bend);
          }
          for (IPoint target : targets) {
            // Inserting at the current size appends, so the new bends keep the order of targets.
            graph.addBend(edge, new PointD(target.getX(), target.getY()), edge.getBends().size());
          }
        } else {
          int i = 0;
          // The i-th bend is paired with targets[i], which exists because the counts were checked
          // to be equal.
          for (IBend bend : edge.getBends()) {
            IPoint start = bend.getLocation();
            bendMoves.put(bend, new PointD[] {new PointD(start.getX(), start.getY()),
                new PointD(targets[i].getX(), targets[i].getY())});
            i++;
          }
        }
      }
    }
  }

  @Override
  public void animate(double time) {
    // Time is clamped to [0, 1]; for example 1.3 becomes 1, and with from = 10, to = 30 and t =
    // 0.25 interpolate gives 10 + 20 * 0.25 = 15.
    double t = Math.max(0, Math.min(1, time));
    for (Map.Entry<INode, RectD[]> move : nodeMoves.entrySet()) {
      RectD from = move.getValue()[0];
      RectD to = move.getValue()[1];
      graph.setNodeLayout(move.getKey(), new RectD(
          interpolate(from.getX(), to.getX(), t), interpolate(from.getY(), to.getY(), t),
          interpolate(from.getWidth(), to.getWidth(), t), interpolate(from.getHeight(), to.getHeight(), t)));
    }
    for (Map.Entry<IBend, PointD[]> move : bendMoves.entrySet()) {
      PointD from = move.getValue()[0];
      PointD to = move.getValue()[1];
      // A bend may have been removed from the graph since initialize(); its stored move is then
      // skipped.
      if (graph.contains(move.getKey())) {
        graph.setBendLocation(move.getKey(), new PointD(interpolate(from.getX(), to.getX(), t), interpolate(from.getY(), to.getY(), t)));
      }
    }
    // Reaching the end applies the port and label parameters; the finished flag keeps later calls
    // from repeating this.
    if (t >= 1) {
      applyParameters();
    }
  }

  @Override
  public void cleanUp() {
    // Called here too, so the parameters are applied even if animate() never got a time of 1 or
    // more.
    applyParameters();
    nodeMoves.clear();
    bendMoves.clear();
  }

  @Override
  public Duration getPreferredDuration() {
    return preferredDuration;
  }

  /**
   * Sets the target port and label parameters; this happens once, at the end of the animation.
   */
  private void applyParameters() {
    // Guards against a second application within one run, for example animate(1) followed by
    // cleanUp().
    if (finished) {
      return;
    }
    finished = true;
    if (targetPortLocations != null) {
      for (IPort port : graph.getPorts()) {
        IPortLocationModelParameter parameter = targetPortLocations.getValue(port);
        if (parameter != null) {
          graph.setPortLocationParameter(port, parameter);
        }
      }
    }
    if (targetLabelParameters != null) {
      for (ILabel label : graph.getLabels()) {
        ILabelModelParameter parameter = targetLabelParameters.getValue(label);
        if (parameter != null) {
          graph.setLabelLayoutParameter(label, parameter);
        }
      }
    }
  }

  private static double interpolate(double from, double to, double t) {
    return from + (to - from) * t;
  }
}
