package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class MarqueeSelectionInputModeTest {
  /**
   * A rectangle dragged on the canvas of a graph component, with a marquee mode installed through a
   * mode that holds it, is the marquee rectangle when the drag is finished. While the marquee is
   * dragged, its canvas object is in the input mode group of the canvas, and the outline of the
   * rectangle is painted in the color of the default marquee template.
   */
  @Test
  public void draggingAMarqueeGivesTheDraggedRectangle() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    canvas.doLayout();
    MarqueeSelectionInputMode marquee = new MarqueeSelectionInputMode();
    int[] shown = new int[1];
    // Records how many objects the input mode group holds while the marquee is dragged.
    marquee.addDraggedListener((source, args) -> shown[0] = canvas.getInputModeGroup().size());
    RectD[] finished = new RectD[1];
    marquee.addFinishedListener((source, args) -> finished[0] = args.getRectangle());
    // The marquee reaches the canvas only through this mode that holds it.
    HB mode = new HB();
    mode.ą(marquee);
    canvas.setInputMode(mode);

    Component area = canvas.getComponent(0);
    long time = System.currentTimeMillis();
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, time, 0, 10, 10, 0, false, 0));
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, time, MouseEvent.BUTTON1_DOWN_MASK, 10, 10, 1,
        false, MouseEvent.BUTTON1));
    // Five steps of (24, 16) end at (130, 90).
    for (int i = 1; i <= 5; i++) {
      area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, time + i, MouseEvent.BUTTON1_DOWN_MASK,
          10 + 24 * i, 10 + 16 * i, 0, false, 0));
    }
    BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    // paint draws the whole component, so the child area's offset is added to the sample point
    // below.
    canvas.paint(g);
    g.dispose();
    // (70, 10) lies on the top edge of the marquee from (10, 10) to (130, 90).
    assertEquals(new Color(0x33, 0x99, 0xff), new Color(image.getRGB(area.getX() + 70, area.getY() + 10)));
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, time + 10, 0, 130, 90, 1, false,
        MouseEvent.BUTTON1));

    assertEquals(1, shown[0]);
    // The marquee runs from the press at (10, 10) to the release at (130, 90): 120 by 80.
    assertEquals(new RectD(10, 10, 120, 80), finished[0]);
  }
}
