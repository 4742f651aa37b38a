/*
 * Collects what one GraphML write is set up with. The setup class's protected methods fill it
 * before the write starts, and after that it is only read. Listeners, key-handler providers and
 * serializers keep their insertion order and drop nulls. Services are keyed by their Class, so a
 * later registration replaces an earlier one. The getters hand out unmodifiable views over the
 * live collections.
 */
package y.H.B.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a GraphML write is set up with: the listeners of the write ({@link #getListeners()}), the services
 * its context offers ({@link #ā(Class, Object)}), the providers of key handlers
 * ({@link #Ă(__)}), the serializers of values ({@link #ā(T)}) and the properties of the output
 * ({@link #ā(String, Object)}).
 */
public class I {
  private final Listeners listeners = new Listeners();
  private final Map services = new HashMap();
  private final List providers = new ArrayList();
  private final List serializers = new ArrayList();
  private final Map properties = new LinkedHashMap();

  /** The listeners of a write, told in the order they were added. */
  public static final class Listeners {
    private final List list = new ArrayList();

    /** Adds the listener. */
    public void ā(final a listener) {
      // Null listeners are dropped here, so code that fires events never meets a null entry.
      if (listener != null) {
        list.add(listener);
      }
    }

    /** Returns the listeners added, in order. */
    public List Ă() {
      return Collections.unmodifiableList(list);
    }
  }

  /** Returns the listeners of the write. */
  public Listeners getListeners() {
    return listeners;
  }

  /** Registers the service that the write context offers for the given type. */
  public void ā(final Class type, final Object service) {
    // There is one service per type: registering the same Class again replaces the earlier
    // service.
    services.put(type, service);
  }

  /** Returns the services registered, by type. */
  public Map Ă() {
    // The view wraps the live map, so services registered later still show through it.
    return Collections.unmodifiableMap(services);
  }

  /** Adds a provider of key handlers. */
  public void Ă(final __ provider) {
    if (provider != null) {
      providers.add(provider);
    }
  }

  /** Returns the providers of key handlers, in the order they were added. */
  public List ă() {
    return Collections.unmodifiableList(providers);
  }

  /** Adds a serializer of values; serializers added first are asked first. */
  public void ā(final T serializer) {
    if (serializer != null) {
      serializers.add(serializer);
    }
  }

  /** Returns the serializers of values, in the order they were added. */
  public List ą() {
    return Collections.unmodifiableList(serializers);
  }

  /** Sets a property of the output, such as the comment written at the top of the document. */
  public void ā(final String name, final Object value) {
    // LinkedHashMap keeps the order in which names were first set; setting a name again replaces
    // its value without moving it.
    properties.put(name, value);
  }

  /** Returns the value of the property, or null if it is not set. */
  public Object Ă(final String name) {
    return properties.get(name);
  }
}
