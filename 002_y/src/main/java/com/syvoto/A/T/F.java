package com.syvoto.A.T;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A document of the application, shown by editors (see {@link com.syvoto.A.T.B.B_2}).
 */
public abstract class F {
  /**
   * Returns the type of this document.
   */
  @NotNull
  public abstract C_2 ŀ();

  /**
   * Returns the object of the given type that this document provides, for example its custom
   * attributes, or <code>null</code>.
   */
  @Nullable
  public abstract <T> T ā(@NotNull Class<T> type);

  /**
   * Forgets the changes that could be undone, so that the current state is the first one; called
   * after the document was read.
   */
  public abstract void ľ();

  /**
   * Tells the listeners of this document that it was read completely.
   */
  public abstract void Ľ();
}
