/*
 * Horizontal axis control that rescales a temporal timeline from a slider while keeping a chosen
 * date under the same screen position, and offers a popup for setting the plot's start or end
 * date. saveInitialState records the clicked date, its offset from the viewport's left edge and
 * the scale at that moment. stateChanged reads all three of those fields, so it relies on
 * saveInitialState having run first. The popup actions write the chosen date into the plot
 * definition, post change events, then scroll to the matching end of the timeline.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotAxisLogicChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotConfigEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotDefinitionChangedEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * TimelineControl allows users to perform interactive zooming and date-based modifications along the timeline.
 * This control enables modifying the temporal scale of the timeline through a slider and shows options for setting start and end dates.
 */
public class TimelineControl extends AxisControl
{
  /**
   * Constructs a TimelineControl.
   * @param display reference to the AxisDisplay.
   * @param eventHandler event handler that receives plot definition changes.
   */
  public TimelineControl(AxisDisplay display, PlotEventHandler eventHandler)
  {
    super(display, Orientation.HORIZONTAL);
    _eventHandler = eventHandler;
  }

  private final PlotEventHandler _eventHandler;
  private Date _clickedDate;
  private int _relPosition;
  private TemporalScale _origScale;
  private int _scrollPosition;
  
  /**
   * Captures the anchor that stateChanged keeps fixed: the date under x, and x minus the
   * viewport's left edge, e.g. x 1000 with the view at 700 gives 300.
   */
  @Override
  public void saveInitialState(int x, int y)
  {
    TemporalAxisLogic logic = (TemporalAxisLogic) _display.getDisplayLogic().getLogic();    
  
    JScrollPane scrollPane = _display.getPlotDisplay().getScrollPane();
    JViewport viewport = scrollPane.getViewport();
  
    _clickedDate = logic.getAxisLocation(x);
    _relPosition = x - (int) viewport.getViewPosition().getX();
    _origScale = logic.getScale();
  }

  @Override
  public void stateChanged(ChangeEvent ev)
  { 
    TemporalAxisLogic logic = (TemporalAxisLogic) _display.getDisplayLogic().getLogic();    
        
    JSlider slider = (JSlider) ev.getSource();
    // Maps the slider linearly to about -19..19 around its midpoint, e.g. with maximum 100, value
    // 0 gives -19, 50 gives 0 and 100 gives 19. The two branches below turn that into a factor
    // that meets at 1: -19 becomes 1/20 = 0.05 and 19 becomes 20.
    double sliderValue = ((double) slider.getValue() - (((double) slider.getMaximum()) / 2.0d)) * 19.0d / (((double) slider.getMaximum()) / 2.0d);
    // Translate to a factor
    if (sliderValue < 0.0)
      sliderValue = 1.0d / -(sliderValue - 1);
    else
      sliderValue = sliderValue + 1d;
    
    TemporalScale oldValue = logic.getScale();
    // Scales from the saved original rather than the current scale, so successive slider events do
    // not compound.
    TemporalScale newValue = _origScale.zoomOutBy(sliderValue);
    logic.setScale(newValue);

    if ((logic.getPerpendicularLogic() != null))
      if (logic.isAspectRatioLocked())
      {
        // Ratio of pixels per unit of time, new over old, applied to the perpendicular axis so a
        // locked aspect ratio is kept.
        double changeRatio = newValue.toPixels(1L) / oldValue.toPixels(1L); 
        logic.getPerpendicularLogic().changeScale(changeRatio);
      }    
    
    final JScrollBar bar = _display.getPlotDisplay().getScrollPane().getHorizontalScrollBar();
    TemporalAxisLogic axisLogic = (TemporalAxisLogic) _display.getDisplayLogic().getLogic();    
    // Scroll offset that puts the clicked date back at its saved offset, e.g. the date now at
    // pixel 1200 with offset 300 gives 900.
    _scrollPosition = axisLogic.getScreenLocation(_clickedDate) - _relPosition;

    // Update the scroll bar position (if in range)
    if (_scrollPosition < bar.getMaximum() - bar.getVisibleAmount())
      bar.setValue(_scrollPosition);

    // Update the scroll bar position to the realigned value
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        // Runs on a later event-dispatch pass and sets the value even when the range check above
        // skipped the immediate set.
        bar.setValue(_scrollPosition);
      }
    });
  }
  
  @Override
  public void showPopupMenu(MouseEvent ev)
  {
    JPopupMenu menu = new JPopupMenu();
    
    // Each action keeps the click's x; the date it stands for is looked up only when the item is
    // chosen.
    menu.add(new SetDateAction("Set Start Date", true, ev.getX()));
    menu.add(new SetDateAction("Set End Date", false, ev.getX()));
    
    menu.show(_display, ev.getX(), ev.getY());
  }
  
  /**
   * Non-static inner action that reads the enclosing control's display and event handler.
   */
  class SetDateAction extends AbstractAction
  {
    boolean _start;
    int _x;
    
    public SetDateAction(String name, boolean start, int x)
    {
      super(name);
      _start = start;
      _x = x;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
      SchedulingPlotDisplayLogic displayLogic = (SchedulingPlotDisplayLogic) _display.getPlotDisplay().getPlotPanel().getLogic().getDisplayLogic();
      PlotDefinition definition = displayLogic.getPlotDefinition();
      TemporalAxisLogic logic = (TemporalAxisLogic) _display.getAxisLogic();
      // Uses the axis scale current when the action fires, not the one when the menu opened.
      Date date = logic.getAxisLocation(_x);
      
      final JScrollBar bar = _display.getPlotDisplay().getScrollPane().getHorizontalScrollBar();
      
      if (_start)
      {
        AttributeValue av = new AttributeValue("start date", new ShaiCalendar(date));
        
        // Updates the definition before posting events, so handlers of the definition and axis
        // events see the new date.
        definition.updateProperty(av);
        _eventHandler.postEvent(new PlotDefinitionChangedEvent(av, null));
        logic.postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.X, false));
        
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            // Deferred scroll to the left edge, where the new start date lies.
            bar.setValue(0);
          }
        });
      }
      else
      {
        AttributeValue av = new AttributeValue("end date", new ShaiCalendar(date));
        
        definition.updateProperty(av);
        _eventHandler.postEvent(new PlotDefinitionChangedEvent(av, null));
        logic.postEvent(new PlotAxisLogicChangedEvent(PlotConfigEvent.WhichAxis.X, false));

        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            // Deferred scroll to the far right of the scrollable range, where the new end date
            // lies.
            bar.setValue(bar.getMaximum() - bar.getVisibleAmount() - 2);
          }
        });
      }
    }
  }
}
