package y.D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the enabled state of option items in line with the values of other items of the same
 * option handler. A dependency ties a target item (or all items of a group) to a condition
 * ({@link N}); whenever one of the items the condition reads changes its value, the target is
 * enabled exactly while the condition holds.
 */
public class LA {
  private final sA handler;

  /** Creates a manager for the items of the given handler. */
  public LA(final sA handler) {
    this.handler = handler;
  }

  /** A condition on the values of option items. */
  public abstract static class N {
    /** Returns whether the condition holds for the current item values. */
    public abstract boolean isTrue();

    /** Adds the items this condition reads to the given list. */
    abstract void collectSources(List sources);

    /** Returns the condition that holds exactly when this one does not. */
    public N ā() {
      final N self = this;
      return new N() {
        public boolean isTrue() {
          return !self.isTrue();
        }

        void collectSources(List sources) {
          self.collectSources(sources);
        }
      };
    }

    /** Returns the condition that holds when both this one and the given one hold. */
    public N Ă(final N other) {
      final N self = this;
      return new N() {
        public boolean isTrue() {
          return self.isTrue() && other.isTrue();
        }

        void collectSources(List sources) {
          self.collectSources(sources);
          other.collectSources(sources);
        }
      };
    }

    /** Returns the condition that holds when this one or the given one holds. */
    public N ă(final N other) {
      final N self = this;
      return new N() {
        public boolean isTrue() {
          return self.isTrue() || other.isTrue();
        }

        void collectSources(List sources) {
          self.collectSources(sources);
          other.collectSources(sources);
        }
      };
    }
  }

  /** A condition that holds while the item's value equals one of the given values. */
  private static final class ValueCondition extends N {
    private final AA item;
    private final Object[] values;

    ValueCondition(final AA item, final Object[] values) {
      this.item = item;
      this.values = values;
    }

    public boolean isTrue() {
      final Object value = item.Ĥ();
      for (int i = 0; i < values.length; i++) {
        if (values[i] == null ? value == null : values[i].equals(value)) {
          return true;
        }
      }
      return false;
    }

    void collectSources(final List sources) {
      if (!sources.contains(item)) {
        sources.add(item);
      }
    }
  }

  /** Returns the condition that the item's value equals the given value. */
  public N ā(final AA item, final Object value) {
    return new ValueCondition(item, new Object[] {value});
  }

  /** Returns the condition that the item's value is one of the given values. */
  public N ā(final AA item, final Object[] values) {
    return new ValueCondition(item, (Object[]) values.clone());
  }

  /** Returns the condition that the value of the handler's item with the given name equals the value. */
  public N ā(final String itemName, final Object value) {
    return ā(item(itemName), value);
  }

  /** Enables the target item exactly while the condition holds. */
  public void ā(final N condition, final AA target) {
    final List targets = new ArrayList(1);
    targets.add(target);
    bind(condition, targets);
  }

  /** Enables all items of the group exactly while the condition holds. */
  public void ā(final N condition, final NA group) {
    bind(condition, group.getItems());
  }

  /** Enables the target exactly while the source item has the given value. */
  public void ā(final AA source, final Object value, final AA target) {
    ā(ā(source, value), target);
  }

  /**
   * Enables the target exactly while the source item has the given value, or, when inverse is
   * true, exactly while it has another value.
   */
  public void ā(final AA source, final Object value, final AA target, final boolean inverse) {
    final N condition = ā(source, value);
    ā(inverse ? condition.ā() : condition, target);
  }

  /** Enables all items of the group exactly while the source item has the given value. */
  public void ā(final AA source, final Object value, final NA group) {
    ā(ā(source, value), group);
  }

  /** Like {@link #ā(AA, Object, AA)}, with the items given by their names in the handler. */
  public void ā(final String source, final Object value, final String target) {
    ā(item(source), value, item(target));
  }

  /** Like {@link #ā(AA, Object, AA, boolean)}, with the items given by their names in the handler. */
  public void ā(final String source, final Object value, final String target, final boolean inverse) {
    ā(item(source), value, item(target), inverse);
  }

  /** Enables all items of the group exactly while the named source item has the given value. */
  public void ā(final String source, final Object value, final NA group) {
    ā(item(source), value, group);
  }

  /** Enables the target exactly while the named source item has the given value. */
  public void ā(final String source, final Object value, final AA target) {
    ā(item(source), value, target);
  }

  private AA item(final String name) {
    final AA item = handler.ĝ(name);
    if (item == null) {
      throw new IllegalArgumentException("no option item " + name);
    }
    return item;
  }

  private static void bind(final N condition, final List targets) {
    final List sources = new ArrayList();
    condition.collectSources(sources);
    final PropertyChangeListener listener = new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        update(condition, targets);
      }
    };
    for (Iterator it = sources.iterator(); it.hasNext();) {
      ((AA) it.next()).addPropertyChangeListener(AA.ş, listener);
    }
    update(condition, targets);
  }

  private static void update(final N condition, final List targets) {
    final boolean enabled = condition.isTrue();
    for (Iterator it = targets.iterator(); it.hasNext();) {
      ((AA) it.next()).Ċ(enabled);
    }
  }
}
