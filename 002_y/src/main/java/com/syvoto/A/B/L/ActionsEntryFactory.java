/*
 * Builds an entry whose instantiation cookie wraps an ActionsSupplier for the map's "actions"
 * value. Each supplier call creates a new G and tracks it through a weak reference, and the first
 * call also registers the supplier's single listener for the "locale" setting. A locale change
 * posts a RefreshTask to the AWT event queue, which calls ė() on each G still reachable and drops
 * the references whose G has been collected.
 */
package com.syvoto.A.B.L;

import com.syvoto.A.X.U;
import com.syvoto.A.X.X;
import com.syvoto.A.i;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Entry factory that creates a {@link com.syvoto.A.X.U} whose instantiation cookie builds a {@link G}
 * for the configured actions.
 */
public class ActionsEntryFactory implements com.syvoto.A.G.G.A_2 {
  @Override
  @NotNull
  public X ā(@NotNull final String name, @NotNull final Map<String, Object> map) {
    // A missing "actions" key leaves this null, and null is then passed to every G the supplier
    // creates.
    final String actions = (String) map.get("actions");
    return new U(name, com.syvoto.A.a.C_2.ā(com.syvoto.A.b.T.class,
        (Object) new ActionsSupplier(actions)));
  }

  private static final class ActionsSupplier implements com.syvoto.A.b.T<G> {
    final String actions;
    final RefreshListener listener;
    boolean pending;

    ActionsSupplier(final String actions) {
      this.actions = actions;
      this.listener = new RefreshListener();
      this.pending = true;
    }

    @Override
    @NotNull
    public G ā() {
      // pending limits listener registration to the first supplier call, so later G instances
      // share the listener registered then.
      if (pending) {
        pending = false;
        registerLocale();
      }
      final G g = new G(actions);
      listener.track(g);
      return g;
    }

    private void registerLocale() {
      final i settings = i.Ą();
      settings.ā("locale", listener);
      settings.ă("locale", listener);
    }
  }

  private static final class RefreshListener implements PropertyChangeListener {
    final List<WeakReference<G>> references;

    RefreshListener() {
      this.references = new LinkedList<WeakReference<G>>();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
      // The task gets the listener's own list rather than a copy, so its removals prune the same
      // list that track() keeps adding to.
      EventQueue.invokeLater(new RefreshTask(references));
    }

    void track(@NotNull final G actions) {
      this.references.add(new WeakReference<G>(actions));
    }
  }

  private static final class RefreshTask implements Runnable {
    final List<WeakReference<G>> references;

    RefreshTask(final List<WeakReference<G>> references) {
      this.references = references;
    }

    @Override
    public void run() {
      for (final Iterator<WeakReference<G>> iterator = references.iterator(); iterator.hasNext();) {
        final G actions = iterator.next().get();
        if (actions == null) {
          iterator.remove();
        } else {
          actions.ė();
        }
      }
    }
  }
}
