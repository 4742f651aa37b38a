/*
 * Edits a duration as a number in a text field plus an optional "unknown" checkbox, keeping it in
 * base units and showing it multiplied by a conversion factor. Values come in through setValue,
 * which fills the field and checkbox under the _changing guard. They go out through valueChanged
 * or itemStateChanged, which update _newValue and call tryValueChanged. Two negative sentinels
 * stand for the non-numeric states: _nullValue for an empty field and _unknownValue for a checked
 * box. The constructor builds the widgets through overridable create methods, so subclasses can
 * replace the layout.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/***
 * A widget for durations.
 */
public class DurationWidget extends EditorWidget implements ItemListener, ValueChangeListener {

  protected EditorWidget _dayField;

  protected JCheckBox _autoCalc;

  /**
   * True while setValue pushes values into the field and checkbox, so their listeners ignore the
   * events this causes instead of reporting them as edits.
   */
  protected boolean _changing = false;

  /**
   * Null until setEditable is first called; setAutoCalc re-enables the field only when this is
   * true.
   */
  protected Boolean _editable;

  /**
   * Stored value meaning the field is empty; it is negative so it can't clash with a real
   * duration.
   */
  protected int _nullValue = -2;

  /**
   * Stored value meaning the unknown checkbox is checked.
   */
  protected int _unknownValue = -1;

  protected Double _newValue;

  /**
   * Display value is the stored value times this factor, e.g. factor 24 shows a stored 1.5 as 36.
   */
  protected double _convFactor;

  public DurationWidget() { this(4, 1); }

  public DurationWidget(int columns, double convFactor) {
    _convFactor = convFactor;
    // This calls an overridable method from the constructor, so subclass fields are not yet set
    // when it runs.
    initGraphicsDurationWidget(columns);
  }

  protected void initGraphicsDurationWidget(int columns) {
    add(createDurationPanel(columns));
  }

  protected JComponent createDurationPanel(int columns) {
    JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    addAutoCalcMaterials(mainPanel);
    JComponent durWidget = createDurationWidget(columns);
    mainPanel.add(durWidget);
    mainPanel.add(Box.createHorizontalGlue());
    return mainPanel;
  }

  protected void addAutoCalcMaterials(JPanel mainPanel) {
    JComponent calcWidget = createAutoCalcWidget();
    mainPanel.add(calcWidget);
    mainPanel.add(new JPanel()); // spacer
  }

  protected JComponent createAutoCalcWidget() {
    _autoCalc = new JCheckBox(getUnknownDurationText());
    Font defaultFont = _autoCalc.getFont();
    // Makes the checkbox label two points smaller than the default font.
    Font smallerFont = defaultFont.deriveFont((float)(defaultFont.getSize()-2));
    _autoCalc.setFont(smallerFont);
    _autoCalc.setSelected(false);
    _autoCalc.addItemListener(this);
    return _autoCalc;
  }

  protected String getUnknownDurationText() { return "Unknown Duration"; }

  protected JComponent createDurationWidget(int columns) {
    DoubleFieldWidget dayField = new DoubleFieldWidget(columns, false);
    // Constrains the field with getMinimum(), which is 0.0 here.
    dayField.setConstraint(false, getMinimum(), null);
    dayField.setValueChangeListener(this);
    _dayField = dayField;
    return _dayField;
  }

  protected Double getMinimum() { return 0.0; }

  public void valueChanged(Object newValue) {
    if (_changing) return;
    // Converts the typed display value back to base units, e.g. 36 with factor 24 gives 1.5; a
    // cleared field gives the null sentinel.
    _newValue = newValue == null ? new Double(_nullValue) : convertFromDisplayValue((Double)newValue);
    tryValueChanged();
  }

  protected void setNewValue(Double d) { _newValue = d; }

