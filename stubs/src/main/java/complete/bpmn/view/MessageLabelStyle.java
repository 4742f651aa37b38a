/*
 * Stands for the BPMN message label style of the BPMN demo package complete.bpmn.view (not on
 * Maven Central): a plain property holder with the properties that the GraphML conversion in
 * com.syvoto.A.B.G.A reads. The setters let the GraphML reader fill it by reflection.
 */
package complete.bpmn.view;

import java.awt.Color;
import java.awt.Paint;

public class MessageLabelStyle {
  private boolean initiating = true;
  private Paint initiatingColor = Color.WHITE;
  private Paint responseColor = Color.LIGHT_GRAY;
  private Paint outline = Color.BLACK;

  public boolean isInitiating() {
    return initiating;
  }

  public void setInitiating(boolean initiating) {
    this.initiating = initiating;
  }

  public Paint getInitiatingColor() {
    return initiatingColor;
  }

  public void setInitiatingColor(Paint initiatingColor) {
    this.initiatingColor = initiatingColor;
  }

  public Paint getResponseColor() {
    return responseColor;
  }

  public void setResponseColor(Paint responseColor) {
    this.responseColor = responseColor;
  }

  public Paint getOutline() {
    return outline;
  }

  public void setOutline(Paint outline) {
    this.outline = outline;
  }
}
