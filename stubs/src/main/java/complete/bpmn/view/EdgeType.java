/*
 * Stands for the EdgeType enum of the BPMN demo package complete.bpmn.view (not on Maven Central);
 * only the constants that the GraphML conversion in com.syvoto.A.B.G.A maps.
 */
package complete.bpmn.view;

public enum EdgeType {
  SEQUENCE_FLOW, DEFAULT_FLOW, CONDITIONAL_FLOW, MESSAGE_FLOW, ASSOCIATION, DIRECTED_ASSOCIATION, BIDIRECTED_ASSOCIATION, CONVERSATION
}
