/*
 * Stands for the EventCharacteristic enum of the BPMN demo package complete.bpmn.view (not on Maven Central);
 * only the constants that the GraphML conversion in com.syvoto.A.B.G.A maps.
 */
package complete.bpmn.view;

public enum EventCharacteristic {
  START, SUB_PROCESS_INTERRUPTING, SUB_PROCESS_NON_INTERRUPTING, CATCHING, BOUNDARY_INTERRUPTING, BOUNDARY_NON_INTERRUPTING, THROWING, END
}
