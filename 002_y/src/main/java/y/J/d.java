package y.J;

import java.util.EventListener;

/**
 * Is told about the events of a {@link gA} (see {@link gA#Ă(d)}).
 */
public interface d extends EventListener {
  /** Called for every event of the graph. */
  void ā(FB event);
}
