/*
 * Stands for the BPMN edge style of the BPMN demo package complete.bpmn.view (not on
 * Maven Central): a plain property holder with the properties that the GraphML conversion in
 * com.syvoto.A.B.G.A reads. The setters let the GraphML reader fill it by reflection.
 */
package complete.bpmn.view;

import java.awt.Color;
import java.awt.Paint;

public class BpmnEdgeStyle {
  private EdgeType type = EdgeType.SEQUENCE_FLOW;
  private Paint color = Color.BLACK;

  public EdgeType getType() {
    return type;
  }

  public void setType(EdgeType type) {
    this.type = type;
  }

  public Paint getColor() {
    return color;
  }

  public void setColor(Paint color) {
    this.color = color;
  }
}
