/*
 * Installs a move input mode into the empty input mode context with a fresh concurrency
 * controller, uninstalls it from that same context, and expects the mode's controller to be null
 * afterwards.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StateMachineInputModeHelperTest {
  /**
   * A mode installed in a context without a canvas, as install allows, can be uninstalled from
   * that context again.
   */
  @Test
  public void uninstallFromContextWithoutCanvas() {
    MoveInputMode mode = new MoveInputMode();
    ConcurrencyController controller = new ConcurrencyController();
    mode.install(IInputModeContext.EMPTY, controller);

    mode.uninstall(IInputModeContext.EMPTY);

    assertNull(mode.getController());
  }
}
