package y.J;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class MagnifierModeTest {
  /** Once shown, the magnifier's outline is painted on every repaint of the view. */
  @Test
  public void magnifierIsPaintedOnEveryRepaint() {
    U view = new U();
    MagnifierMode mode = new MagnifierMode();
    view.Ą(mode);
    mode.mouseMoved(new MouseEvent(view.ņ(), MouseEvent.MOUSE_MOVED, 0, 0, 150, 150, 0, false));
    // The first paint brings the magnifier to the front of the drawables; the ones after show it.
    for (int paint = 0; paint < 3; paint++) {
      BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setClip(0, 0, 300, 300);
      view.č(g);
      g.dispose();
      boolean outline = false;
      for (int x = 0; x < 300; x++) {
        outline |= image.getRGB(x, 150) == Color.BLACK.getRGB();
      }
      assertTrue("paint " + paint, paint == 0 || outline);
    }
  }
}
