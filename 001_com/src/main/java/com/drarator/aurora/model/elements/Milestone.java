/*
 * A Schedulable marker that carries three comment texts, a vertical offset, previous start and end
 * dates, a list of associated resource identifiers and an owner identifier, each under its own
 * string key. addProperties registers these after the inherited entries. It then gives defaults:
 * name Milestone, empty main, before and after comments, offset 0.0 and an empty resource list.
 * The previous dates and the owner get no default, so they stay as the map holds them until a
 * setter runs.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.MilestonePropertyMap;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class Milestone extends Schedulable {

  static final long serialVersionUID = 2958219020973498075L;

  public Milestone() {
  }

  @Override
  protected PropertyMap createPropertyMap() {
    return new MilestonePropertyMap();
  }

  @Override
  protected boolean isCorrectType(PropertyMap properties) {
    return (properties instanceof MilestonePropertyMap);
  }

  @Override
  protected void addProperties() {
    super.addProperties();
    // The getters and setters below use these exact strings, so renaming a key here means renaming
    // it in its accessors too.
    addProperty("comment",               "String",                                          false,  10);
    addProperty("before comment",        "String",                                          false,  10);
    addProperty("after comment",         "String",                                          false,  10);
    addProperty("vertical offset",       "Double",                                          false,  10);
    // Neither previous date is given a value below; they are only changed through their setters.
    addProperty("previous start date",   "SHAICalendar[-]",                                 false,  10);
    addProperty("previous end date",     "SHAICalendar[+]",                                 false,  10);
    addProperty("associated resources",  "Resource",                                        true,   10);
    // getOwner casts the stored value to Identifier, so whatever is put under this key must be an
    // Identifier.
    addProperty("owner",                 "ModelElement",                                    false);

    setName("Milestone");
    setMainComment("");
    setBeforeComment("");
    setAfterComment("");
    // The offset starts at 0.0; callers that unbox getVerticalOffset rely on it not being set to
    // null later.
    setVerticalOffset(new Double(0));

    // An empty list, so a new milestone reports no associated resources instead of null.
    setAssociatedResources(new ArrayList());
  }

  public Milestone(boolean createProperties) {
    super(createProperties);
  }
  public Milestone(Identifier id) {
    super(id);
  }

  public Milestone(Identifier id, ObjectModel om) {
    super(id, om);
  }

  public Milestone(Identifier id, PropertyMap propMap) {
    super(id, propMap);
  }

  public String getMainComment() {
    return (String) getPropertyValue("comment");
  }

  public void setMainComment(String comment) {
    setProperty("comment", comment);
  }

  public String getBeforeComment() {
    return (String) getPropertyValue("before comment");
  }

  public void setBeforeComment(String comment) {
    setProperty("before comment", comment);
  }

  public String getAfterComment() {
    return (String) getPropertyValue("after comment");
  }

  public void setAfterComment(String comment) {
    setProperty("after comment", comment);
  }

  public List<Identifier> getAssociatedResources() {
    return (List<Identifier>) getPropertyValue("associated resources");
  }

  public void setAssociatedResources(List<Identifier> resources) {
    setProperty("associated resources", resources);
  }

  public Identifier getOwner() {
    return (Identifier) getPropertyValue("owner");
  }

  public void setOwner(Identifier owner) {
    setProperty("owner", owner);
  }

  public Double getVerticalOffset() {
    return (Double) getPropertyValue("vertical offset");
  }

  public void setVerticalOffset(Double offset) {
    setProperty("vertical offset", offset);
  }

  /**
   * There is no default, so this returns whatever the map holds until setPreviousStartDate is
   * called.
   */
  public ShaiCalendar getPreviousStartDate() {
    return (ShaiCalendar) getPropertyValue("previous start date");
  }

  public void setPreviousStartDate(ShaiCalendar date) {
    setProperty("previous start date", date);
  }

  public ShaiCalendar getPreviousEndDate() {
    return (ShaiCalendar) getPropertyValue("previous end date");
  }

  public void setPreviousEndDate(ShaiCalendar date) {
    setProperty("previous end date", date);
  }
}
