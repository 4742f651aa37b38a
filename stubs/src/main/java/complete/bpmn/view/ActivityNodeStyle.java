/*
 * Stands for the BPMN activity (task or sub-process) node style of the BPMN demo package complete.bpmn.view (not on
 * Maven Central): a plain property holder with the properties that the GraphML conversion in
 * com.syvoto.A.B.G.A reads. The setters let the GraphML reader fill it by reflection.
 */
package complete.bpmn.view;

import java.awt.Color;
import java.awt.Paint;

/**
 * Each getter returns exactly what the last matching setter stored, null included, because no
 * setter checks its argument. Until a setter runs, each field keeps its initializer: a white
 * background, black paints, an abstract task, no loop or sub-state, both flags false, and a
 * message trigger that interrupts the sub-process.
 */
public class ActivityNodeStyle {
  private Paint background = Color.WHITE;
  private Paint outline = Color.BLACK;
  private Paint iconColor = Color.BLACK;
  private ActivityType activityType = ActivityType.TASK;
  private TaskType taskType = TaskType.ABSTRACT;
  private LoopCharacteristic loopCharacteristic = LoopCharacteristic.NONE;
  private SubState subState = SubState.NONE;
  private boolean adHoc;
  private boolean compensation;
  private Paint eventOutline = Color.BLACK;
  private EventType triggerEventType = EventType.MESSAGE;
  private EventCharacteristic triggerEventCharacteristic = EventCharacteristic.SUB_PROCESS_INTERRUPTING;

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

  public ActivityType getActivityType() {
    return activityType;
  }

  public void setActivityType(ActivityType activityType) {
    this.activityType = activityType;
  }

  public TaskType getTaskType() {
    return taskType;
  }

  public void setTaskType(TaskType taskType) {
    this.taskType = taskType;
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

  public boolean isAdHoc() {
    return adHoc;
  }

  public void setAdHoc(boolean adHoc) {
    this.adHoc = adHoc;
  }

  public boolean isCompensation() {
    return compensation;
  }

  public void setCompensation(boolean compensation) {
    this.compensation = compensation;
  }

  public Paint getEventOutline() {
    return eventOutline;
  }

  public void setEventOutline(Paint eventOutline) {
    this.eventOutline = eventOutline;
  }

  public EventType getTriggerEventType() {
    return triggerEventType;
  }

  public void setTriggerEventType(EventType triggerEventType) {
    this.triggerEventType = triggerEventType;
  }

  public EventCharacteristic getTriggerEventCharacteristic() {
    return triggerEventCharacteristic;
  }

  public void setTriggerEventCharacteristic(EventCharacteristic triggerEventCharacteristic) {
    this.triggerEventCharacteristic = triggerEventCharacteristic;
  }
}
