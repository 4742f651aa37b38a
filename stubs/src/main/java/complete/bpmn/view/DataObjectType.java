/*
 * Stands for the DataObjectType enum of the BPMN demo package complete.bpmn.view (not on Maven Central);
 * only the constants that the GraphML conversion in com.syvoto.A.B.G.A maps.
 */
package complete.bpmn.view;

public enum DataObjectType {
  NONE, INPUT, OUTPUT
}
