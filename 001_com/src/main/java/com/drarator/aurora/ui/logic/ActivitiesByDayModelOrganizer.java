package com.drarator.aurora.ui.logic;

import com.drarator.aurora.model.ActivitiesByDayModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

/**
 * An organizer that maintains an ActivitiesByDayModel instance. This lets wherever
 * in the GUI needs activities by day to get a handle to this rather than doing
 * all the work to calculate this info.
 *
 */
public class ActivitiesByDayModelOrganizer extends GuiTypeBasedModelOrganizer {
   /**
    * Created with null and 730 and kept for the organizer's lifetime; callers share this single
    * instance through getActivitiesByDay.
    */
   protected ActivitiesByDayModel _model = new ActivitiesByDayModel(null, 730);
   
   public ActivitiesByDayModelOrganizer(SchedulingGuiDataModel dataModel) {
      super(dataModel);
   }
   
   public ActivitiesByDayModel getActivitiesByDay() {
      return _model;
   }

   //
   // Base class overrides
   //
   
   @Override
   protected void processActivityAdded(GuiModelElementWrapper el) {
      // The base class runs first for every element; only activity wrappers are then added to the
      // by-day model.
      super.processActivityAdded(el);
      if (!(el instanceof ActivityWrapper)) {
         return;
      }
      
      _model.addActivity(((ActivityWrapper) el).getModelElement());
   }
}
