/*
 * Edits a minute-based value in hours with factor 1/60, and has no unknown checkbox.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import javax.swing.JPanel;

public class DurationWidget_MinutesAsHours extends DurationWidget {

  public DurationWidget_MinutesAsHours() {
    super(5, 1/60.0);
    _unknownValue *= _convFactor;
    _nullValue *= _convFactor;
  }

  @Override
  protected void addAutoCalcMaterials(JPanel mainPanel) {
    // nothing
  }

  public Object getValue() {
    Double baseValue = (Double)super.getValue();
    // Null and non-positive values, sentinels included, pass through unscaled.
    if (baseValue == null || baseValue <= 0) return baseValue;
    return baseValue/_convFactor;
  }
}
