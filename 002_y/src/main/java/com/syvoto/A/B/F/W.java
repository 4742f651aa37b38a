package com.syvoto.A.B.F;

import com.syvoto.A.J.E;
import com.syvoto.A.J.R;
import com.syvoto.A.a.O;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of the items of a target type, for example of labels: the target is found in the
 * context of the property editor by a {@link A_2 lookup}, and subclasses read the value from the
 * target ({@link #Ă(Object)}) and write it to the target ({@link #ā(Object, Object)}).
 *
 * @param <T> the type of the value
 * @param <L> the type of the target
 */
public abstract class W<T, L> extends R<T> {
  private final A_2<L> lookup;

  /**
   * A class of a subtype of T is accepted. The cast is unchecked because Class is invariant in its
   * type parameter, so the compiler cannot prove it.
   */
  @SuppressWarnings("unchecked")
  protected W(@NonNls @NotNull String name, @NotNull Class<? extends T> type, @NotNull A_2<L> lookup) {
    super(name, (Class<T>) type);
    this.lookup = lookup;
  }

  /**
   * Creates a property whose value is one of the given values; their texts are the options.
   */
  protected W(@NonNls @NotNull String name, @NotNull Class<T> type, @Nullable T[] possibleValues,
              @NotNull A_2<L> lookup) {
    super(name, type);
    this.lookup = lookup;
    // A null array sets no options at all, which is different from an empty array; an empty array
    // sets an empty option list.
    if (possibleValues != null) {
      final String[] options = new String[possibleValues.length];
      for (int i = 0; i < possibleValues.length; i++) {
        // String.valueOf gives the text "null" for a null element instead of failing.
        options[i] = String.valueOf(possibleValues[i]);
      }
      ā(options);
    }
  }

  /**
   * Returns the value of the given target.
   */
  protected abstract T Ă(@NotNull L target);

  /**
   * Sets the value of the given target.
   */
  abstract void ā(@NotNull L target, @NotNull T value);

  /**
   * Returns the target in the given context, or <code>null</code> if there is none.
   */
  @Nullable
  protected L Ă(@NotNull O context) {
    return lookup.Ă(context);
  }

  /**
   * Reads the value of the target in the context; a context without a target fails.
   */
  @NotNull
  public E.A_2<T> ā() {
    return new E.A_2<T>() {
      public T ā(@NotNull O context) throws com.syvoto.A.J.T {
        final L target = Ă(context);
        // A missing target fails the read instead of giving null, so a read never yields a value
        // for a context without a target.
        if (target == null) {
          throw new com.syvoto.A.J.T("No target found for " + Ą());
        }
        return Ă(target);
      }
    };
  }

  /**
   * Writes the value to the target in the context. Without one, the lookup provides the target,
   * for example by creating it.
   */
  @Nullable
  public E.B_2<T> ă() {
    return new E.B_2<T>() {
      public void ā(@NotNull O context, T value) {
        L target = Ă(context);
        // The providing method is declared @NotNull, so from here on the write always has a
        // target.
        if (target == null) {
          target = lookup.ā(context);
        }
        // A null value writes nothing and notifies no listener, although a target may already have
        // been provided above.
        if (value != null) {
          W.this.ā(target, value);
          // Listeners such as the node size adjustment learn which property was changed.
          com.syvoto.A.J.A_2.ā().Ă(Ą(), context, target);
        }
      }
    };
  }

  /**
   * Finds the target of a property in a context.
   *
   * @param <L> the type of the target
   */
  public interface A_2<L> {
    /**
     * Returns the target in the context, or <code>null</code> if there is none.
     */
    @Nullable
    L Ă(@NotNull O context);

    /**
     * Returns the target in the context, providing one if there is none; fails if that is not
     * possible.
     */
    @NotNull
    L ā(@NotNull O context);
  }
}
