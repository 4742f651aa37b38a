package com.syvoto.A.T;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the services that read documents from files: the file type is made of a description and
 * the file name extensions.
 *
 * @param <T> the type of the documents read
 */
public abstract class O<T extends F> implements N<T> {

  /**
   * Returns the file name extensions of the files read, without the dot.
   */
  @NotNull
  protected abstract List<String> ă();

  /**
   * Returns the description of the files read.
   */
  @NotNull
  protected abstract String Ą();

  @NotNull
  public com.syvoto.A.K.K Ă() {
    final List<String> extensions = ă();
    // The extensions keep the order ă() gives them. A new K is made on each call.
    return new com.syvoto.A.K.K(Ą(), extensions.toArray(new String[extensions.size()]));
  }
}
