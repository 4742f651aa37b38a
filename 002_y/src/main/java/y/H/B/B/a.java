/*
 * Holds the setup a GraphML read draws on: listeners, services keyed by type, providers of key
 * readers and deserializers of values. The registration methods add to private collections. The
 * getters return unmodifiable views, so a view obtained earlier still shows later registrations,
 * but callers cannot change the collections through it.
 */
package y.H.B.B;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a GraphML read is set up with: the listeners of the read ({@link #getListeners()}), the services its
 * context offers ({@link #ā(Class, Object)}), the providers of key readers ({@link #ā(U)}) and the
 * deserializers of values ({@link #ā(P)}).
 */
public class a {
  private final Listeners listeners = new Listeners();
  /**
   * Holds one service per type; registering again for a type replaces the earlier service, as
   * HashMap.put does.
   */
  private final Map services = new HashMap();
  private final List providers = new ArrayList();
  private final List deserializers = new ArrayList();

  /** The listeners of a read, told in the order they were added. */
  public static final class Listeners {
    private final List list = new ArrayList();

    /** Adds the listener. */
    public void ā(final A_2 listener) {
      // A null listener is ignored, so the list never holds null.
      if (listener != null) {
        list.add(listener);
      }
    }

    /** Returns the listeners added, in order. */
    public List Ă() {
      return Collections.unmodifiableList(list);
    }
  }

  /** Returns the listeners of the read. */
  public Listeners getListeners() {
    return listeners;
  }

  /** Registers the service that the read context offers for the given type. */
  public void ā(final Class type, final Object service) {
    services.put(type, service);
  }

  /** Returns the services registered, by type. */
  public Map Ă() {
    return Collections.unmodifiableMap(services);
  }

  /** Adds a provider of key readers; providers added first are asked first. */
  public void ā(final U provider) {
    // Null is ignored here and in the deserializer registration, so whatever iterates ă() or ą()
    // needs no null checks.
    if (provider != null) {
      providers.add(provider);
    }
  }

  /** Returns the providers of key readers, in the order they were added. */
  public List ă() {
    return Collections.unmodifiableList(providers);
  }

  /** Adds a deserializer of values; deserializers added first are asked first. */
  public void ā(final P deserializer) {
    if (deserializer != null) {
      deserializers.add(deserializer);
    }
  }

  /** Returns the deserializers of values, in the order they were added. */
  public List ą() {
    return Collections.unmodifiableList(deserializers);
  }
}
