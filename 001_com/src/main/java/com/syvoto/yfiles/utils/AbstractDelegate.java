package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The base of multicast delegates: a delegate either wraps one handler (with the target and the id
 * of the method it stands for) or holds an ordered list of such single delegates.
 * <p>
 * Delegates are immutable. {@link #combine(AbstractDelegate, AbstractDelegate)} and
 * {@link #remove(AbstractDelegate, AbstractDelegate)} build new ones; either may give
 * <code>null</code> for "no handler".
 * </p>
 * @param <D> The concrete delegate type.
 * @param <H> The handler interface the delegate implements.
 */
@Internal
public abstract class AbstractDelegate<D extends AbstractDelegate<D, H>, H>
{

  /**
   * Plain static fields of the obfuscated code that some callers read and write.
   */
  private static int counter;
  /**
   * Has a getter but no setter in this class.
   */
  private static int loopState;

  /**
   * Returns the static counter of the obfuscated code.
   */
  public static int getCounter() {
    return counter;
  }

  /**
   * Sets the static counter of the obfuscated code.
   */
  public static void setCounter(int value) {
    counter = value;
  }

  /**
   * Returns the static loop state of the obfuscated code.
   */
  public static int getLoopState() {
    return loopState;
  }

  private final Object target;
  private final Object functionId;
  private final H method;
  /**
   * Null for a single delegate. For a multicast delegate it is set, and target, functionId and
   * method are null.
   */
  private final D[] list;

  /**
   * Creates a single delegate.
   * @param target The object the handler belongs to; with the function id it decides equality.
   * @param functionId The id of the handler's method, or null if the target alone identifies it.
   * @param method The handler that is invoked.
   */
  protected AbstractDelegate(Object target, Object functionId, H method) {
    this.target = target;
    this.functionId = functionId;
    this.method = method;
    this.list = null;
  }

  /**
   * Creates a multicast delegate of the given single delegates, in invocation order.
   */
  protected AbstractDelegate(D[] list) {
    this.target = null;
    this.functionId = null;
    this.method = null;
    this.list = list;
  }

  /**
   * Creates an array for <code>length</code> handlers.
   */
  protected abstract H[] createHandlerArray(int length);

  /**
   * Creates a multicast delegate of the given single delegates.
   */
  protected abstract D createDelegateImpl(D[] list);

  /**
   * Invokes the handler <code>target</code> with the given arguments.
   */
  protected abstract Object dynamicInvokeImpl(H target, Object... args);

  /**
   * Gets the object the handler belongs to; null for a multicast delegate.
   */
  public final Object getTarget() {
    return target;
  }

  /**
   * Gets the id of the handler's method; null for a multicast delegate.
   */
  public final Object getFunctionId() {
    return functionId;
  }

  /**
   * Invokes every handler in order with the given arguments.
   * @return the result of the last handler.
   */
  public final Object dynamicInvoke(Object... args) {
    Object result = null;
    // Only the last handler's result is returned. An empty list gives null.
    for (H handler : getInvocationList()) {
      result = dynamicInvokeImpl(handler, args);
    }
    return result;
  }

  /**
   * Gets the handlers of this delegate in invocation order.
   */
  public final H[] getInvocationList() {
    D[] singles = singles();
    H[] result = createHandlerArray(singles.length);
    for (int i = 0; i < singles.length; i++) {
      // combine and remove build lists only from singles(), so each entry is a single delegate
      // with its method set.
      result[i] = ((AbstractDelegate<D, H>) singles[i]).method;
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private D[] singles() {
    if (list != null) {
      return list;
    }
    // The array takes this delegate's runtime class, so combine can derive a correctly typed D[]
    // from it.
    D[] result = (D[]) java.lang.reflect.Array.newInstance(getClass(), 1);
    result[0] = (D) this;
    return result;
  }

  /**
   * Two single delegates are equal if they have the same target and function id; when there is no
   * function id, the handlers must be the same, too. Multicast delegates are equal if their lists are.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    AbstractDelegate<?, ?> other = (AbstractDelegate<?, ?>) obj;
    if (list != null || other.list != null) {
      // A single never equals a multicast delegate. This is why remove returns the lone survivor
      // itself, not a one-element list.
      return list != null && other.list != null && Arrays.equals(list, other.list);
    }
    // Target is compared by identity, matching the identityHashCode used in hashCode.
    if (target != other.target || !Objects.equals(functionId, other.functionId)) {
      return false;
    }
    // With a function id, the handlers are not compared. Without one, the handler object must be
    // the same.
    return functionId != null || method == other.method;
  }

  @Override
  public int hashCode() {
    if (list != null) {
      return Arrays.hashCode(list);
    }
    // Uses only target and functionId, so delegates that are equal always hash alike.
    return System.identityHashCode(target) * 31 + Objects.hashCode(functionId);
  }

  /**
   * Combines two delegates: the result invokes the handlers of <code>first</code> and then those of
   * <code>second</code>. Either may be null.
   */
  public static <D extends AbstractDelegate<D, H>, H> D combine(D first, D second) {
    // The non-null argument is returned as it is, not wrapped in a new delegate.
    if (first == null) {
      return second;
    }
    if (second == null) {
      return first;
    }
    D[] firstSingles = ((AbstractDelegate<D, H>) first).singles();
    List<D> all = new ArrayList<>(Arrays.asList(firstSingles));
    all.addAll(Arrays.asList(((AbstractDelegate<D, H>) second).singles()));
    // The zero-length copy makes toArray return an array of the first delegate's runtime type
    // rather than Object[].
    return ((AbstractDelegate<D, H>) first).createDelegateImpl(all.toArray(Arrays.copyOf(firstSingles, 0)));
  }

  /**
   * Removes from <code>source</code> the last occurrence of the handlers of <code>value</code>.
   * @return the remaining delegate, or null if none remains.
   */
  public static <H, D extends AbstractDelegate<D, H>, V extends D> D remove(D source, V value) {
    if (source == null || value == null) {
      return source;
    }
    D[] from = ((AbstractDelegate<D, H>) source).singles();
    D[] removed = ((AbstractDelegate<D, H>) value).singles();
    // The handlers of value must appear as one consecutive run; the last such run is taken out.
    for (int start = from.length - removed.length; start >= 0; start--) {
      boolean match = true;
      for (int i = 0; i < removed.length; i++) {
        if (!from[start + i].equals(removed[i])) {
          match = false;
          break;
        }
      }
      if (match) {
        int remaining = from.length - removed.length;
        if (remaining == 0) {
          return null;
        }
        // Keep the prefix, then shift the tail left over the run. For [a,b,c,d] minus [b,c] at
        // start 1: the copy gives [a,b], and one element from index 3 lands at index 1, giving
        // [a,d].
        D[] rest = Arrays.copyOf(from, remaining);
        System.arraycopy(from, start + removed.length, rest, start, from.length - start - removed.length);
        // One remaining handler is returned as its own single delegate.
        return remaining == 1 ? rest[0] : ((AbstractDelegate<D, H>) source).createDelegateImpl(rest);
      }
    }
    return source;
  }
}
