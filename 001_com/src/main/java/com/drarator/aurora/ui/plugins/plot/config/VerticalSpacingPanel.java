package com.drarator.aurora.ui.plugins.plot.config;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// This class sets up a slider to vertically space out tracks in a chart by a certain number of pixels
public abstract class VerticalSpacingPanel extends JPanel implements ChangeListener {
  private static final long serialVersionUID = 1L;
  private JSlider _spacingSlider;
  /**
   * Without this flag, programmatic value changes would call handleSpacingChanged as if the user
   * had made them.
   */
  private boolean _ignoreSliderChangeEvents = false; // set while the slider is changed programmatically

  @Override
  public void stateChanged(ChangeEvent e) {
    if (_ignoreSliderChangeEvents)
      return; // don't want to fire events from resetting the slider

    // Subclasses can return false to skip handling this change.
    if (!stateChangedStarting())
      return;

    JSlider slider = (JSlider) e.getSource();

    int spacing = slider.getValue();
    handleSpacingChanged(spacing);

    // Range and labels refresh only when the drag ends, so the slider does not jump under the
    // cursor.
    if (!slider.getValueIsAdjusting())
      refreshSlider(); // while the user is dragging, we don't want the slider to reset.

    stateChangedDone();
  }

  protected void init() {
    _spacingSlider = new JSlider(SwingConstants.HORIZONTAL);
    _spacingSlider.setPaintLabels(true);
    _spacingSlider.setPaintTicks(true);
    _spacingSlider.setPaintTrack(true);
    _spacingSlider.setSnapToTicks(true);

    // The range is set before the value, so the start value is not clamped to the default range of
    // 0 to 100.
    refreshSlider();
    _spacingSlider.setValue(getCurrentSpacing());

    _spacingSlider.setFocusable(false);
    _spacingSlider.addChangeListener(this);

    JPanel content = new JPanel(new BorderLayout());
    content.add(_spacingSlider);
    content.setBorder(BorderFactory.createEtchedBorder());

    add(content);
  }

  protected abstract int getCurrentSpacing();

  protected boolean stateChangedStarting() {
    return true;
  }

  protected abstract void handleSpacingChanged(int spacing);

  // Override this method to do any post-processing
  protected void stateChangedDone() {
  }

  private void refreshSlider() {
    SliderSettings settings = getSliderSettings();

    _spacingSlider.setMinimum(settings._min);
    _spacingSlider.setMaximum(settings._max);

    Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
    // Labels go at min, min+major and so on up to max; for example 0, 10, 20 ... 50 with min 0,
    // max 50 and major 10. A major of 0 or less loops forever.
    for (int i = settings._min; i <= settings._max; i += settings._major) {
      labelTable.put(i, new JLabel(String.valueOf(i)));
    }
    _spacingSlider.setLabelTable(labelTable);

    _spacingSlider.setMajorTickSpacing(settings._major);
    _spacingSlider.setMinorTickSpacing(settings._minor);
  }

  // The min/max/major/minor values to use for the slider.
  protected abstract SliderSettings getSliderSettings();

  public static class SliderSettings {
    private int _min, _max, _major, _minor;

    // Create a new slider settings object with the minimum, maximum, major spacing, and minor spacing used by this slider
    public SliderSettings(int min, int max, int major, int minor) {
      _min = min;
      _max = max;
      _major = major;
      _minor = minor;
    }
  }


  protected void setSliderValue(int spacing) {
    _ignoreSliderChangeEvents = true;
    // if the spacing is out of the slider's range, adjust the slider.
    if (spacing < _spacingSlider.getMinimum() || spacing > _spacingSlider.getMaximum()) {
      refreshSlider();
    }
    _spacingSlider.setValue(spacing);

    _ignoreSliderChangeEvents = false;
  }

}
