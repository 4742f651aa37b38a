package com.syvoto.A.T.B;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

/**
 * An editor: the view of one document in the application window. As a context it hands out the
 * objects the editor provides, for example its selection.
 */
public interface B_2<T extends com.syvoto.A.T.F> extends com.syvoto.A.a.O {
  /**
   * Returns the document shown.
   */
  @NotNull
  T Ĵ();

  /**
   * Returns the number that identifies this editor among those of the application.
   */
  int Ķ();

  /**
   * Returns the component that shows the document.
   */
  @NotNull
  Component ĸ();
}
