package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores port info such as the number of connections at each port candidate of a node.
 */
class PortDataKeys {

  /**
   * The key of the node port info.
   */
  static final NodeDpKey<PortDataKeys> PORTS_INFO_KEY =
      new NodeDpKey<>(PortDataKeys.class, "NodePortsInfoDpKey");

  private final Map<Object, Object> connectionCounts;

  private PortCandidateSet portCandidates;

  /**
   * Creates a new instance.
   */
  private PortDataKeys(PortCandidateSet portCandidates) {
    this.portCandidates = portCandidates;
    connectionCounts = new HashMap<>();
  }

  /**
   * Returns the port info of the given node, creating it from the node's port candidate set and
   * storing it in the data map if it doesn't exist yet.
   */
  public static final PortDataKeys getPortsInfo(final Node node) {
    // The data map in which we might store the info
    IDataMap dataMap = (IDataMap) node.getGraph().getDataProvider(PORTS_INFO_KEY);

    // First try to get the node info from the map
    PortDataKeys info = dataMap != null ? (PortDataKeys) dataMap.get(node) : null;
    // Info is only created when the node has a port candidate set; otherwise this returns null.
    // Without a data map, every call returns a fresh instance with no counts.
    if (info == null) {
      // If we don't have one, create it, if we can get a candidate set from the core layout
      IDataProvider dp =
          node.getGraph().getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
      PortCandidateSet candidates = null;
      if (dp != null) {
        candidates = (PortCandidateSet) dp.get(node);
      }
      if (candidates != null) {
        info = new PortDataKeys(candidates);
        if (dataMap != null) {
          // If possible store it in the dp
          dataMap.set(node, info);
        }
      }
    }

    return info;
  }

  /**
   * Returns the candidates that can still take more connections.
   * @return the unused candidates
   */
  public List<Object> getUnusedCandidates() {
    List<Object> result = new ArrayList<>();
    if (portCandidates != null) {
      for (Iterator it = portCandidates.getEntriesI(); it.hasNext();) {
        PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry) it.next();
        PortCandidate candidate = entry.getPortCandidate();
        Number connections = (Integer) connectionCounts.get(candidate);
        // A candidate with no recorded connection is always unused. Otherwise it stays unused
        // while its count is below the entry's allowed connections, so each entry lands in exactly
        // one of the used and unused lists.
        if (connections == null || entry.getConnections() > connections.intValue()) {
          result.add(candidate);
        }
      }
    }
    return result;
  }

  /**
   * Returns the candidates whose allowed number of connections is used up.
   * @return the used candidates
   */
  public List<Object> getUsedCandidates() {
    List<Object> result = new ArrayList<>();
    if (portCandidates != null) {
      for (Iterator it = portCandidates.getEntriesI(); it.hasNext();) {
        PortCandidateSet.IEntry entry = (PortCandidateSet.IEntry) it.next();
        PortCandidate candidate = entry.getPortCandidate();
        Number connections = (Integer) connectionCounts.get(candidate);
        if (connections != null && entry.getConnections() <= connections.intValue()) {
          result.add(candidate);
        }
      }
    }
    return result;
  }

  /**
   * Decreases the number of connections at the given candidate by one.
   * @param candidate the port candidate
   */
  public void releaseConnection(PortCandidate candidate) {
    // Releasing a candidate that was never added is ignored. More releases than adds drive the
    // count below zero.
    if (connectionCounts.containsKey(candidate)) {
      Number connections = (Integer) connectionCounts.get(candidate);
      connectionCounts.put(candidate, connections.intValue() - 1);
    }
  }

  /**
   * Increases the number of connections at the given candidate by one.
   * @param candidate the port candidate
   */
  public void addConnection(PortCandidate candidate) {
    if (connectionCounts.containsKey(candidate)) {
      Number connections = (Integer) connectionCounts.get(candidate);
      connectionCounts.put(candidate, connections.intValue() + 1);
    } else {
      // The first connection at a candidate starts its count at one.
      connectionCounts.put(candidate, 1);
    }
  }

}
