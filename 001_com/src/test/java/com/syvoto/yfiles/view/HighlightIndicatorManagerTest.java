/*
 * Covers the highlight manager on a graph component. An item's lookup hands out an installer for
 * the rA type, and the installer puts a fixed visual creator into the canvas's highlight group.
 * The first test follows the highlight through selection, painting, removal and a swap of the
 * selection model. The second test checks that the dispose callback of a visual runs only on the
 * painting after its highlight is removed. Both tests install the manager before adding
 * highlights.
 */
package com.syvoto.yfiles.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.graph.ILookup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class HighlightIndicatorManagerTest {
  /**
   * A highlighted item gets the canvas object its installer adds to the canvas's highlight group,
   * which the canvas paints; removing the highlight removes it. After the selection model is
   * swapped, the old model no longer reaches the manager.
   */
  @Test
  public void highlightsAreShownUntilRemoved() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(100, 100);
    // Lambdas can only use effectively final locals, so the paint count lives in a one-element
    // array that the visual can increment.
    int[] paints = new int[1];
    IVisual square = (context, g) -> {
      paints[0]++;
      g.setColor(Color.RED);
      g.fillRect(0, 0, 10, 10);
    };
    // Both methods return the same square, so the visual is the same on the first paint and on any
    // later update.
    IVisualCreator creator = new IVisualCreator() {
      public IVisual createVisual(IRenderContext context) {
        return square;
      }

      public IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
        return square;
      }
    };
    rA installer = (context, group, item) -> group.ā(creator, s.ņ);
    // The lookup answers only for rA.class and returns null for any other type, so the installer
    // is the only service the item offers.
    ILookup item = new ILookup() {
      public <T> T lookup(Class<T> type) {
        return type == rA.class ? type.cast(installer) : null;
      }
    };
    HighlightIndicatorManager<ILookup> manager = new HighlightIndicatorManager<>();
    manager.install(canvas);

    manager.addHighlight(item);
    // Adding a highlight shows up as selection of the item in the manager's own selection model.
    assertTrue(manager.getSelectionModel().isSelected(item));
    __ canvasObject = canvas.getHighlightGroup().Й();
    assertSame(creator, canvasObject.З());
    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    canvas.paintContent(g);
    g.dispose();
    // One paintContent call paints the highlighted visual exactly once.
    assertEquals(1, paints[0]);

    manager.removeHighlight(item);
    assertFalse(manager.getSelectionModel().isSelected(item));
    assertNull(canvas.getHighlightGroup().Й());

    // The old model is kept so that it can be changed after the swap. A highlight would appear
    // only if the manager still listened to it, so the next assertion expects the group to stay
    // empty.
    kA<ILookup> old = manager.getSelectionModel();
    manager.setSelectionModel(new sA<ILookup>());
    old.setSelected(item, true);
    assertNull(canvas.getHighlightGroup().Й());
    // The new model is the one that addHighlight now goes through, so the creator is back in the
    // group.
    manager.addHighlight(item);
    assertSame(creator, canvas.getHighlightGroup().Й().З());
  }

  /**
   * The dispose callback a visual creator registers while its visual is made is called, for good,
   * on the first painting after the highlight is removed.
   */
  @Test
  public void removedHighlightsDisposeTheirVisuals() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(100, 100);
    IVisual square = (context, g) -> g.fillRect(0, 0, 10, 10);
    // The callback writes true only when the dispose flag is set and the visual passed in is the
    // very square it was registered for.
    boolean[] disposed = new boolean[1];
    IVisualCreator creator = new IVisualCreator() {
      public IVisual createVisual(IRenderContext context) {
        context.setDisposeCallback(square, (ctx, visual, dispose) -> {
          disposed[0] = dispose && visual == square;
          return null;
        });
        return square;
      }

      // Returning oldVisual keeps the same instance on repaint, so the callback registered in
      // createVisual stays attached to it.
      public IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
        return oldVisual;
      }
    };
    rA installer = (context, group, item) -> group.ā(creator, s.ņ);
    ILookup item = new ILookup() {
      public <T> T lookup(Class<T> type) {
        return type == rA.class ? type.cast(installer) : null;
      }
    };
    HighlightIndicatorManager<ILookup> manager = new HighlightIndicatorManager<>();
    manager.install(canvas);
    manager.addHighlight(item);
    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    canvas.paintContent(g);

    manager.removeHighlight(item);
    // Removing the highlight alone does not run the callback. The callback runs on the next paint,
    // which is why the same Graphics is used for a second paint before it is disposed.
    assertFalse(disposed[0]);
    canvas.paintContent(g);
    g.dispose();
    assertTrue(disposed[0]);
  }
}
