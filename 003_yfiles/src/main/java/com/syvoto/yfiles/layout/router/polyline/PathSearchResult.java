/*
 * Caches EdgeInfo route descriptions for the polyline router, looked up either by edge or by path.
 * setPath and storeEdgeInfo fill the edge-to-path and edge-to-info maps. Both getEdgeInfo
 * overloads return an existing EdgeInfo or create one, and register it in the shared path-to-info
 * map so that equal paths resolve to one instance. An edge with no path and no stored info gets an
 * EdgeInfo built from its current layout, kept only if checkSegments finds its segments chained
 * end to end. The active flag is only stored and read back.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;

import javax.annotation.Nonnull;

/** Provides access to the results of path-finding for edges. */
public class PathSearchResult {
  /**
   * Passed to every EdgeInfo this class creates; it also supplies the routing state and the layout
   * graph.
   */
  private final PathSearchConfiguration configuration;
  /**
   * Maps Path to EdgeInfo by the path's own equality, so distinct but equal Path objects share one
   * entry.
   */
  private final HashMap edgeInfoByPath;
  /**
   * Holds EdgeInfos rebuilt from an edge's existing layout; an entry is written only after
   * checkSegments accepted it.
   */
  private final IEdgeMap cachedEdgeInfos;
  /**
   * Holds EdgeInfos handed in through storeEdgeInfo; they take precedence over the layout-derived
   * cache for edges without a path.
   */
  private final IEdgeMap directEdgeInfos;
  /**
   * Maps each edge to its Path, written by setPath, by storeEdgeInfo and when a cached layout
   * result carries a path.
   */
  private final IEdgeMap pathMap;
  private boolean active;

  public PathSearchResult(PathSearchConfiguration pathSearchConfiguration) {
    configuration = pathSearchConfiguration;
    pathMap = Maps.createHashedEdgeMap();
    edgeInfoByPath = new HashMap();
    directEdgeInfos = Maps.createHashedEdgeMap();
    cachedEdgeInfos = Maps.createHashedEdgeMap();
  }

  /**
   * Fetch the {@link com.syvoto.yfiles.layout.router.polyline.EdgeInfo} of the given path of an edge.
   * Paths that are equal keys share one EdgeInfo.
   */
  public EdgeInfo getEdgeInfo(@Nonnull Path path) {
    // Missing entries are created on demand, so this overload never returns null.
    EdgeInfo edgeInfo = (EdgeInfo) edgeInfoByPath.get(path);
    if (edgeInfo == null) {
      // The edge is taken from the path itself, so the result matches what getEdgeInfo(Edge) would
      // build for that path.
      edgeInfo = new EdgeInfo(path.getEdge(), path, configuration);
      edgeInfoByPath.put(path, edgeInfo);
    }
    return edgeInfo;
  }

  /** Fetch route's {@link com.syvoto.yfiles.layout.router.polyline.EdgeInfo} data structure. */
  public EdgeInfo getEdgeInfo(@Nonnull Edge edge) {
    // Lookup order: the path-based entry, then the directly stored info, then the layout-derived
    // cache, then a fresh check of the current layout.
    Path path = getPath(edge);

    EdgeInfo edgeInfo = null;
    PolylineRouterState routeContext = configuration.getRoutingState();
    if (path != null) {
      edgeInfo = (EdgeInfo) edgeInfoByPath.get(path);
      if (edgeInfo == null) {
        // No EdgeInfo exists for this path yet, create and cache one
        edgeInfo = new EdgeInfo(edge, path, configuration);
        edgeInfoByPath.put(path, edgeInfo);
      }
    } else {
      // Return the result of direct processing, if there is one
      if (directEdgeInfos.get(edge) != null) {
        // Reached only when no path is known, so an info stored without a path is still returned
        // here.
        return (EdgeInfo) directEdgeInfos.get(edge);
      }
      // A reversed edge with no path and no stored info skips the layout branch and yields null.
      if (!routeContext.isReversed(edge)) {
        // Let's return previously cached result
        edgeInfo = (EdgeInfo) this.cachedEdgeInfos.get(edge);
        if (edgeInfo == null) {
          // Built from the edge's current layout rather than from a Path, so its path field may be
          // null.
          EdgeInfo tmp = new EdgeInfo(edge, configuration);
          // An empty result or one whose segments do not join up is discarded, and nothing is
          // cached, so the next call checks the layout again.
          if (tmp.segmentCount() > 0 && checkSegments(configuration.getGraph(), edge, tmp)) {
            // If the stored edge layout corresponds to the generated route we assume that it is
            // valid. Cache and return the new result.
            edgeInfo = tmp;
            this.cachedEdgeInfos.set(edge, edgeInfo);
            // Registering the path makes later calls take the path branch and reuse this same
            // instance.
            if (edgeInfo.path != null) {
              pathMap.set(edge, edgeInfo.path);
              edgeInfoByPath.put(edgeInfo.path, edgeInfo);
            }
          }
          // Otherwise, do not store anything in the cache and just return null.
        }
      }
    }
    // May be null only on the no-path branch: a reversed edge, or a layout that failed the checks.
    return edgeInfo;
  }

