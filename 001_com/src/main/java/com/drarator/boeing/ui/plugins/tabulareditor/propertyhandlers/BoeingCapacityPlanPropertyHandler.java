/*
 * Extends the capacity plan property handler so that the changed slots for a capacity routine also
 * carry the routine's "flow start" and "flow end" values. The inherited slots are filled in first,
 * and each flow entry is appended only when the routine has that property.
 */
package com.drarator.boeing.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.CapacityPlanPropertyHandler;
import com.drarator.aurora.util.AttributeValue;

import java.util.List;

public class BoeingCapacityPlanPropertyHandler extends CapacityPlanPropertyHandler
{

  public BoeingCapacityPlanPropertyHandler(SchedulingGuiDataModel dataModel)
  {
    super(dataModel);
  }
  
  
  /**
   * Adds the flow start and flow end slots to the slots changed.
   * 
   * @param capacityRoutine
   * @param slotsChanged
   */
  @Override
  protected void setSlotsChanged(CapacityRoutineWrapper capacityRoutine, List<AttributeValue> slotsChanged)
  {
    // Super fills the list first, so the flow entries land at its end; the list passed in must be
    // mutable.
    super.setSlotsChanged(capacityRoutine, slotsChanged);
    
    // Each flow property is checked on its own, so a routine with only "flow end" gets just that
    // one extra entry.
    if (capacityRoutine.hasProperty("flow start"))
      slotsChanged.add(new AttributeValue("flow start", capacityRoutine.getPropertyValue("flow start")));
    if (capacityRoutine.hasProperty("flow end"))
      slotsChanged.add(new AttributeValue("flow end", capacityRoutine.getPropertyValue("flow end")));
  }

}
