/*
 * Configures the tabular editor for the "container" element type, whose rows are drawn from the
 * "activity" root element of the GUI data model. It filters no columns, either always or
 * initially, and offers no element creation helper. Its special columns are the inherited list
 * with three named columns removed by name.
 */
package com.drarator.boeing.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.InclusionCriteria;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.control.I_ElementCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ConstraintPropertyBatchInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContainerConfiguration extends ElementTypeConfiguration
{
  /**
   * One batch-info object is created per configuration instance; this class only creates it and
   * never reads it.
   */
  protected ConstraintPropertyBatchInfo _constraintBatchInfo = new ConstraintPropertyBatchInfo();
  
  
  public ContainerConfiguration()
  {
    // The special-column definitions class in this program tests for the same "container" key when
    // it adds activity definitions.
    super("container", "Containers");
  }
  
  

  @Override
  protected GuiModelElementWrapper getRootElement()
  {
    return GuiFacade.getGuiDataModel().getRootElement("activity");
  }

  @Override
  public List<String> getColumnsToFilterAlways()
  {
    return Collections.emptyList();
  }

  @Override
  public List<String> getColumnsToFilterInitially()
  {
    return Collections.emptyList();
  }

  @Override
  public I_ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor)
  {
    // Containers get no creation helper; the result is null for every editor passed in.
    return null;
  }
  
  
  @Override
  protected List<ColumnDefinition> 
  getSpecialColumns(TabularEditorModel tabEditorModel, InclusionCriteria<ColumnDefinition> columnInclusionCrit, 
                    String elType, ElementTypeConfiguration typeConfiguration)
  {
    List<ColumnDefinition> specialColumns = super.getSpecialColumns(tabEditorModel, columnInclusionCrit, 
                                                                     elType, typeConfiguration);
    // Lookup is by exact column name, so any column not in this set is kept.
    Set<String> columnsToRemove = new HashSet<String>(Arrays.asList(
                                      new String[] { "other neighbors", "capacity change", "same resource constraint"}));
    // Matches are collected first and removed after the loop, because removing from specialColumns
    // inside the for-each would throw ConcurrentModificationException.
    List<ColumnDefinition> toRemove = new ArrayList<>();
    for (ColumnDefinition column : specialColumns)
    {
      if (columnsToRemove.contains(column.getColumnName()))
        toRemove.add(column);
    }
    // Changes the list returned by super in place, so that list must be modifiable. For example,
    // [name, other neighbors, capacity change] becomes [name].
    specialColumns.removeAll(toRemove);
    
    return specialColumns;
  }
}
