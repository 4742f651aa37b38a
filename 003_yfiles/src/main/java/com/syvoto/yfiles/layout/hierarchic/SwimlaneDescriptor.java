package com.syvoto.yfiles.layout.hierarchic;

/**
 * The swimlane of a node in a hierarchic layout: a client object that identifies the lane (lanes
 * are ordered by it when it is {@link Comparable}) and the lane index the layout computed.
 */
public class SwimlaneDescriptor implements Comparable<Object> {

  private final Comparable<Object> client;
  private int computedLaneIndex = -1;

  /**
   * Creates a descriptor for the lane identified by the client object.
   */
  @SuppressWarnings("unchecked")
  public SwimlaneDescriptor(Comparable<?> client) {
    // Unchecked cast. Clients of types that cannot be compared with each other fail only later, in
    // compareTo.
    this.client = (Comparable<Object>) client;
  }

  public Object getClientObject() {
    return client;
  }

  /**
   * The index of the lane computed by the layout; -1 before the layout.
   */
  public int getComputedLaneIndex() {
    return computedLaneIndex;
  }

  public void setComputedLaneIndex(int index) {
    this.computedLaneIndex = index;
  }

  /**
   * Orders descriptors by their client objects.
   */
  public int compareTo(Object o) {
    // Comparing with anything other than a SwimlaneDescriptor throws ClassCastException.
    SwimlaneDescriptor other = (SwimlaneDescriptor) o;
    if (client == null || other.client == null) {
      // A null client sorts before every other client, and two null clients are equal.
      return client == other.client ? 0 : (client == null ? -1 : 1);
    }
    return client.compareTo(other.client);
  }
}
