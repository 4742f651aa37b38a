/*
 * Stands for the TaskType enum of the BPMN demo package complete.bpmn.view (not on Maven Central);
 * only the constants that the GraphML conversion in com.syvoto.A.B.G.A maps.
 */
package complete.bpmn.view;

public enum TaskType {
  ABSTRACT, SEND, RECEIVE, USER, MANUAL, BUSINESS_RULE, SERVICE, SCRIPT, EVENT_TRIGGERED
}
