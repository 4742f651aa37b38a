/*
 * Specializes the temporal plot display for a daily view. It uses a daily configuration view and a
 * vertical time-of-day row header, and it reshapes the menus. The display menu gains a date
 * picker, earlier and later sliders, a slot-size combo and a dialog for the visible time-of-day
 * span. Many inherited plugin menu items are removed by key. The sliders, combo and time-span
 * dialog all act through the plot panel's DailyPlotLogic and its VerticalTimeAxisLogic, so the
 * panel and its y-axis logic must be of those types.
 */
package com.drarator.aurora.ui.plugins.daily.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.daily.config.DailyPlotConfigurationView;
import com.drarator.aurora.ui.plugins.daily.logic.DailyPlotLogic;
import com.drarator.aurora.ui.plugins.daily.logic.VerticalTimeAxisDisplayLogic;
import com.drarator.aurora.ui.plugins.daily.logic.VerticalTimeAxisLogic;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPanel;
import com.drarator.aurora.ui.plugins.plot.config.PlotPluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class DailyPlotDisplay extends TemporalPlotDisplay
{
   public DailyPlotDisplay(SchedulingGuiDataModel dataModel, TemporalPlotPanel panel, PlotEventHandler eventHandler) {
      super(dataModel, panel, eventHandler);
   }
   
   @Override
   protected PlotPluginConfigurationView createConfigurationView(AuroraTab plugin,
      List<PluginConfigurationPanel> configPanels,
      Class<? extends PluginConfigurationPanel> classOfPanelToSelect,
      FiltrationContext filtrationContext)
   {
      // The cast requires the plugin to be a DailyPlotPlugin; any other plugin type throws
      // ClassCastException here.
      return new DailyPlotConfigurationView((DailyPlotPlugin)plugin, configPanels,
         classOfPanelToSelect, filtrationContext);
   }
   
   @Override
   public DailyPlotPanel getPlotPanel() {
      // Narrows the return type by casting, so the panel given to the constructor must be a
      // DailyPlotPanel or every caller of this method fails.
      return (DailyPlotPanel)super.getPlotPanel();
   }
   
   @Override
   protected void initYBorder()
   {
      AxisLogic<?> yAxisLogic = _plotPanel.getLogic().getYAxisLogic();

      // The y-axis logic of a daily plot must be a VerticalTimeAxisLogic; the display logic and
      // the row header are both built on it.
      _yAxisDisplayLogic =
         new VerticalTimeAxisDisplayLogic((VerticalTimeAxisLogic)yAxisLogic);
      
      _fixedYAxisHeader = new VerticalTimeAxisDisplay(this,
         _yAxisDisplayLogic, 100, 15, getEventHandler());
      _fixedYAxisHeader.setFont(new Font("Arial", Font.PLAIN, 10));
      
      // The header goes in the scroll pane's row header, so it scrolls vertically with the plot
      // but stays fixed when the view scrolls horizontally.
      _scrollPane.setRowHeaderView(_fixedYAxisHeader);
      // Simple scroll mode makes the row header repaint all of its contents on each scroll instead
      // of copying pixels.
      _scrollPane.getRowHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
   }
   
   @Override
   protected void initializeDisplayMenu(PluginMenuBuilder builder) {
      super.initializeDisplayMenu(builder);
      
      // The date picker manager is bound to the panel's logic at menu-build time, so it acts on
      // the same DailyPlotLogic as the sliders below.
      builder.add(
         PluginMenuComponent.create("showdatepicker", GuiUtil.CALENDAR_ICON, "Select Date",
            "Select a date to show", new DatePickerManager(getPlotPanel().getLogic())));
      
      builder.add(
         PluginMenuComponent.create("prevslot", GuiUtil.LEFT_ICON_BW, "Move Earlier",
            "Move time window earlier", new WindowSlider(false)));

      builder.add(
         PluginMenuComponent.create("nextslot", GuiUtil.RIGHT_ICON_BW, "Move Later",
            "Move time window later", new WindowSlider(true)));
      
      // The chosen value is passed on as a window duration; picking 14 calls
      // setWindowDuration(14.0). The combo starts at 7, the first option.
      final Integer[] sizeOptions = {7, 14, 21, 28};
      builder.add(
         PluginMenuComponent.createCombo("slotsize", "Set Slot Size",
            "Set how large the view window is", sizeOptions, 7, new ItemListener() {
               @Override
               public void itemStateChanged(ItemEvent e) {
                  final Object selection = e.getItem();
                  DailyPlotLogic temporalLogic = getPlotPanel().getLogic();
                  temporalLogic.setWindowDuration(((Number)selection).doubleValue());
               }
            }));
      
      builder.add(
         PluginMenuComponent.create("updatevisibletimes", PlotGuiUtil.RESET_DATES_ICON,
            "Update Visible Times", "Set the start and end time for the displayed days",
            new DailyVisibleTimeSpanManager()));
   }
   
   @Override
   protected void initializePluginMenu(PluginMenuBuilder menuBuilder) {
      super.initializePluginMenu(menuBuilder);
      // Items are removed by the keys the superclass registered, so super must run first; a key
      // that does not match leaves that item in the menu.
      menuBuilder.remove("resetdates");
      menuBuilder.remove("flowtime");
      menuBuilder.remove("collapsedowntime");
      menuBuilder.remove("zoomfull");
      menuBuilder.remove("zoomorig");
      menuBuilder.remove("precisescale");
      menuBuilder.remove("autolocate");
      menuBuilder.remove("locate");
      menuBuilder.remove("starfish");
      menuBuilder.remove("markup");
      menuBuilder.remove("copymarkup");
   }
   
   /**
    * One class serves both directions: false moves the window earlier and true moves it later.
    */
   protected class WindowSlider implements ActionListener {
      private final boolean _later;
      
      public WindowSlider(boolean later) {
         _later = later;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         DailyPlotLogic temporalLogic = getPlotPanel().getLogic();
         // The current cursor is saved and a wait cursor is shown on the main tabs while the
         // window slides, then the saved cursor is put back.
         final Cursor cursor = GuiFacade.getMainTabs().getCursor();
         GuiFacade.getMainTabs().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         temporalLogic.slideWindow(_later);
         GuiFacade.getMainTabs().setCursor(cursor);
      }
   }
   
   private class DailyVisibleTimeSpanManager implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         AxisLogic<?> yAxisLogic = _plotPanel.getLogic().getYAxisLogic();
         VerticalTimeAxisLogic vtaLogic = (VerticalTimeAxisLogic)yAxisLogic;
         // The span is held in fractional hours, with the start first and the end second.
         Pair<Double, Double> currentTimeSpan = vtaLogic.getDailyVisibleTimeSpan();
         int[] currentStart = getCurrentTime(currentTimeSpan.getFirst());
         // Minutes are zero-padded and hours are not; for example, 8.5 hours is shown as "8:30".
         final String startTimeStr = String.format("%s:%02d", currentStart[0], currentStart[1]);
         JTextField startTimeField = new JTextField(startTimeStr, 5);
         int[] currentEnd = getCurrentTime(currentTimeSpan.getSecond());
         final String endTimeStr = String.format("%s:%02d", currentEnd[0], currentEnd[1]);
         JTextField endTimeField = new JTextField(endTimeStr, 5);
         JPanel panel = new JPanel(new MigLayout("center"));
         panel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
         panel.add(new JLabel("Start"), "cell 0 0");
         panel.add(new JLabel("End"), "cell 2 0");
         panel.add(startTimeField, "cell 0 1");
         panel.add(new JLabel("-"), "cell 1 1");
         panel.add(endTimeField, "cell 2 1");
         Window parent = SwingUtilities.getWindowAncestor((Component)e.getSource());
         int result = JOptionPane.showConfirmDialog(parent, panel, "Set Times",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
         if (result == JOptionPane.OK_OPTION) {
            Double startTime = convertTime(startTimeField);
            // The span changes only if both fields parse; if either is invalid the dialog closes
            // and the old span is kept.
            if (startTime != null) {
               Double endTime = convertTime(endTimeField);
               if (endTime != null) {
                  vtaLogic.setDailyVisibleTimeSpan(startTime.doubleValue(),
                     endTime.doubleValue());
               }
            }
         }
      }
      
      /**
       * Splits fractional hours into whole hours and rounded minutes; for example, 9.25 gives
       * hours 9 and minutes 15.
       */
      private int[] getCurrentTime(double time) {
         int hours = Double.valueOf(Math.floor(time)).intValue();
         int minutes = Long.valueOf(Math.round((time - hours) * 60.0)).intValue();
         return new int[] {hours, minutes};
      }
      
      private Double convertTime(JTextField timeField) {
         // The text must be one or two hour digits and exactly two minute digits. "7:45" gives
         // 7.75 and "24:00" gives 24.0, the end of the day. "7:5", "24:30" and "12:60" give null.
         Pattern pattern = Pattern.compile("(\\d{1,2}):(\\d{2})");
         Matcher matcher = pattern.matcher(timeField.getText());
         if (matcher.matches()) {
            double hours = Integer.valueOf(matcher.group(1));
            double minutes = Integer.valueOf(matcher.group(2));
            if ((hours <= 23 && minutes <= 59) || (hours == 24 && minutes == 0)) {
               return Double.valueOf(hours + (minutes / 60.0));
            }
         }
         return null;
      }
   }
}
