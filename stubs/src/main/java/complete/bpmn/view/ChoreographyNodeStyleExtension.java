/*
 * Stands for the ChoreographyNodeStyleExtension of the BPMN demo package complete.bpmn.view (not
 * on Maven Central): the markup form of a ChoreographyNodeStyle. The GraphML reader fills its
 * properties by reflection; each one is passed on to the style that it provides.
 */
package complete.bpmn.view;

import java.awt.Paint;
import java.util.List;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;

public class ChoreographyNodeStyleExtension extends MarkupExtension {
  private final ChoreographyNodeStyle style = new ChoreographyNodeStyle();

  @Override
  public Object provideValue(ILookup serviceProvider) {
    return style;
  }

  public Paint getBackground() {
    return style.getBackground();
  }

  public void setBackground(Paint background) {
    style.setBackground(background);
  }

  public Paint getOutline() {
    return style.getOutline();
  }

  public void setOutline(Paint outline) {
    style.setOutline(outline);
  }

  public Paint getIconColor() {
    return style.getIconColor();
  }

  public void setIconColor(Paint iconColor) {
    style.setIconColor(iconColor);
  }

  public ChoreographyType getType() {
    return style.getType();
  }

  public void setType(ChoreographyType type) {
    style.setType(type);
  }

  public Paint getInitiatingColor() {
    return style.getInitiatingColor();
  }

  public void setInitiatingColor(Paint initiatingColor) {
    style.setInitiatingColor(initiatingColor);
  }

  public Paint getResponseColor() {
    return style.getResponseColor();
  }

  public void setResponseColor(Paint responseColor) {
    style.setResponseColor(responseColor);
  }

  public LoopCharacteristic getLoopCharacteristic() {
    return style.getLoopCharacteristic();
  }

  public void setLoopCharacteristic(LoopCharacteristic loopCharacteristic) {
    style.setLoopCharacteristic(loopCharacteristic);
  }

  public SubState getSubState() {
    return style.getSubState();
  }

  public void setSubState(SubState subState) {
    style.setSubState(subState);
  }

  public boolean isInitiatingAtTop() {
    return style.isInitiatingAtTop();
  }

  public void setInitiatingAtTop(boolean initiatingAtTop) {
    style.setInitiatingAtTop(initiatingAtTop);
  }

  public boolean isInitiatingMessage() {
    return style.isInitiatingMessage();
  }

  public void setInitiatingMessage(boolean initiatingMessage) {
    style.setInitiatingMessage(initiatingMessage);
  }

  public boolean isResponseMessage() {
    return style.isResponseMessage();
  }

  public void setResponseMessage(boolean responseMessage) {
    style.setResponseMessage(responseMessage);
  }

  /** The participants above the task name band; the reader adds to this list. */
  public List<Participant> getTopParticipants() {
    return style.getTopParticipants();
  }

  /** The participants below the task name band; the reader adds to this list. */
  public List<Participant> getBottomParticipants() {
    return style.getBottomParticipants();
  }
}
