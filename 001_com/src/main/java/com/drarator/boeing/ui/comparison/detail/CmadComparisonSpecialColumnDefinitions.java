package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ConstraintPropertyHandler;
import com.drarator.boeing.ui.comparison.detail.propertyhandlers.AbstractConstraintPropertyHandler;
import com.drarator.boeing.ui.comparison.detail.propertyhandlers.EncapsulatingInclusionHelper;

/**
 * Defines data and properties for special columns which provide the ability
 * to transfer/import constraints and resource requirements into the current
 * table from either comparison file.
 */
public class CmadComparisonSpecialColumnDefinitions extends ComparisonSpecialColumnDefinitions {
   
  public CmadComparisonSpecialColumnDefinitions(SchedulingGuiDataModel dataModel,
        ComparisonTableModel tableModel, TabularEditorModel editorModel) {
    super(dataModel, tableModel, editorModel);
  }
  

  /** Returns the CMAD constraints handler, wrapping the inclusion helper */
  protected ConstraintPropertyHandler getConstraintPropertyHandler(TabularEditorModel editorModel,
       ConstraintPropertyHandler.EditabilityHelper editabilityHelper,
       ConstraintPropertyHandler.InclusionHelper inclusionHelper,
       ConstraintPropertyHandler.CreationHelper creationHelper) {
    // Passes the shared batch info and table model through, so constraint edits in these columns
    // go to the comparison table.
    return new AbstractConstraintPropertyHandler(_dataModel, editorModel,
      editabilityHelper, new EncapsulatingInclusionHelper(inclusionHelper),
      creationHelper, _constraintBatchInfo, _tableModel);
  }
}
