/*
 * Turns an element's priority into its percentile rank among all activity priorities, for use in
 * queries. Priorities are read into an ascending cached list the first time they are needed. The
 * list is dropped whenever a DomainSetValue message reports a change to the watched property, so
 * the next getCandidateValue rebuilds it. Target values offered to the user are fixed percentages
 * from 1 to 100, typed as a non-multiple Double.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PriorityRankPropertyExtractor 
    implements PropertyExtractor
{
  /**
   * Fixed percentages that getTargetProperties offers as target values, whatever the tree data.
   */
  @SuppressWarnings("unchecked")
  private static final List<Double> SUGGESTIONS =
    Arrays.asList(new Double[] {1.0, 5.0, 10.0, 20.0, 30.0, 40.0,
                                50.0, 60.0, 70.0, 80.0, 90.0, 100.0});
  
  public PriorityRankPropertyExtractor(String elType, String propName)
  {
    _elType = elType;
    _propName = propName;
    // Without a dispatcher no invalidation is subscribed, so a cache, once built, is never
    // rebuilt.
    if (GuiFacade.getDispatcher() != null)
    {
      GuiFacade.getDispatcher().subscribeToMessage("DomainSetValue", 
        new Subscriber()
        {
          @Override
          public boolean receiveMsg(AuroraMessage msg)
          {
            // Clears only a cache that has been built, and only when the message names this
            // extractor's property.
            if (_cacheIsCurrent && shouldClearCache(msg))
            {
              _sortedPrioritiesCache.clear();
              _cacheIsCurrent = false;
            }
            return true;
          }
        });
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object getCandidateValue(GuiModelElementWrapper element, String propertyName)
  {
    if (!_cacheIsCurrent)
    {
      rebuildCache();
    }
    if (_sortedPrioritiesCache.isEmpty())
    {
      return null;
    }
    Double priority = (Double)element.getPropertyValue(_propName);
    if (priority == null)
    {
      return null;
    }
    // indexOf finds the first equal entry, so tied priorities share the lowest rank. Example:
    // cache [1.0, 2.0, 2.0, 5.0] and priority 2.0 give index 1, so 1 / 4 * 100 = 25.0.
    int index = _sortedPrioritiesCache.indexOf(priority);
    return (double)index / _sortedPrioritiesCache.size() * 100.0;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Set<ElementProperty> getTargetProperties(SimpleTreeData treeData, String propertyName)
  {
    Set<ElementProperty> properties = new HashSet<ElementProperty>();
    for (double scale : SUGGESTIONS)
    {
      properties.add(new ElementProperty(propertyName, "Double", false, Double.valueOf(scale)));
    }
    return properties;
  }

  @Override
  public TypeMultiplicity getTargetType(TreePanelData treeData, String propertyName)
  {
    return new TypeMultiplicity("Double", false);
  }

  private boolean shouldClearCache(AuroraMessage msg)
  {
    @SuppressWarnings("unchecked")
    List<AttributeValue> attrVals = (List<AttributeValue>)
      msg.getField("changedAttributes");
    // A missing or empty changedAttributes list never clears the cache.
    if (attrVals != null && attrVals.size() > 0)
    {
      for (AttributeValue attrVal : attrVals)
      {
        if (_propName.equals(attrVal.getAttribute()))
        {
          return true;
        }
      }
      return false;
    }
    else
    {
      return false;
    }
  }

  @SuppressWarnings("unchecked")
  private void rebuildCache()
  {
    _sortedPrioritiesCache.clear();
    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    // Elements without a priority are left out, so they get no rank and do not count in the size
    // used to scale ranks.
    for (Identifier id : getElementIdList())
    {
      GuiModelElementWrapper element = dataModel.getElement(id);
      Double priority = (Double)element.getPropertyValue(_propName);
      if (priority != null)
      {
        _sortedPrioritiesCache.add(priority);
      }
    }
    Collections.sort(_sortedPrioritiesCache);
    _cacheIsCurrent = true;
  }

  private List<Identifier> getElementIdList()
  {
    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    // Only the "activity" element type yields ids here. Any other type, or a missing data model,
    // leaves the cache empty, so every candidate value is null.
    if (dataModel != null && "activity".equals(_elType))
    {
      return dataModel.getAllActivityIds();
    }
    return Collections.emptyList();
  }

  private final String _elType;
  private final String _propName;
  private final List<Double> _sortedPrioritiesCache = new ArrayList<Double>();
  private boolean _cacheIsCurrent = false;
}
