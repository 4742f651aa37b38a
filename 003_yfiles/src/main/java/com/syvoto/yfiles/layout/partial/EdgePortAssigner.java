package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.HashMap;

/**
 * Keeps the port candidates that the partial layout prescribes for the ends of edges.
 */
final class EdgePortAssigner {
  /**
   * Entries are never removed here, so port data lasts as long as this assigner does.
   */
  private final HashMap<Edge, PortData> portData = new HashMap<Edge, PortData>();

  /**
   * Returns the port data of the edge; it is created empty on first request.
   */
  PortData getPortData(Edge edge) {
    // Requesting the data of any edge adds an entry, even if the caller only reads it. This lets
    // callers set candidates without checking first.
    PortData data = portData.get(edge);
    if (data == null) {
      data = new PortData();
      portData.put(edge, data);
    }
    return data;
  }

  /**
   * The port candidates prescribed for the two ends of an edge; <code>null</code> for an end without one.
   */
  static final class PortData {
    /**
     * Both candidates are null until set.
     */
    private PortCandidate sourceCandidate;
    private PortCandidate targetCandidate;

    PortCandidate getSourceCandidate() {
      return sourceCandidate;
    }

    void setSourceCandidate(PortCandidate candidate) {
      sourceCandidate = candidate;
    }

    PortCandidate getTargetCandidate() {
      return targetCandidate;
    }

    void setTargetCandidate(PortCandidate candidate) {
      targetCandidate = candidate;
    }
  }
}
