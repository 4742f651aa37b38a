/*
 * Saves the daily plot's y-axis start and end times on top of the temporal plot state. copyInto,
 * writeExternal and readExternal all handle the base state first and then the two doubles, start
 * before end.
 */
package com.drarator.aurora.ui.plugins.daily.logic;

import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DailyPlotState extends TemporalPlotState
{

   public double _yAxisStartTime;
   public double _yAxisEndTime;
   
   @Override
   public UIPluginState createInstance()
   {
     return new DailyPlotState(); 
   }

   @Override
   public void copyInto(UIPluginState state)
   {
      super.copyInto(state);
      // The target must be a DailyPlotState, or this cast fails.
      DailyPlotState dailyPlotState = (DailyPlotState)state;
      dailyPlotState._yAxisStartTime = _yAxisStartTime;
      dailyPlotState._yAxisEndTime = _yAxisEndTime;
   }

   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
   {
      super.readExternal(in);
      // The reads must match the write order exactly. Reordering them would swap or corrupt the
      // values in states saved earlier.
      _yAxisStartTime = in.readDouble();
      _yAxisEndTime = in.readDouble();
   }

   @Override
   public void writeExternal(ObjectOutput out) throws IOException
   {
      super.writeExternal(out);
      out.writeDouble(_yAxisStartTime);
      out.writeDouble(_yAxisEndTime);
   }
}
