/*
 * Starts a drag on a graph snap context and cancels it before dragInitialized. It then starts and
 * initializes a second drag on the same context, which must report itself initialized.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.GraphComponent;

import org.junit.Test;

public class SnapContextTest {
  /**
   * A gesture that is cancelled while the snap context is still initializing leaves the context
   * free, so the next gesture can snap again.
   */
  @Test
  public void aDragCancelledWhileInitializingCanBeStartedAgain() {
    GraphComponent canvas = new GraphComponent();
    GraphSnapContext snapContext = new GraphSnapContext();
    snapContext.initializeDrag(canvas.getInputModeContext(), new PointD(10, 10));
    // cancelDrag falls between initializeDrag and dragInitialized, the span in which the context
    // is still initializing.
    snapContext.cancelDrag();

    snapContext.initializeDrag(canvas.getInputModeContext(), new PointD(20, 20));
    snapContext.dragInitialized();
    assertTrue(snapContext.isInitialized());
  }
}
