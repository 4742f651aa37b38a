/*
 * Stands for the Participant of the BPMN demo package complete.bpmn.view (not on Maven Central):
 * one participant band of a choreography node. The GraphML conversion in com.syvoto.A.B.G.A only
 * counts the participants; their names come from the labels.
 */
package complete.bpmn.view;

public class Participant {
}
