package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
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
 * The port candidates of an edge at its source and at its target: those specified for the edge
 * and those still open to it while it is routed.
 */
class EdgePortCandidates {
  /**
   * The open lists are separate copies of the specified ones, so narrowing them never loses a
   * specified candidate and reset can restore them.
   */
  private final Edge edge;
  private final List<Object> specifiedSourceCandidates = new ArrayList<>();
  private final List<Object> specifiedTargetCandidates = new ArrayList<>();
  private final List<Object> sourceCandidates = new ArrayList<>();
  private final List<Object> targetCandidates = new ArrayList<>();

  /**
   * Creates the candidates of the edge as its graph specifies them: the port candidates of each
   * end, or else the candidate of the port constraint of the end.
   */
  EdgePortCandidates(Edge edge) {
    this.edge = edge;
    LayoutGraph graph = (LayoutGraph) edge.getGraph();
    // A provider value must be a Collection or null; with no provider the list stays empty.
    fill(specifiedSourceCandidates, (Collection<?>) get(graph, PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY));
    fill(specifiedTargetCandidates, (Collection<?>) get(graph, PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY));
    // The constraint candidate is added only when the end has no port candidates of its own.
    EdgeState.addConstraintCandidate(specifiedSourceCandidates, PortConstraint.getSPC(graph, edge), edge, true);
    EdgeState.addConstraintCandidate(specifiedTargetCandidates, PortConstraint.getTPC(graph, edge), edge, false);
    // Must follow the constraint candidates, or the open lists would miss them.
    reset();
  }

  private Object get(LayoutGraph graph, Object key) {
    IDataProvider provider = graph.getDataProvider(key);
    return provider != null ? provider.get(edge) : null;
  }

  /**
   * Creates the candidates of the edge as the route context specifies them.
   */
  EdgePortCandidates(Edge edge, PolylineRouteContext context) {
    this.edge = edge;
    // Unlike the other constructor, no port constraint candidate is added here.
    update(edge, context);
  }

  /**
   * Reads the specified port candidates of the edge from the route context again.
   */
  void update(Edge edge, PolylineRouteContext context) {
    // The specified lists are filled first, since the open lists are copied from them right after.
    fill(specifiedSourceCandidates, context.getPortCandidates(edge, true));
    fill(specifiedTargetCandidates, context.getPortCandidates(edge, false));
    fill(sourceCandidates, specifiedSourceCandidates);
    fill(targetCandidates, specifiedTargetCandidates);
  }

  /**
   * Clears before adding, so repeated calls never pile up entries; null values leave the list
   * empty. The values must not be the list itself, as clearing would empty both.
   */
  private static void fill(List<Object> list, Collection<?> values) {
    list.clear();
    if (values != null) {
      list.addAll(values);
    }
  }

  /**
   * Returns the port candidates specified at the source or the target.
   */
  List<Object> getSpecifiedCandidates(boolean source) {
    return source ? specifiedSourceCandidates : specifiedTargetCandidates;
  }

  /**
   * Returns the port candidates still open at the source or the target; the list may be changed.
   */
  List<Object> getCandidates(boolean source) {
    return source ? sourceCandidates : targetCandidates;
  }

  /**
   * Returns the absolute location of the port candidate at the source or the target node: the
   * center of the node moved by the offsets of the candidate.
   */
  YPoint getAbsolutePoint(PortCandidate candidate, boolean source) {
    LayoutGraph graph = (LayoutGraph) edge.getGraph();
    Node node = source ? edge.source() : edge.target();
    YPoint center = graph.getCenter(node);
    // Example: node center (100, 50) and offsets (-20, 0) give (80, 50).
    return new YPoint(center.getX() + candidate.getXOffset(), center.getY() + candidate.getYOffset());
  }

  /**
   * Opens all specified candidates at both ends again.
   */
  void reset() {
    fill(sourceCandidates, specifiedSourceCandidates);
    fill(targetCandidates, specifiedTargetCandidates);
  }

