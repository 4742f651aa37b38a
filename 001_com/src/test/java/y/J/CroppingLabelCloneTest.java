/*
 * Clones a CroppingLabel made with FREE and checks that the clone keeps the model constant and
 * that its label model is exactly of class y.G.D_2.
 */
package y.J;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CroppingLabelCloneTest {
  /** A clone of a label with the free model is a label with the free model too. */
  @Test
  public void cloneOfFreeLabelKeepsFreeModel() {
    CroppingLabel clone = (CroppingLabel) new CroppingLabel("free", CroppingLabel.FREE).clone();
    assertEquals(CroppingLabel.FREE, clone.getModel());
    assertEquals(y.G.D_2.class, clone.getLabelModel().getClass());
  }
}
