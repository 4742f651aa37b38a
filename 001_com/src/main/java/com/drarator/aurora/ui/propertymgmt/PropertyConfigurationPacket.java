/*
 * Describes properties for display by translating between real and display names and turning a
 * property's attribute strings into text and icons. getAttributeDetails and getCompositeIcon both
 * start from getAttributes. Here getAttributes returns an empty list, so subclasses supply the
 * real data. Descriptions and icons come from matching each attribute against the CMAD prefixes
 * and a few fixed names.
 */
package com.drarator.aurora.ui.propertymgmt;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class PropertyConfigurationPacket
{
  /**
   * These are lowercased so prefix checks can compare them against a lowercased attribute.
   */
  public static final String IMPORTED_FROM_CMAD                = "from CMAD".toLowerCase();
  public static final String REFRESHED_BY_CMAD                 = "Refreshed by Jobs Check".toLowerCase();
  public static final String BACKLOADED_TO_CMAD                = "to CMAD".toLowerCase();
  
  protected TerminologyManager _termMgr;
  
  public PropertyConfigurationPacket()
  {
    super();
    _termMgr = GuiFacade.getTerminologyManager();
  }
  
  public String realToDisplay(String real)
  {
    return _termMgr.getTranslator().getDisplay(real);
  }
  
  public String displayToReal(String display)
  {
    return _termMgr.getTranslator().getReal(display);
  }
  
  public String getPropertyDescription(String realName)
  {
    // With the base getAttributes this ends in an empty list; for real name x it reads "...(x
    // internally) ([])".
    return "this is a test description for " + realToDisplay(realName) + "(" + realName + " internally) " +
        "(" + getAttributes(realName) + ")";
  }
  
  public String getHelpTopic(String realName)
  {
    return null;
  }
  
  public List<String> getAttributes(String realName)
  {
    return new ArrayList<String>();
  }
  
  public String getAttributeDetails(String realName)
  {
    List<String> attributes = getAttributes(realName);
    
    StringBuilder detailStr = new StringBuilder();
    boolean isFirst = true;
    
    for (String attribute : attributes)
    {
      if (isFirst)
        isFirst = false;
      else
        detailStr.append(", ");
      
      // Joins the readable form of each attribute with commas; attributes From CMAD and To
      // Velocity give "imported from CMAD, exported to Velocity".
      detailStr.append(getDetailedAttributeDescription(attribute));
    }
    
    return detailStr.toString();
  }
  
  public String getDetailedAttributeDescription(String attribute)
  {
    // Prefix tests ignore case, but the on create test does not. From CMAD on create gives
    // imported from CMAD (on create), while From CMAD On Create gives only imported from CMAD.
    // Unmatched attributes are returned unchanged.
    if (attribute == null)
      return "";
    else if (attribute.toLowerCase().startsWith(IMPORTED_FROM_CMAD))
      return "imported from CMAD" + (attribute.contains("on create") ? " (on create)" : "");
    else if (REFRESHED_BY_CMAD.equalsIgnoreCase(attribute))
      return "refreshed by the CMAD jobs check";
    else if (attribute.toLowerCase().startsWith(BACKLOADED_TO_CMAD))
      return "backloaded to CMAD" + (attribute.contains("on create") ? " (on create)" : "");
    else if ("To Schedule Editor".equalsIgnoreCase(attribute))
      return "exported to Schedule Editor";
    else if ("To Velocity".equalsIgnoreCase(attribute))
      return "exported to Velocity";
    else if ("From Velocity".equalsIgnoreCase(attribute))
      return "updated by Velocity";
    else
      return attribute;
  }
  
  public GuiUtil.CompositeIcon getCompositeIcon(String realName)
  {
    List<String> attributes = getAttributes(realName);
    
    // Null or empty attributes give no icon. Otherwise attributes without an icon are dropped, so
    // the composite can hold zero icons.
    if (attributes != null && attributes.size() > 0)
    {
      List<Icon> icons = new ArrayList<Icon>();
      for (int i=0; i<attributes.size(); i++)
      {
        Icon icon = getIconForAttribute(attributes.get(i));
        if (icon != null)
          icons.add(icon);
      }
      
      Icon[] iconArray = new Icon[icons.size()];
      icons.toArray(iconArray);
      return new GuiUtil.CompositeIcon(iconArray);
    }
    
    return null;
  }
  
  public Icon getIconForAttribute(String attribute)
  {
    if (attribute == null)
      return null;
    else if (attribute.toLowerCase().startsWith(IMPORTED_FROM_CMAD))
    {
      // Uses the same case-sensitive on create test as getDetailedAttributeDescription to pick the
      // on-new icon.
      if (attribute.contains("on create"))
        return GuiUtil.CMAD_UPDATE_ON_NEW;
      else
        return GuiUtil.CMAD_ALWAYS_UPDATE;
    }
    else if (attribute.toLowerCase().startsWith(BACKLOADED_TO_CMAD))
    {
      if (attribute.contains("on create"))
        return GuiUtil.CMAD_BACKLOAD_ON_NEW;
      else
        return GuiUtil.CMAD_ALWAYS_BACKLOAD;
    }
    else if (REFRESHED_BY_CMAD.equalsIgnoreCase(attribute))
      return GuiUtil.CMAD_REFRESH;
    else 
      return null;
  }
}