  public void setValue(Object o) {
    _changing = true;
    Double value = (Double)o;
    // Clearing first keeps an old number from surviving when the new value is a sentinel.
    _dayField.setValue(null);
    if (value == null || value.doubleValue() == _nullValue) {
      // null value
      if (_autoCalc != null) {
        setAutoCalcValue(false);
      }
    }
    else if (value.doubleValue() == _unknownValue) {
      // unknown value
      if (_autoCalc != null) {
        setAutoCalcValue(true);
      }
    }
    else {
      // E.g. a stored 1.5 with factor 24 is shown as 36.
      value = convertToDisplayValue(value);
      if (_autoCalc != null) {
        setAutoCalcValue(false);
      }
      _dayField.setValue(value);
    }
    _changing = false;
    try {
      // Recomputes from the widgets so _newValue matches what is shown, and records that as
      // _oldValue.
      _newValue = computeValue();
      _oldValue = getValue();
    }
    catch(Exception e) { e.printStackTrace(); }
  }

  protected double convertToDisplayValue(double inVal) { return inVal * _convFactor; }

  protected double convertFromDisplayValue(double inVal) { return inVal / _convFactor; }

  public Object getValue() { return _newValue; }

  protected Double computeValue() throws Exception {
    // A checked box wins over any number in the field.
    if (_autoCalc != null && _autoCalc.isSelected()) return new Double(_unknownValue);
    Number value = (Number)_dayField.getValue();
    Double doubleVal = null;
    if (value != null) {
      doubleVal = convertFromDisplayValue(value.doubleValue());
    }
    // An empty field becomes the null sentinel, so this returns a value unless it throws.
    if (doubleVal == null) doubleVal = new Double(_nullValue);
    return doubleVal;
  }

  public JComponent getEditor() { return this; }

  public void setConstraint(String constraint) {}

  public void itemStateChanged(ItemEvent e) {
    if (_changing) return;
    // A checkbox toggle by the user updates state first (unknown when checked, the emptied field's
    // sentinel when not), and that state is what is committed.
    setAutoCalc(e.getStateChange() == ItemEvent.SELECTED);
    tryValueChanged();
  }

  protected void setAutoCalcValue(boolean autoCalc) {
    // Called from setValue, where _changing is set, so the checkbox's ItemEvent doesn't re-enter
    // itemStateChanged.
    _autoCalc.setSelected(autoCalc);
    setAutoCalc(autoCalc);
  }

  /**
   * Sets both the field's state and _newValue: checked gives the unknown sentinel with a cleared,
   * locked field; unchecked gives the null sentinel, which callers recompute or overwrite.
   */
  protected void setAutoCalc(boolean autoCalc) {
    if (autoCalc) {
      setNewValue(new Double(_unknownValue));
      _dayField.setEnabled(false);
      _dayField.setEditable(false);
      _dayField.setValue(null);
    }
    else {
      // The field stays disabled until setEditable(true) has been called.
      if (_editable != null && _editable) {
        _dayField.setEnabled(true);
        _dayField.setEditable(true);
        _dayField.setBackground(Color.white);
      }
      setNewValue(new Double(_nullValue));
    }
  }

  public void setEditable(boolean editable) {
    // The first call always proceeds because _editable starts null.
    if (_editable != null && _editable == editable) return;
    _editable = editable;
    if (_autoCalc != null) {
      _autoCalc.setEnabled(editable);
      // setAutoCalc resets _newValue to a sentinel, so the value is saved here and restored
      // through setValue.
      Object value = getValue();
      setAutoCalc(_autoCalc.isSelected());
      setValue(value);
    }
    // Without a checkbox, or when locking, the field's state is set here; otherwise setAutoCalc
    // has already enabled it unless the box is checked.
    if (_autoCalc == null || !editable) {
      _dayField.setEditable(editable);
      _dayField.setEnabled(editable);
    }
  }

  public boolean shouldShow() { return true; }

  public JComponent getFirstComponentToFocus() { return _dayField; }
}
