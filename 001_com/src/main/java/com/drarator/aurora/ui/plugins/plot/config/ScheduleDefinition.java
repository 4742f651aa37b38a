package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.embedded.EmbeddedObject;

import java.util.Collection;

/**
 * A schedule definition holds properties for how a schedule should display on a chart.
 */
public interface ScheduleDefinition extends EmbeddedObject, Cloneable {

  /**
   * Property keys for definition values, used with getProperty and setProperty.
   */
  String DESCRIPTIVE_NAME = "descriptive name";  // name that can be displayed on plots
  String PROP_DEF_TYPE = "def_type";
  String PROP_OWNER = "def_owner";  // Property that holds who owns the definition.

  Collection<?> getConfigurableItems();

  <T> T getProperty(String key);

  ElementProperty setProperty(ElementProperty e);

  void setProperty(String key, Object value);

  @Override
  Collection<ElementProperty> getProperties();
  ElementProperty getPropertyAsElementProperty(String key);

  boolean hasProperty(String key);

  void addProperty(ElementProperty element);

  /**
   * Returns a copy of this schedule definition.
   */
  ScheduleDefinition clone();
}
