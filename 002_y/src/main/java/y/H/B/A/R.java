package y.H.B.A;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A write context that adds services of its own to another context: services registered here are
 * found first, everything else is asked of the other context.
 */
public class R implements E {
  private final E parent;
  private final Map services = new HashMap();

  public R(final E parent) {
    this.parent = parent;
  }

  /** Registers the service for the given type in this context. */
  public void ă(final Class type, final Object service) {
    services.put(type, service);
  }

  public Object ā(final Class type) {
    return services.containsKey(type) ? services.get(type) : parent.ā(type);
  }

  public Object Ĉ() {
    return parent.Ĉ();
  }

  public K ć() {
    return parent.ć();
  }

  public y.A.E ĉ() {
    return parent.ĉ();
  }

  public List Ċ() {
    return parent.Ċ();
  }

  public void Ą(final Object value) {
    parent.Ą(value);
  }
}
