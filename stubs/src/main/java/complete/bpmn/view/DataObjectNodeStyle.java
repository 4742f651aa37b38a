/*
 * Stands for the BPMN data object node style of the BPMN demo package complete.bpmn.view (not on
 * Maven Central): a plain property holder with the properties that the GraphML conversion in
 * com.syvoto.A.B.G.A reads. The setters let the GraphML reader fill it by reflection.
 */
package complete.bpmn.view;

import java.awt.Color;
import java.awt.Paint;

public class DataObjectNodeStyle {
  private Paint background = Color.WHITE;
  private Paint outline = Color.BLACK;
  private Paint iconColor = Color.BLACK;
  private DataObjectType type = DataObjectType.NONE;
  private boolean collection;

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

  public Paint getIconColor() {
    return iconColor;
  }

  public void setIconColor(Paint iconColor) {
    this.iconColor = iconColor;
  }

  public DataObjectType getType() {
    return type;
  }

  public void setType(DataObjectType type) {
    this.type = type;
  }

  public boolean isCollection() {
    return collection;
  }

  public void setCollection(boolean collection) {
    this.collection = collection;
  }
}
