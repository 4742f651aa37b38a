/*
 * Stands for the BPMN choreography node style of the BPMN demo package complete.bpmn.view (not on
 * Maven Central): a plain property holder with the properties that the GraphML conversion in
 * com.syvoto.A.B.G.A reads. The setters let the GraphML reader fill it by reflection.
 */
package complete.bpmn.view;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

public class ChoreographyNodeStyle {
  private Paint background = Color.WHITE;
  private Paint outline = Color.BLACK;
  private Paint iconColor = Color.BLACK;
  private ChoreographyType type = ChoreographyType.TASK;
  private Paint initiatingColor = Color.WHITE;
  private Paint responseColor = Color.LIGHT_GRAY;
  private LoopCharacteristic loopCharacteristic = LoopCharacteristic.NONE;
  private SubState subState = SubState.NONE;
  private boolean initiatingAtTop = true;
  private boolean initiatingMessage;
  private boolean responseMessage;
  private final List<Participant> topParticipants = new ArrayList<>();
  private final List<Participant> bottomParticipants = new ArrayList<>();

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

  public ChoreographyType getType() {
    return type;
  }

  public void setType(ChoreographyType type) {
    this.type = type;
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

  public LoopCharacteristic getLoopCharacteristic() {
    return loopCharacteristic;
  }

  public void setLoopCharacteristic(LoopCharacteristic loopCharacteristic) {
    this.loopCharacteristic = loopCharacteristic;
  }

  public SubState getSubState() {
    return subState;
  }

  public void setSubState(SubState subState) {
    this.subState = subState;
  }

  public boolean isInitiatingAtTop() {
    return initiatingAtTop;
  }

  public void setInitiatingAtTop(boolean initiatingAtTop) {
    this.initiatingAtTop = initiatingAtTop;
  }

  public boolean isInitiatingMessage() {
    return initiatingMessage;
  }

  public void setInitiatingMessage(boolean initiatingMessage) {
    this.initiatingMessage = initiatingMessage;
  }

  public boolean isResponseMessage() {
    return responseMessage;
  }

  public void setResponseMessage(boolean responseMessage) {
    this.responseMessage = responseMessage;
  }

  /** The participants in the top band, first the one next to the task name band. */
  public List<Participant> getTopParticipants() {
    return topParticipants;
  }

  /** The participants in the bottom band, first the one next to the task name band. */
  public List<Participant> getBottomParticipants() {
    return bottomParticipants;
  }
}
