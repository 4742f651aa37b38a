/*
 * Holds the names, description, help link and attribute strings of one property; toString returns
 * the external name so lists and combo boxes show it.
 */
package com.drarator.aurora.ui.propertymgmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PropertyInfo implements Serializable
{
  private static final long serialVersionUID = 6515120814805032143L;
  
  /**
   * Shared instance with every field unset, so its toString returns null.
   */
  public static final PropertyInfo SPACER = new PropertyInfo();
  
  
  protected String _internalName;
  protected String _externalName;
  protected String _description;
  protected String _helpLink;
  
  protected List<String> _attributes = new ArrayList<String>();
  
  public PropertyInfo()
  {
    super();
  }
  

  public PropertyInfo(String internal, String external)
  {
    super();
    
    _internalName = internal;
    _externalName = external;
  }
  
  public void copyFrom(PropertyInfo source)
  {
    _internalName = source._internalName;
    _externalName = source._externalName;
    _description  = source._description;
    _helpLink     = source._helpLink;
    // Shares the source's attribute list rather than copying it, so later additions through either
    // object show in both.
    _attributes   = source._attributes;
  }

  public String getInternalName()
  {
    return _internalName;
  }
  
  public void setInternalName(String internalName)
  {
    _internalName = internalName;
  }
  
  public String getExternalName()
  {
    return _externalName;
  }

  public void setExternalName(String externalName)
  {
    _externalName = externalName;
  }

  public String getDescription()
  {
    return _description;
  }
  
  public void setDescription(String description)
  {
    _description = description;
  }
  
  public String getHelpLink()
  {
    return _helpLink;
  }
  
  public void setHelpLink(String helpLink)
  {
    _helpLink = helpLink;
  }
  
  public List<String> getAttributes()
  {
    // Returns the live list; TypeBasedPropertyConfigurationPacket hands it out directly, so
    // changes to it change this property.
    return _attributes;
  }

  public void setAttributes(List<String> attributes)
  {
    _attributes = attributes;
  }
  
  public void addAttribute(String attribute)
  {
    // Adds to whichever list was last set, including one shared through copyFrom or setAttributes.
    _attributes.add(attribute);
  }
  
  @Override
  public String toString()
  {
    return _externalName;
  }
}
