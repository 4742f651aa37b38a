/*
 * Gives a one-letter label for the active label box of a spatial plot element. Non-spatial
 * elements, and elements whose "days duration" property is -1, give an empty string. A non-primary
 * resource option element gives "A". A primary one gives "P" when no box is active (index -1); for
 * several rectangles it gives "S" for the first box, "C" for the last, and "K" for the boxes in
 * between. A single rectangle gives an empty string.
 */
package com.drarator.boeing.ui.plugins.plot.function;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.function.BoxSensitiveElementPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.BoeingGuiDataModel;

import java.util.List;

public class PerBlockStatusFn extends BoxSensitiveElementPropertyFn 
{

   @Override
   public Object applyFunction(PlotElement plotElement) throws FunctionException
   {
      if (! (plotElement instanceof SpatialPlotElement))
         return "";
      
      SpatialPlotElement plotEl = (SpatialPlotElement)plotElement;
      
      // no P/S/C/K indicator when the duration is -1
      Double duration = (Double)plotEl.getEntity().getGuiModelElement().getPropertyValue("days duration");
      // The null check comes first because comparing the Double with -1.0 unboxes it.
      if( (duration != null) && (duration == -1.0) )
      {
         return "";
      }

      if( associatedRoeIsPrimary(plotEl) )
      {
         if (_indexOfActiveLabelBox == -1)
            return "P";
         
         List<?> assignments = plotEl.getAllAssignmentsForRsrc();
         assignments = plotEl.getRectangles();
         
         // With three rectangles, active box 0 gives "S", box 2 gives "C" and box 1 gives "K".
         if( assignments.size() > 1 )
         {
            if (_indexOfActiveLabelBox == 0)
               return "S";
   
            int lastIndex = assignments.size() - 1;
            if (_indexOfActiveLabelBox == lastIndex)
               return "C";
   
            return "K";
         }
         else
         {
            return "";
         }
      }
      else
      {
         return "A";
      }
   }

   /**
    * Reads the resource option element of the first resource assignment, so that list must not be
    * empty. A missing element gives false, and an element without the "is primary" flag counts as
    * primary.
    */
   private boolean associatedRoeIsPrimary(SpatialPlotElement plotEl)
   {
      ResourceAssignment assignment = plotEl.getResourceAssignments().get(0);
      Identifier roeId = assignment.getResourceOptionElementId();

      BoeingGuiDataModel dataModel = (BoeingGuiDataModel)GuiFacade.getGuiDataModel();

      if( ! dataModel.hasElement(roeId) )
      {
         return false;
      }

      ResourceOptionElementWrapper roe = dataModel.getResourceOptionElement(roeId);
      if( roe == null )
      {
         return false;
      }

      Boolean b = (Boolean)roe.getPropertyValue("is primary");

      if( (b == null) || b )
      {
         return true;
      }
      else
      {
         return false;
      }
   }
}
