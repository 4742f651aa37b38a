/*
 * Keeps an ordered list of child elements and one shared P object built around this composite.
 * Adding a child hooks that P into the child through each of the M, k and CB interfaces the child
 * implements, and removeAllChildren undoes those hooks before it drops each child. Ă(), Ą() and
 * ā() pass the call to every child in insertion order, and listener registration goes to the same
 * P the children were given. The static helpers walk a tree of p elements through Ŵ(), stopping at
 * U elements.
 */
package y.D;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractComposite implements hA, CB {

  /**
   * Holds p elements in insertion order; getChild casts on the way out, so anything stored here
   * must be a p.
   */
  private final List children;
  /**
   * Created once per composite and never replaced; every added child is hooked to this same
   * object, and the listener methods below register on it.
   */
  private final P support;
  
  /**
  * Initializes a new AbstractComposite instance.
  */
  protected AbstractComposite() {
    // 10 is only the list's starting capacity, not a limit on the number of children.
    this(10);
  }

  /**
  * Initializes a new AbstractComposite instance.
  */
  protected AbstractComposite(int initialSize) {
    super();
    this.children = new ArrayList(initialSize);
    this.support = new P(this);
  }

  public int getChildCount() {
    return children.size();
  }
  
  /**
   * Package-level counterpart of getChildCount; both read the same list size.
   */
  int countChildren() {
    return children.size();
  }
  
  /**
   * The checks are independent, so a child implementing several of M, k and CB is hooked once per
   * interface. A null child passes none of them and is stored unhooked. Adding the same child
   * twice hooks and lists it twice.
   */
  protected void addChild(p newChild) {
    if (newChild instanceof M) {
      ((M)newChild).ā(support);
    }

    if (newChild instanceof k) {
      ((k)newChild).ā(support);
    }

    if (newChild instanceof CB) {
      CB child = (CB) newChild;
      // The casts pick the PropertyChangeListener and VetoableChangeListener overloads, so the
      // support is registered on the child once for each listener kind.
      child.Ą((PropertyChangeListener)support);
      child.Ą((VetoableChangeListener)support);
    }

    children.add(newChild);
  }

  /**
  * Removes all child elements.
  */
  protected void removeAllChildren() {
    // An explicit iterator is needed so it.remove() can drop each child during the loop; calling
    // children.remove would make the next call to next() throw ConcurrentModificationException.
    for (Iterator it = children.iterator(); it.hasNext(); ) {
      Object child = it.next();
      if (child instanceof M) {
        ((M)child).Ă(support);
      }
      if (child instanceof k) {
        ((k)child).Ă(support);
      }
      if (child instanceof CB) {
        ((CB)child).ă((PropertyChangeListener)support);
        ((CB)child).ă((VetoableChangeListener)support);
      }
      
      // Each child is unhooked before it is dropped, and the list is empty when the loop ends.
      it.remove();
    }
  }
  
  public p getChild(int index) {
    return (p)children.get(index);
  }
  
  
  /**
   * The wrapper blocks remove(), so callers cannot drop a child from outside and skip the
   * unhooking that removeAllChildren does. It reads the live list, so adding a child while this
   * iterator is in use makes the delegate fail.
   */
  public Iterator Ŵ() {
    return new Iterator() {
      final Iterator delegate = children.iterator();
      public void remove() {
        throw new UnsupportedOperationException();
      }
      public boolean hasNext() {
        return delegate.hasNext();
      }
      public Object next() {
        return delegate.next();
      }
    };
  }

  /** Calls <code>Ă()</code> on every child element. */
  public void Ă() {
    for (Iterator it = children.iterator(); it.hasNext(); ) {
      ((p)it.next()).Ă();
    }
  }

  /** Calls <code>Ą()</code> on every child element. */
  public void Ą() {
    for (Iterator it = children.iterator(); it.hasNext(); ) {
      ((p)it.next()).Ą();
    }
  }

  /** Calls <code>ā()</code> on every child element. */
  public void ā() {
    for (Iterator it = children.iterator(); it.hasNext(); ) {
      ((p)it.next()).ā();
    }
  }
  
  public void Ą(PropertyChangeListener l) {
    support.ā(l);
  }

  public void ă(PropertyChangeListener l) {
    support.Ă(l);
  }

  public void Ą(String name, PropertyChangeListener l) {
    support.ā(name, l);
  }

  public void ă(String name, PropertyChangeListener l) {
    support.Ă(name, l);
  }
  
  public void Ą(VetoableChangeListener l) {
    support.ā(l);
  }

  public void ă(VetoableChangeListener l) {
    support.Ă(l);
  }

  public void Ą(String name, VetoableChangeListener l) {
    support.ā(name, l);
  }

  public void ă(String name, VetoableChangeListener l) {
    support.Ă(name, l);
  }
  
  /** Applies <code>Ą(b)</code> to <code>el</code> if it is a <code>U</code>,
  * otherwise recurses into the children of <code>el</code>.
  */
  static void setRecursively(boolean b, p el) {
    // The U check comes first: an element that is both U and hA gets Ą(b) and its children are not
    // visited. Elements that are neither are skipped.
    if (el instanceof U) {
      ((U)el).Ą(b);
      return;
    }
    if (el instanceof hA) {
      for (Iterator it = ((hA)el).Ŵ(); it.hasNext(); ) {
        setRecursively(b, (p)it.next());
      }
    }
  }


  /** Applies <code>ā(b)</code> to <code>el</code> if it is a <code>U</code>,
  * otherwise recurses into the children of <code>el</code>.
  */
  static void resetRecursively(boolean b, p el) {
    // Same walk as setRecursively, but calls ā(b) on each U reached.
    if (el instanceof U) {
      ((U)el).ā(b);
      return;
    }
    if (el instanceof hA) {
      for (Iterator it = ((hA)el).Ŵ(); it.hasNext(); ) {
        resetRecursively(b, (p)it.next());
      }
    }
  }
}
