/*
 * Supplies attributes, description and help topic from the PropertyInfo registered for one element
 * type in the property manager. It returns an empty list, an empty string or null when none
 * exists.
 */
package com.drarator.aurora.ui.propertymgmt;

import com.drarator.aurora.model.PropertyMgr;

import java.util.ArrayList;
import java.util.List;

public class TypeBasedPropertyConfigurationPacket extends PropertyConfigurationPacket 
{
  protected String _type;

  public TypeBasedPropertyConfigurationPacket(String type)
  {
    super();
    _type = type;
  }
  
  @Override
  public List<String> getAttributes(String realName)
  {
    PropertyInfo propInfo = getPropertyInfo(realName);
    if (propInfo == null)
      return new ArrayList<String>();
    
    // Returns the PropertyInfo's own list, not a copy.
    return propInfo.getAttributes();
  }
  
  @Override
  public String getPropertyDescription(String realName)
  {
    PropertyInfo propInfo = getPropertyInfo(realName);
    if (propInfo == null)
      return "";
    return propInfo.getDescription();
  }
  
  @Override
  public String getHelpTopic(String realName)
  {
    PropertyInfo propInfo = getPropertyInfo(realName);
    if (propInfo == null)
      return null;
    return propInfo.getHelpLink();
  }
  
  protected PropertyInfo getPropertyInfo(String realName)
  {
    // Looks the configuration up on each call, so changes in the property manager show at once; a
    // missing type or property gives null.
    ElPropertyConfiguration properties = PropertyMgr.getPropertyMgr().getPropInfoForElType(_type);
    if (properties == null)
      return null;
      
    PropertyInfo prop = properties.getPropertyInfo(realName);
    return prop;
  }

  
  
}
