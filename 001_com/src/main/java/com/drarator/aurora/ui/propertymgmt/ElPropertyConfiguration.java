/*
 * Groups property descriptions into named tabs for one element type, keeping tabs in a map by name
 * and their order in a separate list. getTab creates tabs on demand, so lookups and additions
 * never see a missing tab. setCategories changes only the order list. getPropertyInfo searches
 * tabs in that order, while getAllProperties covers every tab in the map.
 */
package com.drarator.aurora.ui.propertymgmt;

import com.drarator.aurora.AuroraLoaderCore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElPropertyConfiguration implements Serializable
{
  private static final long serialVersionUID = -1899246835334538608L;
  
  protected String _type;
  
  protected final List<String> _orderedTabs = new ArrayList<String>();
  protected final Map<String, PropertyTab> _tabsByName = new HashMap<String, PropertyTab>();
  
  public ElPropertyConfiguration()
  {
    super();
  }

  public ElPropertyConfiguration(String type)
  {
    super();
    
    _type = type;
  }
  
  public PropertyInfo getPropertyInfo(String internalName)
  {
    for (String category : _orderedTabs)
    {
      // getTab creates any tab named in the order list but missing from the map, so this lookup
      // can add empty tabs.
      PropertyTab tab = getTab(category);
      List<PropertyInfo> properties = tab.getProperties();
      for (PropertyInfo prop : properties)
      {
        // The first match in tab order wins; a null name never matches.
        if (internalName != null && prop != null && internalName.equals(prop.getInternalName()))
          return prop;
      }
    }
    
    return null;
  }
  

  public boolean addTab(String tabName)
  {
    if (_tabsByName.containsKey(tabName))
      return false;
    
    PropertyTab tab = new PropertyTab(tabName);
    // The name may already be in the order list from setCategories, so it is added only once.
    if (!_orderedTabs.contains(tabName))
      _orderedTabs.add(tabName);
    _tabsByName.put(tabName, tab);
    
    return true;
  }
  
  public PropertyTab getTab(String tabName)
  {
    if (!_tabsByName.containsKey(tabName))
      addTab(tabName);
    PropertyTab tab = _tabsByName.get(tabName);
    
    return tab;
  }

  
  public void addPropertyToTab(PropertyInfo property, String tabName)
  {
    PropertyTab tab = getTab(tabName);
    tab.addProperty(property);
  }
  
  public void setCategories(String[] categories)
  {
    _orderedTabs.clear();
    // Tabs left out of the new order stay in the map: getAllProperties still returns their
    // properties, but getPropertyInfo no longer finds them.
    _orderedTabs.addAll(Arrays.asList(categories));
  }
  
  public List<String> getCategories()
  {
    return _orderedTabs;
  }

  public Set<PropertyInfo> getAllProperties()
  {
    Set<PropertyInfo> properties = new HashSet<PropertyInfo>();
    
    Set<String> tabNames = new HashSet<String>(_tabsByName.keySet());
    for (String tabName : tabNames)
    {
      PropertyTab catContent = _tabsByName.get(tabName);
      List<PropertyInfo> catProps = catContent.getProperties();
      // The HashSet keeps one copy of a property object listed in several tabs. PropertyInfo keeps
      // Object equality, so distinct objects with equal names are both kept.
      properties.addAll(catProps);
    }
    
    return properties;
  }
  
  /**
   * Inner, non-static class, so each tab refers to its owning configuration, and serializing a tab
   * also serializes that configuration.
   */
  public class PropertyTab implements Serializable
  {
    private static final long serialVersionUID = -8976925713057010739L;
    
    protected String _tabName;
    protected List<PropertyInfo> _properties;
    
    protected PropertyTab()
    {
      super();
    }

    protected PropertyTab(String tabName)
    {
      super();
      
      _tabName = tabName;
      _properties = new ArrayList<PropertyInfo>();
      
      // Outside release mode each new tab starts with an internal ID entry, so getPropertyInfo
      // finds that name in the first ordered tab.
      if (!AuroraLoaderCore.isReleaseMode())
        _properties.add(new PropertyInfo("Aurora internal ID", "Aurora internal ID"));
    }

    public List<PropertyInfo> getProperties()
    {
      return _properties;
    }

    public void setProperties(List<PropertyInfo> properties)
    {
      _properties = properties;
    }
    
    public void addProperty(PropertyInfo prop)
    {
      _properties.add(prop);
    }
    
  }
  
}
