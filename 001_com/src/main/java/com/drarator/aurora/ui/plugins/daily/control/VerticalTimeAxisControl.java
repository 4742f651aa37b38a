package com.drarator.aurora.ui.plugins.daily.control;

import com.drarator.aurora.ui.plugins.daily.logic.VerticalTimeAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.control.ResizingAxisControl;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * A vertical axis control that zooms the time-of-day axis from a slider while keeping the clicked
 * time anchored on screen.
 */
public class VerticalTimeAxisControl extends ResizingAxisControl
{

   private int _scrollPosition;

   public VerticalTimeAxisControl(AxisDisplay display)
   {
      super(display, AxisControl.Orientation.VERTICAL);
   }

   @Override
   protected VerticalTimeAxisLogic.VerticalTimeAxisLocation getClickedLocation()
   {
      return (VerticalTimeAxisLogic.VerticalTimeAxisLocation)super.getClickedLocation();
   }
   
   @Override
   public void stateChanged(ChangeEvent ev)
   {
      VerticalTimeAxisLogic logic = (VerticalTimeAxisLogic)_display.getDisplayLogic().getLogic();
      JSlider slider = (JSlider)ev.getSource();
      int halfPoint = slider.getMaximum() / 2;
      int sliderDiff = slider.getValue() - halfPoint;
      // Maps the slider linearly in the exponent, so the middle keeps _origScale, the maximum
      // multiplies it by 5 and 0 divides it by 5. For example, with max 100 (half 50) and value
      // 75, the factor is 5^0.5, about 2.24.
      double change = Math.pow(5, (double)sliderDiff / halfPoint);
      double newScale = _origScale * change;
      logic.setScale(newScale);

      // understand where our clicked location is on the screen now
      JScrollBar bar = _display.getPlotDisplay().getScrollPane().getVerticalScrollBar();
      
      // This is the scroll offset that puts the clicked time back at the same distance
      // (_relPosition) from the top of the viewport after rescaling.
      _scrollPosition = logic.getScreenLocation(getClickedLocation()) - _relPosition;
      // A value is only applied directly while it lies inside the scroll bar's current range.
      // Larger values would be clamped until the view has grown to the new scale.
      if (_scrollPosition < (bar.getMaximum() - bar.getVisibleAmount()))
      {
         bar.setValue(_scrollPosition);
      }
      else
      {
         // couldn't set the vertical scroll bar yet since the view itself may have changed in size
         // so we postpone and do this later meanwhile letting the UI get updated
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               bar.setValue(_scrollPosition);
            }
         });
      }
   }
}
