/*
 * Edits a time of day held as a Double of fractional hours, split into zero-padded hour, minute
 * and optional seconds fields, so 13.75 shows as 13:45. setTime breaks the value into fields, and
 * getTime rebuilds it. A change is reported through tryValueChanged when a field loses focus for
 * good, and _grabbingFocus decides whether a focus loss counts. _grabbingFocus is updated by focus
 * gains and by grabFocus calls on the field and check-box subclasses. An item listener for the two
 * infinity check boxes clears and disables the fields while one is ticked and restores the
 * previous time when it is unticked.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.helpers.NumberField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimpleTimeWidget extends EditorWidget
{
    private static final long serialVersionUID = 1L;

    protected class FocusGrabbingCheckBox extends JCheckBox {

        private static final long serialVersionUID = 1L;

        protected FocusGrabbingCheckBox(String label) {
            super(label);
        }

        /**
         * Records this box as the focus target before asking for focus, so the loss suffered by
         * the component it takes focus from is not treated as a finished edit.
         */
        @Override public void grabFocus() {
            _grabbingFocus = this;
            super.grabFocus();
        }
    }

    protected class FocusGrabbingNumberField extends NumberField {
        private static final long serialVersionUID = 1L;

        protected FocusGrabbingNumberField(int columns, boolean columnLimit, boolean integersOnly) {
            super(columns,columnLimit,integersOnly);
        }

        @Override
        public void grabFocus() {
            // As with the check box, marks this field as the intended focus owner first.
            _grabbingFocus = this;
            super.grabFocus();
        }

        @Override
        public void setText(String text) {
            // Pads the text with leading zeros up to the column count: with 2 columns "5" becomes
            // "05" and "" becomes "00", so a cleared field still shows zeros.
            int columns = getColumns();
            for (int i = 1 ; i <= columns ; i++) {
                if (text.length() < i)
                    text = "0" + text;
            }

            super.setText(text);
        }
    }

    private class MyFocusListener implements FocusListener {

        boolean _problem = false;

        @Override
        public void focusLost(FocusEvent e) {
            // Temporary losses, such as when the window loses activation, and losses while
            // _problem is set report nothing.
            if (e.isTemporary() || _problem)
                return;

            // If grabFocus sent focus to another component, the field losing it is not the
            // recorded grabber and the loss is skipped; calling _minuteField.grabFocus() while
            // typing in the hour field records the minute field first, so the hour field's loss
            // returns here.
            if (_grabbingFocus != null && _grabbingFocus != e.getComponent())
                return;

            _grabbingFocus = null;

            tryValueChanged();
        }

        @Override
        public void focusGained(FocusEvent e) {
            // Remembers the focused field so that its own later loss, as from a user tab, passes
            // the check above.
            _grabbingFocus = (JComponent) e.getComponent();
        }
    }

    private class MyItemListener implements ItemListener {

        public boolean _changing = false;

        @Override
        public void itemStateChanged(ItemEvent e) {

            // Guards against re-entry, because unticking the other box below fires this listener
            // again and setTime raises the flag while rewriting the fields.
            if (_changing)
                return;

            _changing = true;

            boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
            JComponent other = (e.getItemSelectable() == _plusInfinity)? _minusInfinity
                    : _plusInfinity;

            // A ticked box disables and clears the fields; an unticked one enables them and, when
            // a previous value exists, refills them from _oldValue.
            setDateState(!isSelected);

            if (isSelected) {
                ((JCheckBox) other).setSelected(false);
            } else if (_oldValue != null) {
                setTime(_oldValue);
            }
            // The listener is told directly with the time read back from the fields, rather than
            // through tryValueChanged.
            if (_valueListener != null)
                _valueListener.valueChanged(getTime());

            _changing = false;
        }
    }
    protected FocusGrabbingNumberField _hourField;
    protected FocusGrabbingNumberField _minuteField;

    protected FocusGrabbingNumberField _secondField;
    protected MyFocusListener _myFocusListener;
    protected FocusGrabbingCheckBox _plusInfinity;

    protected FocusGrabbingCheckBox _minusInfinity;
    protected MyItemListener _myItemListener;
    protected Double _currentDate;


    protected Double _oldValue;
    protected JComponent _grabbingFocus = null;

    /**
     * Read by createTimePanel during construction; while false, the seconds field is built and
     * filled but is neither added to the panel nor listened to.
     */
    protected boolean _showSeconds = false;


    public SimpleTimeWidget() {
        _myFocusListener = new MyFocusListener();
        _myItemListener = new MyItemListener();
        add(createTimePanel());
    }

    protected JPanel createTimePanel() {
        JPanel mainPanel = new JPanel();
        BorderLayout borderLayout = new BorderLayout();
        mainPanel.setLayout(borderLayout);

        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(3);
        JPanel panel = new JPanel(flowLayout);

        _hourField = new FocusGrabbingNumberField(2,true,true);
        _hourField.setConstraint(true, new Double(0.0), new Double(23.0));
        _hourField.setEditable(true);
        _hourField.setBackground(Color.white);
        _hourField.addFocusListener(_myFocusListener);
        panel.add(_hourField);
        panel.add(new JLabel(":"));

        _minuteField = new FocusGrabbingNumberField(2,true,true);
        _minuteField.setConstraint(true, new Double(0.0), new Double(60.0));
        _minuteField.setEditable(true);
        _minuteField.setBackground(Color.white);
        _minuteField.addFocusListener(_myFocusListener);
        panel.add(_minuteField);

        _secondField = new FocusGrabbingNumberField(2,true,true);
        _secondField.setConstraint(true, new Double(0.0), new Double(60.0));
        _secondField.setEditable(true);
        _secondField.setBackground(Color.white);
        if (_showSeconds) {
            _secondField.addFocusListener(_myFocusListener);
            panel.add(new JLabel(":"));
            panel.add(_secondField);
        }

        mainPanel.add(panel,BorderLayout.CENTER);

        return mainPanel;
    }


    @Override
    public void setValue(Object o) {
        // Expects a Double of fractional hours or null, and any other type fails the cast.
        setTime((Double)o);
    }


    @Override
    public Object getValue() throws Exception {
        try {
            Double date = getTime();
            return date;
        } catch (Exception e) {
            // Any failure while reading the fields is reported with this single message, and the
            // cause is dropped.
            throw new Exception("Date poorly formatted");
        }
    }

    @Override
    public JComponent getEditor() {
        return this;
    }

    public void setTime(Double date) {

        // Keeps the previous value for the infinity listener to restore; on the first call, or
        // after a null, the previous value becomes the new one.
        _oldValue = _currentDate;
        _currentDate = date;
        if (_oldValue == null)
            _oldValue = _currentDate;

        // The flag stops the infinity listener from reacting while the fields are rewritten.
        _myItemListener._changing = true;
        if (date == null)
        {
            // Because the fields pad their text, a null time shows as 00:00.
            _hourField.setText("");
            _minuteField.setText("");
            _secondField.setText("");
        }
        else
        {
            _hourField.setText(Integer.valueOf(getHour(date)).toString());
            _minuteField.setText(Integer.valueOf(getMinutes(date)).toString());
            // getSeconds returns 0 here, so the seconds field always shows 00.
            _secondField.setText(Integer.valueOf(getSeconds(date)).toString());
        }
        _myItemListener._changing = false;
    }

    protected int getHour(Double time) {
        // Truncates toward zero, so 13.75 gives 13.
        return (int) (time.doubleValue());
    }

    /**
     * The fractional hours rounded to whole seconds, then cut to whole minutes: 13.75 gives 45
     * minutes, and 13:59:45 gives 59. Capped at 59, so a time within half a second of the next
     * hour (13.99999) gives 59, not 60.
     */
    protected int getMinutes(Double time) {
        double minutes = time - getHour(time);
        return Math.min(59, (int) Math.round(minutes * 3600) / 60);
    }

    protected int getSeconds(Double time) {
        return 0;
    }

    public Double getTime() {
        Number hourNumber = _hourField.getNumber();
        Number minuteNumber = _minuteField.getNumber();
        Number secondNumber = _secondField.getNumber();

        // A field whose getNumber gives null counts as 0.
        int hour = (hourNumber == null)? 0 : hourNumber.intValue();
        int minute = (minuteNumber == null)? 0 : minuteNumber.intValue();
        int second = (secondNumber == null)? 0 : secondNumber.intValue();

        return getTime(hour, minute, second);
    }

    protected Double getTime(int hour, int minute, int second) {
        // Rebuilds fractional hours, so 13, 45, 0 gives 13 + 0.75 + 0 = 13.75, reversing getHour
        // and getMinutes for whole minutes.
        double time = hour;
        time += minute / 60.0;
        time += second / 3600.0;
        return time;
    }


    /**
     * Constraint strings are ignored by this widget.
     */
    @Override
    public void setConstraint(String constraint) {}


    protected void setDateState(boolean dateEnabled) {

        _hourField.setEnabled(dateEnabled);
        // Clearing goes through the padding setText, so disabled fields read 00.
        _hourField.setText("");
        _hourField.setBackground((dateEnabled) ? Color.white : Color.lightGray);

        _minuteField.setEnabled(dateEnabled);
        _minuteField.setText("");
        _minuteField.setBackground((dateEnabled) ? Color.white : Color.lightGray);

        _secondField.setEnabled(dateEnabled);
        _secondField.setText("");
        _secondField.setBackground((dateEnabled) ? Color.white : Color.lightGray);
    }


    @Override
    public void setEditable(boolean editable) {

        // Only editability changes here; setDateState is what enables, disables and greys the
        // fields.
        _secondField.setEditable(editable);
        _minuteField.setEditable(editable);
        _hourField.setEditable(editable);
    }


    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _hourField;
    }
}
