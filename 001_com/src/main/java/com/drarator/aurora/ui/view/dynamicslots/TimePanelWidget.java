/*
 * Edits the time of day (hour, minute, second) of a ShaiCalendar, with "+∞" and "-∞" check boxes
 * that stand for the global end-of-time and start-of-time values. The year, month and day are
 * never edited here; getDate copies them from the last value passed to setDate and applies the
 * three field values to that day. setDate and the item listener share the listener's _changing
 * flag so that check-box events raised by code are ignored. The focus listener checks the result
 * when focus leaves the widget and either shows an error dialog or calls tryValueChanged.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TimePanelWidget extends EditorWidget {
	private static final long serialVersionUID = 1L;
	/**
	 * Static and shared by every instance, so the bounds are read from the data model only when
	 * the first widget is built.
	 */
	private static boolean _initializedYears = false;
	private static ShaiCalendar MAX_YEAR;
	private static ShaiCalendar MIN_YEAR;
	protected FocusGrabbingNumberField _hourField;
	protected FocusGrabbingNumberField _minuteField;
	protected FocusGrabbingNumberField _secondField;
	protected MyFocusListener _myFocusListener;
	protected FocusGrabbingCheckBox _plusInfinity;
	protected FocusGrabbingCheckBox _minusInfinity;
	protected MyItemListener _myItemListener;
	/**
	 * Only the year, month and day of this value are used when getDate builds the result.
	 */
	protected ShaiCalendar _currentDate;
	/**
	 * The value before the last setDate. Leaving an infinity box restores it.
	 */
	protected ShaiCalendar _oldValue;
	/**
	 * The component that most recently gained focus or called grabFocus. focusLost ignores focus
	 * loss from any other component.
	 */
	protected JComponent _grabbingFocus = null;

	public TimePanelWidget() {
		if (!_initializedYears) {
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			// Dates whose year, month and day equal these bounds are shown as minus or plus
			// infinity.
			MIN_YEAR = (ShaiCalendar)dataModel
					.getGlobalValue("start_of_time");
			MAX_YEAR = (ShaiCalendar) dataModel
					.getGlobalValue("end_of_time");
			_initializedYears = true;
		}
		// The listeners must exist before createTimePanel runs, because that method registers them
		// on the fields and boxes.
		_myFocusListener = new MyFocusListener();
		_myItemListener = new MyItemListener();
		add(createTimePanel());
	}

	/**
	 * Initialize the hour, minute and second fields and the infinity check boxes.
	 */
	protected JPanel createTimePanel() {
		JPanel mainPanel = new JPanel();
		BorderLayout borderLayout = new BorderLayout();
		mainPanel.setLayout(borderLayout);
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(3);
		JPanel panel = new JPanel(flowLayout);

		// Hour field.
		_hourField = new FocusGrabbingNumberField(2, true, true);
		// Hours are limited to 0..23.
		_hourField.setConstraint(true, new Double(0), new Double(23));
		_hourField.setEditable(true);
		_hourField.setBackground(Color.white);
		_hourField.addFocusListener(_myFocusListener);
		panel.add(_hourField);

		// Minute field.
		_minuteField = new FocusGrabbingNumberField(2, true, true);
		_minuteField.setConstraint(true, new Double(0), new Double(60));
		_minuteField.setEditable(true);
		_minuteField.setBackground(Color.white);
		_minuteField.addFocusListener(_myFocusListener);
		panel.add(_minuteField);

		//Second field.
		_secondField = new FocusGrabbingNumberField(2, true, true);
		_secondField.setConstraint(true, new Double(0), new Double(60));
		_secondField.setEditable(true);
		_secondField.setBackground(Color.white);
		_secondField.addFocusListener(_myFocusListener);
		panel.add(_secondField);

		mainPanel.add(panel, BorderLayout.CENTER);

		JPanel infinityPanel = new JPanel(new GridLayout(2, 1));
		// The infinity symbol comes from the default locale's DecimalFormatSymbols.
		DecimalFormatSymbols infinityStrings = new DecimalFormatSymbols();
		infinityPanel.setBorder(GuiUtil.createBorder());
		_plusInfinity = new FocusGrabbingCheckBox("+"
				+ infinityStrings.getInfinity());
		_plusInfinity.addItemListener(_myItemListener);
		infinityPanel.add(_plusInfinity);
		_minusInfinity = new FocusGrabbingCheckBox("-"
				+ infinityStrings.getInfinity());
		_minusInfinity.addItemListener(_myItemListener);
		infinityPanel.add(_minusInfinity);
		mainPanel.add(infinityPanel, BorderLayout.EAST);

		return mainPanel;
	}

	/**
	 * Set the value of the widget.
	 */
	@Override
	public void setValue(Object o) {
		setDate((ShaiCalendar) o);
	}

	/**
	 * Get the value of the widget.
	 */
	@Override
	public Object getValue() throws Exception {
		try {
			return getDate();
		} catch (Exception e) {
			// Any failure from getDate reaches the caller as this one message.
			throw new Exception("Date poorly formatted");
		}
	}

	/**
	 * Get the value component.
	 */
	@Override
	public JComponent getEditor() {
		return this;
	}

	/**
	 * Set the current date.
	 * 
	 * @param date
	 *            the date to be set.
	 */
	public void setDate(ShaiCalendar date) {
		// The current value is saved before it is replaced, so a later infinity toggle can restore
		// it.
		_oldValue = _currentDate;
		_currentDate = date;

		// If there was no old value we are probably adding a new
		// Element so the old value should equal the current value.
		if (_oldValue == null) {
			_oldValue = _currentDate;
		}

		// Calling setSelected below raises item events. This flag makes MyItemListener skip them,
		// so the listener does not treat them as user clicks.
		_myItemListener._changing = true;

		if (date == null) {
			_plusInfinity.setSelected(false);
			_minusInfinity.setSelected(false);
			_hourField.setText("");
			_minuteField.setText("");
			_secondField.setText("");
		} else if ((date.get(Calendar.YEAR) == MIN_YEAR.get(Calendar.YEAR))
				&& (date.get(Calendar.MONTH) == MIN_YEAR.get(Calendar.MONTH))
				&& (date.get(Calendar.DAY_OF_MONTH) == MIN_YEAR.get(Calendar.DAY_OF_MONTH))) {
			// Only the year, month and day are compared, so any time on the start-of-time day
			// shows as minus infinity.
			_minusInfinity.setSelected(true);
			_plusInfinity.setSelected(false);
			// Disables the time fields, clears them and greys them out while infinity is shown.
			setDateState(false);
		} else if ((date.get(Calendar.YEAR) == MAX_YEAR.get(Calendar.YEAR))
				&& (date.get(Calendar.MONTH) == MAX_YEAR.get(Calendar.MONTH))
				&& (date.get(Calendar.DAY_OF_MONTH) == MAX_YEAR.get(Calendar.DAY_OF_MONTH))) {
			_plusInfinity.setSelected(true);
			_minusInfinity.setSelected(false);
			setDateState(false);
		} else {
			_plusInfinity.setSelected(false);
			_minusInfinity.setSelected(false);
			// For example, 9:05:07 is shown as "09", "05", "07", because the padding in
			// FocusGrabbingNumberField.setText adds the leading zero.
			_hourField.setText(Integer.valueOf(getHour(date)).toString());
			_minuteField.setText(Integer.valueOf(getMinute(date)).toString());
			_secondField.setText(Integer.valueOf(getSecond(date)).toString());
		}

		_myItemListener._changing = false;
	}

	protected int getHour(ShaiCalendar date) {
		return date.get(Calendar.HOUR_OF_DAY);
	}

	protected int getMinute(ShaiCalendar date) {
		return date.get(Calendar.MINUTE);
	}

	protected int getSecond(ShaiCalendar date) {
		return date.get(Calendar.SECOND);
	}
	
	/**
	 * Get the data associated with this widget.
	 * 
	 * @return the ShaiCalendar associated with this widget.
	 */
	public ShaiCalendar getDate() {
		if (_minusInfinity.isSelected()) {
			// Returns the shared static bound itself, not a copy.
			return MIN_YEAR;
		} else if (_plusInfinity.isSelected()) {
			return MAX_YEAR;
		} else {
			// With no current date there is no day to put the time on, so empty stays empty.
			if (_currentDate == null) {
				return null;
			}

			Number hourNumber = _hourField.getNumber();
			Number minuteNumber = _minuteField.getNumber();
			Number secondNumber = _secondField.getNumber();
			
			// null is returned only when all three fields are empty. If only some are empty, those
			// count as zero. For example, hour "14" with the other fields blank gives 14:00:00 on
			// _currentDate's day.
			if (hourNumber == null && minuteNumber==null && secondNumber==null) {
				return null;
			}
						
			return new ShaiCalendar(_currentDate.get(Calendar.YEAR),
					_currentDate.get(Calendar.MONTH), _currentDate
							.get(Calendar.DAY_OF_MONTH),
					hourNumber != null ? hourNumber.intValue() : 0, 
					minuteNumber!=null ? minuteNumber.intValue() : 0, 
							secondNumber!=null?secondNumber.intValue():0);
		}
	}

	/**
	 * Set the constraint on the date widget.
	 */
	@Override
	public void setConstraint(String constraint) {
		// A null constraint leaves both infinity boxes enabled.
		if (constraint == null) {
			return;
		}
		// A box stays enabled only if its sign appears in the constraint. For example, "+"
		// disables the minus box only.
		if (constraint.indexOf('+') < 0) {
			_plusInfinity.setEnabled(false);
		}
		if (constraint.indexOf('-') < 0) {
			_minusInfinity.setEnabled(false);
		}
		// Lays the component out again after the enabled states change.
		invalidate();
		validate();
	}

	/**
	 * The fields are cleared whether they are being enabled or disabled.
	 */
	protected void setDateState(boolean dateEnabled) {
		_hourField.setEnabled(dateEnabled);
		_hourField.setText("");
		_hourField.setBackground(dateEnabled ? Color.white : Color.lightGray);
		_minuteField.setEnabled(dateEnabled);
		_minuteField.setText("");
		_minuteField.setBackground(dateEnabled ? Color.white : Color.lightGray);
		_secondField.setEnabled(dateEnabled);
		_secondField.setText("");
		_secondField.setBackground(dateEnabled ? Color.white : Color.lightGray);
	}

	private class MyFocusListener implements FocusListener {
		/**
		 * Set while the error dialog is open, so that the focus changes caused by the dialog and
		 * by requestFocus do not trigger validation again.
		 */
		boolean _problem = false;

		public MyFocusListener() {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Temporary focus loss, such as switching windows, is not validated.
			if (e.isTemporary() || _problem) {
				return;
			}

			// Only the component that last took focus can trigger validation. Moving between the
			// widget's own fields still validates, each time a field loses permanent focus.
			if ((_grabbingFocus != null) && (_grabbingFocus != e.getComponent())) {
				return;
			}

			_grabbingFocus = null;

			ShaiCalendar date = getDate();
			if (date != null) {
				int year = date.get(Calendar.YEAR);
				// The year comes from _currentDate or from a bound, and it must lie between the
				// start-of-time and end-of-time years, inclusive.
				if ((year > MAX_YEAR.get(Calendar.YEAR))
						|| (year < MIN_YEAR.get(Calendar.YEAR))) {
					_problem = true;
					JOptionPane pane = new JOptionPane(
							"Please enter a valid date", JOptionPane.ERROR_MESSAGE);
					JDialog dialog = pane.createDialog(_plusInfinity,
							"Invalid Date");
					dialog.setVisible(true);
					// Focus goes back to the hour field so the user can correct the value.
					_hourField.requestFocus();
					_problem = false;
					return;
				} else {
					tryValueChanged();
				}
			} else {
				tryValueChanged();
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			// The cast is valid because this listener is only added to the three number fields.
			_grabbingFocus = (JComponent) e.getComponent();
		}
	}

	@Override
	public void setEditable(boolean editable) {
		_secondField.setEditable(editable);
		_minuteField.setEditable(editable);
		_hourField.setEditable(editable);
	}

	private class MyItemListener implements ItemListener {
		/**
		 * Shared with setDate. It is true whenever a change is made by code and not by the user.
		 */
		public boolean _changing = false;

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Skip this code if the change was through programming.
			if (_changing) {
				return;
			}

			_changing = true;

			boolean isSelected = (e.getStateChange() == ItemEvent.SELECTED);

			// The opposite infinity box, which is cleared when this one is selected.
			JCheckBox unselect = (e.getItemSelectable() == _plusInfinity) ? _minusInfinity
					: _plusInfinity;

			// Selecting a box disables and clears the time fields. Deselecting it enables them
			// again.
			setDateState(!isSelected);

			if (isSelected) {
				unselect.setSelected(false);
			} else {
				// Coming back from infinity: restore the previous value if it
				// was not an infinity value itself.
				if (_oldValue != null) {
					// A previous value on either bound's year is not restored, so the fields stay
					// empty.
					int oldYear = _oldValue.get(Calendar.YEAR);
					if ((oldYear != MAX_YEAR.get(Calendar.YEAR))
							&& (oldYear != MIN_YEAR.get(Calendar.YEAR))) {
						setDate(_oldValue);
					}
				}
			}

			// Notifies the listener with the new value: a bound, a rebuilt date, or null.
			if (_valueListener != null) {
				_valueListener.valueChanged(getDate());
			}

			_changing = false;
		}
	}

	protected class FocusGrabbingNumberField extends NumberField {
		private static final long serialVersionUID = 1L;

		protected FocusGrabbingNumberField(int columns, boolean columnLimit,
				boolean integersOnly) {
			super(columns, columnLimit, integersOnly);
		}

		@Override
		public void grabFocus() {
			// Records this component before focus moves, so focusLost from the component that had
			// focus is ignored.
			_grabbingFocus = this;
			super.grabFocus();
		}

		@Override
		public void setText(String text) {
			// Left-pads non-empty text with zeros up to the column count. With 2 columns, "5": at
			// i=1 nothing is added, at i=2 the length 1 is less than 2, giving "05". Empty text is
			// left unchanged.
			int columns = this.getColumns();
			for(int i=1; i<=columns; i++) {
				if (text.length()>0 && text.length()<i) {
					text = "0"+text;
				}
			}
			
			super.setText(text);
		}
		
	}

	protected class FocusGrabbingCheckBox extends JCheckBox {
		private static final long serialVersionUID = 1L;

		protected FocusGrabbingCheckBox(String label) {
			super(label);
		}

		@Override
		public void grabFocus() {
			_grabbingFocus = this;
			super.grabFocus();
		}
	}
	
	/**
	 * Should the editor actually be shown in gui
	 */
	@Override
	public boolean shouldShow() {
		return true;
	}

	/**
	 * What component to focus on first.
	 */
	@Override
	public JComponent getFirstComponentToFocus() {
		// Focus starts on the hour field, which the focus listener also returns to after an
		// invalid date.
		return _hourField;
	}
}
