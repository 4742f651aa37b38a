/*
 * Stands for the GatewayType enum of the BPMN demo package complete.bpmn.view (not on Maven Central);
 * only the constants that the GraphML conversion in com.syvoto.A.B.G.A maps.
 */
package complete.bpmn.view;

public enum GatewayType {
  EXCLUSIVE_WITHOUT_MARKER, EXCLUSIVE_WITH_MARKER, INCLUSIVE, PARALLEL, COMPLEX, EVENT_BASED, EXCLUSIVE_EVENT_BASED, PARALLEL_EVENT_BASED
}
