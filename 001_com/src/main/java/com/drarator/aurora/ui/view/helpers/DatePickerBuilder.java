/*
 * Fluent builder for a JDatePicker that converts between ShaiCalendar and the Date held by a
 * UtilDateModel. build creates the model from the initial date and adds an action listener that
 * passes each new value to the consumer as a ShaiCalendar. It can also hide the picker's "Clear"
 * label by searching the picker's panel.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Component;
import java.awt.Container;
import java.util.Date;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JLabel;

import net.sourceforge.jdatepicker.JDateComponentFactory;
import net.sourceforge.jdatepicker.JDatePanel;
import net.sourceforge.jdatepicker.JDatePicker;
import net.sourceforge.jdatepicker.impl.JDatePickerImpl;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

public class DatePickerBuilder
{
   private Date                   _initialDate;
   private Consumer<ShaiCalendar> _dateConsumer;
   private boolean                _hideClearButton = false;
   
   public DatePickerBuilder setInitialDate(ShaiCalendar initialDate)
   {
      // A null calendar leaves the model without an initial date.
      _initialDate = initialDate != null ? initialDate.getTime() : null;
      return this;
   }

   public DatePickerBuilder setInitialDateSupplier(Supplier<ShaiCalendar> initialDateSupplier)
   {
      // The supplier is called now rather than at build time, so every later build reuses the date
      // it returned.
      return setInitialDate(initialDateSupplier.get());
   }
   
   public DatePickerBuilder setDateConsumer(Consumer<ShaiCalendar> dateConsumer)
   {
      _dateConsumer = dateConsumer;
      return this;
   }
   
   public DatePickerBuilder setHideClearButton(boolean hideClearButton)
   {
      _hideClearButton = hideClearButton;
      return this;
   }
   
   public JDatePicker build()
   {
      UtilDateModel dateModel = new UtilDateModel(_initialDate);
      JDatePicker datePicker = JDateComponentFactory.createJDatePicker(dateModel);
      
      if (_dateConsumer != null)
      {
         datePicker.addActionListener(evt -> 
         {
            Date newDate = dateModel.getValue();
            // An empty model reaches the consumer as null rather than as a calendar.
            ShaiCalendar newCalendar = newDate != null ? new ShaiCalendar(newDate) : null;
            _dateConsumer.accept(newCalendar);
         });
      }
      
      if (_hideClearButton)
      {
         // The cast assumes the factory returned a JDatePickerImpl, whose panel is then searched
         // for the label.
         JDatePanel datePanel = ((JDatePickerImpl) datePicker).getJDateInstantPanel();
         findClearLabel((Container) datePanel).setVisible(false);
      }
      
      return datePicker;
   }
   
   private static JLabel findClearLabel(Container container)
   {
      // Searches depth-first and returns the first JLabel whose text is exactly "Clear", or null
      // when there is none.
      for (Component c : container.getComponents())
      {
         if (c instanceof JLabel && "Clear".equals(((JLabel) c).getText()))
         {
            return (JLabel) c;
         }
         else if (c instanceof Container)
         {
            JLabel label = findClearLabel((Container) c);
            if (label != null)
            {
               return label;
            }
         }
      }
      
      return null;
   }
}
