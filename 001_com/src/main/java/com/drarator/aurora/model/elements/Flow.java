/*
 * A Flow is a Task whose data lives in a FlowPropertyMap under string names, and each getter or
 * setter below reads or writes one of those names with a cast. addProperties registers the Task
 * entries first, then the Flow entries, and then gives a new Flow defaults: isScheduled is false
 * and the activity and key-activity lists start empty. The addActivity and removeActivity helpers
 * call add or remove on whatever list getActivities returns. They therefore depend on that
 * property holding a non-null, modifiable list.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.FlowPropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class Flow extends Task {

  /**
   * Fixed so that serialized Flow instances stay readable; changing it makes Java serialization
   * reject previously written objects.
   */
  public static final long serialVersionUID = 7568139877681504458L;

  public Flow() {
  }

  public Flow(boolean createProperties) {
    super(createProperties);
  }

  @Override
  protected PropertyMap createPropertyMap() {
    // Must agree with isCorrectType below: the map created here is exactly the type that check
    // accepts.
    return new FlowPropertyMap();
  }

  @Override
  protected boolean isCorrectType(PropertyMap properties) {
    return (properties instanceof FlowPropertyMap);
  }

   @Override
  protected void addProperties() {
    // Called first so the inherited Task entries exist before the Flow-specific ones are added.
    super.addProperties();
    // The accessors below look values up by these same literal names, so renaming a key here means
    // renaming it in its getter and setter too.
    addProperty("activities",            "Activity",                                        true,   10);
    addProperty("key activity",          "Activity[FlowActivities]",                        true,   10);
    addProperty("critical chain",        "List[Integer]",                                   true,   10);
    // The Boolean entries are registered with the three-argument overload, without the trailing
    // number the list-valued entries pass.
    addProperty("isScheduled",           "Boolean",                                         false);
    addProperty("locked",                "Boolean",                                         false);
    addProperty("selected for scheduling", "Boolean",                                       false);
    addProperty("toBeScheduled",         "Boolean",                                         false);

    // Only isScheduled gets a default; locked, selected for scheduling, toBeScheduled and critical
    // chain are left as the map holds them until set.
    setIsScheduled(false);

    // The empty lists here are what addActivity and removeActivity work on for a freshly built
    // Flow.
    setActivities(new ArrayList());
    setKeyActivities(new ArrayList());
  }

  public Flow(Identifier id) {
    super(id);
  }

  public Flow(Identifier id, ObjectModel om) {
    super(id, om);
  }

  public Flow(Identifier id, PropertyMap propMap) {
    super(id, propMap);
  }

  /**
   * The result is cast unchecked, so no element type is verified when it is read.
   */
  public List<Identifier> getCriticalChain() {
    return (List<Identifier>) getPropertyValue("critical chain");
  }

  public void setCriticalChain(List<Identifier> chain) {
    setProperty("critical chain", chain);
  }

  public Boolean getToBeScheduled() {
    return (Boolean) getPropertyValue("toBeScheduled");
  }

  public void setToBeScheduled(Boolean toBeScheduled) {
    setProperty("toBeScheduled", toBeScheduled);
  }

  public Boolean getIsScheduled() {
    return (Boolean) getPropertyValue("isScheduled");
  }

  public void setIsScheduled(Boolean scheduled) {
    setProperty("isScheduled", scheduled);
  }

  public Boolean getIsLocked() {
    return (Boolean) getPropertyValue("locked");
  }

  public void setIsLocked(Boolean locked) {
    setProperty("locked", locked);
  }

  public Boolean getSelectedForScheduling() {
    return (Boolean) getPropertyValue("selected for scheduling");
  }

  public void setSelectedForScheduling(Boolean selected) {
    setProperty("selected for scheduling", selected);
  }

  public List<Identifier> getActivities() {
    return (List<Identifier>) getPropertyValue("activities");
  }

  public void setActivities(List<Identifier> activities) {
    setProperty("activities", activities);
  }

  public List<Identifier> getKeyActivities() {
    return (List<Identifier>) getPropertyValue("key activity");
  }

  public void setKeyActivities(List<Identifier> activities) {
    setProperty("key activity", activities);
  }

  /**
   * Appends at the end of the list returned by getActivities; throws NullPointerException if that
   * property holds no list.
   */
  public void addActivity(Identifier activity) {
    List<Identifier> activities = getActivities();
    activities.add(activity);
  }

  /**
   * The index must be between 0 and the list size inclusive: with 3 activities, index 3 appends
   * and index 4 throws IndexOutOfBoundsException.
   */
  public void addActivity(int insertionIndex, Identifier activity) {
    List<Identifier> activities = getActivities();
    activities.add(insertionIndex, activity);
  }

  /**
   * Removes the first element equal to the argument; does nothing if it is absent.
   */
  public void removeActivity(Identifier activity) {
    getActivities().remove(activity);
  }
}
