package y.C;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Plays animations: it prepares an animation, shows its frames with rising progress until its
 * duration has passed, repainting the registered views after each frame, and cleans it up. The
 * call returns when the animation is over.
 */
public class K {
  /** Time between two frames, in milliseconds. */
  private static final long FRAME_TIME = 25;

  private final List views = new ArrayList();
  private final List listeners = new ArrayList();

  public K() {
  }

  /** Adds a view that is repainted after each frame. */
  public void ā(Component view) {
    // A view added twice is still repainted only once per frame.
    if (!views.contains(view)) {
      views.add(view);
    }
  }

  /** Adds a listener that is told when animations begin and end. */
  public void ā(F listener) {
    listeners.add(listener);
  }

  /** Plays the animation and returns when it is over. */
  public void ă(B_2 animation) {
    fire(new H(this, H.BEGIN));
    // Preparation runs outside the try, so if it fails, neither cleanup nor END follows, although
    // BEGIN was sent.
    animation.ā();
    try {
      long duration = animation.Ă();
      long start = System.currentTimeMillis();
      long elapsed = 0;
      // With a duration of zero or less, the loop is skipped and only the final frame is shown.
      while (elapsed < duration) {
        // Progress comes from the clock, so slow frames are skipped rather than slowing the
        // animation. Progress stays below 1 here.
        animation.ā((double) elapsed / duration);
        repaintViews();
        try {
          Thread.sleep(FRAME_TIME);
        } catch (InterruptedException e) {
          // The interrupt flag is kept set for the caller, and the animation jumps to its last
          // frame.
          Thread.currentThread().interrupt();
          break;
        }
        elapsed = System.currentTimeMillis() - start;
      }
      // The last frame always has progress exactly 1, also after an interruption.
      animation.ā(1.0);
      repaintViews();
    } finally {
      animation.ă();
      fire(new H(this, H.END));
    }
  }

  private void repaintViews() {
    for (Iterator it = views.iterator(); it.hasNext();) {
      Component view = (Component) it.next();
      if (view instanceof JComponent) {
        JComponent c = (JComponent) view;
        // Painting immediately lets each frame show while this method still blocks its thread.
        c.paintImmediately(0, 0, c.getWidth(), c.getHeight());
      } else {
        view.repaint();
      }
    }
  }

  private void fire(H event) {
    // Iterating over a copy lets a listener add listeners while being notified.
    for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();) {
      ((F) it.next()).ā(event);
    }
  }
}
