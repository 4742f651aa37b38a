package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

import org.w3c.dom.Node;

/**
 * Reads one kind of GraphML data, the parse-side counterpart of {@link IOutputHandler}: for each
 * data element of its key it reads the value of the current item.
 */
public interface IInputHandler {
  /**
   * Gets when the data is read relative to the other data of an item.
   */
  @Nonnull
  ParsePrecedence getPrecedence();

  /**
   * Reads the value of the current item from the data element.
   */
  void parseData(@Nonnull IParseContext context, @Nonnull Node node);
}
