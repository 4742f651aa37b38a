package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A node realizer that holds several realizers and shows one of them, its delegate. The box of
 * this realizer is handed to the delegate before it paints, so switching the delegate keeps the
 * node where it is. Colors and line type are those of the delegate.
 */
public class R extends LA {
  private final List realizers = new ArrayList();
  private LA delegate;

  /** Creates a realizer without held realizers. */
  public R() {
  }

  /** Creates a realizer holding copies of the realizers of the given one (if it is an R). */
  public R(LA prototype) {
    super(prototype);
    if (prototype instanceof R) {
      R other = (R) prototype;
      for (int i = 0; i < other.realizers.size(); i++) {
        LA copy = ((LA) other.realizers.get(i)).createCopy();
        realizers.add(copy);
        if (other.realizers.get(i) == other.delegate) {
          delegate = copy;
        }
      }
    }
  }

  public LA createCopy(LA prototype) {
    return new R(prototype);
  }

  public int realizerCount() {
    return realizers.size();
  }

  public LA getRealizer(int index) {
    return (LA) realizers.get(index);
  }

  /** Adds a realizer; the first one added becomes the delegate. */
  public void addRealizer(LA realizer) {
    realizers.add(realizer);
    if (delegate == null) {
      setRealizerDelegate(realizer);
    }
  }

  /** Removes a realizer; when it was the delegate, the first remaining one takes over. */
  public void removeRealizer(LA realizer) {
    realizers.remove(realizer);
    if (delegate == realizer) {
      delegate = null;
      if (!realizers.isEmpty()) {
        setRealizerDelegate((LA) realizers.get(0));
      }
    }
  }

  public LA getRealizerDelegate() {
    return delegate;
  }

  /** Makes the given realizer the one that is shown; it gets the current box of this realizer. */
  public void setRealizerDelegate(LA realizer) {
    delegate = realizer;
    if (realizer != null) {
      realizer.setFrame(getX(), getY(), getWidth(), getHeight());
      realizer.setNode(getNode());
    }
  }

  public Color getFillColor() {
    return delegate != null ? delegate.getFillColor() : super.getFillColor();
  }

  public Color getFillColor2() {
    return delegate != null ? delegate.getFillColor2() : super.getFillColor2();
  }

  public Color getLineColor() {
    return delegate != null ? delegate.getLineColor() : super.getLineColor();
  }

  public vA getLineType() {
    return delegate != null ? delegate.getLineType() : super.getLineType();
  }

  protected void paintNode(Graphics2D g) {
    if (delegate != null) {
      delegate.setFrame(getX(), getY(), getWidth(), getHeight());
      delegate.paintNode(g);
    }
  }
}
