/*
 * Stands for the BPMN text annotation node style of the BPMN demo package complete.bpmn.view (not on
 * Maven Central): a plain property holder with the properties that the GraphML conversion in
 * com.syvoto.A.B.G.A reads. The setters let the GraphML reader fill it by reflection.
 */
package complete.bpmn.view;

import java.awt.Color;
import java.awt.Paint;

public class AnnotationNodeStyle {
  private Paint background = Color.WHITE;
  private Paint outline = Color.BLACK;

  public Paint getBackground() {
    return background;
  }

  public void setBackground(Paint background) {
    this.background = background;
  }

  public Paint getOutline() {
    return outline;
  }

  public void setOutline(Paint outline) {
    this.outline = outline;
  }
}
