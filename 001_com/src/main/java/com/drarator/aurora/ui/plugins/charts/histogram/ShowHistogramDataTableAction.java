package com.drarator.aurora.ui.plugins.charts.histogram;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.DatePickerBuilder;
import com.drarator.aurora.util.DateRange;
import com.drarator.aurora.util.Dates;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;
import net.sourceforge.jdatepicker.JDatePicker;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

/**
 * Action which shows a dialog box containing the data from a histogram.
 * Before showing the data it gets the desired date limits from the user.
 */
public class ShowHistogramDataTableAction extends AbstractAction 
{   
   //*****
   //* Private instance fields
   //*****
   
   /** Data for the histogram */
   private HistogramChartData _chartData;
   
   /** Panel for getting date limits */
   private JPanel _dateLimitsInputPanel;
   
   /** Widget for getting the start date of the data table */
   private JDatePicker _startDateWidget;
   
   /** Widget for getting the end date of the data table */
   private JDatePicker _endDateWidget;
   
   /** UI used to display the table */
   private HistogramDataTableUI _dataTableUI;
   
   /** The first date to display in the data table */
   private Date _startLimit;
   
   /** The last date to display in the data table */
   private Date _endLimit;
   
   //*****
   //* Constants
   //*****
   
   /** Needed for serialization */
   private static final long serialVersionUID = 1L;
   
   /** What this action does */
   private static final String DESCRIPTION = "Show Data Table";
   
   //*****
   //* Constructors
   //*****
   
   /**
    * Construct a new action.
    * @param chartData    Data for the histogram
    */
   public ShowHistogramDataTableAction(SchedulingGuiDataModel dataModel,
         HistogramChartData chartData)
   {
      // The menu text ends in an ellipsis because choosing it opens a further dialog for date
      // limits before the table appears.
      super("Show Data Table...");
      _chartData = chartData;
      
      // Each picker pushes its selection straight into the matching limit field, so the limits
      // already hold the user's choice when OK is pressed; a cleared picker sets the limit to
      // null.
      _startDateWidget = new DatePickerBuilder().setDateConsumer(this::setStartLimit).build();
      _endDateWidget = new DatePickerBuilder().setDateConsumer(this::setEndLimit).build();
      
      // Two columns with right-aligned labels, wrapping after each label and picker pair.
      _dateLimitsInputPanel = new JPanel(new MigLayout("wrap 2", "[right][]"));
      _dateLimitsInputPanel.add(new JLabel("Start:"));
      _dateLimitsInputPanel.add((Component)_startDateWidget);
      _dateLimitsInputPanel.add(new JLabel("End:"));
      _dateLimitsInputPanel.add((Component)_endDateWidget);
      
      // The table UI is built once and reused every time the action runs.
      _dataTableUI = new HistogramDataTableUI(dataModel);
   }
   
   //*****
   //* Overridden methods from superclass Action
   //*****