  /**
   * Returns the open candidates at the source or the target that a path can use when it moves from
   * cell <code>from</code> into cell <code>to</code> through <code>interval</code>: the direction of
   * the candidate fits the move, and a fixed candidate lies within the interval.
   */
  List<Object> getCandidates(PartitionCell from, PartitionCell to, OrthogonalInterval interval, boolean source) {
    List<Object> result = new ArrayList<>();
    for (Object o : getCandidates(getCandidates(source), from, to, source)) {
      PortCandidate candidate = (PortCandidate) o;
      // A free candidate has no set point and passes whatever the interval; without an interval no
      // candidate is checked.
      if (interval != null && candidate.isFixed()) {
        YPoint p = getAbsolutePoint(candidate, source);
        // A vertical interval is compared with the y coordinate, a horizontal one with x.
        if (!interval.getRange().contains(interval.isVertical() ? p.getY() : p.getX())) {
          continue;
        }
      }
      result.add(candidate);
    }
    return result;
  }

  /**
   * Returns those of the given candidates whose direction fits a move from cell <code>from</code>
   * into cell <code>to</code>: at the source the path leaves the node in the direction of the
   * candidate, at the target it enters the node against it. Candidates without an absolute
   * direction fit every move.
   */
  List<Object> getCandidates(List<Object> candidates, PartitionCell from, PartitionCell to, boolean source) {
    Direction move = PathSearch.directionBetween(from, to);
    // At the target the move is mirrored: a last step DOWN into the node enters it on its NORTH
    // side.
    PortDirections side = toPortDirection(source ? move : move.getMirror());
    List<Object> result = new ArrayList<>();
    for (Object o : candidates) {
      PortCandidate candidate = (PortCandidate) o;
      // A direction with none of the ANY bits has no absolute side and fits every move.
      if ((candidate.getDirection().value() & PortDirections.ANY.value()) == 0
          || candidate.isInDirection(side)) {
        result.add(candidate);
      }
    }
    return result;
  }

  /**
   * Returns the open candidates at the source or the target that fit the first or the last step of
   * the path. A path through a single cell makes no step; then all open candidates fit.
   */
  List<Object> getCandidates(Path path, boolean source) {
    int length = path.length();
    // Paths of length 0 or 1 make no step.
    if (length < 2) {
      return new ArrayList<>(getCandidates(source));
    }
    // The source uses entrances 0 and 1, the target the last two: for length 5, entrances 3 and 4.
    CellEntrance first = path.getEntrance(source ? 0 : length - 2);
    CellEntrance second = path.getEntrance(source ? 1 : length - 1);
    return getCandidates(first.getCell(), second.getCell(), second.getEnterInterval(), source);
  }

  /**
   * Narrows the open candidates at the source or the target to those that fit the path; if none
   * fits, the open candidates stay as they are.
   */
  void restrictCandidates(Path path, boolean source) {
    List<Object> fitting = getCandidates(path, source);
    // Keeping the list when nothing fits means an end never runs out of open candidates.
    if (!fitting.isEmpty()) {
      fill(getCandidates(source), fitting);
    }
  }

  /**
   * Returns the fixed candidates among the given ones, in their order.
   */
  static List<PortCandidate> getFixedCandidates(List<?> candidates) {
    List<PortCandidate> result = new ArrayList<>();
    for (Object o : candidates) {
      PortCandidate candidate = (PortCandidate) o;
      if (candidate.isFixed()) {
        result.add(candidate);
      }
    }
    return result;
  }

  private static PortDirections toPortDirection(Direction direction) {
    switch (direction) {
      case UP:
        return PortDirections.NORTH;
      case RIGHT:
        return PortDirections.EAST;
      case DOWN:
        return PortDirections.SOUTH;
      // LEFT and any other value map to WEST.
      default:
        return PortDirections.WEST;
    }
  }

  /**
   * Same as {@link #getAbsolutePoint(PortCandidate, boolean)}.
   */
  YPoint getPortPoint(PortCandidate candidate, boolean source) {
    return getAbsolutePoint(candidate, source);
  }
}
