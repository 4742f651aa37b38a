/*
 * Unsets a numeric combo box built with three values, then gives it a new value list with the
 * second flag true, and checks that it is still unset.
 */
package priritec.gui.component.combo;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NumericInputComboBoxTest {
  /** Re-populating an unset combo box while maintaining the current value leaves it unset. */
  @Test
  public void newValueListKeepsAnUnsetValueUnset() {
    NumericInputComboBox comboBox = new NumericInputComboBox(new float[] {8f, 10f, 12f}, true);
    comboBox.unsetValue();

    comboBox.setValueList(new float[] {9f, 11f}, true);

    assertFalse(comboBox.isValueSet());
  }
}
