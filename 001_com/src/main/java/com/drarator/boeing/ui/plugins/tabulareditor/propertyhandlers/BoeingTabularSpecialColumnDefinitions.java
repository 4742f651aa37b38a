/*
 * Adjusts the special column definitions of the tabular editor. No list of duration units is
 * offered, containers receive the default activity definitions on top of the inherited custom
 * ones, and constraint columns are retyped after the inherited finalization has run. Because
 * finalization of the "constraint" type runs after super, the retyping sees the columns that
 * finalization produced.
 */
package com.drarator.boeing.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.stringparser.DurationParser;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.util.List;

public class BoeingTabularSpecialColumnDefinitions extends TabularSpecialColumnDefinitions
{
  
  public BoeingTabularSpecialColumnDefinitions(SchedulingGuiDataModel dataModel, TabularEditorModel editorModel)
  {
    super(dataModel, editorModel);
  }
  
  
  @Override
  protected List<DurationParser.DurationUnit> getUnitsToDisplay(ColumnDefinition origColumn)
  {
    // Returns null rather than an empty list, for every column.
    return null;
  }


  @Override
  public List<ColumnDefinition> getCustomDefinitions(String elType)
  {
    // For "container", the same list object is handed to initDefaultActivityDefinitions and then
    // returned, so any change that call makes shows up in the result.
    List<ColumnDefinition> definitions = super.getCustomDefinitions(elType);
    
    if ("container".equals(elType))
      initDefaultActivityDefinitions(definitions);
    
    return definitions;
  }
  
  
  @Override
  public void finalizeDefinitions(ElementTypeConfiguration typeConfigurations, String type, List<ColumnDefinition> columnDefs)
  {
    super.finalizeDefinitions(typeConfigurations, type, columnDefs);
    
    if ("constraint".equals(type))
      finalizeConstraintColumns(typeConfigurations, columnDefs);
  }
  
  
  protected void finalizeConstraintColumns(ElementTypeConfiguration typeConfigurations, List<ColumnDefinition> columnDefs)
  {
    // Each column is looked up by name and handled only if present, so a column list lacking
    // either one is left unchanged for it.
    ColumnDefinition redundantConstraintPathColumn = getColumnDefinition(columnDefs, "redundant paths");
    if (redundantConstraintPathColumn != null)
    {
      // The same list-of-activity type string is used both as the type and as its constraint.
      TypeMultiplicity type = new TypeMultiplicity("List[Activity]", true);
      type.setConstraint("List[Activity]");
      resetColumnDefinitionType(typeConfigurations, redundantConstraintPathColumn, type);
    }
    
    ColumnDefinition constraintTypeColumn = getColumnDefinition(columnDefs, "constraint category");
    // The "constraint category" column becomes an enumeration of five fixed values, listed in the
    // type string and separated by semicolons.
    if (constraintTypeColumn != null)
      resetColumnDefinitionType(typeConfigurations, constraintTypeColumn, 
                                new TypeMultiplicity("Enumeration[Quality;Safety;Physical;Tooling;Efficiency]", false));
  }

}
