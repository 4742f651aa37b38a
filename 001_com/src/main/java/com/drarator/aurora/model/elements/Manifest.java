/*
 * A Schedulable that holds flow and milestone identifier lists, a parallel list of milestone
 * labels, free-text notes and a map of plot comments, all under string keys. addProperties
 * registers these after the inherited entries. It then sets the name to Manifest, sets the
 * description and notes to empty strings, and gives every collection an empty instance, so a new
 * manifest never returns null for them.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ManifestPropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manifest extends Schedulable {


  static final long serialVersionUID = 1028306624777810977L;

  public Manifest() {
  }

  public Manifest(boolean createProperties) {
    super(createProperties);
  }

  @Override
  protected PropertyMap createPropertyMap() {
    return new ManifestPropertyMap();
  }

  @Override
  protected boolean isCorrectType(PropertyMap properties) {
    return (properties instanceof ManifestPropertyMap);
  }

   @Override
  protected void addProperties() {
    super.addProperties();
    // The accessors below use these exact strings, so a key renamed here must be renamed there
    // too.
    addProperty("flows",                 "Flow",                                            true,   10);
    addProperty("milestones",            "List[Milestone]",                                 true,   10);
    addProperty("milestone labels",      "List[String]",                                    true,   10);
    addProperty("notes",                 "String",                                          false,  10);
    addProperty("plot comments",         "Map[Integer->CommentEntity]",                     false);

    // These defaults overwrite whatever the superclass registration left for the name and
    // description.
    setName("Manifest");
    setDescription("");
    
    setFlows(new ArrayList());
    setMilestones(new ArrayList());
    setMilestoneLabels(new ArrayList());
    // A HashMap, so iterating the plot comments follows no defined order.
    setPlotComments(new HashMap());

    setNotes("");
  }

  public Manifest(Identifier id) {
    super(id);
  }

  public Manifest(Identifier id, PropertyMap propMap) {
    super(id, propMap);
  }

  public Manifest(Identifier id, ObjectModel om) {
    super(id, om);
  }

  public List<Identifier> getFlows() {
    return (List<Identifier>) getPropertyValue("flows");
  }

  public void setFlows(List<Identifier> flows) {
    setProperty("flows", flows);
  }

  public List<Identifier> getMilestones() {
    return (List<Identifier>) getPropertyValue("milestones");
  }

  public void setMilestones(List<Identifier> milestones) {
    setProperty("milestones", milestones);
  }

  /**
   * Kept apart from getMilestones; nothing in this class keeps the two lists the same length.
   */
  public List<String> getMilestoneLabels() {
    return (List<String>) getPropertyValue("milestone labels");
  }

  public void setMilestoneLabels(List<String> labels) {
    setProperty("milestone labels", labels);
  }

  public String getNotes() {
    return (String) getPropertyValue("notes");
  }

  public void setNotes(String notes) {
    setProperty("notes", notes);
  }
  /**
   * Typed as Map<Object, Object>, so key and value types are not checked when it is read or
   * written.
   */
  public Map<Object, Object> getPlotComments() {
    return (Map<Object, Object>) getPropertyValue("plot comments");
  }

  public void setPlotComments(Map<Object, Object> comments) {
    setProperty("plot comments", comments);
  }
}
