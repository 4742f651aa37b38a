/*
 * Lays out the duration field with a unit label and a converted reading beside it, and places the
 * unknown-duration checkbox beneath when it is permitted. Subclasses supply the unit text, the
 * threshold for showing the reading and the reading's text. Each setValue and tryValueChanged
 * rebuilds the reading through setLabel.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Duration widget which, if entered value is not null does a conversion to hours and minutes, or hours,
 * and shows it beside the widget.
 */
public abstract class DurationWidgetWithConvertedLabel extends DurationWidget {

  protected boolean _permitUnknownDuration = true;

  /**
   * Holds the converted reading; setLabel empties and refills it.
   */
  JPanel _labelPanel;

  public DurationWidgetWithConvertedLabel() {
    this(1, true); // days-to-days conversion factor == 1
  }
  
  public DurationWidgetWithConvertedLabel(double convFactor, boolean permitUnknown) {
	  // The base constructor's build step is a no-op here, so the panel is built below only after
	  // _permitUnknownDuration is set, which createDurationPanel reads.
	  super(6, convFactor);
	  _permitUnknownDuration = permitUnknown;
	  initGraphicsBoeingDurationWidget(6);
  }

  @Override
  protected void initGraphicsDurationWidget(int columns) {}

  protected void initGraphicsBoeingDurationWidget(int columns) {
	  super.initGraphicsDurationWidget(columns);
  }

  @Override
  public void tryValueChanged() {
	  try {
		  // Recomputes _newValue from the widgets before the base handling runs, then refreshes
		  // the reading.
		  _newValue = computeValue();
		  super.tryValueChanged();
		  setLabel();
	  }
	  catch(Exception e) { e.printStackTrace(); }
  }

  @Override
  protected JComponent createDurationPanel(int columns) {
	  JPanel fullPanel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.VAlignment.CENTER, VerticalFlowLayout.HAlignment.CENTER, 0, 0));
	  JPanel compoundPanel = new JPanel(new FlowLayout());
	  _labelPanel = new JPanel();
	  // The checkbox is always created, so computeValue and setValue still use it even when it
	  // isn't added below.
	  JComponent calcWidget = createAutoCalcWidget();
	  JComponent durWidget = createDurationWidget(columns);
	  JPanel widgetPanel = new JPanel(new BorderLayout());
	  widgetPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
	  widgetPanel.add(durWidget, BorderLayout.CENTER);
	  JPanel p1 = addLabel(widgetPanel, getDataEntryType());
	  compoundPanel.add(packagePair(p1, _labelPanel));
	  fullPanel.add(compoundPanel);
	  if (_permitUnknownDuration) fullPanel.add(calcWidget);
	  return fullPanel;
  }
  
  protected abstract String getDataEntryType();

  protected JPanel addLabel(JComponent component, String label) {
	  return packagePair(component, new JLabel(label));
  }

  protected JPanel packagePair(JComponent component1, JComponent component2) {
	  JPanel container = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
	  container.add(component1);
	  container.add(component2);
	  return container;
  }

  @Override
  public void setValue(Object o) {
	  // Any Number is turned into a double because the base setValue casts to Double.
	  if (o == null) super.setValue(null);
	  else super.setValue(((Number)o).doubleValue());
	  setLabel();
  }

  protected void setLabel() {
	  _labelPanel.removeAll();
	  if (showInterpretiveString()) _labelPanel.add(new JLabel(getLabelText()));
	  // Revalidates the parent because the reading's width changes with its text.
	  if (_labelPanel.getParent() != null) {
		  _labelPanel.getParent().invalidate();
		  _labelPanel.getParent().validate();
		  _labelPanel.getParent().repaint();
	  }
  }

  /**
   * E.g. 90 minutes gives " = 1:30 hours".
   */
  protected String getLabelText() { return new StringBuilder (" = ").append(getDisplayString()).append(" hours").toString(); }

  protected boolean showInterpretiveString() {
    Double duration = (Double)super.getValue();
    // Compares in display units, so with a positive factor the negative sentinels fall below both
    // subclass thresholds, 0 and 60.
    duration = convertToDisplayValue(duration);
    if (duration == null) return false;
    if (duration >= getMinInterpretValue()) return true;
    return false;
  }

  protected abstract double getMinInterpretValue();

  public String getDisplayString() { return getInterpretedDurationStr(); }

  protected abstract String getInterpretedDurationStr();
}
