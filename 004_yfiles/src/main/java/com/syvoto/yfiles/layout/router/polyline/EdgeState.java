package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The port candidates of an edge at its source and its target while it is routed: the
 * candidates the edge was given (the initial ones) and those still open to it.
 */
class EdgeState {
  private final Edge edge;
  private final List<Object> initialSourceCandidates = new ArrayList<>();
  private final List<Object> initialTargetCandidates = new ArrayList<>();
  private final List<Object> sourceCandidates = new ArrayList<>();
  private final List<Object> targetCandidates = new ArrayList<>();

  EdgeState(Edge edge, PolylineRouterState state) {
    this.edge = edge;
    update(edge, state);
  }

  /**
   * Reads the port candidates of the edge from the router state again.
   */
  void update(Edge edge, PolylineRouterState state) {
    // Filled before the constraint candidates are added and before the open lists are copied, so
    // both see them.
    fill(initialSourceCandidates, state.getSourcePortCandidates(edge, true));
    fill(initialTargetCandidates, state.getSourcePortCandidates(edge, false));
    addConstraintCandidate(initialSourceCandidates, state.getSourcePortConstraint(edge, true), edge, true);
    addConstraintCandidate(initialTargetCandidates, state.getSourcePortConstraint(edge, false), edge, false);
    // The open lists are copies, so narrowing them keeps the initial ones intact.
    fill(sourceCandidates, initialSourceCandidates);
    fill(targetCandidates, initialTargetCandidates);
  }

  /**
   * An end without port candidates of its own takes the candidate of its port constraint: a weak
   * constraint gives a free candidate at its side, a strong one a fixed candidate at the current
   * port of the end.
   */
  static void addConstraintCandidate(List<Object> candidates, PortConstraint constraint, Edge edge, boolean source) {
    // A null constraint, or an end that already has candidates, adds nothing.
    if (candidates.isEmpty() && constraint != null) {
      PortCandidate candidate = PortCandidate.createCandidate(constraint);
      if (constraint.isStrong()) {
        LayoutGraph graph = (LayoutGraph) edge.getGraph();
        YPoint port = source ? graph.getSourcePointRel(edge) : graph.getTargetPointRel(edge);
        // A strong constraint pins the candidate to the current port offset relative to the node,
        // keeping the direction of the constraint candidate.
        candidate = PortCandidate.createCandidate(port.getX(), port.getY(), candidate.getDirection(), 0);
      }
      candidates.add(candidate);
    }
  }

  private static void fill(List<Object> list, Collection<?> values) {
    list.clear();
    if (values != null) {
      list.addAll(values);
    }
  }

  /**
   * Returns the port candidates the edge was given at its source or its target.
   */
  List<Object> getInitialCandidates(boolean source) {
    return source ? initialSourceCandidates : initialTargetCandidates;
  }

  /**
   * Returns the port candidates still open to the edge at its source or its target; the list may
   * be changed.
   */
  List<Object> getCandidates(boolean source) {
    return source ? sourceCandidates : targetCandidates;
  }

  /**
   * Same as {@link #getCandidates(boolean)}.
   */
  List<Object> getPortCandidateList(boolean source) {
    return getCandidates(source);
  }

  /**
   * Returns a copy of the port candidates still open at the source or the target.
   */
  Collection<Object> getPortCandidates(boolean source) {
    // Changes to the returned copy do not touch the open list.
    return new ArrayList<>(getCandidates(source));
  }

  /**
   * Returns the port candidates still open at the source or the target (see
   * {@link #getCandidates(boolean)}).
   */
  List<Object> c(boolean source) {
    return getCandidates(source);
  }

  /**
   * Returns the port candidates the edge was given at the source or the target (see
   * {@link #getInitialCandidates(boolean)}).
   */
  List<Object> b(boolean source) {
    return getInitialCandidates(source);
  }

  /**
   * Returns the absolute location of the port candidate at the source or the target node (see
   * {@link #getPortLocation(PortCandidate, boolean)}).
   */
  YPoint b(PortCandidate candidate, boolean source) {
    return getPortLocation(candidate, source);
  }

  /**
   * Narrows the open candidates at the source or the target to those that fit the first or the
   * last step of the path: at the source the path leaves the node in the direction of the
   * candidate, at the target it enters the node against it, and a fixed candidate lies within the
   * interval the step passes. Candidates without a direction fit every step. If none fits, or the
   * path makes no step, the open candidates stay as they are.
   */
  void c(Path path, boolean source) {
    // A null path or one with fewer than two entrances leaves the candidates unchanged.
    if (path == null || path.length() < 2) {
      return;
    }
    int length = path.length();
    CellEntrance first = path.getEntrance(source ? 0 : length - 2);
    CellEntrance second = path.getEntrance(source ? 1 : length - 1);
    Direction move = PathSearch.directionBetween(first.getCell(), second.getCell());
    // At the target the move is mirrored: a last step DOWN into the node enters it on its NORTH
    // side.
    Direction exit = source ? move : move.getMirror();
    PortDirections side = exit == Direction.UP ? PortDirections.NORTH
        : exit == Direction.RIGHT ? PortDirections.EAST
        : exit == Direction.DOWN ? PortDirections.SOUTH : PortDirections.WEST;
    OrthogonalInterval interval = second.getEnterInterval();
    List<Object> fitting = new ArrayList<>();
    for (Object o : getCandidates(source)) {
      PortCandidate candidate = (PortCandidate) o;
      // A direction with none of the ANY bits has no absolute side and fits every step.
      if ((candidate.getDirection().value() & PortDirections.ANY.value()) != 0
          && !candidate.isInDirection(side)) {
        continue;
      }
      // A free candidate has no set point, so only fixed ones are checked against the interval.
      if (interval != null && candidate.isFixed()) {
        YPoint p = getPortLocation(candidate, source);
        if (!interval.getRange().contains(interval.isVertical() ? p.getY() : p.getX())) {
          continue;
        }
      }
      fitting.add(candidate);
    }
    // If nothing fits, the list is kept so the end never runs out of open candidates.
    if (!fitting.isEmpty()) {
      fill(getCandidates(source), fitting);
    }
  }

  /**
   * Returns the absolute location of the port candidate at the source or the target node of the
   * edge: the center of the node moved by the offsets of the candidate.
   */
  YPoint getPortLocation(PortCandidate candidate, boolean source) {
    LayoutGraph graph = (LayoutGraph) edge.getGraph();
    Node node = source ? edge.source() : edge.target();
    YPoint center = graph.getCenter(node);
    return new YPoint(center.getX() + candidate.getXOffset(), center.getY() + candidate.getYOffset());
  }
}
