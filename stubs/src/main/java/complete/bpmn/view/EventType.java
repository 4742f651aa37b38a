/*
 * Stands for the EventType enum of the BPMN demo package complete.bpmn.view (not on Maven Central);
 * only the constants that the GraphML conversion in com.syvoto.A.B.G.A maps.
 */
package complete.bpmn.view;

public enum EventType {
  PLAIN, MESSAGE, TIMER, ESCALATION, CONDITIONAL, LINK, ERROR, CANCEL, COMPENSATION, SIGNAL, MULTIPLE, PARALLEL_MULTIPLE, TERMINATE
}
