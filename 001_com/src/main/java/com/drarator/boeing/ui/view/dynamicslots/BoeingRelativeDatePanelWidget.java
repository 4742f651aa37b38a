/*
 * Provides a Swing panel for entering a relative duration as days, with optional hours and
 * minutes, and converts it to and from a total number of seconds. The constructors decide which
 * fields appear and whether days may be fractional, and initInputPanel lays the fields out.
 * setValue splits a seconds count into the fields, and getValue adds the fields back into seconds.
 * Focus loss and Enter in the day field both lead to tryValueChanged. The inherited calendar
 * handling is neutralised: validateDate accepts any date, and setConstraint and setValue clear
 * _shiftDetCalendar.
 */
package com.drarator.boeing.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.DatePanelWidget;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoeingRelativeDatePanelWidget extends BoeingDatePanelWidget {
    private static final Logger LOGGER = LoggerFactory.getLogger(BoeingRelativeDatePanelWidget.class);
    private static final long serialVersionUID = -3850212059359930525L;

    /**
     * Shows the hour field and the "DD" label on the day field; the minute field can only appear
     * when this is true.
     */
    private boolean _includeHh = true;
    private boolean _includeMm = true;
    /**
     * When true, setValue puts the whole duration into the day field as a possibly fractional
     * number of days instead of splitting it.
     */
    private boolean _decimalDays = false;

    public BoeingRelativeDatePanelWidget() {
        super(false);
    }

    /**
     * Lets the day field accept non-integer input, but _decimalDays stays false, so setValue still
     * splits values into whole days, hours and minutes.
     */
    public BoeingRelativeDatePanelWidget(boolean includeHh, boolean includeMm) {
        super(false);
        _includeHh = includeHh;
        _includeMm = includeMm;
        ((DatePanelWidget.FocusGrabbingNumberField) _dayField).setIntegersOnly(false);
    }

    /**
     * Hours and minutes keep their default of true here, so both fields are still shown next to
     * the decimal day field.
     */
    public BoeingRelativeDatePanelWidget(boolean decimalDays) {
        super(false);
        _decimalDays = decimalDays;
        if(_decimalDays)
            ((DatePanelWidget.FocusGrabbingNumberField) _dayField).setIntegersOnly(false);
    }

    @Override
    protected JPanel initInputPanel() {
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(4);
        JPanel panel = new JPanel(flowLayout);
        JTextField dayWidget = initDayWidget();
        // The day field gets the "DD" label only when an hour field follows it.
        JPanel dayPanel = constructLabelledPanel(dayWidget, (_includeHh ? "DD" : null));
        panel.add(dayPanel);

        // Hour and minute widgets are built in every case; the flags only decide whether they are
        // added to the panel.
        JPanel hourPanel = constructLabelledPanel(initHourWidget(), "HH");
        JPanel minPanel = constructLabelledPanel(initMinuteWidget(), "MM");
        if(_includeHh) {
            // Empty panels act as spacers on either side of the hour/minute group in the
            // FlowLayout.
            panel.add(new JPanel());
            panel.add(hourPanel);
            if(_includeMm) {
                panel.add(minPanel);
            }
            panel.add(new JPanel());
        }
        return panel;
    }

    @Override
    public void setConstraint(String constraint) {
        super.setConstraint(constraint);
        // Drops _shiftDetCalendar after the inherited constraint handling, as setValue also does.
        _shiftDetCalendar = null;
    }

    @Override
    public Object getValue()
            throws Exception {
        // Sums all three fields into seconds. An empty field contributes 0, so all-empty fields
        // return 0, not null. Example: 1.5 days, 2 h, 30 min gives 129600 + 7200 + 1800 = 138600.
        Number day = _dayField.getNumber();
        Number hour = _hourField.getNumber();
        Number minute = _minuteField.getNumber();
        int flowTime = 0;
        if (day != null)
            flowTime += (day.doubleValue() * 24 * 60 * 60);
        if (hour != null)
            flowTime += (hour.intValue() * 60 * 60);
        if (minute != null)
            flowTime += (minute.intValue() * 60);
        return flowTime;
    }

    @Override
    public void setValue(Object o) {
        _shiftDetCalendar = null;
        if(o == null) {
            _dayField.setText("");
            _hourField.setText("");
            _minuteField.setText("");
            return;
        }
        // Only Integer values are accepted; any other type throws ClassCastException.
        Integer flowTimeSeconds = (Integer) o;

        if(_decimalDays) {
            // Example: 129600 s gives 1.5 and is shown as 1.5. 172800 s gives 2.0, which
            // AuroraUtil.equals matches to 2, so it is shown as the integer 2.
            double doubleDays = flowTimeSeconds / (24.0 * 60 * 60);
            int intDays = (int)Math.round(doubleDays);
            if(AuroraUtil.equals(doubleDays, intDays))
                _dayField.setNumber(intDays);
            else
                _dayField.setNumber(doubleDays);
        } else {
            // Integer division splits the seconds. Example: 93784 s gives 1 day, 26 − 24 = 2
            // hours, and 1563 − (1440 + 120) = 3 minutes; the leftover 4 seconds are dropped.
            int days = flowTimeSeconds / (24 * 60 * 60);
            int hours = flowTimeSeconds / (60 * 60);
            hours -= (24 * days);
            int minutes = flowTimeSeconds / 60;
            minutes -= ((24 * 60 * days) + (60 * hours));

            _dayField.setNumber(days);
            setRemainder(hours, minutes, null);
        }
        try {
            // The old value is taken from what the fields now hold, so it matches an unedited
            // getValue. Example: 93784 is recorded as 93780.
            _oldValue = getValue();
        } catch (Exception e) {
            _oldValue = o;
            e.printStackTrace();
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // All three fields share one editable state and background, and they are editable only
        // when both editable and _dateEnabled are true. The null checks allow the call before the
        // fields exist.
        _editable = editable;
        Color background = ((editable && _dateEnabled) ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
        if (_dayField != null) {
            _dayField.setBackground(background);
            _dayField.setEditable((editable && _dateEnabled));
        }
        if (_hourField != null) {
            _hourField.setBackground(background);
            _hourField.setEditable((editable && _dateEnabled));
        }
        if (_minuteField != null) {
            _minuteField.setBackground(background);
            _minuteField.setEditable((editable && _dateEnabled));
        }
    }

    @Override
    public String getDisplayString() {
        try {
            Integer flowTime = (Integer) getValue();
            if (flowTime == null)
                return "";
            int flow = flowTime;
            // Minutes are reduced by the total hours before hours are reduced by days. Example:
            // 93780 s gives 1563 − 1560 = 3 minutes, 26 − 24 = 2 hours, and is shown as "01
            // 02:03".
            int days = flow / (24 * 60 * 60);
            int hours = flow / (60 * 60);
            int minutes = flow / 60;
            minutes -= (60 * hours);
            hours -= (24 * days);
            return String.format("%02d %02d:%02d", days, hours, minutes);
        } catch (Exception e) {
            // Any failure in reading or formatting gives an empty string after logging.
            LOGGER.error("Unexpected exception", e);
            return "";
        }
    }

    @Override
    protected boolean validateDate(ShaiCalendar date) {
        return true;
    }

    @Override
    protected FocusListener createFocusListener() {
        return new RelativeDateFocusListener();
    }

    /**
     * Has to be called explicitly, and only Enter in the day field is wired; the hour and minute
     * fields get no action listener here.
     */
    public void addActionListener() {
        _dayField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_editable) tryValueChanged();
            }
        });
    }

    /**
     * focusGained records the component that took focus. A permanent focus loss from that
     * component, or from any component when none is recorded, clears the record and tries a value
     * change. Temporary losses, such as window deactivation, are ignored.
     */
    private class RelativeDateFocusListener implements FocusListener {
        public void focusLost(FocusEvent e) {
            if (!_editable) return;
            if (e.isTemporary()) return;
            if (_grabbingFocus == null || _grabbingFocus == e.getComponent()) {
                _grabbingFocus = null;
                tryValueChanged();
            }
        }

        public void focusGained(FocusEvent e) {
            _grabbingFocus = (JComponent) e.getComponent();
        }
    }
}
