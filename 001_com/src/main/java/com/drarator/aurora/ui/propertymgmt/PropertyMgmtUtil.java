/*
 * Fills Swing combo boxes and lists with the property names a filter may target for a tree's
 * lookup types. It then attaches a renderer that bolds recursive properties. Names come from
 * getPropertyNames, sorted with a comparator built on the terminology translator. A property is
 * recursive when any relation that applies to its type is a RecursiveQueryRelation.
 */
package com.drarator.aurora.ui.propertymgmt;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.ComboBoxLazyLoader;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FilterLogicHelper;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.PropertyFilterCoordinator;
import com.drarator.aurora.ui.view.query.QueryRelation;
import com.drarator.aurora.ui.view.query.QueryRelationDescriptor;
import com.drarator.aurora.ui.view.query.RecursiveQueryRelation;
import com.drarator.aurora.util.RobustLogicalStringComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;

public class PropertyMgmtUtil
{
  public static Collection<String> getPropertyNames(SimpleTreeData currData, FiltrationContext context)
  {
    // Copies the targets into a new list, so sorting leaves the coordinator's collection
    // untouched.
    Collection<String> names = context.getPropertyCoordinator().getValidFilterTargets(currData.getLookupTypes());
    List<String> nameList = new ArrayList<String>(names);
    
    Collections.sort(nameList, new RobustLogicalStringComparator(GuiFacade.getTerminologyManager().getTranslator()));
    
    return nameList;
  }
  
  public static void updatePropertyCombo(JComboBox comboBox, final SimpleTreeData currData, final FiltrationContext context)
  {
    // The name lookup runs inside the callable, so building the model waits until
    // ComboBoxLazyLoader calls it instead of happening here.
    new ComboBoxLazyLoader(comboBox, new Callable<ComboBoxModel>()
    {
      @Override
      public ComboBoxModel call()
      {
        return new PropertyNameComboModel(getPropertyNames(currData, context));
      }
    });
  }
  
  public static void updatePropertyList(JList listBox,  TreePanelData currData, FiltrationContext  context)
  {
    // Builds the model at once, unlike updatePropertyCombo; a TreePanelData is passed where
    // getPropertyNames takes a SimpleTreeData.
    listBox.setModel(new PropertyNameComboModel(getPropertyNames(currData, context)));
  }
  
  public static void initPropertyNameComboBox(JComboBox comboBox, SimpleTreeData currData, FilterInfo filterInfo, FiltrationContext context, boolean useLazyLoading)
  {
    // Both paths end with the same model, and the renderer is set either way.
    if (useLazyLoading)
      updatePropertyCombo(comboBox, currData, context);
    else
      comboBox.setModel(new PropertyNameComboModel(getPropertyNames(currData, context)));
    
    comboBox.setRenderer(new PropertyNameCellRenderer(filterInfo, context));
  }
  
  public static void initPropertyNameListBox(JList listBox,  TreePanelData currData, FilterInfo filterInfo, FiltrationContext  context)
  {
    updatePropertyList(listBox, currData, context);
    
    listBox.setCellRenderer(new PropertyNameCellRenderer(filterInfo, context));
  }
  
	public static boolean propertyIsRecursive(String propertyName, FilterInfo filterInfo, FiltrationContext context)
	{
		if (getRecursiveQueryRelation(propertyName, filterInfo, context) != null)
			return true;
		
		return false;
	}
	
	public static RecursiveQueryRelation getRecursiveQueryRelation(String propertyName, FilterInfo filterInfo, FiltrationContext context)
	{
		// A property whose type cannot be resolved has no relations to check and counts as not
		// recursive.
		TypeMultiplicity valueType = FilterLogicHelper.getPropertyType(filterInfo, context, propertyName);
        
		if (valueType != null)
		{
			PropertyFilterCoordinator pfc = context.getPropertyCoordinator();
			// Returns the first recursive relation, in the order the coordinator lists them.
			for (QueryRelationDescriptor descriptor : pfc.getApplicableRelations(propertyName, valueType))
			{
				QueryRelation relation = descriptor.getRelation();
				if (relation instanceof RecursiveQueryRelation)
					return (RecursiveQueryRelation) relation; 	
			}
		}
		
		return null;
	}

}