  /**
   * Returns false as soon as two consecutive segments fail areSegmentsConnected; otherwise true.
   */
  private static boolean checkSegments(LayoutGraph graph, Edge edge, EdgeInfo newEdgeInfo) {
    IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
    GraphObject[] graphObjects = PathSearchExtension.getGraphObjects();
    // Bend count plus one is the number of segments of the stored layout, e.g. 2 bends give 3.
    int originalPointCount = edgeLayout.pointCount() + 1;
    // With 2 bends, an EdgeInfo of 3 segments is accepted unchecked, as is any single segment; one
    // of 4 segments is walked pair by pair.
    if (newEdgeInfo.segmentCount() != originalPointCount && newEdgeInfo.segmentCount() > 1) {
      SegmentInfo next = newEdgeInfo.getSegmentInfo(1);
      SegmentInfo current = newEdgeInfo.getSegmentInfo(0);
      if (next != null) {
        // The walk advances only while PathSearchExtension.getGraphObjects() returns null;
        // otherwise it stops after the first pair.
        do {
          if (!areSegmentsConnected(current, next)) {
            return false;
          }

          current = next;
          next = newEdgeInfo.getNextSegment(next);
        } while (next != null && graphObjects == null);
      }
    }

    return true;
  }

  // CHECKSTYLE:OFF
  private static boolean areSegmentsConnected(SegmentInfo current, SegmentInfo next) {
    // Each branch requires the end of current to meet the start of next, comparing exactly with no
    // tolerance. The comparisons treat UP and LEFT as running from extension max to min, and RIGHT
    // and DOWN from min to max; location is the fixed coordinate. Example: current UP at location
    // 10 spanning [20,50], next RIGHT at location 20 spanning [10,40]; 10 equals next's min and 20
    // equals current's min, so they connect.
    if (current.getDirection() == Direction.UP) {
      if (next.getDirection() == Direction.UP) {
        if (current.getLocation() != next.getLocation()) {
          return false;
        }

        if (current.getMaxExtension().getMin() != next.getMaxExtension().getMax()) {
          return false;
        }

        return true;
      }

      // For a turn, each segment's location must equal the other's end or start coordinate along
      // its extension.
      if (next.getDirection() == Direction.RIGHT) {
        if (current.getLocation() != next.getMaxExtension().getMin()) {
          return false;
        }

        if (next.getLocation() != current.getMaxExtension().getMin()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.DOWN) {
        if (current.getLocation() != next.getLocation()) {
          return false;
        }

        if (current.getMaxExtension().getMin() != next.getMaxExtension().getMin()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.LEFT) {
        if (current.getLocation() != next.getMaxExtension().getMax()) {
          return false;
        }

        if (next.getLocation() != current.getMaxExtension().getMin()) {
          return false;
        }

        return true;
      }
    }

    if (current.getDirection() == Direction.RIGHT) {
      if (next.getDirection() == Direction.UP) {
        if (current.getLocation() != next.getMaxExtension().getMax()) {
          return false;
        }

        if (next.getLocation() != current.getMaxExtension().getMax()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.RIGHT) {
        if (current.getLocation() != next.getLocation()) {
          return false;
        }

        if (current.getMaxExtension().getMax() != next.getMaxExtension().getMin()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.DOWN) {
        if (current.getLocation() != next.getMaxExtension().getMin()) {
          return false;
        }

        if (next.getLocation() != current.getMaxExtension().getMax()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.LEFT) {
        if (current.getLocation() != next.getLocation()) {
          return false;
        }

        if (current.getMaxExtension().getMax() != next.getMaxExtension().getMax()) {
          return false;
        }

        return true;
      }
    }

    if (current.getDirection() == Direction.DOWN) {
      if (next.getDirection() == Direction.UP) {
        if (current.getLocation() != next.getLocation()) {
          return false;
        }

        if (current.getMaxExtension().getMax() != next.getMaxExtension().getMax()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.RIGHT) {
        if (current.getLocation() != next.getMaxExtension().getMin()) {
          return false;
        }

        if (next.getLocation() != current.getMaxExtension().getMax()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.DOWN) {
        if (current.getLocation() != next.getLocation()) {
          return false;
        }

        if (current.getMaxExtension().getMax() != next.getMaxExtension().getMin()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.LEFT) {
        if (current.getLocation() != next.getMaxExtension().getMax()) {
          return false;
        }

        if (next.getLocation() != current.getMaxExtension().getMax()) {
          return false;
        }

        return true;
      }
    }

    if (current.getDirection() == Direction.LEFT) {
      if (next.getDirection() == Direction.UP) {
        if (current.getLocation() != next.getMaxExtension().getMax()) {
          return false;
        }

        if (next.getLocation() != current.getMaxExtension().getMin()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.RIGHT) {
        if (current.getLocation() != next.getLocation()) {
          return false;
        }

        if (current.getMaxExtension().getMin() != next.getMaxExtension().getMin()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.DOWN) {
        if (current.getLocation() != next.getMaxExtension().getMin()) {
          return false;
        }

        if (next.getLocation() != current.getMaxExtension().getMin()) {
          return false;
        }

        return true;
      }

      if (next.getDirection() == Direction.LEFT) {
        if (current.getLocation() != next.getLocation()) {
          return false;
        }

        if (current.getMaxExtension().getMin() != next.getMaxExtension().getMax()) {
          return false;
        }

        return true;
      }
    }

    // Reached only when current's direction is not one of the four handled; any direction of next
    // is covered in every current branch.
    throw new IllegalStateException("Illegal Segment Direction!");
  }
  // CHECKSTYLE:ON

  /**
   * Sets the path for the given edge.
   *
   * @param edge the edge to set the path for
   * @param path the path describing the edge
   */
  public void setPath(Edge edge, Path path) {
    // Only the edge-to-path entry changes; a new path with no cached info gets a fresh EdgeInfo on
    // the next lookup.
    pathMap.set(edge, path);
  }

  /**
   * Returns the path previously set for the given edge via {@link #setPath(Edge, Path)}.
   *
   * @param edge the edge to get the path for
   * @return the path
   */
  public Path getPath(Edge edge) {
    return (Path) pathMap.get(edge);
  }

  /**
   * Records an externally computed result; when it carries a path, that path is also registered so
   * path-based lookups find the same instance.
   */
  void storeEdgeInfo(Edge edge, EdgeInfo edgeInfo) {
    directEdgeInfos.set(edge, edgeInfo);
    Path path = edgeInfo.path;
    if (path != null) {
      edgeInfoByPath.put(path, edgeInfo);
      pathMap.set(edge, path);
    }
  }

  boolean getActive() {
    return this.active;
  }

  void setActive(boolean active) {
    this.active = active;
  }
}
