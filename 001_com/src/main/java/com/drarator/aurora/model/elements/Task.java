/*
 * Abstract schedulable element whose properties live in a TaskPropertyMap. createPropertyMap
 * supplies that map and isCorrectType accepts only it, which lets getProperties cast _properties
 * directly; the plot name accessors go through that typed map. The element's name serves as its
 * primary identifier, and manual schedule edits are looked up through EditUtilities on each call
 * rather than held in a field.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.TaskPropertyMap;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.identifiers.Identifier;

public abstract class Task extends Schedulable
{
	public static final long serialVersionUID = -7253955928106055521L;
	
  public Task()
  {
  }
    
  public Task(boolean createProperties)
  {
    super(createProperties);
  }
  
  public String getPrimaryIdentifier()
  {
    return getName();
  }
  
  @Override
  protected PropertyMap createPropertyMap()
  {
    return new TaskPropertyMap();
  }
  
  @Override
  protected boolean isCorrectType(PropertyMap properties)
  {
    return properties instanceof TaskPropertyMap;
  }
  
  @Override
  public TaskPropertyMap getProperties()
  {
    // The cast relies on _properties having been created or accepted by the two overrides above; a
    // PropertyMap of any other type fails here with ClassCastException.
    return (TaskPropertyMap)_properties;
  }

  protected void addProperties()
	{
		super.addProperties();

	}
  
  public Task(Identifier id)
  {
    super(id);
  }
  
  public Task(Identifier id, ObjectModel om)
  {
    super(id, om);
  }  
  
  public Task (Identifier id, PropertyMap propMap)
  {
    super(id, propMap);
  }  
  


  
  public String getPlotName()
  {
    return (getProperties().getPlotName());    
  }

  public void setPlotName(String name)
  {
    getProperties().setPlotName(name);
  }
  
  public ManualSchedEdits getManualSchedEdits()
  {
    return EditUtilities.getManualEdits(this);
  }
  
  public void setManualSchedEdits(ManualSchedEdits manualSchedEdits)
  {
    
  }
}