   /**
    * Perform the desired action.
    * @param evt    Describes the event that invoked this method
    */
   @Override
   public void actionPerformed(ActionEvent evt)
   {
      // The event source must be a Component, because it is cast here to find the owning window.
      Window parent = GuiUtil.getParentWindow((Component)evt.getSource());
      
      String title = "Enter Date Limits";
      
      int option = JOptionPane.showConfirmDialog(parent, _dateLimitsInputPanel,
            title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      
      // Cancel or closing the prompt shows nothing; the limits chosen in the pickers are kept
      // either way.
      if(option == JOptionPane.OK_OPTION)
      {
         showDataTable(parent);
      }
   }
   
   /**
    * Sets both pickers to the week containing the date, or clears both when the date is null,
    * which means no limit at either end.
    */
   public void primeDate(Date date)
   {
      if (date != null) {
         // Make the initial range Sunday-Saturday containing the given date
         _startLimit = ShaiCalendar.roundToSunday(new ShaiCalendar(date)).getTime();
         final Calendar cal = Calendar.getInstance();
         cal.setTime(_startLimit);
         // Six days after the Sunday is the Saturday, so the end limit is inclusive.
         cal.add(Calendar.DAY_OF_MONTH, 6);
         _endLimit = cal.getTime();
      } else {
         _endLimit = null;
         _startLimit = null;
      }
      ((UtilDateModel)_startDateWidget.getModel()).setValue(_startLimit);
      ((UtilDateModel)_endDateWidget.getModel()).setValue(_endLimit);
   }
   
   private void setStartLimit(ShaiCalendar newStart) {
      _startLimit = (newStart != null) ? newStart.getTime() : null;
   }
   
   private void setEndLimit(ShaiCalendar newEnd) {
      _endLimit = (newEnd != null) ? newEnd.getTime() : null;
   }
   
   //*****
   //* Private methods
   //*****
   
   /**
    * Show the data table.
    * @param parent    The window containing this menu
    */
   private void showDataTable(Window parent)
   {
      //* Create the panel containing the data table */
      String title = new StringBuilder("Show Data Table: ")
         .append(getDateRangeDescription())
         .toString();
      
      // The range is built with the exclusive end from getRealEndLimit, while the title shows the
      // inclusive end.
      DateRange dateRange = Dates.range(_startLimit, getRealEndLimit());
      
      JPanel dataTablePanel =
         _dataTableUI.getPanel(_chartData.getActivityInfoList(), dateRange);
      
      /** Button for closing the dialog box */
      JButton closeButton = new JButton(new CloseDialogAction());
      
      /** The panel that will be shown in the dialog box */
      JPanel panel = new JPanel(new MigLayout("wrap 1"));
      // The table takes all spare space and the close button stays centred beneath it.
      panel.add(dataTablePanel, "push, grow");
      panel.add(closeButton, "center");
      
      //* Create and show the dialog box */
      JDialog dialog = new JDialog(parent, title,
            Dialog.ModalityType.APPLICATION_MODAL);
      // Packing happens after the content is added so the dialog is sized to fit it, and
      // positioning happens after packing so it is centred using its final size.
      dialog.getContentPane().add(panel);
      dialog.pack();
      dialog.setLocationRelativeTo(parent);
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // The dialog is application modal, so this call blocks until it is closed.
      dialog.setVisible(true);
   }
   
   /**
    * Turns the inclusive end date into an exclusive bound one day later; for example, an end of
    * Saturday becomes the following Sunday. Null stays null, which means no upper limit.
    */
   private Date getRealEndLimit() {
      if (_endLimit == null) {
         return null;
      }
      final Calendar cal = Calendar.getInstance();
      cal.setTime(_endLimit);
      cal.add(Calendar.DAY_OF_MONTH, 1);
      return cal.getTime();
   }
   
   /**
    * A null limit means that side is open, so the text names only the limits that are present.
    */
   private String getDateRangeDescription() {
      if (_startLimit == null && _endLimit == null) {
         return "All Dates";
      } else if (_startLimit == null) {
         return new StringBuilder("Before ")
            .append(dateToString(_endLimit))
            .toString();
      } else if (_endLimit == null) {
         return new StringBuilder("After ")
            .append(dateToString(_startLimit))
            .toString();
      }
      return String.format("%s - %s", dateToString(_startLimit),
            dateToString(_endLimit));
   }
   
   private String dateToString(Date date) {
      return new ShaiCalendar(date).standardFormatNoTime();
   }
   
   //*****
   //* Private inner classes
   //*****
   
   /**
    * Action which closes the data table dialog box.
    */
   @SuppressWarnings("unused")
   private class CloseDialogAction extends AbstractAction
   {
      //*****
      //* Private constants
      //*****
      
      /** Needed for serialization */
      private static final long serialVersionUID = 1L;
      
      //*****
      //* Constructors
      //*****
      
      /**
       * Construct a new CloseDialogAction.
       */
      private CloseDialogAction()
      {
         super("Close");
      }
      
      //*****
      //* Overriden methods from superclass Action
      //*****

      /**
       * Perform the desired action.
       * @param evt    Describes the event that invoked this method
       */
      @SuppressWarnings("synthetic-access")
      @Override
      public void actionPerformed(ActionEvent evt)
      {
         // Disposes the dialog that holds the Close button.
         GuiUtil.getParentWindow((Component)evt.getSource()).dispose();
      }
   }
}
