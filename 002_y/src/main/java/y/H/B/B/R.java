package y.H.B.B;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * A read context that adds services of its own to another context: services registered here are
 * found first, everything else is asked of the other context. Nested values read through this
 * context see its services too.
 */
public class R implements C_2 {
  private final C_2 parent;
  private final Map services = new HashMap();

  public R(final C_2 parent) {
    this.parent = parent;
  }

  /** Registers the service for the given type in this context. */
  public void ā(final Class type, final Object service) {
    services.put(type, service);
  }

  public Object ā(final Class type) {
    return services.containsKey(type) ? services.get(type) : parent.ā(type);
  }

  public Object Ă() {
    return parent.Ă();
  }

  public y.A.E ă() {
    return parent.ă();
  }

  public java.util.Collection Ą() {
    return parent.Ą();
  }

  public Object ā(final C_2 context, final Node node, final Class type) throws b {
    return parent.ā(context, node, type);
  }

  public Object ā(final Node node) throws b {
    return ā(this, node, null);
  }
}
