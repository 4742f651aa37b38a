package com.syvoto.A.B.F;

import static org.junit.Assert.assertEquals;

import com.syvoto.A.J.E;
import com.syvoto.A.X.U;
import com.syvoto.A.a.C_2;
import com.syvoto.A.a.O;

import org.junit.Test;

import y.J.JA;
import y.J.SA;

/** The entries of the edge label page write the values they are given. */
public class EdgeLabelConfiguratorTest {

  /** Turning auto rotation on for a label that already rotates keeps it rotating. */
  @Test
  @SuppressWarnings("unchecked")
  public void autoRotationOnKeepsARotatingLabelRotating() throws Exception {
    final U page = new U("edgeLabel");
    new EdgeLabelConfigurator().ā(page, key -> key);
    final E<Boolean> autoRotation = page.ā("autoRotation").ā(E.class);

    final JA model = new JA();
    model.setAutoRotation(true);
    final SA label = new SA("label");
    label.setLabelModel(model);
    final O context = C_2.ā(SA.class, label);

    autoRotation.ă().ā(context, Boolean.TRUE);
    assertEquals(Boolean.TRUE, autoRotation.ā().ā(context));
  }
}
