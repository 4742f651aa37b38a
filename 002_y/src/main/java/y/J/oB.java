package y.J;

import java.util.EventListener;

/**
 * Is told about property changes of the realizers and labels of a {@link gA} (see
 * {@link gA#Ă(oB)}).
 */
public interface oB extends EventListener {
  /** Called for every property change. */
  void ā(r event);
}
