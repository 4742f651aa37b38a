/*
 * Plot element that also carries a start and an end date. It stores the two dates once the
 * superclass constructor has run, then calls updateStyle after they are set.
 */
package com.drarator.aurora.ui.plugins.daily.component;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

import java.util.Date;

public class DailyPlotElement extends PlotElement {
   Date _startDate;
   Date _endDate;
   
   public DailyPlotElement(PlotEntity entity, boolean initStyle, Date startDate, Date endDate) {
      super(entity, initStyle);
      _startDate = startDate;
      _endDate = endDate;
      updateStyle();
   }
   
   public Date getStartDate() {
      return _startDate;
   }
   
   public Date getEndDate() {
      return _endDate;
   }
}
