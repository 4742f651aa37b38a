/*
 * Supplies the editor tabs' resource and capacity panels with this program's own editors, built on
 * the data model passed to the constructor. Each panel method casts the incoming element: the
 * resource panel expects a schedulable element and the capacity panel a resource. Any other
 * element type fails with ClassCastException.
 */
package com.drarator.boeing.ui.view;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.view.SchedulingEditorTabFactory;
import com.drarator.boeing.ui.view.resource.BoeingResourceCapacityEditor;
import com.drarator.boeing.ui.view.resource.BoeingResourceRequirementEditor;

import javax.swing.JComponent;

public class BoeingEditorTabFactory extends SchedulingEditorTabFactory
{

  public BoeingEditorTabFactory(SchedulingGuiDataModel dataModel)
  {
    super(dataModel);
  }
  
  
  @Override
  protected JComponent createResourcePanel(GuiModelElementWrapper element, UserAuthority.UserLevel minUserLevel)
  {
    // minUserLevel is passed through unchanged, and a new editor is built on each call.
    BoeingResourceRequirementEditor editor = new BoeingResourceRequirementEditor((SchedulableWrapper)element, _dataModel, minUserLevel);
    return editor;
  }
  
  
  @Override
  protected JComponent createCapacityPanel(GuiModelElementWrapper element)
  {
    // Unlike the resource panel, no user level is involved; a new editor is created on each call.
    return new BoeingResourceCapacityEditor((ResourceWrapper)element, _dataModel);
  }
}
