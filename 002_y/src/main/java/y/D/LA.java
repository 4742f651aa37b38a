/*
 * Ties the enabled state of option items of one handler (sA) to conditions on the values of other
 * items. A condition (N) is built from value tests or filter tests and combined with ā, Ă and ă.
 * Binding a condition collects the items it reads and puts a listener for the property AA.ş on
 * each; whenever one fires, the condition is evaluated again and every target's enabled flag is
 * set to the result. Binding also applies the result once right away. Separately, L handlers can
 * be called on changes and receive the editor map built by editors().
 */
package y.D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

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

  /** Returns the handler whose items this manager ties together. */
  public sA getHandler() {
    return handler;
  }

  /** A condition on the values of option items. */
  public abstract static class N {
    /** Returns whether the condition holds for the current item values. */
    public abstract boolean isTrue();

    /** Adds the items this condition reads to the given list. */
    abstract void collectSources(List sources);

    /** Returns the condition that holds exactly when this one does not. */
    public N ā() {
      // The wrapper keeps a reference to this condition, not its result, so every call evaluates
      // it again against the current values.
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

        // Both sides report their sources; the leaf conditions skip items already in the list, so
        // an item read by both sides gets one listener per binding.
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
          // When this side holds, the other side is not evaluated, though its items are still
          // listened to.
          return self.isTrue() || other.isTrue();
        }

        void collectSources(List sources) {
          self.collectSources(sources);
          other.collectSources(sources);
        }
      };
    }
  }

  /**
   * Tells whether an item's value passes: it is handed the item's editor, or a view of the item
   * as an editor ({@link K#Ď()} is the value) when the item has none.
   */
  public interface C_2 {
    /** Returns whether the value of the editor passes. */
    boolean ā(p editor, K valueEditor);
  }

  /**
   * Reacts to a change: it is handed the handler, the editor of the changed item (or null) and
   * the editors of the handler's items by item.
   */
  public interface L {
    void ā(sA handler, p editor, Map editors);
  }

  /** A condition that holds while the item's value passes the filter. */
  private final class FilterCondition extends N {
    private final AA item;
    private final C_2 filter;

    FilterCondition(final AA item, final C_2 filter) {
      this.item = item;
      this.filter = filter;
    }

    public boolean isTrue() {
      // The editor map is rebuilt on each evaluation, so an editor made after the binding is still
      // found; when the item has an editor, the filter sees the editor's value, which may differ
      // from the value stored in the item.
      final K editor = (K) editors().get(item);
      // Without an editor the item is wrapped, so the filter gets a K either way; the same object
      // is passed as both arguments.
      final K valueEditor = editor != null ? editor : new ItemView(item);
      return filter.ā(valueEditor, valueEditor);
    }

    void collectSources(final List sources) {
      if (!sources.contains(item)) {
        sources.add(item);
      }
    }
  }

  /** An option item seen as an editor that shows the item's state and writes through to it. */
  private static final class ItemView implements K {
    private final AA item;
    private boolean autoAdopt = true;
    private boolean autoCommit = true;

    ItemView(final AA item) {
      this.item = item;
    }

    public AA Č() {
      return item;
    }

    public Object Ď() {
      return item.Ĥ();
    }

    public void ā(final Object value) {
      item.ć(value);
    }

    public boolean ĉ() {
      return item.isValueUndefined();
    }

    public void Ă(final boolean undefined) {
      item.ć(undefined);
    }

    public boolean Ċ() {
      return item.isEnabled();
    }

    public void ă(final boolean enabled) {
      item.Ċ(enabled);
    }

    /** The view reads the item directly, so it shows the item's changes whatever this says. */
    public boolean ċ() {
      return autoAdopt;
    }

    public void Ą(final boolean autoAdopt) {
      this.autoAdopt = autoAdopt;
    }

    /** The view writes to the item directly, so its changes reach the item whatever this says. */
    public boolean č() {
      return autoCommit;
    }

    public void ā(final boolean autoCommit) {
      this.autoCommit = autoCommit;
    }

    /** Writes the shown value to the item: it is the item's value already. */
    public void Ă() {
      item.ć(item.Ĥ());
    }

    /** Takes the item's state: the view reads the item directly, so there is nothing to copy. */
    public void Ą() {
      // nothing is kept apart from the item
    }

    public void ā() {
      // Only when the item is a u is its value replaced by what ĭ returns; for any other item
      // nothing happens.
      if (item instanceof u) {
        item.ć(((u) item).ĭ());
      }
    }

    /**
     * There is no component: within this class the view is only handed to filters.
     */
    public JComponent ă() {
      return null;
    }
  }

  /** Returns the condition that the item's value passes the filter. */
  public N ā(final AA item, final C_2 filter) {
    return new FilterCondition(item, filter);
  }

  /** Calls the handler whenever the value of the item changes. */
  public void ā(final L handler, final AA item) {
    item.addPropertyChangeListener(AA.ş, new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        // The map is built when the change fires, not when the handler is registered, so it
        // reflects the editors that exist at that moment; the editor argument is null when the
        // item has none.
        final Map editors = editors();
        handler.ā(LA.this.handler, (p) editors.get(item), editors);
      }
    });
  }

  /** Calls the handler whenever an item the condition reads changes and the condition then holds. */
  public void ā(final L handler, final N condition) {
    // Each source gets its own listener; the condition is checked after the change, so the handler
    // runs only for changes that leave it true, and it receives the editor of the source that
    // changed, not that of any target.
    final List sources = new ArrayList();
    condition.collectSources(sources);
    for (Iterator it = sources.iterator(); it.hasNext();) {
      final AA source = (AA) it.next();
      source.addPropertyChangeListener(AA.ş, new PropertyChangeListener() {
        public void propertyChange(final PropertyChangeEvent evt) {
          if (condition.isTrue()) {
            final Map editors = editors();
            handler.ā(LA.this.handler, (p) editors.get(source), editors);
          }
        }
      });
    }
  }

  /**
   * Returns the editors of the handler's items by item: the editors made for the handler and the
   * editors they are made of.
   */
  Map editors() {
    final Map result = new HashMap();
    // Starts from the editors that ƈ returns and walks recursively into every hA through Ŵ, so
    // editors nested at any depth are keyed by their item.
    for (Iterator it = handler.ƈ().iterator(); it.hasNext();) {
      collect((p) it.next(), result);
    }
    return result;
  }

  private static void collect(final p editor, final Map result) {
    // Editors with no item are skipped; when two editors share an item, the one visited later
    // replaces the earlier entry.
    if (editor instanceof K && ((K) editor).Č() != null) {
      result.put(((K) editor).Č(), editor);
    }
    if (editor instanceof hA) {
      for (Iterator it = ((hA) editor).Ŵ(); it.hasNext();) {
        collect((p) it.next(), result);
      }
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
        // A null in the list matches a null value and equals decides otherwise, so the values
        // {"a", null} hold for a value of "a" or for null.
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
    // A single value is wrapped in a one-element array, so both overloads share ValueCondition.
    return new ValueCondition(item, new Object[] {value});
  }

  /** Returns the condition that the item's value is one of the given values. */
  public N ā(final AA item, final Object[] values) {
    // The array is cloned so later changes to the caller's array do not alter the condition; its
    // elements are not copied.
    return new ValueCondition(item, values.clone());
  }

  /** Returns the condition that the value of the handler's item with the given name equals the value. */
  public N ā(final String itemName, final Object value) {
    return ā(item(itemName), value);
  }

  /** Enables the target item exactly while the condition holds. */
  public void ā(final N condition, final AA target) {
    // A one-element list lets a single target go through the same bind as a group.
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
    // With inverse the condition is negated: for the value "A" the target is enabled while the
    // source holds any other value, null included.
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
    // Names are resolved once, when the binding is made, so an unknown name fails here rather than
    // when a value later changes.
    final AA item = handler.ĝ(name);
    if (item == null) {
      throw new IllegalArgumentException("no option item " + name);
    }
    return item;
  }

  private static void bind(final N condition, final List targets) {
    final List sources = new ArrayList();
    condition.collectSources(sources);
    // One listener instance serves all sources, and any change evaluates the whole condition again
    // and sets every target.
    final PropertyChangeListener listener = new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        update(condition, targets);
      }
    };
    for (Iterator it = sources.iterator(); it.hasNext();) {
      ((AA) it.next()).addPropertyChangeListener(AA.ş, listener);
    }
    // Applies the condition once now, so the targets match the current values before any change
    // fires.
    update(condition, targets);
  }

  private static void update(final N condition, final List targets) {
    // The condition is evaluated once per change and the same result goes to all targets; if
    // another binding also drives a target, the one that fires last decides its state.
    final boolean enabled = condition.isTrue();
    for (Iterator it = targets.iterator(); it.hasNext();) {
      ((AA) it.next()).Ċ(enabled);
    }
  }
}
