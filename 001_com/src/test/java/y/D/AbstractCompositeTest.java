/*
 * Checks that a vetoable listener given to a composite under the name "value" refuses a child's
 * change of that property, and that after the composite's second call the child's next change goes
 * through without asking it.
 */
package y.D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.JComponent;

import org.junit.Test;

/** A vetoable change listener registered on a composite for one property hears its children's changes. */
public class AbstractCompositeTest {

  /** An editor that asks its vetoable change listeners before its value changes. */
  static class Child implements p, k {
    /**
     * Holds every listener passed to the add methods below, so the test can fire changes on it
     * directly.
     */
    final VetoableChangeSupport veto = new VetoableChangeSupport(this);
    /**
     * These interface members do nothing here.
     */
    public void Ă() { }
    public void Ą() { }
    public void ā() { }
    public JComponent ă() { return null; }
    public void addVetoableChangeListener(VetoableChangeListener l) { veto.addVetoableChangeListener(l); }
    public void removeVetoableChangeListener(VetoableChangeListener l) { veto.removeVetoableChangeListener(l); }
    public void addVetoableChangeListener(String n, VetoableChangeListener l) { veto.addVetoableChangeListener(n, l); }
    public void removeVetoableChangeListener(String n, VetoableChangeListener l) { veto.removeVetoableChangeListener(n, l); }
  }

  @Test
  public void namedVetoableListenerIsAddedAndRemoved() throws PropertyVetoException {
    AbstractComposite composite = new AbstractComposite() {
      public JComponent ă() { return null; }
    };
    Child child = new Child();
    composite.addChild(child);
    // An array lets the lambda count calls; it must end at 1.
    final int[] asked = {0};
    VetoableChangeListener refuse = e -> {
      asked[0]++;
      // The throw makes fireVetoableChange end with this exception, as the try below expects.
      throw new PropertyVetoException("no", e);
    };
    composite.Ą("value", refuse);
    try {
      child.veto.fireVetoableChange("value", 1, 2);
      fail("the listener on the composite did not refuse the change");
    } catch (PropertyVetoException expected) {
    }
    composite.ă("value", refuse);
    // Were the listener still asked, it would throw and fail the test.
    child.veto.fireVetoableChange("value", 1, 2);
    assertEquals(1, asked[0]);
  }
}
